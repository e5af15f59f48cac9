package app.book.manager;

import static org.junit.Assert.*;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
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
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = AppHarness.start();
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(activity.getContainerId());
    }

    private void tap(int position) {
        View view = page().getView();
        ((AdapterView<?>) (view instanceof AdapterView ? view : view.findViewById(ResourceIds.lstView)))
                .performItemClick(null, position, position);
        AppHarness.idle();
    }

    private String shown() {
        return AppHarness.texts(page().getView()).toString() + AppHarness.pages(page().getView());
    }

    private void up() {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppHarness.idle();
    }

    private NavigationView drawer() {
        return activity.findViewById(ResourceIds.navigation_drawer);
    }

    private float menuTitleSize() {
        return ((TextView) page().getView().findViewById(ResourceIds.lblTitle)).getTextSize();
    }

    @Test
    public void contentsOpenItemsAndStepBackThroughTheirHistory() {
        assertEquals(18, menuTitleSize(), 0);
        activity.onFontSizeChanged(24);
        assertEquals(24, menuTitleSize(), 0);
        tap(2);
        assertEquals("[Songs, Amazing Grace, Doxology][]", shown());
        up();
        assertTrue(shown().startsWith("[Home, The Gospel of John, WEB"));
        tap(2);
        tap(1);
        assertTrue(shown().contains("Praise God, from whom all blessings flow"));
        activity.onBackPressed();
        assertTrue(shown().startsWith("[Songs"));
        activity.onBackPressed();
        assertTrue(shown().startsWith("[Home"));
        assertFalse(activity.getApp().hasPendingLinks());
        tap(3);
        assertTrue(shown().contains("made through him") && shown().contains("made by him"));
        activity.onNavigationItemSelected(drawer().getMenu().findItem(100));
        assertTrue(shown().startsWith("[Home"));
        assertFalse(activity.getApp().hasPendingLinks());
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheConfiguredText() {
        activity.onNavigationItemSelected(drawer().getMenu().findItem(402));
        assertEquals("[About]", AppHarness.texts(activity.findControls()).toString());
        assertTrue(shown().startsWith("[Sample Reader"));
        activity.getConfig().setAboutText("");
        activity.onNavigationItemSelected(drawer().getMenu().findItem(100));
        assertNull(drawer().getMenu().findItem(402));
    }

    @Test
    public void songBookListsItsSongsAndUpReturnsToTheList() {
        tap(0);
        activity.showBookSelector();
        AppHarness.idle();
        tap(2);
        assertEquals("[Amazing Grace, Doxology][]", shown());
        tap(1);
        assertTrue(shown().contains("Praise God, from whom all blessings flow"));
        up();
        assertTrue(page() instanceof SongsFragment);
    }

    @Test
    public void illustrationOpensInTheImageViewer() {
        tap(0);
        ((BookViewerFragment) page()).handleUrl("I-0");
        AppHarness.idle();
        ImageViewerFragment viewer = (ImageViewerFragment) activity.getSupportFragmentManager().findFragmentByTag("ImageViewer");
        assertTrue(viewer.getDialog().isShowing());
        assertNotNull(((ImageView) viewer.getView()).getDrawable());
    }
}
