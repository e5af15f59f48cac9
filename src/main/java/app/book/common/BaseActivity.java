/*
 * Gives the app's activities a shared base: subclasses supply the storage, preferences, content
 * view, page container and text direction, and this class builds the navigation, window and dialog
 * behaviour on top of them. Most lookups (translations, feature switches, access, fonts) read
 * through the Library given to setProject, so setProject must run before them. Pages are swapped
 * in the container by showFragment and taken off by navigateUp, with hasBackStack and
 * getBackStackBase reporting the stack's state. The drawer starts locked by configureDrawer and is
 * unlocked or kept locked by applyDrawerSettings once the project's features are known.
 */
package app.book.common;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.sil.app.android.common.components.BooleanCallback;
import org.sil.app.android.common.components.StringCallback;

import app.book.manager.ResourceIds;
import reader.core.app.android.bible.fragments.ContentsFragment;
import reader.core.app.android.common.fragments.BaseSettingsFragment;
import reader.core.app.android.common.fragments.UsersPageFragment;
import reader.core.app.android.common.utils.StyleHelper;
import reader.core.app.android.common.utils.UiUtils;
import reader.core.app.android.common.widgets.ViewFactory;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.common.config.AccessMode;
import reader.core.app.lib.common.config.settings.Setting;

/**
 * Base of the app's activities: the drawer, the bars, the page shown in the container and dialogs.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Both bits are set or cleared together by hideNavigationBar and showNavigationBar, so other
     * system UI flags on the decor view keep their values.
     */
    private static final int NAVIGATION_HIDDEN = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    protected ActionBarDrawerToggle drawerToggle;

    /**
     * Read by translate, isFeatureEnabled, isUsersEnabled, getAccessManager and the font helpers
     * without a null check; only runWhenReady tests it for null.
     */
    private Library project;
    /**
     * Stays 0 until setPageType runs, and navigateUp sets it back to 0.
     */
    private int pageType = 0;
    private final StyleHelper styleHelper = new StyleHelper();
    private final ViewFactory viewFactory = new ViewFactory();
    private final DeepLinkHandler deepLinkHandler = new DeepLinkHandler();
    /**
     * Created on the first getSettingsBackup call and reused after that.
     */
    private BackupManager settingsBackup = null;

    public abstract Storage getStorage();

    public abstract SharedPreferences getAppPreferences();

    protected abstract void updateActionBar();

    protected abstract void reload();

    protected abstract void refreshAppearance();

    protected abstract int getContainerId();

    /**
     * 1 for right-to-left text, 0 for left-to-right.
     */
    protected abstract int getTextLayoutDirection();

    protected abstract View getContentView();

    public void setProject(Library project) {
        this.project = project;
    }

    public void showMessage(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public String translate(String key) {
        return project.getLayoutManager().translate(key);
    }

    public String getUiLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public boolean isFeatureEnabled(String key) {
        return project.getLayoutManager().isFeatureEnabled(key);
    }

    public boolean isUsersEnabled() {
        return project.getLayoutManager().getAccess().isUsersEnabled();
    }

    public AccessManager getAccessManager() {
        // A new AccessManager wraps the project's current access settings on each call, so the
        // mode it reports is read at the time of the call.
        return new AccessManager(project.getLayoutManager().getAccess());
    }

    public void setUsersPage(int page) {
        // Always uses the same tag, so showFragment replaces a users page already on top of the
        // back stack instead of stacking a second one.
        showFragment(UsersPageFragment.newInstance(page), "Fragment-Users-Page");
    }

    /**
     * Dims the drawer's header image while access needs a code.
     */
    public void updateAccessIcon() {
        if (navigationView != null && navigationView.getHeaderCount() > 0) {
            View image = navigationView.getHeaderView(0).findViewById(ResourceIds.navImage);
            if (image != null) {
                // 0.5 makes the image half transparent; any other mode restores full opacity, so
                // this can be called again whenever the mode changes.
                image.setAlpha(getAccessManager().getMode() == AccessMode.CODE_REQUIRED ? 0.5f : 1f);
            }
        }
    }

    public BackupManager getSettingsBackup() {
        if (settingsBackup == null) {
            settingsBackup = new BackupManager(this);
        }
        return settingsBackup;
    }

    public DeepLinkHandler getDeepLinkHandler() {
        return deepLinkHandler;
    }

    public Class<?> getMainActivityClass() {
        // The launch intent of the app's own package names the launcher activity, and
        // Class.forName loads that class; a missing class becomes an unchecked
        // IllegalStateException.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        try {
            return Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public DownloadStore getDownloadStore() {
        // The cast requires the application object to be a BaseApplication, which keeps one
        // DownloadStore for the whole app.
        return ((BaseApplication) getApplication()).getDownloadStore();
    }

    public boolean isDownloadPending() {
        return getDownloadStore().isPending();
    }

    public DownloadStore.Record getDownloadRecord() {
        return getDownloadStore().getPending();
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * Replaces the page in the container, on the back stack, at once. A contents page, which keeps
     * its own history, clears the back stack and takes the first page's place; a page of the kind
     * on top of the back stack (another chapter) takes that page's place.
     */
    public void showFragment(Fragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        boolean contents = fragment instanceof ContentsFragment;
        // Read before any pop, so it is the stack size the tag check below works with.
        int count = manager.getBackStackEntryCount();
        if (contents) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the stack empty.
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (count > 0 && tag.equals(manager.getBackStackEntryAt(count - 1).getName())) {
            // The top entry's name is the tag addToBackStack gave it. For example, with [A, B] on
            // the stack and tag B shown again, B is popped and the new page is pushed, giving [A,
            // B].
            manager.popBackStackImmediate();
        }
        // The tag is also set on the fragment itself, so it can be found by tag later.
        FragmentTransaction transaction = manager.beginTransaction().replace(getContainerId(), fragment, tag);
        (contents ? transaction : transaction.addToBackStack(tag)).commitAllowingStateLoss();
        // Runs the commit now, so callers see the new page in the container as soon as this method
        // returns.
        manager.executePendingTransactions();
    }

    /**
     * A settings page is left through the default back handling, which applies its changes first.
     */
    public boolean hasBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        return manager.getBackStackEntryCount() > 0
                && !(manager.findFragmentById(getContainerId()) instanceof BaseSettingsFragment);
    }

    /**
     * Popping the last back stack entry (inclusive) returns to the page it was opened from.
     */
    public int getBackStackBase() {
        FragmentManager manager = getSupportFragmentManager();
        // Only valid while the stack holds at least one entry; with an empty stack the index would
        // be -1.
        return manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getId();
    }

    public void onBackStackPopped() {
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The decor view's window token identifies this window to the input method service; flag 0
        // hides the keyboard without extra conditions.
        input.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public boolean canNavigateUp() {
        return hasBackStack();
    }

    public void navigateUp() {
        // The pop finishes before the page type is reset and the action bar is updated, so the bar
        // reflects the page that is now showing.
        getSupportFragmentManager().popBackStackImmediate();
        onBackStackPopped();
        setPageType(0);
        updateActionBar();
    }

    public void setupDrawer() {
        // The content view is set only when it is not attached yet, so repeated calls keep the
        // current window contents.
        if (getContentView().getParent() == null) {
            setContentView(getContentView());
        }
    }

    /**
     * The drawer stays closed until applyDrawerSettings runs.
     */
    public void configureDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void applyDrawerSettings() {
        // The "drawer-locked" feature keeps the drawer locked closed; without it the user can open
        // the drawer.
        drawerLayout.setDrawerLockMode(isFeatureEnabled("drawer-locked") ?
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void applyNavigationFont(NavigationView view) {
        // When the style has no typeface for "ui.drawer.item.text", the menu titles are left as
        // they are.
        Typeface typeface = getStyleHelper().getTypeface(this, project, "ui.drawer.item.text");
        if (typeface != null) {
            Menu menu = view.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                item.setTitle(withTypeface(item.getTitle().toString(), typeface));
            }
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        // false closes the drawer at once, without the sliding animation.
        drawerLayout.closeDrawer(GravityCompat.START, false);
    }

    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void showStatusBar() {
        // FLAG_FULLSCREEN is the flag that hides the status bar, so clearing it shows the bar and
        // adding it hides the bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showNavigationBar() {
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~NAVIGATION_HIDDEN);
    }

    public void hideNavigationBar() {
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | NAVIGATION_HIDDEN);
    }

    public void applyScreenSettings() {
        if (isFeatureEnabled("keep-screen-on")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public boolean isFullScreenAllowed() {
        // isInMultiWindowMode exists only from Android N, so older versions always allow full
        // screen; from N on, full screen is allowed only outside multi-window mode.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInMultiWindowMode();
    }

    public boolean isRightToLeft() {
        return getTextLayoutDirection() == 1;
    }

    public LinearLayout findControls() {
        return getContentView().findViewById(ResourceIds.toolbar_controls);
    }

    protected void applyTitlePadding() {
        LinearLayout controls = findControls();
        // Follows the text direction, so the titles start from the right for right-to-left text.
        controls.setLayoutDirection(isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        for (int i = 0; i < controls.getChildCount(); i++) {
            if (controls.getChildAt(i) instanceof TextView) {
                ((TextView) controls.getChildAt(i)).setGravity(Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * Limits the visible titles to the toolbar width less the 60dp inset and one 56dp action button.
     */
    public void updateTitleLayout() {
        // For example, a 1080px toolbar at density 3 loses 116dp = 348px, leaving a maximum title
        // width of 732px; hidden titles keep their own limit.
        int width = getToolbarWidth() - UiUtils.dpToPx(this, 60 + 56);
        LinearLayout controls = findControls();
        for (int i = 0; i < controls.getChildCount(); i++) {
            View child = controls.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                ((TextView) child).setMaxWidth(width);
            }
        }
    }

    public int getToolbarWidth() {
        View toolbar = findViewById(ResourceIds.toolbar);
        // A toolbar that is missing or not laid out yet has width 0, so the screen width is used
        // instead.
        return toolbar != null && toolbar.getWidth() > 0 ? toolbar.getWidth() : UiUtils.getScreenWidth(this);
    }

    public int getToolbarHeight() {
        View toolbar = findViewById(ResourceIds.toolbar);
        if (toolbar != null && toolbar.getHeight() > 0) {
            return toolbar.getHeight();
        }
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true);
        // The theme's actionBarSize is stored as a complex dimension, which is converted to pixels
        // with the current display metrics.
        return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
    }

    public int getStatusBarHeight() {
        // The platform's status bar height is looked up by name; an id of 0 means it was not
        // found, and the height is then reported as 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public View getPopupAnchor() {
        return findViewById(ResourceIds.toolbar);
    }

    public void refreshOptionsMenu() {
        supportInvalidateOptionsMenu();
    }

    public void setMenuItemTitle(MenuItem item, String key, Typeface typeface) {
        String title = translate(key);
        // Without a typeface, the plain translated text is used and no span is added.
        item.setTitle(typeface != null ? withTypeface(title, typeface) : title);
    }

    public Typeface getTitleTypeface(String key) {
        // Typeface.create with a null family gives the default bold typeface, so a key with no
        // typeface still yields a bold font.
        return Typeface.create(getStyleHelper().getTypeface(this, project, key), Typeface.BOLD);
    }

    public Drawable getTintedDrawable(int resId, int color) {
        // mutate gives this drawable its own state, so the tint does not affect other drawables
        // loaded from the same resource; wrap allows tinting on older platform versions.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, resId).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public StyleHelper getStyleHelper() {
        return styleHelper;
    }

    public ViewFactory getViewFactory() {
        return viewFactory;
    }

    /**
     * Fragments restored from a saved state need the page's container in the window.
     */
    public void showLoading() {
        // With no fragments there is no page to keep, so a bare progress bar fills the window;
        // otherwise the content view is put back for the existing fragments.
        if (getSupportFragmentManager().getFragments().isEmpty()) {
            setContentView(new ProgressBar(this));
        } else {
            setupDrawer();
        }
    }

    /**
     * Like showLoading, with the app's name under the progress.
     */
    public void showUpgradeScreen() {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.addView(new ProgressBar(this));
        TextView name = new TextView(this);
        // The label is the app's name as the package manager reports it, not a translated key.
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        page.addView(name);
        setContentView(page);
    }

    /**
     * Calls back on the main thread: true when the project is loaded.
     */
    public void runWhenReady(final BooleanCallback callback) {
        // Posting to the main looper runs the callback on a later pass of the message loop even
        // when called from the main thread, and the loaded state is read then, not at the time of
        // the call.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(project != null && project.isLoaded()));
    }

    /**
     * Lets the user choose one of the setting's values, stores it under the setting's key, applies
     * the settings and hands the choice to the callback.
     */
    public void showSettingDialog(final Setting setting, final StringCallback callback) {
        final List<String> values = setting.getValues();
        // Falls back to the setting's default value when nothing is stored; indexOf gives -1 when
        // the current value is not among the values, and then no item is checked.
        String current = getAppPreferences().getString(setting.getKey(), setting.getDefaultValue());
        new AlertDialog.Builder(this)
                .setTitle(translate(setting.getTitle()))
                .setSingleChoiceItems(setting.getLabels().toArray(new String[0]), values.indexOf(current),
                        (dialog, which) -> {
                            String value = values.get(which);
                            // apply writes to disk later, but the preferences in memory change at
                            // once, so applySettings below already reads the new value.
                            getAppPreferences().edit().putString(setting.getKey(), value).apply();
                            ((BaseApplication) getApplication()).getSettingsFacade().applySettings();
                            dialog.dismiss();
                            callback.onValue(value);
                        })
                .show();
    }

    public void onAnnotationAction(int action) {
        // Each annotation action rebuilds the options menu, so its items match the new state.
        refreshOptionsMenu();
    }

    private static CharSequence withTypeface(String text, Typeface typeface) {
        SpannableString result = new SpannableString(text);
        // The span covers the whole text, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted
        // at either end outside it.
        result.setSpan(new TypefaceSpan(typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * The typeface is set for both drawing and measuring, so the measured widths match the glyphs
     * that are drawn.
     */
    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
