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
import reader.core.app.lib.common.utils.StringUtils;

/**
 * A grid of the current collection's books, by short name where the book has one. A tap passes the
 * book's index in the collection.
 */
public class BookGridFragment extends BaseReaderFragment implements AdapterView.OnItemClickListener {

    public interface Listener {
        void onBookIndexSelected(int index);
    }

    public static BookGridFragment newInstance() {
        return new BookGridFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Map<String, String>> cells = new ArrayList<>();
        for (Book book : getLibrary().getCurrentCollection().getBooks()) {
            String name = StringUtils.isNotEmpty(book.getShortName()) ? book.getShortName() : book.getName();
            cells.add(row(name, ""));
        }
        return createGrid(cells, 96, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Listener listener = (Listener) getActivity();
        // back to the page the grid was opened from, which the book's page then replaces
        getFragmentManager().popBackStackImmediate();
        listener.onBookIndexSelected(position);
    }
}
