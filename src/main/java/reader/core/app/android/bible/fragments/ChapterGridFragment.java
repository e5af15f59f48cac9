package reader.core.app.android.bible.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.book.common.BaseActivity;
import app.book.manager.ReaderApp;
import reader.core.app.android.common.utils.UiUtils;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.common.config.LayoutManager;

/**
 * A grid of the current book's chapter numbers, led by the introduction (chapter 0) when the book
 * has one.
 */
public class ChapterGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface Listener {
        void onChapterSelected(int chapter);
    }

    private final List<Integer> chapterNumbers = new ArrayList<>();

    public static ChapterGridFragment newInstance() {
        return new ChapterGridFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReaderApp app = (ReaderApp) getActivity().getApplication();
        Library library = app.getBibleLibrary();
        Book book = library.getCurrentBook();
        app.getPrefsHelper().loadBookIfNeeded(library.getCurrentCollection(), book);

        List<Map<String, String>> cells = new ArrayList<>();
        chapterNumbers.clear();
        if (book.hasIntroduction()) {
            chapterNumbers.add(0);
            cells.add(ContentsFragment.row(((BaseActivity) getActivity()).translate("Chapter_Introduction_Symbol"), ""));
        }
        for (Chapter chapter : book.getChapters()) {
            chapterNumbers.add(chapter.getNumber());
            cells.add(ContentsFragment.row(Integer.toString(chapter.getNumber()), ""));
        }
        return createGrid(getActivity(), cells, library.getLayoutManager(), 56, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Listener listener = (Listener) getActivity();
        // back to the page the grid was opened from, which then shows the chapter
        getFragmentManager().popBackStackImmediate();
        listener.onChapterSelected(chapterNumbers.get(position));
    }

    /**
     * A grid of cells made by ContentsFragment.row(), as many columns of the given width as fit.
     */
    static GridView createGrid(Context context, List<Map<String, String>> cells, LayoutManager config,
            int columnWidthDp, AdapterView.OnItemClickListener listener) {
        GridView grid = new GridView(context);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setColumnWidth(UiUtils.dpToPx(context, columnWidthDp));
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(ContentsFragment.createAdapter(context, cells, config, 0));
        grid.setOnItemClickListener(listener);
        ContentsFragment.applyBackground(grid, config);
        return grid;
    }
}
