/*
 * Persists per-chapter annotation files in an "annotations" folder under the storage root of the
 * app's BookDataManager, and reads them back into AnnotationSet objects. loadAnnotations merges
 * every file in that folder into one set, while loadAnnotation replaces one chapter's set from its
 * own file. saveAnnotation resolves a verse reference through the Library, loads the book and the
 * stored file, adds the annotation and writes the chapter back with storeAnnotation. Storage is
 * reached by casting the application context to ReaderApp.
 */
package app.book.manager;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import app.storage.PathUtils;
import app.book.common.Storage;
import reader.core.app.lib.bible.annotations.Annotation;
import reader.core.app.lib.bible.annotations.AnnotationFormatter;
import reader.core.app.lib.bible.annotations.AnnotationReader;
import reader.core.app.lib.bible.annotations.AnnotationSet;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.common.IOHelper;
import reader.core.app.lib.common.utils.FileUtils;

/**
 * Loads and stores chapter annotations in the "annotations" directory of the app storage.
 */
public class AnnotationLoader {

    private Context context;

    /**
     * Used only by saveAnnotation to resolve a reference's collection and book.
     */
    private Library library;

    public AnnotationLoader(Context context, Library library) {
        // The application context is kept because getDataManager casts it to ReaderApp, and an
        // activity context would not cast.
        this.context = context.getApplicationContext();
        this.library = library;
    }

    /**
     * Adds the file's entries to annotations. A null read adds nothing and, like a read or parse
     * error, returns false.
     */
    private boolean readAnnotationFile(AnnotationSet annotations, String filename) {
        StringBuilder contents = IOHelper.readFile(filename);
        if (contents != null) {
            try {
                String encoding = "UTF-8";
                // The text is turned back into UTF-8 bytes because AnnotationReader takes a
                // stream; getBytes with a named charset can throw UnsupportedEncodingException,
                // which the IOException branch below catches.
                ByteArrayInputStream input = new ByteArrayInputStream(contents.toString().getBytes(encoding));
                try {
                    AnnotationReader reader = new AnnotationReader();
                    // The reader adds into the caller's set, which is how loadAnnotations collects
                    // many files into one set.
                    reader.setAnnotations(annotations);
                    reader.setInput(input);
                    reader.read();
                    return true;
                } finally {
                    input.close();
                }
            } catch (IOException | RuntimeException e) {
                // Runtime failures from parsing are caught too, so one bad file is logged instead
                // of stopping the caller.
                Log.e("Annotations", filename + ": " + e);
            }
        }
        return false;
    }

    private List<String> listAnnotationFiles() {
        // loadAnnotations joins each entry to the directory path before reading, so entries are
        // treated as names within the folder.
        return FileUtils.listDirectory(getAnnotationsDir());
    }

    private String getAnnotationsDir() {
        Storage storage = getStorage();
        return PathUtils.combine(storage.getRootFolder(), "annotations");
    }

    private String getAnnotationPath( BookCollection bible, Book book, Chapter chapter) {
        final String fileName = AnnotationFormatter.fileName(bible, book, chapter);
        final String annotationsDirectoryPath = getAnnotationsDir();
        return PathUtils.combine(annotationsDirectoryPath, fileName);
    }

    private BookDataManager getDataManager() {
        return ((ReaderApp)context).getDataManager();
    }

    private Storage getStorage() {
        return getDataManager().getStorage();
    }

    public AnnotationSet loadAnnotations() {
        List<String> fileList = listAnnotationFiles();
        String dir = getAnnotationsDir();
        AnnotationSet annotations = new AnnotationSet();
        // A null or empty listing yields an empty set; a file that fails to read is logged and
        // skipped while the rest are still merged.
        if (fileList != null && !fileList.isEmpty()) {
            for (String filename : fileList) {
                String path = PathUtils.combine(dir, filename);
                readAnnotationFile(annotations, path);
            }
        }
        return annotations;
    }

    public void saveAnnotation(Annotation annotation) {
        Reference verseRef = annotation.getVerseRef();
        BookCollection bible = library.getCollectionById(verseRef.getCollectionId());
        Book bibleBook = null;
        if (bible != null) {
            bibleBook = bible.getBook(verseRef.getBookId());
        }

        // An unknown collection or book id makes the save do nothing, without an error.
        if (bibleBook != null) {
            // The book is loaded first so the chapter lookup finds its content; loadAnnotation
            // then replaces the chapter's set with the stored file, so the new entry joins what
            // was saved and storeAnnotation writes both.
            getDataManager().loadBookIfNeeded(bible, bibleBook);
            final Chapter chapter = bibleBook.getChapter(verseRef.getChapterNumber());
            loadAnnotation(bible, bibleBook, chapter);
            chapter.getAnnotations().addAnnotation(annotation.getText(), annotation.getLocation());
            chapter.apply();
            storeAnnotation(bible, bibleBook, chapter);
        }
    }

    public void loadAnnotation(BookCollection bible, Book bibleBook, Chapter chapter) {
        final String annotationPath = getAnnotationPath(bible, bibleBook, chapter);
        if (FileUtils.exists(annotationPath)) {
            AnnotationSet annotations = new AnnotationSet();
            readAnnotationFile(annotations, annotationPath);
            // The chapter receives the new set even when the read fails, so it then holds only
            // what the reader added; with no file, the chapter's current annotations stay as they
            // are.
            chapter.setAnnotations(annotations);
        }
    }

    /**
     * A chapter with no annotations has its file deleted, so an emptied chapter leaves no stale
     * file behind. Parent directories are created before writing. A stored file that can't be
     * read is neither replaced nor deleted, so its annotations are not lost.
     */
    public void storeAnnotation(BookCollection bible, Book bibleBook, Chapter chapter) {
        String annotationPath = getAnnotationPath(bible, bibleBook, chapter);
        // The stored file is parsed into a discarded set only to check that it can be read.
        if (FileUtils.exists(annotationPath) && !readAnnotationFile(new AnnotationSet(), annotationPath)) {
            return;
        }
        if (chapter.hasAnnotations()) {
            AnnotationFormatter formatter = new AnnotationFormatter();
            String contents = formatter.format(bible, bibleBook, chapter);
            FileUtils.createFolder(FileUtils.getFolder(annotationPath));
            Storage storage = getStorage();
            storage.writeText(annotationPath, contents);
        }
        else {
            if (FileUtils.exists(annotationPath)) {
                FileUtils.delete(annotationPath);
            }
        }
    }
}
