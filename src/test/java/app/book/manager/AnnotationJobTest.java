/*
 * Robolectric tests that drive the app through AppHarness to annotate verses of John 1. Each
 * result is checked three ways: in the per-chapter text file under annotations in the app's files
 * folder, in the HTML loaded into the viewer, and in the lists and shares built from them. Before
 * each test, openJohn starts the activity, taps the first item and waits for the viewer fragment.
 * The pick helper sends a verse's "V-n/C" link and clicks an item of the dialog that appears. The
 * menu helper opens either a drawer item or an options item.
 */
package app.book.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AnnotationJobTest {
    private MainActivity activity;
    private File file;

    @Before
    public void openJohn() throws Exception {
        activity = AppHarness.start();
        // The file name holds the collection, book and chapter, so the Jonah tests below write a
        // sibling file that belongs to another book.
        file = new File(activity.getFilesDir(), "annotations/C01-JHN-1.txt");
        AppHarness.tap(activity, 0);
        AppHarness.waitFor(() -> AppHarness.viewer(activity) != null);
    }

    /**
     * The choice is an index into the latest alert dialog's items; each idle runs the main looper
     * so the dialog appears and the click's effects land before any assertion.
     */
    private void pick(String verse, int choice) {
        AppHarness.viewer(activity).handleUrl("V-" + verse + "/C");
        AppHarness.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        AppHarness.idle();
    }

    private String page() {
        return AppHarness.pages(activity.findViewById(ResourceIds.pager)).toString();
    }

    private String stored() throws Exception {
        // A missing file reads as empty text, so content checks still work after the last
        // annotation removes the file.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    private boolean shows(String text) {
        return AppHarness.texts(activity.getWindow().getDecorView()).contains(text);
    }

    /**
     * A positive id selects a drawer item; a negative id is negated to form an options menu item
     * id, so one helper covers both menus.
     */
    private List<String> menu(int id) {
        if (id > 0) {
            AppHarness.drawer(activity, id);
        } else {
            activity.onOptionsItemSelected(new RoboMenuItem(-id));
        }
        AppHarness.idle();
        return AppHarness.texts(activity.findViewById(ResourceIds.lstView));
    }

    @Test
    public void bookmarksAreStoredListedSortedAndShared() throws Exception {
        pick("1", 0);
        pick("4", 0);
        // Each line is tab-separated: type, reference, a number, then text. Bookmarks leave the
        // text empty, and here the lines come out in verse order.
        assertTrue(stored().matches("BOOKMARK\tC01.JHN.1.1\t\\d+\t\nBOOKMARK\tC01.JHN.1.4\t\\d+\t\n"));
        assertTrue(page().contains("href=\"A-4\">&#128278;"));
        AppHarness.viewer(activity).handleUrl("A-4");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        List<String> rows = menu(200);
        // Rows 0 and 2 hold the two references; row 1 is skipped.
        assertEquals("John 1:1 John 1:4", rows.get(0) + " " + rows.get(2));
        menu(-ResourceIds.menu_sort);
        // Choosing the second sort option puts John 1:4 before John 1:1.
        activity.menuPopup.performItemClick(1);
        AppHarness.idle();
        rows = AppHarness.texts(activity.findViewById(ResourceIds.lstView));
        assertEquals("John 1:4 John 1:1", rows.get(0) + " " + rows.get(2));
        menu(-ResourceIds.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("John 1:4\n\nJohn 1:1", share.getStringExtra(Intent.EXTRA_TEXT));
        AppHarness.tap(activity, 1);
        // After the sort, position 1 is John 1:1, so the tap opens page type 50 with verse 1
        // selected.
        assertEquals("50 1", activity.getPageType() + " " + activity.getLibrary().getSelectedVerse());
    }

    @Test
    public void highlightIsOnePerVerseAndTogglesOff() throws Exception {
        pick("2", 1);
        // Two highlight picks on the same verse leave a single HIGHLIGHT line, carrying the second
        // choice's green.
        pick("2", 2);
        assertTrue(stored().matches("HIGHLIGHT\tC01.JHN.1.2\t\\d+\tgreen\n"));
        assertTrue(page().contains("id=\"v2\" style=\"background-color:green\">"));
        // Picking the same highlight again removes it, and with no annotations left the file
        // itself is deleted.
        pick("2", 2);
        assertFalse(file.exists());
        assertFalse(page().contains("background-color:green"));
    }

    @Test
    public void noteIsAddedEditedAndDeleted() throws Exception {
        pick("3", 5);
        // After choice 5 on verse 3, the verse's "A-3" link opens the note editor titled "Add
        // note".
        AppHarness.viewer(activity).handleUrl("A-3");
        assertTrue(shows("Add note"));
        ((EditText) activity.findViewById(ResourceIds.edtText)).setText("Tab\there\nand \\ back");
        activity.onOptionsItemSelected(new RoboMenuItem(ResourceIds.menu_done));
        AppHarness.idle();
        assertTrue(page().contains("href=\"A-3\">&#128221;"));
        // Tab, newline and backslash in the note are written as backslash sequences, so each
        // record stays on one tab-separated line; loading turns them back into the typed text.
        assertTrue(stored().endsWith("\tTab\\there\\nand \\\\ back\n"));
        assertEquals("Tab\there\nand \\ back", activity.getApp().getAnnotationLoader().loadAnnotations().getAnnotations().get(0).getText());
        menu(201);
        AppHarness.tap(activity, 0);
        assertTrue(shows("Edit note"));
        menu(-ResourceIds.menu_delete);
        // Deleting the only note leaves page type 62 and removes the file.
        assertEquals(62, activity.getPageType());
        assertFalse(file.exists());
    }

    @Test
    public void storedAnnotationsComeWithTheBook() throws Exception {
        // Jonah's file is written before the book is opened, so the note icon shows that
        // annotations stored earlier are read when a chapter is shown.
        File jonah = new File(file.getParentFile(), "C01-JON-1.txt");
        jonah.getParentFile().mkdirs();
        Files.write(jonah.toPath(), "NOTE\tC01.JON.1.2\t5\tkept\n".getBytes("UTF-8"));
        activity.onBackPressed();
        AppHarness.tap(activity, 1);
        assertTrue(page().contains("href=\"A-2\">&#128221;"));
    }

    @Test
    public void aStoredFileThatCannotBeReadIsKept() throws Exception {
        File jonah = new File(file.getParentFile(), "C01-JON-1.txt");
        jonah.getParentFile().mkdirs();
        // The second line has an empty number field, unlike the readable line before it. Adding a
        // bookmark in Jonah must leave these bytes exactly as written.
        byte[] damaged = "NOTE\tC01.JON.1.2\t5\tkept\nBOOKMARK\tC01.JON.1.3\t\t\n".getBytes("UTF-8");
        Files.write(jonah.toPath(), damaged);
        activity.onBackPressed();
        AppHarness.tap(activity, 1);
        pick("4", 0);
        assertArrayEquals(damaged, Files.readAllBytes(jonah.toPath()));
    }
}
