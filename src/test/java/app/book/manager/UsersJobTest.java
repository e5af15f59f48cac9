/*
 * User and access-code tests on MainActivity, plus a calculator run. setUp launches the app, and
 * open and click each end with idle so the page settles. addUser types a name and an optional code
 * and presses OK; users reads the "users" preference set and gives "null" when none is saved.
 * setCodes replaces the layout's access config with a code-required one using the given hashes.
 * press taps calculator keys by the first character of each button label and returns the display
 * text.
 */
package app.book.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import reader.core.app.android.common.fragments.CalculatorFragment;
import reader.core.app.lib.common.config.*;

@RunWith(RobolectricTestRunner.class)
public class UsersJobTest {
    // SHA-256 of "2468"
    private static final String HASH = "a1fb4e703a9ef1fa4936801721ff285a97ac85330856674412e054892afe6972";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppHarness.start();
    }

    private void open(int id) {
        AppHarness.drawer(activity, id);
        AppHarness.idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHarness.idle();
    }

    private void addUser(String name, String code) {
        ((EditText) activity.findViewById(ResourceIds.edtText)).setText(name);
        if (code != null) {
            ((EditText) activity.findViewById(ResourceIds.text_edit)).setText(code);
        }
        click(ResourceIds.btnOK);
    }

    private String users() {
        return String.valueOf(activity.getAppPreferences().getStringSet("users", null));
    }

    private String press(String keys) {
        for (char key : keys.toCharArray()) {
            for (View button : activity.getCurrentFragment().getView().getTouchables()) {
                // Each key clicks every touchable whose label starts with that character, and
                // every touchable on this page is cast to TextView.
                if (((TextView) button).getText().charAt(0) == key) {
                    button.performClick();
                }
            }
        }
        return ((TextView) activity.findViewById(ResourceIds.display)).getText().toString();
    }

    private void setCodes(String... hashes) {
        activity.getLibrary().getLayoutManager().setAccess(new AccessConfig(AccessMode.CODE_REQUIRED, true, Arrays.asList(hashes)));
    }

    @Test
    public void addUserNeedsAValidCode() throws Exception {
        // Sets an empty hash list and restarts so it takes effect; the header image is then drawn
        // at half alpha.
        setCodes();
        activity = AppHarness.start();
        assertEquals(0.5f, AppHarness.navigation(activity).getHeaderView(0).findViewById(ResourceIds.navImage).getAlpha(), 0f);
        open(350);
        assertEquals(23, activity.getPageType());
        click(ResourceIds.button1);
        assertEquals(22, activity.getPageType());
        // With no valid hashes, "2468" is refused and no user is saved.
        addUser("Ann", "2468");
        // The hash is upper-cased, so the match must ignore case.
        setCodes(HASH.toUpperCase());
        addUser("Ann", "1357");
        assertEquals("Access code not valid", ShadowToast.getTextOfLatestToast());
        // A blank code adds nothing, so the preference stays unset.
        addUser("Ann", " ");
        assertEquals("null", users());
        // Surrounding spaces are dropped before the code is checked, so " 2468 " matches HASH.
        addUser("Ann", " 2468 ");
        assertEquals("User added", ShadowToast.getTextOfLatestToast());
        assertEquals("[Ann]", users());
    }

    @Test
    public void usersListSharesTheChecked() {
        open(350);
        click(ResourceIds.button1);
        // Without codes the same button leads to page 24, where users are added without a code.
        assertEquals(24, activity.getPageType());
        addUser("Al", null);
        addUser("Bo", null);
        open(360);
        assertEquals(21, activity.getPageType());
        click(ResourceIds.button2);
        ((ListView) activity.findViewById(ResourceIds.lstView)).setItemChecked(1, true);
        MenuItem share = ((Toolbar) activity.findViewById(ResourceIds.toolbar)).getMenu().findItem(ResourceIds.menu_share);
        assertTrue(share.isVisible());
        activity.onOptionsItemSelected(share);
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Bo", sent.getStringExtra(Intent.EXTRA_TEXT));
        open(360);
        // button4 finishes the activity, and button3 starts MainActivity again.
        click(ResourceIds.button4);
        assertTrue(activity.isFinishing());
        click(ResourceIds.button3);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void calculatorComputesAndBackLeaves() {
        // commitNow puts the fragment on screen at once, before the page type and action bar are
        // set.
        activity.getSupportFragmentManager().beginTransaction().replace(activity.getContainerId(), new CalculatorFragment()).commitNow();
        activity.setPageType(0);
        activity.updateActionBar();
        assertTrue(AppHarness.texts(activity.getWindow().getDecorView()).contains("Calculator"));
        // 12.5+7 gives 19.5, then ×2 gives 39, so operators are applied left to right rather than
        // by precedence.
        assertEquals("39", press("12.5+7×2="));
        // Dividing by zero shows Error.
        assertEquals("Error", press("7÷0="));
        assertEquals("0.3333333333333333", press("1÷3="));
        // After C, the typed digits, the two points and two backspaces leave the display at 1.
        assertEquals("1", press("C01..5⌫⌫"));
        // Starting from the shown 1, +3= gives 4, then −2×2= gives (4−2)×2 = 4.
        assertEquals("4", press("+3=−2×2="));
        assertEquals("0", press("C"));
        // Back on this page moves the task to the back instead of leaving to another page.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
