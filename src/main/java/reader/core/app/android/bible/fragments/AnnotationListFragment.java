/*
 * Shows the stored annotations of the type held in the fragment's arguments as a two-line list.
 * The list is reloaded and sorted when the view is created and again whenever a sort choice
 * arrives through onItemSelected. refresh copies the loaded annotations into the annotations
 * field, sorts that copy and builds one row per entry in the same order. Taps and share both read
 * that field, so a list position is also an index into it. Taps go to the hosting activity, which
 * must implement Listener.
 */
package reader.core.app.android.bible.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.book.manager.fragments.ItemSelectionTarget;
import reader.core.app.android.common.utils.UiUtils;
import reader.core.app.lib.bible.annotations.Annotation;
import reader.core.app.lib.bible.annotations.AnnotationType;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.BookItem;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.Reference;

/**
 * Lists the stored annotations of one type with their reference, date and (for notes) text. The
 * menu popup's sort choices (MenuPopupAdapter) order them by reference or newest first.
 */
public class AnnotationListFragment extends BaseReaderFragment implements AdapterView.OnItemClickListener,
        ItemSelectionTarget {

    /**
     * The hosting activity implements this; onItemClick casts getActivity() to it, so a host
     * without it fails with a ClassCastException on the first tap.
     */
    public interface Listener {
        void onAnnotationSelected(Annotation annotation);

        void onReferenceOpened(Reference ref);
    }

    /** Ids of the sort choices (BookItem.getId()). */
    public static final String SORT_BY_REFERENCE = "reference";
    public static final String SORT_BY_DATE = "date";

    private static final String ARG_TYPE = "type";

    private View rootView;
    private List<Annotation> annotations;
    /**
     * Any id other than SORT_BY_DATE sorts by reference, so an unknown item id falls back to
     * reference order.
     */
    private String sortOrder = SORT_BY_REFERENCE;

    public static AnnotationListFragment newInstance(AnnotationType type) {
        AnnotationListFragment fragment = new AnnotationListFragment();
        Bundle args = new Bundle();
        // Stored by enum name and turned back with valueOf in getAnnotationType, so the saved name
        // must still match a constant.
        args.putString(ARG_TYPE, type.name());
        fragment.setArguments(args);
        return fragment;
    }

    public AnnotationType getAnnotationType() {
        return AnnotationType.valueOf(getArguments().getString(ARG_TYPE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before refresh, which ends by showing rows in it.
        rootView = inflateList(inflater, container, this);
        refresh();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the sorted copy, which matches the row order because refresh builds
        // the rows from that copy in the same loop.
        Annotation annotation = annotations.get(position);
        Listener listener = (Listener) getActivity();
        // Notes open as annotations; every other type goes straight to its verse.
        if (annotation.getType() == AnnotationType.NOTE) {
            listener.onAnnotationSelected(annotation);
        } else {
            listener.onReferenceOpened(annotation.getVerseRef());
        }
    }

    @Override
    public void onItemSelected(BookItem item) {
        // Reloads from the loader as well as re-sorting, so annotations added since the last
        // refresh also appear.
        sortOrder = item.getId();
        refresh();
    }

    /**
     * Offers the listed references (with the text of notes) to other apps.
     */
    public void share() {
        // Each entry is its reference line, the note text for notes, then a blank line; trim drops
        // the final blank line.
        StringBuilder text = new StringBuilder();
        for (Annotation annotation : annotations) {
            text.append(getReferenceText(annotation.getVerseRef())).append('\n');
            if (annotation.getType() == AnnotationType.NOTE) {
                text.append(annotation.getText()).append('\n');
            }
            text.append('\n');
        }
        UiUtils.shareText(getActivity(), text.toString().trim(), translate("Menu_Share"));
    }

    private void refresh() {
        final Library library = getLibrary();
        // The copy keeps the sort below from reordering the list the loader returned.
        annotations = new ArrayList<>(getReaderApp().getAnnotationLoader().loadAnnotations().getAnnotations(getAnnotationType()));
        final boolean byDate = SORT_BY_DATE.equals(sortOrder);
        Collections.sort(annotations, (a, b) -> {
            if (byDate) {
                // The operands are swapped so newer entries come first: with dates 200 and 100,
                // Long.compare(100, 200) is negative, so the 200 entry sorts first.
                return Long.compare(b.getDate(), a.getDate());
            }
            Reference x = a.getVerseRef();
            Reference y = b.getVerseRef();
            // Orders by the book's position in its collection, then chapter, then verse; entries
            // whose book index is -1 sort before all others.
            int result = Integer.compare(getBookIndex(library, x), getBookIndex(library, y));
            if (result == 0) {
                result = Integer.compare(x.getChapterNumber(), y.getChapterNumber());
            }
            return result != 0 ? result : Integer.compare(x.getVerseNumber(), y.getVerseNumber());
        });

        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Annotation annotation : annotations) {
            String text = dateFormat.format(new Date(annotation.getDate()));
            if (annotation.getType() == AnnotationType.NOTE) {
                // For notes, the note text sits above the date.
                text = annotation.getText() + "\n" + text;
            }
            rows.add(row(getReferenceText(annotation.getVerseRef()), text));
        }
        // A font size of 0 keeps the item layout's own sizes.
        showRows(rootView, rows, 0);
    }

    private static int getBookIndex(Library library, Reference ref) {
        BookCollection collection = library.getCollectionById(ref.getCollectionId());
        // Gives -1 when the collection is unknown; indexOf also gives -1 for a book that is not in
        // the collection's list.
        return collection != null ? collection.getBooks().indexOf(collection.getBook(ref.getBookId())) : -1;
    }
}
