package reader.core.app.android.bible.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.book.manager.R;
import app.book.manager.ReaderApp;
import app.book.manager.ResourceIds;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.common.config.LayoutManager;

/**
 * Lists the songs of a song book. Each line of the book's song list is "chapterNumber|title", and a
 * tapped song opens its chapter.
 */
public class SongsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String ARG_BOOK_ID = "bookId";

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
        ReaderApp app = (ReaderApp) getActivity().getApplication();
        BookCollection collection = app.getBibleLibrary().getCurrentCollection();
        book = collection.getBook(getArguments().getString(ARG_BOOK_ID));
        app.getPrefsHelper().loadBookIfNeeded(collection, book);

        List<Map<String, String>> rows = new ArrayList<>();
        chapterNumbers.clear();
        for (String line : book.getSongList().getItems()) {
            int separator = line.indexOf('|');
            chapterNumbers.add(Integer.parseInt(line.substring(0, separator).trim()));
            rows.add(ContentsFragment.row(line.substring(separator + 1).trim(), ""));
        }

        LayoutManager config = app.getBibleLibrary().getLayoutManager();
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ListView listView = view.findViewById(ResourceIds.lstView);
        listView.setAdapter(ContentsFragment.createAdapter(getActivity(), rows, config, 0));
        listView.setOnItemClickListener(this);
        ContentsFragment.applyBackground(view, config);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((BaseReaderFragment.ReferenceListener) getActivity()).onReferenceSelected(book, chapterNumbers.get(position), 0);
    }
}
