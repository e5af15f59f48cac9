/*
 * Runs the contents menu, song book, about page and image viewer through a freshly started main
 * activity, checking what each step shows and where Up and Back lead. AppHarness.tap picks a
 * contents item by its index, and AppHarness.shown renders the visible screen as bracketed text
 * lists that the assertions match. The history tests show that Back walks the pages opened from
 * the menu in reverse order and finishes the activity at Home.
 */
package app.book.manager;

import static org.junit.Assert.*;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import reader.core.app.android.bible.fragments.BookViewerFragment;
import reader.core.app.android.bible.fragments.SongsFragment;
import reader.core.app.android.common.fragments.ImageViewerFragment;

@RunWith(RobolectricTestRunner.class)
public class ContentsJobTest {
    /**
     * Started anew before each test, so every test begins on the Home contents page.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = AppHarness.start();
    }

    /**
     * Sends the toolbar's home (Up) item and idles the looper so the new fragment is in place
     * before any assertion.
     */
    private void up() {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppHarness.idle();
    }

    /**
     * Text size of the current fragment's title label, used to check that font size changes reach
     * the contents menu.
     */
    private float menuTitleSize() {
        return ((TextView) activity.getCurrentFragment().getView().findViewById(ResourceIds.lblTitle)).getTextSize();
    }

    @Test
    public void contentsOpenItemsAndStepBackThroughTheirHistory() {
        // The default size is 18, and a font size change to 24 must resize the title that is
        // already on screen.
        assertEquals(18, menuTitleSize(), 0);
        activity.onFontSizeChanged(24);
        assertEquals(24, menuTitleSize(), 0);
        // Index 2 on Home is the song list, which shows its two songs.
        AppHarness.tap(activity, 2);
        assertEquals("[Songs, Amazing Grace, Doxology][]", AppHarness.shown(activity));
        up();
        // The Home screen lists the Gospel of John and the WEB text.
        assertTrue(AppHarness.shown(activity).startsWith("[Home, The Gospel of John, WEB"));
        AppHarness.tap(activity, 2);
        AppHarness.tap(activity, 1);
        assertTrue(AppHarness.shown(activity).contains("Praise God, from whom all blessings flow"));
        // Back from a song returns to the song list, and a second Back returns to Home.
        activity.onBackPressed();
        assertTrue(AppHarness.shown(activity).startsWith("[Songs"));
        activity.onBackPressed();
        assertTrue(AppHarness.shown(activity).startsWith("[Home"));
        // Opening items from the contents must not leave deep links pending.
        assertFalse(activity.getApp().hasPendingLinks());
        AppHarness.tap(activity, 3);
        // Item 3 shows both the WEB and KJV wording of the same verse together.
        assertTrue(AppHarness.shown(activity).contains("made through him") && AppHarness.shown(activity).contains("made by him"));
        // Drawer item 100 returns to Home.
        AppHarness.drawer(activity, 100);
        assertTrue(AppHarness.shown(activity).startsWith("[Home"));
        assertFalse(activity.getApp().hasPendingLinks());
        activity.onBackPressed();
        // Back at Home closes the app.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upFromABookShowsItsMenuAndOneBackLeaves() {
        AppHarness.tap(activity, 0);
        // Opening a book from the contents selects no verse.
        assertEquals("", activity.getLibrary().getSelectedVerse());
        up();
        assertTrue(AppHarness.shown(activity).startsWith("[Home"));
        // After Up, a single Back is enough to leave the app.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheConfiguredText() {
        // Drawer item 402 opens the About page, whose only control is labelled About.
        AppHarness.drawer(activity, 402);
        assertEquals("[About]", AppHarness.texts(activity.findControls()).toString());
        assertTrue(AppHarness.shown(activity).startsWith("[Sample Reader"));
        // With empty about text, the next visit to Home removes the About item from the drawer
        // menu.
        activity.getConfig().setAboutText("");
        AppHarness.drawer(activity, 100);
        assertNull(AppHarness.navigation(activity).getMenu().findItem(402));
    }

    @Test
    public void songBookListsItsSongsAndUpReturnsToTheList() {
        AppHarness.tap(activity, 0);
        // The book selector opened from the book lists the song book at index 2.
        activity.showBookSelector();
        AppHarness.idle();
        AppHarness.tap(activity, 2);
        assertEquals("[Amazing Grace, Doxology][]", AppHarness.shown(activity));
        AppHarness.tap(activity, 1);
        assertTrue(AppHarness.shown(activity).contains("Praise God, from whom all blessings flow"));
        up();
        // Up from a song opened through the selector goes back to the song list, not to Home.
        assertTrue(activity.getCurrentFragment() instanceof SongsFragment);
    }

    @Test
    public void illustrationOpensInTheImageViewer() {
        AppHarness.tap(activity, 0);
        ((BookViewerFragment) activity.getCurrentFragment()).handleUrl("I-0");
        AppHarness.idle();
        ImageViewerFragment viewer = (ImageViewerFragment) activity.getSupportFragmentManager().findFragmentByTag("ImageViewer");
        assertTrue(viewer.getDialog().isShowing());
        assertNotNull(((ImageView) viewer.getView()).getDrawable());
    }
}
