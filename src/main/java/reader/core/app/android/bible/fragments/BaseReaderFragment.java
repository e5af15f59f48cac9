package reader.core.app.android.bible.fragments;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.book.common.BaseActivity;
import app.book.manager.R;
import app.book.manager.ReaderApp;
import app.book.manager.ResourceIds;
import reader.core.app.android.common.utils.UiUtils;
import reader.core.app.lib.bible.annotations.Annotation;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.ChapterItem;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.PopupLinks;
import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.bible.books.SearchResult;
import reader.core.app.lib.bible.links.AnnotationList;
import reader.core.app.lib.bible.links.Link;
import reader.core.app.lib.common.events.TextEvent;

/**
 * Base of the reader's fragments: the listeners the activity implements (fragments reach them by
 * casting getActivity()) and what the pages share.
 */
public abstract class BaseReaderFragment extends Fragment {

    public interface SearchListener {
        void onSearchResultAdded(SearchResult result);

        void onSearchStopped();

        void onSearchFinished();

        void onSearchResultClicked(int position);

        void onSearchShown();
    }

    public interface ReferenceListener {
        void onReferenceSelected(int chapter, int verse);

        void onReferenceSelected(Book book, int chapter, int verse);

        void onChapterItemSelected(ChapterItem item);

        void onBookTitleChanged(Book book);
    }

    public interface AnnotationListener {
        void onEditAnnotation(Annotation annotation);

        void onNoteClicked(BookCollection collection, Book book, Chapter chapter, AnnotationList notes);

        void onShowAnnotation(Annotation annotation);

        void onAnnotationsChanged();
    }

    public interface LinkListener {
        /**
         * Mode 0 is a link in the viewer; any other mode is a link in a popup.
         */
        void onReferenceClicked(BookCollection collection, Reference reference, int mode);

        void onFootnoteClicked(BookCollection collection, int index, PopupLinks links);

        void onGlossaryClicked(BookCollection collection, int index);

        void onCrossReferenceClicked(BookCollection collection, int index, PopupLinks links);

        void onLinkTargetClicked(BookCollection collection, int index, PopupLinks links);

        void onLinkSelected(Link link, String text);
    }

    public interface PlaybackListener {
        void onTextEvent(TextEvent event);

        void onShowAudioSettingsMenu(View anchor);

        void onAudioSettingsClosed();
    }

    protected ReaderApp getReaderApp() {
        return (ReaderApp) getActivity().getApplication();
    }

    protected Library getLibrary() {
        return getReaderApp().getBibleLibrary();
    }

    protected String translate(String key) {
        return ((BaseActivity) getActivity()).translate(key);
    }

    /**
     * "Book chapter:verse", with the book's name taken from the reference's collection (the current
     * one when the reference names none) and its id when the book is not found.
     */
    protected String getReferenceText(Reference ref) {
        Library library = getLibrary();
        BookCollection collection = ref.hasCollectionId() ? library.getCollectionById(ref.getCollectionId())
                : library.getCurrentCollection();
        Book book = collection != null ? collection.getBook(ref.getBookId()) : null;
        String text = (book != null ? book.getName() : ref.getBookId()) + " " + ref.getChapterNumber();
        return ref.hasVerse() ? text + ":" + ref.getVerse() : text;
    }

    protected int getTextColor() {
        return UiUtils.parseColor(getLibrary().getLayoutManager().getStyleProperty("body", "color"), Color.BLACK);
    }

    protected void applyBackground(View view) {
        view.setBackgroundColor(UiUtils.parseColor(getLibrary().getLayoutManager().getBackgroundColor(), Color.WHITE));
    }

    /**
     * A row for createAdapter: a title with a text below it (hidden when empty).
     */
    protected static Map<String, String> row(String title, String text) {
        Map<String, String> row = new HashMap<>();
        row.put("title", title);
        row.put("text", text);
        return row;
    }

    /**
     * A list adapter over rows made by row(), in the theme's text colour; a font size of 0 keeps
     * the sizes of the item layout.
     */
    protected SimpleAdapter createAdapter(List<Map<String, String>> rows, final int fontSize) {
        final int textColor = getTextColor();
        return new SimpleAdapter(getActivity(), rows, R.layout.item_two_lines, new String[] {"title", "text"},
                new int[] {ResourceIds.item_reference, ResourceIds.item_context}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView title = view.findViewById(ResourceIds.item_reference);
                TextView text = view.findViewById(ResourceIds.item_context);
                text.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
                title.setTextColor(textColor);
                text.setTextColor(textColor);
                if (fontSize > 0) {
                    title.setTextSize(fontSize);
                    text.setTextSize(fontSize);
                }
                return view;
            }
        };
    }

    /**
     * A fragment_list view whose list reports taps to the listener.
     */
    protected View inflateList(LayoutInflater inflater, ViewGroup container, AdapterView.OnItemClickListener listener) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ((ListView) view.findViewById(ResourceIds.lstView)).setOnItemClickListener(listener);
        return view;
    }

    /**
     * Shows rows made by row() in the list of the view (lstView), on the theme's background.
     */
    protected SimpleAdapter showRows(View view, List<Map<String, String>> rows, int fontSize) {
        SimpleAdapter adapter = createAdapter(rows, fontSize);
        ((ListView) view.findViewById(ResourceIds.lstView)).setAdapter(adapter);
        applyBackground(view);
        return adapter;
    }

    /**
     * A grid of cells made by row(), as many columns of the given width as fit.
     */
    protected GridView createGrid(List<Map<String, String>> cells, int columnWidthDp,
            AdapterView.OnItemClickListener listener) {
        GridView grid = new GridView(getActivity());
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setColumnWidth(UiUtils.dpToPx(getActivity(), columnWidthDp));
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(createAdapter(cells, 0));
        grid.setOnItemClickListener(listener);
        applyBackground(grid);
        return grid;
    }
}
