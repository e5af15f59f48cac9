package app.book.manager;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import app.storage.PathUtils;
import app.book.common.Storage;
import app.lib.common.TextUtils2;
import app.lib.common.io.FileUtils;
import app.lib.reader.annotation.Annotation;
import app.lib.reader.annotation.AnnotationFormatter;
import app.lib.reader.annotation.AnnotationReader;
import app.lib.reader.annotation.AnnotationSet;
import app.lib.reader.model.Bible;
import app.lib.reader.model.Book;
import app.lib.reader.model.Chapter;
import app.lib.reader.model.Project;
import app.lib.reader.model.VerseRef;

/**
 * Loads and stores chapter annotations in the "annotations" directory of the app storage.
 */
public class AnnotationLoader {

    private Context context;

    private Project book;

    public AnnotationLoader(Context context, Project book) {
        // The application context is kept because getReaderApp casts it to ReaderApp, and an
        // activity context would not cast.
        this.context = context.getApplicationContext();
        this.book = book;
    }

    /**
     * Adds the file's entries to annotations. A null read adds nothing.
     */
    private void readAnnotationFile(AnnotationSet annotations, String filename) {
        StringBuilder contents = TextUtils2.readText(filename);
        if (contents != null) {
            try {
                String encoding = "UTF-8";
                // The charset-name getBytes can throw UnsupportedEncodingException, an
                // IOException, which the catch below handles.
                ByteArrayInputStream input = new ByteArrayInputStream(contents.toString().getBytes(encoding));
                try {
                    AnnotationReader reader = new AnnotationReader();
                    reader.setAnnotations(annotations);
                    reader.setInput(input);
                    reader.read();
                } finally {
                    input.close();
                }
            } catch (IOException e) {
                Log.e("Annotations", e.getMessage());
            }
        }
    }

    private List<String> listAnnotationFiles() {
        return FileUtils.listFiles(getAnnotationsDir());
    }

    private String getAnnotationsDir() {
        Storage storage = getStorage();
        return PathUtils.join(storage.getRootDir(), "annotations");
    }

    /**
     * Load and store both go through this, so a chapter's file is always the annotations directory
     * joined with the formatter's file name.
     */
    private String getAnnotationPath( Bible bible, Book book, Chapter chapter) {
        final String fileName = AnnotationFormatter.fileName(bible, book, chapter);
        final String annotationsDirectoryPath = getAnnotationsDir();
        return PathUtils.join(annotationsDirectoryPath, fileName);
    }

    private BookDataManager getReaderApp () {
        return ((ReaderApp)context).getPrefsHelper();
    }

    private Storage getStorage() {
        BookDataManager readerApp = getReaderApp();
        return readerApp.getStorage();
    }

    /**
     * Merges every listed file into one set. A null or empty listing yields an empty set, never
     * null.
     */
    public AnnotationSet loadAnnotations() {
        List<String> fileList = listAnnotationFiles();
        String dir = getAnnotationsDir();
        AnnotationSet annotations = new AnnotationSet();
        if (fileList != null && !fileList.isEmpty()) {
            for (String filename : fileList) {
                String path = PathUtils.join(dir, filename);
                readAnnotationFile(annotations, path);
            }
        }
        return annotations;
    }

    /**
     * Does nothing when the bible or book is not found. Stored annotations are read back before
     * the new one is added, so the write keeps earlier entries instead of only the new one.
     */
    public void saveAnnotation(Annotation annotation) {
        VerseRef verseRef = annotation.getVerseRef();
        Bible bible = book.findBible(verseRef.getBibleId());
        Book bibleBook = null;
        if (bible != null) {
            bibleBook = bible.getBook(verseRef.getBookId());
        }

        if (bibleBook != null) {
            getReaderApp().loadBookIfNeeded(bible, bibleBook);
            final Chapter chapter = bibleBook.getChapter(verseRef.getChapterId());
            loadAnnotation(bible, bibleBook, chapter);
            chapter.getAnnotations().addAnnotation(annotation.getText(), annotation.getLocation());
            chapter.apply();
            storeAnnotation(bible, bibleBook, chapter);
        }
    }

    /**
     * Replaces the chapter's annotations with the file's contents. With no file, the chapter keeps
     * what it already has.
     */
    public void loadAnnotation(Bible bible, Book bibleBook, Chapter chapter) {
        final String annotationPath = getAnnotationPath(bible, bibleBook, chapter);
        if (FileUtils.exists(annotationPath)) {
            AnnotationSet annotations = new AnnotationSet();
            readAnnotationFile(annotations, annotationPath);
            chapter.setAnnotations(annotations);
        }
    }

    /**
     * A chapter with no annotations has its file deleted, so an emptied chapter leaves no stale
     * file behind. Parent directories are created before writing.
     */
    public void storeAnnotation(Bible bible, Book bibleBook, Chapter chapter) {
        String annotationPath = getAnnotationPath(bible, bibleBook, chapter);
        if (chapter.hasAnnotations()) {
            AnnotationFormatter formatter = new AnnotationFormatter();
            String contents = formatter.format(bible, bibleBook, chapter);
            FileUtils.makeDirs(FileUtils.getParent(annotationPath));
            Storage storage = getStorage();
            storage.writeFile(annotationPath, contents);
        }
        else {
            if (FileUtils.exists(annotationPath)) {
                FileUtils.delete(annotationPath);
            }
        }
    }
}
