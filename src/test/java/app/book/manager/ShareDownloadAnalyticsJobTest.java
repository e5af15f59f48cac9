/*
 * Tests of sharing, audio downloads and analytics on MainActivity. start clears the recorded
 * analytics requests and makes the service reachable before launching, so each test sees only its
 * own session. open chooses a drawer item and waits for the given page type. complete sets the
 * shadow DownloadManager status of the activity's current download record and broadcasts
 * ACTION_DOWNLOAD_COMPLETE for the receiver. The analytics test toggles reachability to show that
 * requests are kept in the app's request store while offline and are sent on a later pause.
 */
package app.book.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import analytics.service.AnalyticsService;
import app.book.common.DownloadStore;
import reader.core.app.lib.common.config.AnalyticsSettings;

@RunWith(RobolectricTestRunner.class)
public class ShareDownloadAnalyticsJobTest {
    /**
     * The receiver test enqueues this URL, and the same string comes back as the downloaded path.
     */
    private static final String URL = "http://localhost/reader/x.wav";
    private ActivityController<MainActivity> c;
    private MainActivity a;

    @Before
    public void start() throws Exception {
        AnalyticsService.clear();
        AnalyticsService.setReachable(true);
        c = AppHarness.start(AppHarness.launchIntent());
        a = c.get();
    }

    private void open(int item, int pageType) throws Exception {
        AppHarness.drawer(a, item);
        AppHarness.waitFor(() -> a.getPageType() == pageType);
    }

    private void complete(int status) {
        // The record's id is the DownloadManager request id, so the status is set on the request
        // the app enqueued.
        shadowOf(shadowOf(a.getDownloadManager()).getRequest(a.getDownloadRecord().getId())).setStatus(status);
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppHarness.idle();
    }

    @Test
    public void shareSendsTheAppLink() throws Exception {
        open(300, 4);
        // The APK share button stays hidden until the share-apk-file feature is set to true.
        assertEquals(View.GONE, a.findViewById(ResourceIds.btnShareApkFile).getVisibility());
        a.findViewById(ResourceIds.btnShareLink).performClick();
        // The started activity is a chooser, and the share intent itself is its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/reader", send.getStringExtra(Intent.EXTRA_TEXT));
        a.onBackPressed();
        a.getConfig().getFeatures().setBoolean("share-apk-file", true);
        open(300, 4);
        a.findViewById(ResourceIds.btnShareApkFile).performClick();
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The APK is shared as a content URI.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void downloadIsListedAsDownloaded() throws Exception {
        open(310, 71);
        ListView list = a.findViewById(ResourceIds.lstView);
        // Clicking row 0 starts its download; after success the row label gains "(Downloaded)".
        list.performItemClick(null, 0, 0);
        complete(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("[Sample audio (Downloaded)]", AppHarness.texts(list).toString());
    }

    @Test
    public void receiverBranches() throws Exception {
        DownloadStore store = a.getDownloadStore();
        // With nothing pending, this broadcast must leave the store unchanged and must not throw.
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); // nothing pending
        AppHarness.idle();
        store.setPending(new DownloadStore.Record(a.getDownloadManager().enqueue(new DownloadManager.Request(Uri.parse(URL))), URL, "x"));
        // An intent other than download-complete leaves the pending record in place.
        new DownloadCompleteReceiver(a).onReceive(a, new Intent(Intent.ACTION_VIEW));
        assertTrue(store.isPending());
        // A failed status still clears the pending record, and the stored path for the URL is the
        // URL itself.
        complete(DownloadManager.STATUS_FAILED);
        assertFalse(store.isPending());
        assertEquals(URL, store.getDownloadedPath(URL));
    }

    @Test
    public void coldStartSendsOneSessionStartOnceLoaded() {
        // A cold start sends exactly one session-start once loading is done.
        assertEquals(1, AnalyticsService.getReceived().stream().filter(r -> r.contains("session-start")).count());
    }

    @Test
    public void analyticsSessionsAndScreenViews() throws Exception {
        AppHarness.tap(a, 0);
        AppHarness.waitFor(() -> a.getPageType() == 50);
        // Pausing ends the session. The received requests then hold the session start, the screen
        // view of John 1 with these fields, and the session end.
        c.pause();
                String received = AnalyticsService.getReceived().toString();
        for (String part : new String[] {"session-start", "\"bookCol\":\"C01\"", "\"bookId\":\"JHN\"", "\"bookAbbrev\":\"Jn\"", "\"chapter\":\"1\"", "session-end"}) {
            assertTrue(part, received.contains(part));
        }
        AnalyticsService.clear();
        AnalyticsService.setReachable(false);
        // The service is unreachable during this resume, so the session-start fails and is kept as
        // one request in the store.
        c.resume();
        assertEquals(1, a.getApp().getRequestStore().getRequests().size());
        AnalyticsService.setReachable(true);
        // Once the service is reachable again, pausing sends the stored start and then the end, in
        // that order, and empties the store.
        c.pause();
        assertTrue(AnalyticsService.getReceived().toString().matches(".*session-start.*session-end.*"));
        assertTrue(a.getApp().getRequestStore().getRequests().isEmpty());
        // With analytics off, resuming sends nothing, so the count stays at the two requests from
        // the step before.
        a.getConfig().setSettings(new AnalyticsSettings(false));
        c.resume();
        assertEquals(2, AnalyticsService.getReceived().size());
    }
}
