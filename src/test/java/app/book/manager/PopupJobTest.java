/*
 * Checks the popups that footnote, cross-reference, glossary and other links open from John 1, and
 * where following a reference inside a popup leads. tap() sends a link to the viewer and returns
 * the popup text, and place() can click the first link in that text before reporting the current
 * book and chapter. Further tests cover Back with a popup open, the HTML built for popups, and the
 * JavaScript bridge that passes verse positions and messages from the page.
 */
package app.book.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.*;

import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import reader.core.app.lib.bible.books.*;

@RunWith(RobolectricTestRunner.class)
public class PopupJobTest {
    private MainActivity activity;

    @Before
    public void openJohn() throws Exception {
        activity = AppHarness.start();
        AppHarness.tap(activity, 0);
        // The viewer exists only once the book page has loaded.
        AppHarness.waitFor(() -> AppHarness.viewer(activity) != null);
    }

    private PopupWindow popup() {
        // The popup is the application's most recent popup window, which may be one that has
        // already closed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Links are "<kind>-<index>" strings; if no popup is showing afterwards, "" is returned.
     */
    private String tap(String url) {
        AppHarness.viewer(activity).handleUrl(url);
        AppHarness.idle();
        return popup().isShowing() ? text().getText().toString() : "";
    }

    private TextView text() {
        return popup().getContentView().findViewById(ResourceIds.text);
    }

    /**
     * With followLink set, clicks the first clickable span within the popup's first 1000
     * characters and idles; either way it returns the current book and chapter, for example
     * "JON1".
     */
    private String place(boolean followLink) {
        if (followLink) {
            ((Spanned) text().getText()).getSpans(0, 1000, ClickableSpan.class)[0].onClick(text());
            AppHarness.idle();
        }
        return AppHarness.bookAndChapter(activity);
    }

    /**
     * A full key press needs both down and up events.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void linksOnThePageShowPopups() {
        assertTrue(tap("F-0").startsWith("1:1 Compare Jonah 1:1"));
        assertTrue(tap("X-0").contains("John 1:1 1In the beginning"));
        // Glossary link 1 shows the entry for "Word".
        assertTrue(tap("G-1").startsWith("Word In John"));
        ((ViewPager) activity.findViewById(ResourceIds.pager)).setCurrentItem(0);
        assertTrue(tap("T-0").contains("John 2:1 1The third day"));
    }

    @Test
    public void referencesOpenAsTheFeaturesSay() {
        tap("F-0");
        // Following the footnote's reference opens Jonah 1 itself.
        assertEquals("JON1", place(true));
        activity.onReferenceSelected(2, 0);
        // A reference link shows the quoted verses and their source in the popup, so the chapter
        // stays at Jonah 2.
        assertTrue(tap("R-0").endsWith("me.” (Jonah 1:1-2 WEB)"));
        assertEquals("JON2", place(false));
        assertEquals("JON1", place(true));
        activity.onReferenceClicked(null, new Reference("C01.JHN.2.1"), 1);
        assertEquals("JHN2", place(false));
    }

    @Test
    public void referenceInAPopupFollowsThePopupFeature() {
        // With this feature set to "popup", a reference clicked inside a popup opens a new popup
        // instead of moving the viewer.
        activity.getConfig().getFeatures().setString("scripture-refs-display-from-popup", "popup");
        tap("F-0");
        place(true);
        assertTrue(text().getText().toString(), text().getText().toString().endsWith("(Jonah 1:1 WEB)"));
        // Following the link in that second popup moves to Jonah 1 and closes it.
        assertEquals("JON1", place(true));
        assertFalse(popup().isShowing());
    }

    @Test
    public void backClosesThePopupFirst() throws Exception {
        tap("G-0");
        // The first Back only closes the popup.
        pressBack();
        assertFalse(popup().isShowing());
        pressBack();
        // A second Back right away leaves the viewer (type 50) in place.
        assertEquals(50, activity.getPageType());
        // Waiting just over 1000 ms, the third Back moves to page type 51.
        Thread.sleep(1001);
        pressBack();
        assertEquals(51, activity.getPageType());
    }

    @Test
    public void popupTextRules() {
        BookCollection web = activity.getLibrary().getCollectionById("C01");
        PopupLinks links = new PopupLinks();
        assertEquals("<b>2:3 </b>A <i>word</i> see <a href=\"R-0\">Jonah 2:1</a>", activity.getReaderState().getPopupTextBuilder()
                .build(web, new Footnote("+", "\\fr 2:3 \\ft A \\fqa word\\fqa* see \\xt Jonah 2:1\\xt*"), links));
        // For verses 3–4 the regex removes each "</sup>" and the text up to the next tag, leaving
        // only the two verse-number tags.
        assertEquals("<sup>3<sup>4", activity.getReaderState().getPopupTextBuilder()
                .build(web, new Reference("C01.JHN.1.3-4"), links).replaceAll("</sup>[^<]*", ""));
    }

    @Test
    public void bridgeReportsReachTheViewer() {
        ViewPager pager = activity.findViewById(ResourceIds.pager);
        WebView web = null;
        // Checks pager pages in order until one WebView's loaded HTML contains 'JHN.1.'.
        for (int i = 0; web == null; i++) {
            web = (WebView) ((LinearLayout) pager.getChildAt(i)).getChildAt(0);
            web = shadowOf(web).getLastLoadDataWithBaseURL().data.contains("'JHN.1.'") ? web : null;
        }
        WebBridgeFactory.VerseJsBridge bridge = (WebBridgeFactory.VerseJsBridge) shadowOf(web).getJavascriptInterface("jsInterface");
        bridge.showToast("Saved");
        bridge.log("page ready");
        // Verse 3 is placed at 240.5 pixels on the page.
        bridge.addVersePosition("v3", "JHN.1.3", "240.5");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("page ready", ShadowLog.getLogsForTag("BookViewer").get(0).msg);
        AppHarness.viewer(activity).scrollToVerse(3);
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        // After the page finishes and the positions are reported, scrolling to verse 3 uses the
        // stored offset, so one second of idling leaves scrollY at 240.
        bridge.finishedUpdatingVersePositions();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(240, web.getScrollY());
        AppHarness.viewer(activity).scrollToVerse(4);
        // Verse 4 has no stored position, so the viewer scrolls by asking the page to bring
        // element v4 into view.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("('v4').scrollIntoView"));
    }
}
