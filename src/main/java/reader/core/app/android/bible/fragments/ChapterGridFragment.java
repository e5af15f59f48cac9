/*
 * Builds a grid of the current book's chapters and reports the tapped chapter number to the
 * hosting activity. onCreateView makes sure the book is loaded, then fills chapterNumbers and the
 * cell list together, so a cell's position indexes its chapter number. onItemClick relies on that
 * pairing: it pops the back stack and then calls the activity, which must implement Listener.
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
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Library;

/**
 * A grid of the current book's chapter numbers, led by the introduction (chapter 0) when the book
 * has one.
 */
public class ChapterGridFragment extends BaseReaderFragment implements AdapterView.OnItemClickListener {

    public interface Listener {
        void onChapterSelected(int chapter);
    }

    /**
     * Kept parallel to the grid's cells. Entry i is the chapter number of cell i, and 0 stands for
     * the introduction cell.
     */
    private final List<Integer> chapterNumbers = new ArrayList<>();

    public static ChapterGridFragment newInstance() {
        return new ChapterGridFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Library library = getLibrary();
        Book book = library.getCurrentBook();
        // The book is loaded before its chapters are read below.
        getReaderApp().getDataManager().loadBookIfNeeded(library.getCurrentCollection(), book);

        List<Map<String, String>> cells = new ArrayList<>();
        // Cleared because the view can be created again for the same fragment, and stale entries
        // would shift every position. For example, a book with an introduction and chapters 1 to 3
        // gives [0, 1, 2, 3], so position 0 selects chapter 0.
        chapterNumbers.clear();
        if (book.hasIntroduction()) {
            chapterNumbers.add(0);
            cells.add(row(translate("Chapter_Introduction_Symbol"), ""));
        }
        for (Chapter chapter : book.getChapters()) {
            chapterNumbers.add(chapter.getNumber());
            cells.add(row(Integer.toString(chapter.getNumber()), ""));
        }
        return createGrid(cells, 56, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The activity is fetched before popBackStackImmediate, while this fragment is still
        // attached. The cast throws if the activity does not implement Listener.
        Listener listener = (Listener) getActivity();
        // back to the page the grid was opened from, which then shows the chapter
        getFragmentManager().popBackStackImmediate();
        // The position indexes chapterNumbers, not the chapter number itself, because the
        // introduction cell shifts the rest by one.
        listener.onChapterSelected(chapterNumbers.get(position));
    }
}
