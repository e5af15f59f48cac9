/*
 * Robolectric tests that drive MainActivity through AppHarness. start() launches the app fresh for
 * each test, and most tests then tap the first contents item to open John 1. They check the
 * toolbar texts, the web page content, the saved preferences and the reading history. select and
 * title both work on the controls view, and title returns the toolbar texts as a list string such
 * as "[John, 1]". Two tests work below the activity: one parses a truncated config and splits SFM
 * lines into chapters, and one compares the pinned ids in public.xml with the generated R classes.
 */
package app.book.manager;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import reader.core.app.android.bible.fragments.BookViewerFragment;
import reader.core.app.lib.bible.books.*;
import reader.core.app.lib.bible.contents.*;
import reader.core.app.lib.bible.io.config.ConfigReader;
import reader.core.app.lib.bible.io.sfm.SfmConverter;

@RunWith(RobolectricTestRunner.class)
public class ReaderJobTest {
    /**
     * Kept so a test can recreate the same activity; activity is read again after a recreate or a
     * second start, because each of those gives a new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        controller = AppHarness.start(AppHarness.launchIntent());
        activity = controller.get();
    }

    /**
     * Clicks the child of the controls view at index selector: 1 opens the book grid and 2 the
     * chapter grid. idle lets the resulting transaction and layout finish before anything is
     * asserted.
     */
    private void select(int selector) {
        activity.findControls().getChildAt(selector).performClick();
        AppHarness.idle();
    }

    private String title() {
        return AppHarness.texts(activity.findControls()).toString();
    }

    @Test
    public void startLoadsTheSampleOntoTheContents() {
        assertEquals("[Sample Reader]", title());
        // Item 0 of the sample contents opens John chapter 1.
        AppHarness.tap(activity, 0);
        assertEquals("[John, 1]", title());
        assertTrue(AppHarness.shown(activity).contains("In the beginning was the"));
    }

    @Test
    public void recreatedActivityShowsTheSameChapter() throws Exception {
        AppHarness.tap(activity, 0);
        // Recreating rebuilds the activity from its saved state, and idle lets the restored
        // fragment reload before the title is read.
        activity = controller.recreate().get();
        AppHarness.idle();
        assertEquals("[John, 1]", title());
        assertTrue(AppHarness.html(activity).contains("In the beginning was the"));
    }

    @Test
    public void swipedChapterIsSavedAndOpensOnTheNextStart() throws Exception {
        AppHarness.tap(activity, 0);
        ViewPager pager = activity.findViewById(ResourceIds.pager);
        // The pager holds Intro, 1 and 2 in that order, so item 0 is the introduction and item 2
        // is chapter 2; passing false switches pages without scrolling, so the titles update at
        // once.
        pager.setCurrentItem(0, false);
        assertEquals("[John, Intro]", title());
        pager.setCurrentItem(2, false);
        assertEquals("[John, 2]", title());
        // The swipe is stored both as the chapter preference and as the newest history item, at
        // index 0.
        assertEquals(2, activity.getAppPreferences().getInt("chapter", 0));
        assertTrue(activity.getReaderState().getHistory().getItems().get(0).getReference().toString().contains("JHN.2"));
        Library library = activity.getLibrary();
        // Replaces the contents config with one that starts at the previous reference but keeps
        // the existing menus, so the next start skips the contents page and reopens chapter 2.
        ContentsConfig previous = new ContentsConfig(StartOption.GO_TO_PREVIOUS_REFERENCE, NavigationMode.UP_NAVIGATION, null);
        previous.getMenus().addAll(library.getContentsConfig().getMenus());
        library.setContentsConfig(previous);
        activity = AppHarness.start();
        assertTrue(activity.getCurrentFragment() instanceof BookViewerFragment);
        assertEquals("[John, 2]", title());
    }

    @Test
    public void bookSelectorOpensTheBookGrid() {
        AppHarness.tap(activity, 0);
        select(1);
        // The book names come first, followed by a second list that is empty here.
        assertEquals("[John, Jonah, Songs, Glossary][]", AppHarness.shown(activity));
        AppHarness.tap(activity, 1);
        assertEquals("[Jonah, 1]", title());
        assertTrue(AppHarness.shown(activity).contains("Arise, go to Nineveh"));
        // Back from a book opened through the grid returns to the contents page, not to John 1.
        activity.onBackPressed();
        AppHarness.idle();
        assertEquals("[Sample Reader]", title());
    }

    @Test
    public void chapterSelectorOpensTheChapterGrid() {
        AppHarness.tap(activity, 0);
        select(2);
        assertEquals("[Intro, 1, 2][]", AppHarness.shown(activity));
        // Item 2 of the chapter grid is chapter 2, and the pager also lands on item 2 because
        // Intro holds item 0.
        AppHarness.tap(activity, 2);
        assertEquals("[John, 2]", title());
        assertEquals(2, ((ViewPager) activity.findViewById(ResourceIds.pager)).getCurrentItem());
        select(2);
        AppHarness.tap(activity, 0);
        assertEquals("[John, Intro]", title());
    }

    @Test
    public void pagesSpanTheCollectionWhenSwipingBetweenBooks() {
        // With swiping between books on, page positions run across the whole collection: John's
        // Intro, 1 and 2 take indexes 0 to 2, so index 3 is JON chapter 1.
        activity.getConfig().getFeatures().setString("book-swipe-between-books", "true");
        PagePosition position = activity.getReaderState().getPagePosition(activity.getLibrary().getCurrentCollection(), 3);
        assertEquals("JON", position.getBook().getId());
        assertEquals(1, position.getChapter().getNumber());
    }

    @Test
    public void brokenConfigurationFailsAndUsfmSplitsIntoChapters() throws Exception {
        Library library = new Library("");
        ConfigReader reader = new ConfigReader();
        reader.setWorkspace(library);
        // The XML stops inside a tag, so parse must throw IOException and leave the library
        // unloaded.
        reader.setInput(new ByteArrayInputStream("<reader><collection".getBytes()));
        try {
            reader.parse();
            fail();
        } catch (IOException expected) {
            assertFalse(library.isLoaded());
        }
        // The book starts with chapters 1 and 2. The four SFM lines fill the header, the
        // introduction and chapter 1, and chapter 2 stays a placeholder because there is no \c 2
        // marker.
        Book book = new Book("JHN", "John", "John", "Jn", "f", BookType.NORMAL, BookFormat.SFM);
        book.addChapter(new Chapter(1));
        book.addChapter(new Chapter(2));
        new SfmConverter(library).readBook(Arrays.asList("\\id JHN", "\\ip Intro", "\\c 1", "\\v 1 Word"), book);
        assertEquals("\\id JHN", book.getHeader());
        assertEquals("\\ip Intro", book.getIntroduction().getText());
        assertEquals("\\v 1 Word", book.getChapter(1).getText());
        assertTrue(book.getChapter(2).isPlaceholder());
    }

    @Test
    public void pinnedIdsHaveTheCodesValues() throws Exception {
        // Finds each pinned id or drawable in public.xml: group 1 chooses which pair of classes to
        // compare, and group 2 is the field name.
        Matcher pin = Pattern.compile("type=\"(id|drawable)\" name=\"(\\w+)\"")
                .matcher(new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml"))));
        while (pin.find()) {
            boolean id = pin.group(1).equals("id");
            String name = pin.group(2);
            // The value in ResourceIds or DrawableResources must equal the one in R.id or
            // R.drawable; the name is the failure message.
            assertEquals(name, (id ? ResourceIds.class : DrawableResources.class).getField(name).getInt(null),
                    (id ? R.id.class : R.drawable.class).getField(name).getInt(null));
        }
    }
}
