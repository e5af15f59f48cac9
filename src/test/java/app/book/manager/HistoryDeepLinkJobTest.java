/*
 * Tests the reading history and deep links through the main activity. History entries are added as
 * chapters are opened, saved when the activity pauses, reloaded after being cleared from memory,
 * and removed from disk when the list is cleared. Reader links, whether at start, while running,
 * or fetched once as a pending deferred link, are parsed into the handler's parameters, which the
 * assertions read back after each processIntent call.
 */
package app.book.manager;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import app.book.common.DeepLinkParameters;
import deeplink.service.DeferredLinkService;
import reader.core.app.lib.common.config.links.DeepLinkConfig;

@RunWith(RobolectricTestRunner.class)
public class HistoryDeepLinkJobTest {
    /**
     * The activity under test, shared with openHistory and set by each test before it is used.
     */
    private MainActivity a;

    /**
     * Opens drawer item 103, waits for the history page (type 70), and returns the texts of its
     * list, two per entry.
     */
    private List<String> openHistory() throws Exception {
        AppHarness.drawer(a, 103);
        AppHarness.waitFor(() -> a.getPageType() == 70);
        return AppHarness.texts(a.findViewById(ResourceIds.lstView));
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void historyIsKeptOpenedAndCleared() throws Exception {
        ActivityController<MainActivity> c = AppHarness.start(AppHarness.launchIntent());
        a = c.get();
        AppHarness.tap(a, 0);
        // Page type 50 is the book viewer.
        AppHarness.waitFor(() -> a.getPageType() == 50);
        a.onChapterSelected(2);
        // Pausing writes the history, so it can be read back on resume.
        c.pause();
        a.getLibrary().setHistory(null); // as after a restart: read back from the file
        c.resume();
        List<String> items = openHistory();
        // Newest first: with two texts per entry, index 0 belongs to John 2 and index 2 to John 1.
        assertEquals("John 2", items.get(0));
        assertEquals("John 1", items.get(2));
        ((ListView) a.findViewById(ResourceIds.lstView)).performItemClick(null, 1, 1);
        assertEquals("JHN1", AppHarness.bookAndChapter(a));
        // Reopening John 1 adds a new entry rather than moving the old one, which gives three
        // entries.
        assertEquals(3, openHistory().size() / 2);
        a.onOptionsItemSelected(new RoboMenuItem(ResourceIds.menu_clear_history));
        assertTrue(AppHarness.texts(a.findViewById(ResourceIds.lstView)).isEmpty());
        // Clearing empties the list and deletes the saved history file.
        assertFalse(new File(a.getFilesDir(), "history/history.xml").exists());
    }

    @Test
    public void deepLinkOpensAtStartAndWhileRunning() throws Exception {
        Intent start = view("https://example.org/reader/C01.JON.2.3?audio");
        // The component comes from the package manager, so this view intent is the one that starts
        // the activity.
        start.setComponent(start.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        ActivityController<MainActivity> c = AppHarness.start(start);
        a = c.get();
        // Chapter 2 of Jonah opens with verse 3 selected, and "?audio" shows the audio player.
        assertEquals("JON2", AppHarness.bookAndChapter(a));
        assertEquals("3", a.getLibrary().getSelectedVerse());
        assertTrue(a.getApp().getAudioManager().isVisible());
        c.newIntent(view("https://example.org/reader/JHN.2"));
        // A link without a collection prefix, delivered while the app runs, still switches to John
        // 2.
        AppHarness.waitFor(() -> "JHN2".equals(AppHarness.bookAndChapter(a)));
    }

    @Test
    public void linkRules() throws Exception {
        a = AppHarness.start();
        // Read once; each processIntent call below replaces what this same object holds.
        DeepLinkParameters p = a.getDeepLinkHandler().getParameters();
        // Scheme and host in upper case, a path segment in mixed case and repeated slashes are
        // still accepted; "%20" is decoded and a key without a value is stored as "".
        a.setIntent(view("HTTPS://EXAMPLE.ORG/Reader///C02.JHN.1?x=a%20b&audio"));
        a.processIntent(null);
        assertEquals("C02.JHN.1", p.get("ref"));
        assertEquals("a b", p.get("x"));
        assertEquals("", p.get("audio"));
        // A path other than /reader/ is not taken as a reader link.
        a.setIntent(view("https://example.org/other/JHN.1"));
        a.processIntent(null);
        assertFalse(p.has("ref"));
        a.setIntent(view("https://example.org/reader/JHN.1"));
        // With deep links turned off in the config, the same valid link yields no reference.
        a.getConfig().setDeepLinkConfig(new DeepLinkConfig(false, false));
        a.processIntent(null);
        assertFalse(p.has("ref"));
        a.getConfig().setDeepLinkConfig(new DeepLinkConfig(true, true));
        // A main intent has no link, so the pending deferred link is fetched, and the callback
        // runs once it has been processed.
        a.setIntent(new Intent(Intent.ACTION_MAIN));
        DeferredLinkService.setPendingLink("https://example.org/reader/C01.JON.1?audio");
        boolean[] ready = new boolean[1];
        a.processIntent(() -> ready[0] = true);
        AppHarness.waitFor(() -> ready[0]);
        assertEquals("C01.JON.1", p.get("ref"));
        assertTrue(p.has("audio"));
        DeferredLinkService.setPendingLink("https://example.org/reader/JHN.2"); // deferred links are fetched once
        a.processIntent(null);
        DeferredLinkService.setPendingLink(null);
        assertFalse(p.has("ref"));
    }
}
