/*
 * Changes the text layout through the drawer's Layout dialog and checks what the viewer pages
 * show. panes() counts the pages holding the WEB wording, the KJV wording or both. A layout choice
 * must survive a restart, and a layout saved in preferences must be restored at start. Changing
 * collections keeps the current chapter, and opening a reference from history switches to a single
 * pane.
 */
package app.book.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.bible.display.LayoutMode;

@RunWith(RobolectricTestRunner.class)
public class LayoutJobTest {
    /**
     * The same verse in two translations; a page containing a phrase shows that translation's
     * text.
     */
    private static final String WEB = "made through him", KJV = "made by him";

    /**
     * Opens drawer item 102, checks the radio button at index mode in the Layout dialog, selects
     * firstCollection in the first collection spinner, and confirms with OK.
     */
    private static void pick(MainActivity activity, int mode, int firstCollection) {
        AppHarness.drawer(activity, 102);
        AppHarness.idle();
        View view = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Layout")).getView();
        ((RadioButton) ((RadioGroup) view.findViewById(ResourceIds.radio)).getChildAt(mode)).setChecked(true);
        ((Spinner) view.findViewById(ResourceIds.spnCollection1)).setSelection(firstCollection);
        view.findViewById(ResourceIds.btnOK).performClick();
        AppHarness.idle();
    }

    /**
     * Opens the first contents item and waits for the book viewer (page type 50).
     */
    private static void openJohn(MainActivity activity) throws Exception {
        AppHarness.tap(activity, 0);
        AppHarness.waitFor(() -> activity.getPageType() == 50);
    }

    /** How many pages show the WEB text, the KJV text, and both. */
    private static String panes(MainActivity activity) {
        List<String> pages = AppHarness.pages(activity.getWindow().getDecorView());
        return pages.stream().filter(p -> p.contains(WEB) && !p.contains(KJV)).count() + " "
                + pages.stream().filter(p -> p.contains(KJV) && !p.contains(WEB)).count() + " "
                + pages.stream().filter(p -> p.contains(WEB) && p.contains(KJV)).count();
    }

    @Test
    public void layoutJob() throws Exception {
        ActivityController<MainActivity> controller = AppHarness.start(AppHarness.launchIntent());
        MainActivity activity = controller.get();
        pick(activity, 2, 0);
        openJohn(activity);
        // Mode 2 puts both texts on one page, giving "0 0 1".
        assertEquals("0 0 1", panes(activity));
        pick(activity, 1, 0);
        // Mode 1 puts them on separate pages, one each, giving "1 1 0".
        assertEquals("1 1 0", panes(activity));
        controller.pause().stop().destroy();
        // Resetting the library makes the restarted activity load the layout from what was saved,
        // which must still be "1 1 0".
        activity.getLibrary().reset();
        MainActivity restarted = AppHarness.start();
        openJohn(restarted);
        assertEquals("1 1 0", panes(restarted));
    }

    @Test
    public void savedLayoutIsRestored() throws Exception {
        // The keys follow the pattern "layout-<layout>-bc<n>"; the empty third value adds no
        // collection.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("current-layout", "verse-by-verse").putString("layout-verse-by-verse-bc1", "C02")
                .putString("layout-verse-by-verse-bc2", "C01").putString("layout-verse-by-verse-bc3", "")
                .putInt("layout-two-pane-size-portrait", 30).commit();
        Library library = AppHarness.start().getLibrary();
        assertEquals(LayoutMode.VERSE_BY_VERSE, library.getLayoutManager().getCurrentLayout());
        assertEquals(List.of(library.getCollectionById("C02"), library.getCollectionById("C01")),
                library.getVisibleCollections());
        // The two-pane size-portrait property is expected to read 50 after start.
        assertEquals(50, library.getLayoutManager().getLayouts().get(LayoutMode.TWO_PANE).getProperties()
                .getInt("size-portrait"));
    }

    @Test
    public void layoutChangeKeepsBookOrFallsBackAndReferencesSwitchToSinglePane() throws Exception {
        MainActivity activity = AppHarness.start();
        Library library = activity.getLibrary();
        // Opens book XXA of collection C01 at chapter 2.
        activity.onReferenceSelected(library.getCollectionById("C01").getBook("XXA"), 2, 0);
        AppHarness.idle();
        // Mode 0 with collection index 1 switches to C02; the book falls back to John but chapter
        // 2 is kept.
        pick(activity, 0, 1);
        assertEquals("JHN", library.getCurrentBook().getId());
        assertEquals(2, library.getCurrentChapter().getNumber());
        assertEquals(library.getCollectionById("C02"), library.getCurrentCollection());
        pick(activity, 1, 0);
        // Opening a history reference switches the layout to a single pane that shows only the
        // reference's collection.
        activity.onHistoryItemSelected(new Reference("C02.JON.2.1"));
        AppHarness.idle();
        assertEquals(LayoutMode.SINGLE_PANE, library.getLayoutManager().getCurrentLayout());
        assertEquals(List.of(library.getCollectionById("C02")), library.getVisibleCollections());
    }
}
