package reader.core.app.android.bible.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.book.manager.R;
import app.book.manager.ReaderApp;
import app.book.manager.ResourceIds;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.bible.history.HistoryItem;
import reader.core.app.lib.common.config.LayoutManager;

/**
 * Lists the reading history, newest first, with each entry's reference and date.
 */
public class HistoryFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface Listener {
        void onHistoryItemSelected(Reference ref);
    }

    private View rootView;
    private ListView listView;
    private List<HistoryItem> items;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        listView = rootView.findViewById(ResourceIds.lstView);
        listView.setOnItemClickListener(this);
        refresh();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((Listener) getActivity()).onHistoryItemSelected(items.get(position).getReference());
    }

    /**
     * Lists the history again, e.g. after it was cleared.
     */
    public void refresh() {
        ReaderApp app = (ReaderApp) getActivity().getApplication();
        Library library = app.getBibleLibrary();
        LayoutManager config = library.getLayoutManager();
        items = new ArrayList<>(app.getPrefsHelper().getHistory().getItems());
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        List<Map<String, String>> rows = new ArrayList<>();
        for (HistoryItem item : items) {
            rows.add(ContentsFragment.row(getReferenceText(library, item.getReference()),
                    dateFormat.format(new Date(item.getDate()))));
        }
        listView.setAdapter(ContentsFragment.createAdapter(getActivity(), rows, config, 0));
        ContentsFragment.applyBackground(rootView, config);
    }

    /**
     * "Book chapter:verse", with the book's name taken from the reference's collection (the current
     * one when the reference names none) and its id when the book is not found.
     */
    static String getReferenceText(Library library, Reference ref) {
        BookCollection collection = ref.hasCollectionId() ? library.getCollectionById(ref.getCollectionId())
                : library.getCurrentCollection();
        Book book = collection != null ? collection.getBook(ref.getBookId()) : null;
        String text = (book != null ? book.getName() : ref.getBookId()) + " " + ref.getChapterNumber();
        return ref.hasVerse() ? text + ":" + ref.getVerse() : text;
    }
}
