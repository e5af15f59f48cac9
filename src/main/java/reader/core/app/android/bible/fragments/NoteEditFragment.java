/*
 * Edits a note's text in a full-size EditText and writes it back into its chapter's annotation
 * set. Everything is kept in the arguments bundle, so save and delete each rebuild the collection,
 * book and chapter through loadChapter. Each then changes the annotation set, and storeChapter
 * applies and persists it. The note is matched by type, reference string and date.
 */
package reader.core.app.android.bible.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.book.manager.ReaderApp;
import app.book.manager.ResourceIds;
import reader.core.app.lib.bible.annotations.Annotation;
import reader.core.app.lib.bible.annotations.AnnotationLocation;
import reader.core.app.lib.bible.annotations.AnnotationSet;
import reader.core.app.lib.bible.annotations.AnnotationType;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Reference;

/**
 * Edits the text of a note. The arguments keep where the note is (collection, book, chapter) and
 * what identifies it (type, reference, date) among its chapter's stored annotations.
 */
public class NoteEditFragment extends BaseReaderFragment {

    /**
     * The EditText is created in onCreateView and read by save.
     */
    private EditText editText;
    /**
     * Set by loadChapter and read by storeChapter, so storeChapter only works after loadChapter
     * has run.
     */
    private BookCollection collection;
    private Book book;
    private Chapter chapter;

    /**
     * Edits a stored note.
     */
    public static NoteEditFragment newInstance(Annotation annotation) {
        Reference ref = annotation.getVerseRef();
        // The location comes from the annotation's own verse reference, and the note is flagged as
        // not new.
        return create(ref.getCollectionId(), ref.getBookId(), ref.getChapterNumber(), annotation, false);
    }

    /**
     * Adds the text of a note in the given chapter.
     */
    public static NoteEditFragment newInstance(BookCollection collection, Book book, Chapter chapter,
            Annotation annotation) {
        // The location comes from the given objects, and the note is flagged as new.
        return create(collection.getId(), book.getId(), chapter.getNumber(), annotation, true);
    }

    private static NoteEditFragment create(String collectionId, String bookId, int chapterNumber,
            Annotation annotation, boolean newNote) {
        Bundle args = new Bundle();
        args.putString("collection", collectionId);
        args.putString("book", bookId);
        args.putInt("chapter", chapterNumber);
        // Stored in string form. save parses it back into a Reference, and delete compares it
        // against each note's string form.
        args.putString("reference", annotation.getVerseRef().toString());
        args.putString("type", annotation.getType().name());
        // Together with the type and reference, the date is what identifies this note among the
        // chapter's annotations.
        args.putLong("date", annotation.getDate());
        args.putString("text", annotation.getText());
        // Read back by isNewNote.
        args.putBoolean("new", newNote);
        NoteEditFragment fragment = new NoteEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isNewNote() {
        return getArguments().getBoolean("new");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        editText = new EditText(getActivity());
        editText.setId(ResourceIds.edtText);
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Places the text at the top, starting edge, rather than vertically centred in the
        // full-size field.
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setText(getArguments().getString("text"));
        return editText;
    }

    /**
     * Writes the edited text into the note (replacing or adding it) and stores the chapter's annotations.
     */
    public void save() {
        Bundle args = getArguments();
        // The location is rebuilt from the arguments, giving the same type, reference and date
        // that delete matches on.
        loadChapter().addAnnotation(editText.getText().toString(), new AnnotationLocation(
                AnnotationType.valueOf(args.getString("type")), new Reference(args.getString("reference")),
                args.getLong("date")));
        storeChapter();
    }

    public void delete() {
        Bundle args = getArguments();
        AnnotationSet annotations = loadChapter();
        // Only annotations of the note's type are scanned, and each one whose date and reference
        // string both match is removed.
        for (Annotation annotation : annotations.getAnnotations(AnnotationType.valueOf(args.getString("type")))) {
            if (annotation.getDate() == args.getLong("date")
                    && annotation.getVerseRef().toString().equals(args.getString("reference"))) {
                annotations.remove(annotation);
            }
        }
        // The chapter is stored even when nothing matched.
        storeChapter();
    }

    /**
     * Reads the chapter's stored annotations into it, loading its book first if needed.
     */
    private AnnotationSet loadChapter() {
        ReaderApp app = getReaderApp();
        Bundle args = getArguments();
        collection = app.getBibleLibrary().getCollectionById(args.getString("collection"));
        book = collection.getBook(args.getString("book"));
        // The book must be loaded before getChapter can return its chapter.
        app.getDataManager().loadBookIfNeeded(collection, book);
        chapter = book.getChapter(args.getInt("chapter"));
        // The stored annotations are read again on each save or delete, so the change applies to
        // what is currently stored.
        app.getAnnotationLoader().loadAnnotation(collection, book, chapter);
        return chapter.getAnnotations();
    }

    private void storeChapter() {
        chapter.apply();
        getReaderApp().getAnnotationLoader().storeAnnotation(collection, book, chapter);
    }
}
