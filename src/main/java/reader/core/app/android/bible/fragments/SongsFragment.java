/*
 * Builds a tappable list of a song book's songs and opens the chosen song's chapter. onCreateView
 * finds the book by the id given to newInstance, has the data manager load it if needed, then
 * splits each song-list line at its first '|' into a chapter number and a title. The numbers go
 * into chapterNumbers in the same order as the rows, so onItemClick can map a list position
 * straight to a chapter and pass it to the activity as a reference.
 */
package reader.core.app.android.bible.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;

/**
 * Lists the songs of a song book. Each line of the book's song list is "chapterNumber|title", and a
 * tapped song opens its chapter.
 */
public class SongsFragment extends BaseReaderFragment implements AdapterView.OnItemClickListener {

    private static final String ARG_BOOK_ID = "bookId";

    /**
     * Parallel to the shown rows: entry i is the chapter of row i. It is cleared before refilling
     * so a recreated view does not append to the old numbers.
     */
    private final List<Integer> chapterNumbers = new ArrayList<>();
    private Book book;

    public static SongsFragment newInstance(String bookId) {
        SongsFragment fragment = new SongsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BOOK_ID, bookId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BookCollection collection = getLibrary().getCurrentCollection();
        book = collection.getBook(getArguments().getString(ARG_BOOK_ID));
        // Loading comes before reading the song list, since the list is taken from the book.
        getReaderApp().getDataManager().loadBookIfNeeded(collection, book);

        List<Map<String, String>> rows = new ArrayList<>();
        chapterNumbers.clear();
        for (String line : book.getSongList().getItems()) {
            int separator = line.indexOf('|');
            // Example: the line "12 | Grace" splits at index 3, giving chapter "12 " trimmed to 12
            // and title " Grace" trimmed to "Grace".
            chapterNumbers.add(Integer.parseInt(line.substring(0, separator).trim()));
            rows.add(row(line.substring(separator + 1).trim(), ""));
        }

        View view = inflateList(inflater, container, this);
        showRows(view, rows, 0);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((BaseReaderFragment.ReferenceListener) getActivity()).onReferenceSelected(book, chapterNumbers.get(position), 0);
    }
}
