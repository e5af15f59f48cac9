/*
 * Checks the reader's text editor through the toolbar menu on an 800×640 dp screen: entering edit
 * mode, inserting a paragraph, undo and redo, and saving with Done or Back. Saved edits must
 * survive a restart that resets the library. The other two tests call SfmConverter and EditHistory
 * directly, checking that reading and writing a book is stable and how undo and redo handle a new
 * edit.
 */
package app.book.manager;

import static org.junit.Assert.*;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.sil.app.android.common.components.EditHistory;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookFormat;
import reader.core.app.lib.bible.books.BookType;
import reader.core.app.lib.bible.io.sfm.SfmConverter;

/**
 * A fixed screen size, so the toolbar shows the same menu items on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h640dp-mdpi")
public class EditorJobTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        controller = AppHarness.start(AppHarness.launchIntent());
        activity = controller.get();
        // Each test starts with John 1 open in the viewer.
        AppHarness.openJohn(activity);
    }

    private EditText edit() {
        return activity.findViewById(ResourceIds.edtText);
    }

    private String text() {
        return edit().getText().toString();
    }

    /**
     * Selects the menu item with this id, rebuilds the menu, then returns the titles of whichever
     * of Edit, Undo, Redo and Insert are visible, in that order, joined by single spaces; for
     * example "Undo Insert".
     */
    private String menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        activity.invalidateOptionsMenu();
        AppHarness.idle();
        Menu menu = ((Toolbar) activity.findViewById(ResourceIds.toolbar)).getMenu();
        String shown = "";
        for (int item : new int[] {ResourceIds.menu_edit, ResourceIds.menu_undo, ResourceIds.menu_redo, ResourceIds.menu_add}) {
            shown += menu.findItem(item).isVisible() ? menu.findItem(item).getTitle() + " " : "";
        }
        return shown.trim();
    }

    @Test
    public void editThenDoneOrBackSaveTheBook() throws Exception {
        // Id 0 matches no item, so this only reads the menu in reading mode, where only Edit is
        // shown.
        assertEquals("Edit", menu(0));
        assertEquals("Insert", menu(ResourceIds.menu_edit));
        // In edit mode the action bar's custom view holds a DONE button and the chapter title.
        assertEquals("[DONE, John 1]", AppHarness.texts(activity.getSupportActionBar().getCustomView()).toString());
        // The cursor goes just before verse 3, so the inserted paragraph marker lands there.
        edit().setSelection(text().indexOf("\\v 3"));
        assertEquals("Undo Insert", menu(ResourceIds.menu_add_paragraph));
        // Undo enables Redo and hides Undo; Redo on the next line swaps them back.
        assertEquals("Redo Insert", menu(ResourceIds.menu_undo));
        assertEquals("Undo Insert", menu(ResourceIds.menu_redo));
        ((ViewGroup) ((ViewGroup) activity.findViewById(ResourceIds.editor)).getChildAt(0)).getChildAt(1).performClick();
        // After the click, the text has both a \p and a \q1 marker ahead of verse 3.
        assertTrue(text().contains("1:1\\x*\n\\p \\q1 \\v 3"));
        // Replaces characters 3 to 5 with "A", giving text that the rendered page must show as "A
        // Word".
        edit().getText().replace(3, 6, "A");
        // Done saves the book and removes the editor's custom action bar view.
        activity.getSupportActionBar().getCustomView().findViewById(ResourceIds.btnDone).performClick();
        assertNull(activity.getSupportActionBar().getCustomView());
        assertTrue(AppHarness.html(activity).contains("A Word"));
        controller.pause().stop().destroy();
        // Resetting the library makes the new activity read the book back from what was saved.
        activity.getLibrary().reset();
        activity = AppHarness.start();
        AppHarness.openJohn(activity);
        assertTrue(AppHarness.html(activity).contains("A Word"));
        menu(ResourceIds.menu_edit);
        edit().getText().insert(0, "\\s Prologue\n");
        // The first Back leaves the editor and saves, just as Done does; the second returns to the
        // viewer, where the new heading is shown.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(AppHarness.html(activity).contains("Prologue"));
    }

    @Test
    public void usfmRoundTrip() {
        // The input has a leading byte order mark, a blank line, and \c and \p on the same line.
        List<String> lines = Arrays.asList("\uFEFF\\id JHN", "\\ip Intro", "", "\\c 1 \\p", "\\v 1 One");
        SfmConverter converter = new SfmConverter(null);
        for (int i = 0; i < 2; i++) {
            // Each pass reads into a new book, and the second pass reads the first pass's output.
            Book book = new Book("JHN", "", "", "", "", BookType.NORMAL, BookFormat.SFM);
            converter.readBook(lines, book);
            lines = converter.writeBook(book);
            // On output the mark and the blank line are dropped and \c 1 and \p are split onto
            // separate lines; the second pass must give exactly the same lines.
            assertEquals(Arrays.asList("\\id JHN", "\\ip Intro", "\\c 1", "\\p", "\\v 1 One"), lines);
        }
    }

    @Test
    public void undoRedoRules() {
        EditText edit = new EditText(activity);
        EditHistory history = new EditHistory(edit);
        // Trace: "a", then "ab"; two undos give ""; redo gives "a"; appending "c" gives "ac" and
        // drops the redo entry, so one undo returns to "a".
        edit.append("a");
        edit.append("b");
        history.undo();
        history.undo();
        history.redo();
        edit.append("c");
        assertFalse(history.canRedo());
        history.undo();
        assertEquals("a", edit.getText().toString());
    }
}
