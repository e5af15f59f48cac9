/*
 * Search tests on MainActivity. setUp starts the app and opens drawer item 101. search types the
 * words, sets the whole-words box, clicks the search button, waits until the progress bar is gone,
 * lays out the window at 360 by 640 and returns every text on screen. The tests then tap results,
 * check page types and back steps, and call SearchRunner.matches directly to check the matching
 * rules.
 */
package app.book.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import reader.core.app.lib.bible.search.SearchRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppHarness.start();
        AppHarness.drawer(activity, 101);
        AppHarness.idle();
    }

    private List<String> search(String words, boolean wholeWords) throws Exception {
        ((EditText) activity.findViewById(ResourceIds.edtSearch)).setText(words);
        ((CheckBox) activity.findViewById(ResourceIds.chkWholeWords)).setChecked(wholeWords);
        activity.findViewById(ResourceIds.btnSearch).performClick();
        // The search finishes asynchronously, and the progress bar switching to GONE marks the
        // end.
        AppHarness.waitFor(() -> activity.findViewById(ResourceIds.barSearchProgress).getVisibility() == View.GONE);
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at a fixed 360x640 makes the result list build
        // its rows, so texts can read them.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        return AppHarness.texts(root);
    }

    @Test
    public void searchJob() throws Exception {
        List<String> texts = search("word", false);
        // The heading counts two hits, one in John 1:1 and one in Jonah 1:1.
        assertTrue(texts.toString(), texts.containsAll(List.of("word (2)", "Search results", "John 1:1", "Jonah 1:1")));
        AppHarness.tap(activity, 1);
        AppHarness.waitFor(() -> activity.getPageType() == 50);
        assertTrue(AppHarness.pages(activity.getWindow().getDecorView()).stream()
                .anyMatch(page -> page.contains("Now Yahweh’s word came to Jonah")));
        // Choosing the search menu item from a result returns to page type 2 and clears the stored
        // results.
        activity.onOptionsItemSelected(new RoboMenuItem(ResourceIds.menu_search));
        AppHarness.idle();
        assertEquals(2, activity.getPageType());
        assertFalse(activity.getLibrary().hasSearchResults());
    }

    @Test
    public void backFromAResultOpenedOverAChapterStepsBackOnePageAtATime() throws Exception {
        // Leaves the search page so that John can be opened first; the search then sits above a
        // chapter.
        activity.onBackPressed();
        AppHarness.openJohn(activity);
        AppHarness.drawer(activity, 101);
        AppHarness.idle();
        search("word", false);
        AppHarness.tap(activity, 1);
        AppHarness.waitFor(() -> activity.getPageType() == 50);
        // The first back returns from the result to the search page (type 2), and the second goes
        // to the chapter the result showed, Jonah 1, not John.
        activity.onBackPressed();
        assertEquals(2, activity.getPageType());
        activity.onBackPressed();
        AppHarness.idle();
        assertEquals("JON1", AppHarness.bookAndChapter(activity));
        assertTrue(AppHarness.html(activity).contains("Now Yahweh’s word came to Jonah"));
    }

    @Test
    public void noMatchOrEmptyTextSaysSo() throws Exception {
        // Without whole words, "Jon" matches inside "Jonah"; with whole words nothing matches, and
        // the first text is still the "Search" title.
        assertTrue(search("Jon", false).containsAll(List.of("Jonah 1:1", "Jonah 2:1")));
        List<String> texts = search("Jon", true);
        assertTrue(texts.toString(), texts.contains("No matches found"));
        assertFalse(texts.contains("Jonah 1:1"));
        assertEquals("Search", texts.get(0));
        search("Jon", false);
        // Blank input after a successful search also reports no matches, replacing the earlier
        // list.
        texts = search("  ", false);
        assertTrue(texts.contains("No matches found"));
        assertEquals("Search", texts.get(0));
    }

    @Test
    public void matchingRules() {
        // The arguments are text, words and two flags. Every word must occur, in any order and
        // case. The first flag rejects "Words" for "word", and the second makes accents count, so
        // "Élie" matches "elie" only when it is false.
        assertTrue(SearchRunner.matches("In the beginning was the Word, and", "WORD beginning", true, false));
        assertFalse(SearchRunner.matches("In the beginning was the Word", "word flesh", false, false));
        assertFalse(SearchRunner.matches("All the Words", "word", true, false));
        assertTrue(SearchRunner.matches("Élie dit", "elie", true, false));
        assertFalse(SearchRunner.matches("Élie dit", "elie", true, true));
        assertTrue(SearchRunner.matches("Élie dit", "élie", true, true));
    }
}
