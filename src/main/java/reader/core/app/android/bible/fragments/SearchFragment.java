package reader.core.app.android.bible.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.book.common.BaseActivity;
import app.book.manager.BookDataManager;
import app.book.manager.R;
import app.book.manager.ReaderApp;
import app.book.manager.ResourceIds;
import app.book.manager.StringIds;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.SearchResult;
import reader.core.app.lib.bible.search.SearchRunner;
import reader.core.app.lib.common.config.LayoutManager;
import reader.core.app.lib.common.config.SearchInfo;

/**
 * Searches the current collection and lists the matching verses. Each result goes to the library
 * and, through the activity, to addResult(). The button also stops a running search.
 */
public class SearchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Map<String, String>> rows = new ArrayList<>();
    private View rootView;
    private EditText searchText;
    private CheckBox wholeWords;
    private CheckBox matchAccents;
    private Button searchButton;
    private ProgressBar progressBar;
    private TextView progressLabel;
    private TextView infoLeft;
    private TextView infoRight;
    private ListView listView;
    private SimpleAdapter adapter;
    private SearchTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        searchText = rootView.findViewById(ResourceIds.edtSearch);
        wholeWords = rootView.findViewById(ResourceIds.chkWholeWords);
        matchAccents = rootView.findViewById(ResourceIds.chkAccents);
        searchButton = rootView.findViewById(ResourceIds.btnSearch);
        progressBar = rootView.findViewById(ResourceIds.barSearchProgress);
        progressLabel = rootView.findViewById(ResourceIds.lblSearchProgress);
        infoLeft = rootView.findViewById(ResourceIds.lblSearchInfoLeft);
        infoRight = rootView.findViewById(ResourceIds.lblSearchInfoRight);
        listView = rootView.findViewById(ResourceIds.lstView);

        Library library = getLibrary();
        SearchInfo info = library.getSearchInfo();
        searchText.setHint(translate("Search_Hint"));
        searchText.setText(info.getWords());
        wholeWords.setText(translate("Search_Match_Whole_Words"));
        wholeWords.setChecked(info.isWholeWords());
        matchAccents.setText(translate("Search_Match_Accents"));
        matchAccents.setChecked(info.isMatchAccents());
        searchButton.setText(translate(task != null ? "Search_Stop" : "Search_Button"));
        searchButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // the results of an earlier search are shown again when the page comes back
        rows.clear();
        for (SearchResult result : library.getSearchResults()) {
            rows.add(createRow(library, result));
        }
        if (!rows.isEmpty()) {
            showCount();
        }
        onThemeChanged();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseReaderFragment.SearchListener) getActivity()).onSearchShown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) {
            task.stopped = true;
        }
    }

    @Override
    public void onClick(View view) {
        if (task != null) {
            task.stopped = true;
        } else {
            startSearch();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((BaseReaderFragment.SearchListener) getActivity()).onSearchResultClicked(position);
    }

    public void addResult(SearchResult result) {
        rows.add(createRow(getLibrary(), result));
        adapter.notifyDataSetChanged();
        showCount();
    }

    /**
     * The search was stopped before it found anything.
     */
    public void onSearchStopped() {
        showCount();
    }

    public void onSearchFinished() {
        showCount();
    }

    public void onThemeChanged() {
        LayoutManager config = getLibrary().getLayoutManager();
        int textColor = ContentsFragment.getTextColor(config);
        for (TextView view : new TextView[] {searchText, wholeWords, matchAccents, progressLabel, infoLeft, infoRight}) {
            view.setTextColor(textColor);
        }
        adapter = ContentsFragment.createAdapter(getActivity(), rows, config, 0);
        listView.setAdapter(adapter);
        ContentsFragment.applyBackground(rootView, config);
    }

    private void startSearch() {
        Library library = getLibrary();
        library.startSearch();
        rows.clear();
        adapter.notifyDataSetChanged();
        String words = searchText.getText().toString().trim();
        if (words.isEmpty()) {
            showCount();
            return;
        }
        SearchInfo info = library.getSearchInfo();
        info.setWords(words);
        info.setWholeWords(wholeWords.isChecked());
        info.setMatchAccents(matchAccents.isChecked());
        task = new SearchTask();
        infoLeft.setText("");
        infoRight.setText("");
        progressBar.setMax(task.collection.getBooks().size());
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        searchButton.setText(translate("Search_Stop"));
        task.start();
    }

    /**
     * Shows the number of results, or that there are none.
     */
    private void showCount() {
        infoLeft.setText(rows.isEmpty() ? StringIds.search_none : StringIds.search_results_title);
        infoRight.setText(rows.isEmpty() ? "" : Integer.toString(rows.size()));
    }

    private Map<String, String> createRow(Library library, SearchResult result) {
        return ContentsFragment.row(HistoryFragment.getReferenceText(library, result.getReference()), result.getContext());
    }

    private Library getLibrary() {
        return ((ReaderApp) getActivity().getApplication()).getBibleLibrary();
    }

    private String translate(String key) {
        return ((BaseActivity) getActivity()).translate(key);
    }

    /**
     * One search run on a background thread; what the runner reports is handed to the main thread.
     */
    private class SearchTask extends Thread implements SearchRunner.Listener {
        private final Library library = getLibrary();
        private final BookCollection collection = library.getCurrentCollection();
        private final BookDataManager dataManager = ((ReaderApp) getActivity().getApplication()).getPrefsHelper();
        private volatile boolean stopped = false;

        @Override
        public void run() {
            new SearchRunner(library, collection).run(library.getSearchInfo(), this);
            post(null, null);
        }

        @Override
        public void loadBook(Book book) {
            dataManager.loadBookIfNeeded(collection, book);
            post(book, null);
        }

        @Override
        public void onResult(SearchResult result) {
            post(null, result);
        }

        @Override
        public boolean isStopped() {
            return stopped;
        }

        /**
         * Shows the book being searched, adds a result, or (both null) ends the search; nothing is
         * shown once the fragment has left its activity.
         */
        private void post(final Book book, final SearchResult result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (book == null && result == null) {
                        task = null;
                    }
                    if (getActivity() == null) {
                        return;
                    }
                    BaseReaderFragment.SearchListener listener = (BaseReaderFragment.SearchListener) getActivity();
                    if (book != null) {
                        progressBar.setProgress(collection.getBooks().indexOf(book) + 1);
                        progressLabel.setText(book.getName());
                    } else if (result != null) {
                        library.addSearchResult(result);
                        listener.onSearchResultAdded(result);
                        listener.onSearchShown();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        progressLabel.setText("");
                        searchButton.setText(translate("Search_Button"));
                        if (stopped) {
                            listener.onSearchStopped();
                        } else {
                            listener.onSearchFinished();
                        }
                    }
                }
            });
        }
    }
}
