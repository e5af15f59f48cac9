/*
 * Runs a text search over the current collection on a background thread and lists the matching
 * verses. startSearch saves the query into the library's SearchInfo, clears the rows and starts a
 * SearchTask. The task hands progress and results to the main thread, where each result goes to
 * the library and to the activity as SearchListener. The rows list outlives the view: onCreateView
 * rebuilds it from the library's saved results. A non-null task means a search is running, and the
 * button stops it by setting the task's stopped flag, which the runner polls through isStopped.
 */
package reader.core.app.android.bible.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import app.book.manager.BookDataManager;
import app.book.manager.R;
import app.book.manager.ResourceIds;
import app.book.manager.StringIds;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.SearchResult;
import reader.core.app.lib.bible.search.SearchRunner;
import reader.core.app.lib.common.config.SearchInfo;

/**
 * Searches the current collection and lists the matching verses; the button also stops a search.
 */
public class SearchFragment extends BaseReaderFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Bound to the main looper, so anything the background task posts runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Backs the adapter, and is rebuilt from the library's results whenever the view is created.
     */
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
    private SimpleAdapter adapter;
    /**
     * Non-null from startSearch until the end of the run, when the task posts a reset to null.
     */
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

        Library library = getLibrary();
        SearchInfo info = library.getSearchInfo();
        searchText.setHint(translate("Search_Hint"));
        searchText.setText(info.getWords());
        wholeWords.setText(translate("Search_Match_Whole_Words"));
        wholeWords.setChecked(info.isWholeWords());
        matchAccents.setText(translate("Search_Match_Accents"));
        matchAccents.setChecked(info.isMatchAccents());
        // If a search is still running when the view is created again, the button keeps offering
        // to stop it.
        searchButton.setText(translate(task != null ? "Search_Stop" : "Search_Button"));
        searchButton.setOnClickListener(this);
        ((ListView) rootView.findViewById(ResourceIds.lstView)).setOnItemClickListener(this);

        // the results of an earlier search are shown again when the page comes back
        rows.clear();
        for (SearchResult result : library.getSearchResults()) {
            rows.add(createRow(result));
        }
        // With no saved results, the info labels keep whatever the layout gave them.
        if (!rows.isEmpty()) {
            showCount();
        }
        // Besides colouring the text, this creates the adapter through showRows, so it must run
        // before addResult or startSearch touch the adapter.
        onThemeChanged();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getListener().onSearchShown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) {
            // Only asks the runner to stop; the thread ends when the runner next checks isStopped,
            // and the UI posts it makes meanwhile are dropped once the activity is gone.
            task.stopped = true;
        }
    }

    @Override
    public void onClick(View view) {
        // A tap during a search only raises the flag; the label goes back to the search label when
        // the task's run ends.
        if (task != null) {
            task.stopped = true;
        } else {
            startSearch();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getListener().onSearchResultClicked(position);
    }

    public void addResult(SearchResult result) {
        rows.add(createRow(result));
        // The adapter reads rows directly, so it only needs a notify after the add.
        adapter.notifyDataSetChanged();
        showCount();
    }

    public void onSearchStopped() {
        showCount();
    }

    public void onSearchFinished() {
        showCount();
    }

    public void onThemeChanged() {
        int textColor = getTextColor();
        for (TextView view : new TextView[] {searchText, wholeWords, matchAccents, progressLabel, infoLeft, infoRight}) {
            view.setTextColor(textColor);
        }
        // A new adapter is built over the same rows list each time.
        adapter = showRows(rootView, rows, 0);
    }

    private void startSearch() {
        Library library = getLibrary();
        library.startSearch();
        getListener().onSearchShown();
        rows.clear();
        // The list is cleared before the empty check, so an empty query leaves an empty list and
        // the "none" text.
        adapter.notifyDataSetChanged();
        String words = searchText.getText().toString().trim();
        // The words were trimmed, so a query of only spaces counts as empty and starts no task.
        if (words.isEmpty()) {
            showCount();
            return;
        }
        SearchInfo info = library.getSearchInfo();
        info.setWords(words);
        info.setWholeWords(wholeWords.isChecked());
        info.setMatchAccents(matchAccents.isChecked());
        // The task must exist before the progress setup, because the bar's maximum is read from
        // the collection the task captured.
        task = new SearchTask();
        infoLeft.setText("");
        infoRight.setText("");
        // The maximum is the number of books, and loadBook sets progress to the book's index plus
        // one. With 66 books, the third book shows 3 of 66 and the last fills the bar.
        progressBar.setMax(task.collection.getBooks().size());
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        searchButton.setText(translate("Search_Stop"));
        task.start();
    }

    private void showCount() {
        // Both are string resource ids, so setText looks them up; the count goes in the right-hand
        // label.
        infoLeft.setText(rows.isEmpty() ? StringIds.search_none : StringIds.search_results_title);
        infoRight.setText(rows.isEmpty() ? "" : Integer.toString(rows.size()));
    }

    private Map<String, String> createRow(SearchResult result) {
        return row(getReferenceText(result.getReference()), result.getContext());
    }

    private BaseReaderFragment.SearchListener getListener() {
        return (BaseReaderFragment.SearchListener) getActivity();
    }

    /**
     * One search run on a background thread; what the runner reports is handed to the main thread.
     */
    private class SearchTask extends Thread implements SearchRunner.Listener {
        /**
         * Field initializers run when startSearch constructs the task on the main thread, so the
         * library, collection and data manager are captured at that point.
         */
        private final Library library = getLibrary();
        private final BookCollection collection = library.getCurrentCollection();
        private final BookDataManager dataManager = getReaderApp().getDataManager();
        /**
         * Volatile because the main thread writes it while the background thread reads it in
         * isStopped and in run.
         */
        private volatile boolean stopped = false;

        @Override
        public void run() {
            // Blocks this thread until the runner returns; meanwhile the runner calls loadBook,
            // onResult and isStopped.
            new SearchRunner(library, collection).run(library.getSearchInfo(), this);
            // Posted straight to the handler, not through post, so the task is cleared even when
            // the activity is gone.
            handler.post(() -> task = null);
            post(() -> {
                progressBar.setVisibility(View.GONE);
                progressLabel.setText("");
                searchButton.setText(translate("Search_Button"));
                // The flag tells a stopped search from a completed one, because the runner returns
                // the same way in both cases.
                if (stopped) {
                    getListener().onSearchStopped();
                } else {
                    getListener().onSearchFinished();
                }
            });
        }

        @Override
        public void loadBook(Book book) {
            // Loaded on the background thread before the runner searches this book.
            dataManager.loadBookIfNeeded(collection, book);
            post(() -> {
                // indexOf is zero-based, so adding one counts the current book as done.
                progressBar.setProgress(collection.getBooks().indexOf(book) + 1);
                progressLabel.setText(book.getName());
            });
        }

        @Override
        public void onResult(SearchResult result) {
            post(() -> {
                // The library is only changed on the main thread, the same thread on which
                // onCreateView reads its results.
                library.addSearchResult(result);
                getListener().onSearchResultAdded(result);
                getListener().onSearchShown();
            });
        }

        @Override
        public boolean isStopped() {
            return stopped;
        }

        /**
         * Runs the action on the main thread while the fragment is in its activity.
         */
        private void post(Runnable action) {
            handler.post(() -> {
                // getActivity is null once the fragment is detached, and the action is then
                // dropped.
                if (getActivity() != null) {
                    action.run();
                }
            });
        }
    }
}
