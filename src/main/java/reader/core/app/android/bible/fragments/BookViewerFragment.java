/*
 * Shows the current book as pages in a ViewPager and can switch to a USFM text editor for the
 * current chapter. Each page is a LinearLayout holding one web view per Pane, and it holds two
 * panes when the two-pane layout is on and more than one collection is visible. PageAdapter builds
 * pages on demand through createPage and addPane. setPrimaryItem records currentPage and makes its
 * first pane the activePane, which is the pane that touch, link handling, scrolling and showLink
 * act on. Links from a page arrive in handleUrl and are sent by prefix to listener interfaces that
 * the hosting activity must implement. The page's JavaScript bridge reports verse positions into
 * versePositions, and pendingVerse holds a scroll request until the page has loaded.
 */
package reader.core.app.android.bible.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.sil.app.android.common.components.EditHistory;
import org.sil.app.android.common.components.EditorListener;
import org.sil.app.android.common.components.ViewerListener;
import org.sil.app.android.common.components.WebViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.book.manager.BookDataManager;
import app.book.manager.ResourceIds;
import app.book.manager.ui.WebListener;
import app.webview.ScrollableWebView;
import reader.core.app.android.bible.audio.AudioManager;
import reader.core.app.android.bible.audio.AudioState;
import reader.core.app.android.bible.audio.AudioStateListener;
import reader.core.app.android.bible.popups.PopupController;
import reader.core.app.android.common.widgets.PopupPanel;
import reader.core.app.lib.bible.annotations.Annotation;
import reader.core.app.lib.bible.annotations.AnnotationType;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.PagePosition;
import reader.core.app.lib.bible.books.PopupLinks;
import reader.core.app.lib.bible.display.LayoutMode;
import reader.core.app.lib.bible.display.PageBuilder;
import reader.core.app.lib.bible.links.AnnotationList;
import reader.core.app.lib.bible.links.Link;
import reader.core.app.lib.common.config.LayoutManager;
import reader.core.app.lib.common.events.TextEvent;

/**
 * The pages of the current book in a ViewPager (one web view per page, two in the two-pane
 * layout), and the editor of a chapter's USFM text.
 */
public class BookViewerFragment extends BaseReaderFragment implements WebListener, WebViewListener {

    private static final String ARG_BOOK_ID = "bookId";
    /**
     * Stripped from links in handleUrl so that asset-relative links parse the same as bare ones.
     */
    private static final String ASSET_BASE = "file:///android_asset/";

    private ViewPager pager = null;
    private PagerAdapter adapter = null;
    /**
     * The pager's primary page, whose tag holds its list of panes; loadChapter resets it to null
     * so that setPrimaryItem treats the next page as new.
     */
    private View currentPage = null;
    /**
     * Every pane of every page the pager currently holds; destroyItem removes a page's panes and
     * onDestroyView destroys and clears them all.
     */
    private final List<Pane> panes = new ArrayList<>();
    private Pane activePane = null;
    /**
     * Written by addVersePosition from the bridge thread and read on the UI thread in
     * scrollToVerse, hence the concurrent map. Keys have the Pane.getReference form, and values
     * are in page units that are scaled before scrolling.
     */
    private final Map<String, Integer> versePositions = new ConcurrentHashMap<>();
    /**
     * A verse still waiting to be scrolled to; 0 means none is waiting.
     */
    private int pendingVerse = 0;
    private GestureDetector gestureDetector;
    /**
     * Starts true for a full-screen book, and a single tap on such a book flips it.
     */
    private boolean fullScreen;
    private LinearLayout editor = null;
    private EditText editText = null;
    private EditHistory editHistory = null;
    /**
     * Non-null only while editing; stopEditing, insertText and handleEditorAction do nothing
     * without it.
     */
    private Chapter editedChapter = null;
    /**
     * Non-null while the editor panel is shown, which is what handleBack reports.
     */
    private PanelFragment panel = null;

    public static BookViewerFragment newInstance(String bookId) {
        BookViewerFragment fragment = new BookViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BOOK_ID, bookId);
        fragment.setArguments(args);
        return fragment;
    }

    public String getBookId() {
        return getArguments().getString(ARG_BOOK_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                ((ViewerListener) getActivity()).onDoubleTap();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // A tap on a full-screen book shows or hides the bars
                if (Book.isFullScreenBook(getLibrary().getCurrentBook())) {
                    ViewerListener listener = (ViewerListener) getActivity();
                    if (fullScreen) {
                        listener.onExitFullScreen();
                    } else {
                        listener.onEnterFullScreen();
                    }
                    // Flipped after the listener is told, so the next tap does the opposite.
                    fullScreen = !fullScreen;
                }
                return false;
            }
        });
        fullScreen = Book.isFullScreenBook(getLibrary().getCurrentBook());

        FrameLayout layout = new FrameLayout(getActivity());
        layout.setId(ResourceIds.viewerContainer);
        pager = new ViewPager(getActivity());
        pager.setId(ResourceIds.pager);
        // a viewer shown again shows the current chapter, not the page number it had
        pager.setSaveEnabled(false);
        adapter = new PageAdapter();
        pager.setAdapter(adapter);
        // Needs the adapter already set; it selects the current chapter's page without animation.
        loadChapter();
        // The activity must implement OnPageChangeListener, or this cast fails.
        pager.addOnPageChangeListener((ViewPager.OnPageChangeListener) getActivity());
        layout.addView(pager);

        editor = new LinearLayout(getActivity());
        editor.setOrientation(LinearLayout.VERTICAL);
        // Hidden until startEditing. It overlays the pager in the FrameLayout, with the panel
        // container on top and the EditText below it.
        editor.setVisibility(View.GONE);
        FrameLayout panelContainer = new FrameLayout(getActivity());
        panelContainer.setId(ResourceIds.editor);
        editor.addView(panelContainer);
        layout.addView(editor);
        if (getAudioManager().isVisible()) {
            // audio shown at start: its panel opens once the page is in the window
            layout.post(() -> {
                // The posted task can run after the fragment has been detached, so it checks
                // first.
                if (isAdded()) {
                    onAudioShown(false);
                }
            });
        }
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((ViewerListener) getActivity()).onViewerPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (Pane pane : panes) {
            pane.webView.destroyView();
        }
        panes.clear();
    }

    public EditHistory getEditHistory() {
        return editHistory;
    }

    public void loadChapter() {
        if (pager != null) {
            // Clearing these before notifyDataSetChanged matters: getItemPosition returns
            // POSITION_NONE, so every page is rebuilt, and setPrimaryItem must then see the new
            // page as different in order to choose its first pane.
            currentPage = null;
            activePane = null;
            adapter.notifyDataSetChanged();
            pager.setCurrentItem(getCurrentPage(), false);
            LayoutManager config = getLibrary().getLayoutManager();
            if (config.isScrollToVerse()) {
                // The flag works once: it is cleared before use, so later reloads do not scroll
                // again. If the page is not loaded yet, scrollToVerse keeps the verse pending.
                config.setScrollToVerse(false);
                scrollToVerse(verseNumber(getLibrary().getSelectedVerse()));
            }
        }
    }

    public void refreshContent() {
        loadChapter();
    }

    public void refreshLayout() {
        loadChapter();
    }

    public void onLayoutRestored() {
        loadChapter();
    }

    /**
     * Builds the pages shown again, keeping their places.
     */
    public void refreshPage() {
        // Reloads each pane's HTML in place without recreating the pages; onLoadFinished then
        // scrolls each pane back to its saved scrollY.
        for (Pane pane : panes) {
            pane.load();
        }
    }

    public void refreshAnnotations() {
        refreshPage();
    }

    public void onThemeChanged() {
        refreshPage();
    }

    public void applyFontSize() {
        refreshPage();
    }

    public void applySetting(int setting) {
        refreshPage();
    }

    public void onAnnotationDeleted() {
        refreshPage();
    }

    public void onHighlightRemoved() {
        refreshPage();
    }

    public boolean handleBack() {
        // Only reports whether a panel is open; it does not close the panel.
        return panel != null;
    }

    public void dismissPopups() {
        if (panel != null) {
            getChildFragmentManager().beginTransaction().remove(panel).commit();
            panel = null;
        }
    }

    public void resetPopups() {
        dismissPopups();
    }

    public void onDrawerChanged() {
        if (pager != null) {
            pager.requestLayout();
        }
    }

    public void onFullScreenToggled() {
        fullScreen = !fullScreen;
    }

    /**
     * Shows the USFM text of the current chapter (or the introduction) in the editor.
     */
    public void startEditing() {
        Library library = getLibrary();
        Chapter chapter = library.getCurrentChapter();
        if (chapter == null) {
            // Falls back to the book's introduction, and does nothing when there is neither a
            // chapter nor an introduction.
            chapter = library.getCurrentBook().getIntroduction();
        }
        if (chapter == null) {
            return;
        }
        editedChapter = chapter;
        // Removes the EditText of an earlier session, so the editor holds only one below the
        // panel.
        if (editText != null) {
            editor.removeView(editText);
        }
        editText = new EditText(getActivity());
        editText.setId(ResourceIds.edtText);
        editText.setGravity(Gravity.TOP);
        editText.setText(editedChapter.getText());
        editHistory = new EditHistory(editText) {
            @Override
            public void afterTextChanged(Editable text) {
                ((EditorListener) getActivity()).onNavigationChanged();
            }
        };
        editText.setOnEditorActionListener((view, actionId, event) ->
                ((EditorListener) getActivity()).onEditorAction(actionId == EditorInfo.IME_ACTION_DONE));
        // A height of 0 with weight 1 makes the text take all the height the panel leaves.
        editor.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        pager.setVisibility(View.GONE);
        editor.setVisibility(View.VISIBLE);
        panel = new PanelFragment();
        // replace keeps a single panel in the container when editing starts again.
        getChildFragmentManager().beginTransaction().replace(ResourceIds.editor, panel).commit();
    }

    /**
     * Puts the edited text back into the chapter and saves the book.
     */
    public void stopEditing() {
        if (editedChapter == null) {
            return;
        }
        // The text is written back into the chapter before the whole current book is saved.
        editedChapter.setText(editText.getText().toString());
        getDataManager().saveBook(getLibrary().getCurrentBook());
        editedChapter = null;
        editHistory = null;
        dismissPopups();
        editor.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        // Reloads the panes so they show the edited text.
        refreshPage();
    }

    public boolean handleEditorAction(boolean done) {
        // Only the input method's done action is handled here; false lets the caller handle every
        // other case.
        if (editedChapter == null || !done) {
            return false;
        }
        InputMethodManager input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        return true;
    }

    public void insertMarker(String marker, boolean newParagraph) {
        insertText(marker + " ", newParagraph);
    }

    public void insertText(String text, boolean newParagraph) {
        if (editedChapter == null) {
            return;
        }
        Editable content = editText.getText();
        // A selection start below 0 means there is no cursor, so the text goes at the end.
        int position = editText.getSelectionStart() < 0 ? content.length() : editText.getSelectionStart();
        // Starts a new line unless the text goes at the very start or just after a newline. For
        // example, with "abc" and the cursor at 3, inserting "\p " gives "abc\n\p " and leaves the
        // cursor at 7.
        if (newParagraph && position > 0 && content.charAt(position - 1) != '\n') {
            text = "\n" + text;
        }
        content.insert(position, text);
        editText.setSelection(position + text.length());
    }

    public void applyCommand(String command) {
        // Any command not listed here is ignored.
        switch (command) {
            case "audio/play":
                onAudioStateChanged(AudioState.PLAYING);
                break;
            case "audio/pause":
                onAudioStateChanged(AudioState.PAUSED);
                break;
            case "audio/stop":
                onAudioStateChanged(AudioState.STOPPED);
                break;
            case "audio/prev":
                turnPage(-1);
                break;
            case "audio/next":
                turnPage(1);
                break;
        }
    }

    /**
     * Scrolls to the verse at the position the page reported, else through JavaScript; a page
     * still loading scrolls once loaded.
     */
    public void scrollToVerse(int verse) {
        Pane pane = activePane;
        // Stored before the checks so that a request made while the page loads survives; verse 0
        // or less leaves nothing pending.
        pendingVerse = verse;
        if (verse <= 0 || pane == null || !pane.webView.isLoaded()) {
            return;
        }
        pendingVerse = 0;
        // The stored position is in page units and is multiplied by the view's scale. Without a
        // stored position, it falls back to scrolling the element with id "v" plus the verse
        // number into view.
        Integer position = versePositions.get(pane.getReference(verse));
        if (position != null) {
            pane.webView.scrollToPosition((int) (position * pane.webView.getScale()), true);
        } else {
            pane.webView.runJavascript("document.getElementById('v" + verse + "').scrollIntoView();");
        }
    }

    public void scrollBy(int offset) {
        if (activePane != null) {
            activePane.webView.scrollToPosition(activePane.webView.getScrollYPosition() + offset, false);
        }
    }

    /**
     * Shows the link in the other pane.
     */
    public void showLink(Link link, String text) {
        // Loads the target into every pane of the current page except the active one, so a
        // one-pane page loads nothing.
        for (Pane pane : getPagePanes()) {
            if (pane != activePane) {
                pane.webView.loadUrl(link.getTarget());
            }
        }
    }

    public void onTextEvent(TextEvent event) {
        // Verses that are not plain numbers become 0, which scrolls nowhere.
        scrollToVerse(verseNumber(event.getVerse()));
    }

    public void onAudioHidden() {
        getAudioManager().closePanel();
    }

    public void onAudioShown(boolean play) {
        if (play) {
            playAudio();
        }
        ((PopupPanel.Listener) getActivity()).onViewerCommand("audio/B");
    }

    public void stopAudio() {
        getAudioManager().stop();
    }

    public void onAudioFinished() {
        // At the end of a chapter's audio the next chapter is shown, and turnPage restarts
        // playback because audio was playing.
        turnPage(1);
    }

    public void onAudioStateChanged(AudioState state) {
        if (state == AudioState.PLAYING) {
            playAudio();
        } else if (state == AudioState.PAUSED) {
            getAudioManager().pause();
        } else {
            getAudioManager().stop();
        }
    }

    public void pause() {
        getAudioManager().pause();
    }

    @Override
    public void handleUrl(String url) {
        Pane pane = activePane;
        if (pane == null) {
            return;
        }
        String link = url.startsWith(ASSET_BASE) ? url.substring(ASSET_BASE.length()) : url;
        // Panel commands: "V-<verse>/C" (annotation panel for the verse) and "audio/B"
        if (link.endsWith("/B") || link.endsWith("/C")) {
            if (link.startsWith("V-")) {
                // For "V-12/C", the selected verse becomes "12".
                getLibrary().setSelectedVerse(link.substring(2, link.indexOf('/')));
            }
            ((PopupPanel.Listener) getActivity()).onViewerCommand(link);
            return;
        }
        LinkListener listener = (LinkListener) getActivity();
        // The kind is a single letter only when the dash is the second character: "X-5" gives kind
        // "X" and value "5". Anything else, including a link with no dash, falls to the default
        // branch.
        String kind = link.indexOf('-') == 1 ? link.substring(0, 1) : "";
        String value = link.substring(link.indexOf('-') + 1);
        switch (kind) {
            case "F":
                listener.onFootnoteClicked(pane.collection, Integer.parseInt(value), pane.links);
                break;
            case "X":
                listener.onCrossReferenceClicked(pane.collection, Integer.parseInt(value), pane.links);
                break;
            case "T":
                listener.onLinkTargetClicked(pane.collection, Integer.parseInt(value), pane.links);
                break;
            case "G":
                listener.onGlossaryClicked(pane.collection, Integer.parseInt(value));
                break;
            case "R":
                // For "R", the value is an index into the pane's links, and mode 0 marks a link in
                // the viewer.
                listener.onReferenceClicked(pane.collection, pane.links.getReference(Integer.parseInt(value)), 0);
                break;
            case "I":
                ((PopupController.Listener) getActivity()).onImageClicked(Integer.parseInt(value), pane.links);
                break;
            case "A":
                showAnnotations(pane, value);
                break;
            default:
                // The Link is built from the full URL, while the stripped form is passed as its
                // text.
                listener.onLinkSelected(new Link(url), link);
                break;
        }
    }

    @Override
    public void onScrollChanged() {
        Pane pane = activePane;
        if (pane != null && pane.webView.isLoaded()) {
            // Saves the position only once the page has loaded, so scrolling during a load does
            // not overwrite the saved place.
            pane.scrollY = pane.webView.getScrollYPosition();
        }
    }

    @Override
    public void onLoadFinished() {
        for (Pane pane : panes) {
            // Returns reloaded panes to their saved places; panes with scrollY 0 stay at the top.
            if (pane.webView.isLoaded() && pane.scrollY > 0) {
                pane.webView.scrollToPosition(pane.scrollY, false);
            }
        }
        // A pending verse is scrolled to after the saved places are restored.
        if (pendingVerse > 0) {
            scrollToVerse(pendingVerse);
        }
    }

    // The bridge calls below arrive on a background thread.

    @Override
    public void showToast(final Context context, final String text) {
        getActivity().runOnUiThread(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void scrollToYPos(String verseId, final String number) {
        getActivity().runOnUiThread(() -> {
            if (activePane != null) {
                // The number is a position in page units, scaled to the view the same way
                // scrollToVerse scales it.
                activePane.webView.scrollToPosition((int) (Float.parseFloat(number) * activePane.webView.getScale()), true);
            }
        });
    }

    @Override
    public void addVersePosition(String verseId, String verseRef, String number) {
        // Truncated to an int; a later report for the same reference replaces the earlier one.
        versePositions.put(verseRef, (int) Float.parseFloat(number));
    }

    @Override
    public void addSectionHeadingPosition(String groupId, String sectionId, String heading) {
        Log.i("BookViewer", "Section heading " + sectionId + ": " + heading);
    }

    @Override
    public void log(String message) {
        Log.i("BookViewer", message);
    }

    @Override
    public void finishedUpdatingVersePositions() {
        getActivity().runOnUiThread(() -> {
            // Now that positions are stored, a waiting scroll can use them instead of falling back
            // to JavaScript.
            if (pendingVerse > 0) {
                scrollToVerse(pendingVerse);
            }
        });
    }

    private void showAnnotations(Pane pane, String verse) {
        if (pane.chapter == null) {
            return;
        }
        // If the verse has any notes, they all open together; otherwise the first annotation of
        // any type is shown, and nothing happens when the verse has no annotations.
        AnnotationList annotations = pane.chapter.getAnnotations().getVerseAnnotations(verse);
        AnnotationList notes = new AnnotationList();
        for (Annotation annotation : annotations) {
            if (annotation.getType() == AnnotationType.NOTE) {
                notes.add(annotation);
            }
        }
        AnnotationListener listener = (AnnotationListener) getActivity();
        if (!notes.isEmpty()) {
            listener.onNoteClicked(pane.collection, pane.book, pane.chapter, notes);
        } else if (!annotations.isEmpty()) {
            listener.onShowAnnotation(annotations.get(0));
        }
    }

    private void playAudio() {
        AudioManager audio = getAudioManager();
        // The listener is set before play starts so that it receives the playback state changes.
        audio.setListener((AudioStateListener) getActivity());
        audio.play(getActivity(), getLibrary().getCurrentBook(), getLibrary().getCurrentChapter());
        // Rebuilds the options menu after playback starts.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Turns a chapter forward (1) or back (-1); playing audio goes on with the new chapter.
     */
    private void turnPage(int step) {
        if (pager == null) {
            return;
        }
        boolean playing = getAudioManager().isPlaying();
        // Right-to-left collections run their pages backwards, so the step is reversed: from page
        // 5, stepping 1 goes to page 4. Out-of-range pages are ignored, so nothing happens at
        // either end and audio is not restarted.
        int page = pager.getCurrentItem() + (getLibrary().getCurrentCollection().isRightToLeft() ? -step : step);
        if (page >= 0 && page < adapter.getCount()) {
            pager.setCurrentItem(page);
            if (playing) {
                playAudio();
            }
        }
    }

    private boolean isSwipeBetweenBooks() {
        return getLibrary().getLayoutManager().isFeatureEnabled("book-swipe-between-books");
    }

    private int getPageCount() {
        Library library = getLibrary();
        Book book = library.getCurrentBook();
        // With no current book there are no pages.
        if (book == null) {
            return 0;
        }
        if (isSwipeBetweenBooks()) {
            return library.getCurrentCollection().getPageCount();
        }
        // Otherwise the count is one page per chapter, plus one for the introduction when the book
        // has one.
        return library.getChapterList(book).size() + (book.hasIntroduction() ? 1 : 0);
    }

    /**
     * The page of the current chapter; pages of right-to-left collections run backwards.
     */
    private int getCurrentPage() {
        Library library = getLibrary();
        Book book = library.getCurrentBook();
        BookCollection collection = library.getCurrentCollection();
        // For example, chapter index 2 in a book with an introduction gives page 3. With swipe
        // between books, the book's first page in the collection is added. In a right-to-left
        // collection of 10 pages, page 3 becomes 10 - 3 - 1 = 6.
        int page = library.getChapterList(book).indexOf(library.getCurrentChapter()) + (book.hasIntroduction() ? 1 : 0);
        if (isSwipeBetweenBooks()) {
            page += collection.getFirstPage(book);
        }
        if (collection.isRightToLeft()) {
            page = getPageCount() - page - 1;
        }
        // Keeps the page at 0 or above, since indexOf returns -1 when the current chapter is not
        // in the list.
        return Math.max(page, 0);
    }

    @SuppressWarnings("unchecked")
    private List<Pane> getPagePanes() {
        // createPage stores each page's panes as its tag; with no primary page, an empty list is
        // returned.
        return currentPage != null ? (List<Pane>) currentPage.getTag() : new ArrayList<Pane>();
    }

    private View createPage(int position) {
        Library library = getLibrary();
        BookCollection collection = library.getCurrentCollection();
        // The data manager maps the pager position to its book and chapter within the collection.
        PagePosition pagePosition = getDataManager().getPagePosition(collection, position);
        Book book = pagePosition.getBook();
        Chapter chapter = pagePosition.getChapter();

        LinearLayout page = new LinearLayout(getActivity());
        page.setId(ResourceIds.viewerPage);
        List<Pane> pagePanes = new ArrayList<>();
        page.setTag(pagePanes);
        LayoutManager config = library.getLayoutManager();
        List<BookCollection> collections = library.getVisibleCollections();
        // The two-pane layout applies only when more than one collection is visible; otherwise the
        // page holds one pane of the current collection, shown verse by verse when that layout is
        // chosen.
        if (config.getCurrentLayout() == LayoutMode.TWO_PANE && collections.size() > 1) {
            boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            int size = config.getLayouts().get(LayoutMode.TWO_PANE).getProperties()
                    .getInt(landscape ? "size-landscape" : "size-portrait");
            // The size is the first pane's share in percent; any value outside 1 to 99 becomes 50.
            // The second pane gets the rest, so a size of 60 gives weights 60 and 40.
            if (size <= 0 || size >= 100) {
                size = 50;
            }
            for (int i = 0; i < 2; i++) {
                BookCollection other = collections.get(i);
                // A collection without this book gets no pane, so a two-pane page can end up with
                // one pane or none.
                Book otherBook = other.getBook(book.getId());
                if (otherBook != null) {
                    // Takes the chapter with the same number in the other collection; this is null
                    // when the page has no chapter or the other book lacks that chapter.
                    Chapter otherChapter = chapter != null ? otherBook.getChapter(chapter.getNumber()) : null;
                    addPane(page, pagePanes, other, otherBook, otherChapter, false, i == 0 ? size : 100 - size);
                }
            }
        } else {
            addPane(page, pagePanes, collection, book, chapter, config.getCurrentLayout() == LayoutMode.VERSE_BY_VERSE, 1);
        }
        return page;
    }

    private void addPane(LinearLayout page, List<Pane> pagePanes, BookCollection collection, Book book,
            Chapter chapter, boolean verseByVerse, int weight) {
        ScrollableWebView webView = new ScrollableWebView(getActivity());
        final Pane pane = new Pane(collection, book, chapter, verseByVerse, webView);
        // Registers the bridge under "jsInterface", with this fragment receiving its callbacks.
        webView.setupWithJavascriptInterface(this, getActivity(),
                getReaderApp().createWebBridge().createJsInterface(getActivity(), this), "jsInterface");
        webView.setOnTouchListener((view, event) -> {
            // A touch makes this pane the active one; returning false leaves the touch to the web
            // view itself.
            activePane = pane;
            gestureDetector.onTouchEvent(event);
            return false;
        });
        // A width of 0 with a weight splits the page horizontally by the panes' weights.
        page.addView(webView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));
        pagePanes.add(pane);
        // Tracked both per page, for destroyItem and getPagePanes, and globally, for refreshPage
        // and onLoadFinished.
        panes.add(pane);
        pane.load();
    }

    private static int verseNumber(String verse) {
        try {
            // Both null and non-numeric text throw NumberFormatException here and so give 0.
            return Integer.parseInt(verse);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private BookDataManager getDataManager() {
        return getReaderApp().getDataManager();
    }

    private AudioManager getAudioManager() {
        return getReaderApp().getAudioManager();
    }

    private class Pane {
        final BookCollection collection;
        final Book book;
        final Chapter chapter;
        final boolean verseByVerse;
        final ScrollableWebView webView;
        /**
         * Filled by the page builder on each load; handleUrl resolves link indices against it.
         */
        PopupLinks links;
        /**
         * The last scroll position, saved by onScrollChanged and restored by onLoadFinished.
         */
        int scrollY = 0;

        Pane(BookCollection collection, Book book, Chapter chapter, boolean verseByVerse, ScrollableWebView webView) {
            this.collection = collection;
            this.book = book;
            this.chapter = chapter;
            this.verseByVerse = verseByVerse;
            this.webView = webView;
        }

        void load() {
            // A fresh list for each load keeps the link indices in step with the new HTML.
            links = new PopupLinks();
            PageBuilder builder = getDataManager().createPageBuilder();
            // A pane without a chapter is built with chapter number 0.
            int number = chapter != null ? chapter.getNumber() : 0;
            // Verse by verse, the page is built from all visible collections by book id and
            // chapter number rather than from this pane's collection alone.
            webView.loadHtml(verseByVerse
                    ? builder.buildVerseByVerse(getLibrary().getVisibleCollections(), book.getId(), number, links)
                    : builder.build(collection, book, chapter, links));
        }

        /**
         * "BOOK.CHAPTER.VERSE", as the page reports verse positions.
         */
        String getReference(int verse) {
            // For example, book id X, chapter 3 and verse 16 give "X.3.16".
            return book.getId() + "." + (chapter != null ? chapter.getNumber() : 0) + "." + verse;
        }
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Recomputed on every call, so a change of book or layout takes effect on the next
            // notifyDataSetChanged.
            return getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = createPage(position);
            // The page view itself is returned as the key, which isViewFromObject compares by
            // identity.
            container.addView(page);
            return page;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void destroyItem(ViewGroup container, int position, Object object) {
            View page = (View) object;
            container.removeView(page);
            // Its panes are destroyed and dropped from panes so that refreshPage and
            // onLoadFinished no longer touch them.
            for (Pane pane : (List<Pane>) page.getTag()) {
                pane.webView.destroyView();
                panes.remove(pane);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every page count as changed, so notifyDataSetChanged rebuilds all of them.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Acts only when the primary page changes, so a pane the user touched stays active
            // across repeated calls for the same page.
            if (object != currentPage) {
                currentPage = (View) object;
                List<Pane> pagePanes = getPagePanes();
                activePane = pagePanes.isEmpty() ? null : pagePanes.get(0);
            }
        }
    }
}
