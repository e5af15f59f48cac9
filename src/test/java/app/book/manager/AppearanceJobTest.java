/*
 * Robolectric tests of display settings as a user changes them. One test sets font size and colour
 * theme through the text appearance dialog and checks they survive a full restart. Another uses
 * the settings page and checks how applySettings combines stored preferences with configuration
 * features. A third checks that double taps and full-screen books hide the action bar and the
 * navigation. Each test starts the launcher activity through AppHarness and keeps its controller
 * so the activity can be destroyed and started again.
 */
package app.book.manager;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import reader.core.app.lib.bible.layouts.Layout;
import reader.core.app.lib.bible.display.LayoutMode;
import reader.core.app.lib.common.settings.FeatureSettings;

@RunWith(RobolectricTestRunner.class)
public class AppearanceJobTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        controller = AppHarness.start(AppHarness.launchIntent());
        activity = controller.get();
    }

    /**
     * Returns the first view whose text contains the given text; when none matches, get(0) throws
     * and the test fails.
     */
    private View find(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    private View shown() {
        return activity.findViewById(activity.getContainerId());
    }

    /**
     * Sets the dialog's seek bar, clicks the theme button found by its label and dismisses the
     * dialog; the first idle lets the dialog opened by the caller be shown.
     */
    private void adjust(int progress, String theme) {
        AppHarness.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TextAppearance");
        View view = dialog.getDialog().getWindow().getDecorView();
        ((SeekBar) view.findViewById(ResourceIds.seekBar1)).setProgress(progress);
        find(view, theme).performClick();
        dialog.dismiss();
    }

    private int color(int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void fontSizeAndThemeAreKept() throws Exception {
        AppHarness.drawer(activity, 401);
        adjust(10, "Normal");
        // After progress 10 the Home label measures 22 and John's HTML uses 20px; progress 14
        // below raises the chapter to 26px, four more for four steps.
        assertEquals(22f, ((TextView) find(shown(), "Home")).getTextSize(), 0f);
        assertTrue(AppHarness.openJohn(activity).contains("font-size:20px"));
        activity.onOptionsItemSelected(new RoboMenuItem(ResourceIds.menu_font));
        adjust(14, "Dark");
        assertTrue(AppHarness.html(activity).contains("font-size:26px;background-color:#121212"));
        // The Dark theme also paints the toolbar opaque black.
        assertEquals(0xff000000, color(ResourceIds.toolbar));
        // The activity is torn down and the library reset, so the restarted activity must recover
        // the size and theme by itself rather than from objects still in memory.
        controller.pause().stop().destroy();
        activity.getLibrary().reset();
        activity = AppHarness.start();
        assertEquals(22f, ((TextView) find(shown(), "Home")).getTextSize(), 0f);
        assertTrue(AppHarness.openJohn(activity).contains("font-size:26px;background-color:#121212"));
    }

    @Test
    public void settingsListAllowedOnesAndApply() {
        // The "V-1/C" link appears only while verse numbers are shown, so its presence and later
        // absence track that setting.
        assertTrue(AppHarness.openJohn(activity).contains("\"V-1/C\""));
        AppHarness.drawer(activity, 400);
        View page = shown();
        assertEquals("[Words of Jesus in red, Glossary links, Verse numbers, Audio speed: Normal]", AppHarness.texts(page).toString());
        // Unchecking verse numbers and going back to page type 50 redraws the chapter without the
        // verse links.
        find(page, "Verse numbers").performClick();
        activity.onBackPressed();
        AppHarness.idle();
        assertEquals(50, activity.getPageType());
        assertFalse(AppHarness.html(activity).contains("V-1/C"));
        FeatureSettings features = activity.getLibrary().getLayoutManager().getFeatures();
        features.setBoolean("settings-red-letters", false);
        features.setBoolean("show-glossary-words", false);
        activity.getAppPreferences().edit().putBoolean("red-letters", false).commit();
        // With both feature switches and the stored red-letters preference false, applySettings
        // still leaves show-red-letters true, while show-glossary-words stays false.
        activity.getReaderState().applySettings();
        assertTrue(features.getBoolean("show-red-letters"));
        assertFalse(features.getBoolean("show-glossary-words"));
    }

    /**
     * Four events 50 ms apart alternate between ACTION_DOWN (0) and ACTION_UP (1) at the same
     * point, making two quick taps.
     */
    private void doubleTap(View view) {
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 50 * i, i % 2, 10, 10, 0));
        }
    }

    private void assertBars(boolean shown) {
        AppHarness.idle();
        assertEquals(shown, activity.getSupportActionBar().isShowing());
        // Bars count as shown only when the action bar shows and the decor view's hide-navigation
        // flag is clear.
        assertEquals(shown, (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0);
    }

    @Test
    public void doubleTapAndFullScreenBooksHideBars() {
        AppHarness.openJohn(activity);
        View web = ((ViewGroup) activity.findViewById(ResourceIds.viewerPage)).getChildAt(0);
        doubleTap(web);
        assertBars(false);
        doubleTap(web);
        assertBars(true);
        doubleTap(web);
        // A third double tap hides the bars, and a visibility change with no flags set, as when
        // the system reveals them, brings them back.
        activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        assertBars(true);
        // Replacing the single-pane layout's collections with C02 and opening book index 2 shows a
        // full-screen book, which hides the bars and paints the drawer layout black.
        Layout layout = activity.getLibrary().getLayoutManager().getLayouts().get(LayoutMode.SINGLE_PANE);
        layout.getBookCollections().clear();
        layout.getBookCollections().addById("C02");
        activity.onLayoutChanged();
        activity.onBookIndexSelected(2);
        assertBars(false);
        assertEquals(0xff000000, color(ResourceIds.drawer_layout));
    }
}
