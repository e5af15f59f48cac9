/*
 * Shows each history entry as a row of reference text and formatted date, and passes a tapped
 * entry's reference to the activity, which must implement Listener. refresh takes a copy of the
 * history list into items, so row positions map to items until the next refresh.
 */
package reader.core.app.android.bible.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.bible.history.HistoryItem;

/**
 * Lists the reading history, newest first, with each entry's reference and date.
 */
public class HistoryFragment extends BaseReaderFragment implements AdapterView.OnItemClickListener {

    public interface Listener {
        void onHistoryItemSelected(Reference ref);
    }

    private View rootView;
    /**
     * A copy made in refresh, so later changes to the history do not shift positions under the
     * rows on screen.
     */
    private List<HistoryItem> items;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflateList(inflater, container, this);
        refresh();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((Listener) getActivity()).onHistoryItemSelected(items.get(position).getReference());
    }

    public void refresh() {
        items = new ArrayList<>(getReaderApp().getDataManager().getHistory().getItems());
        // Uses the default locale's date-and-time style.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        List<Map<String, String>> rows = new ArrayList<>();
        for (HistoryItem item : items) {
            // getDate is read as milliseconds since the epoch, as the Date constructor takes it.
            rows.add(row(getReferenceText(item.getReference()), dateFormat.format(new Date(item.getDate()))));
        }
        showRows(rootView, rows, 0);
    }
}
