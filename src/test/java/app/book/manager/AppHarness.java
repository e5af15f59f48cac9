package app.book.manager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import reader.core.app.android.bible.fragments.BookViewerFragment;

/**
 * Starts the launcher activity as Android does and runs the main looper until a condition holds;
 * drives and reads the activity's pages as a user sees them.
 */
final class AppHarness {
    private AppHarness() {
    }

    static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Starts the launcher activity with the intent and waits until its first page is shown. As on a
     * device, the project's load started in onCreate completes only after onResume.
     */
    static ActivityController<MainActivity> start(Intent intent) throws Exception {
        Class<? extends MainActivity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(MainActivity.class);
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        @SuppressWarnings("unchecked")
        ActivityController<MainActivity> controller =
                (ActivityController<MainActivity>) Robolectric.buildActivity(cls, intent).setup();
        ShadowPausedAsyncTask.overrideExecutor(null);
        loads.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        MainActivity activity = controller.get();
        waitFor(() -> activity.getPageType() != 0
                && activity.getSupportFragmentManager().findFragmentById(activity.getContainerId()) != null);
        return controller;
    }

    static MainActivity start() throws Exception {
        return start(launchIntent()).get();
    }

    /** Runs the main looper, letting background work finish, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under the view. */
    static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collect(view, result, null);
        return result;
    }

    /** The HTML last loaded into each web view under the view. */
    static List<String> pages(View view) {
        List<String> result = new ArrayList<>();
        collect(view, null, result);
        return result;
    }

    /** The texts and web pages of the page in the activity's container. */
    static String shown(MainActivity activity) {
        View page = activity.getCurrentFragment().getView();
        return texts(page).toString() + pages(page);
    }

    /** The HTML of the first web view on screen. */
    static String html(MainActivity activity) {
        return pages(activity.getWindow().getDecorView()).get(0);
    }

    /** The book id and chapter number being read, as "JHN1". */
    static String bookAndChapter(MainActivity activity) {
        return activity.getLibrary().getCurrentBook().getId() + activity.getLibrary().getCurrentChapter().getNumber();
    }

    /** Taps the item at the position in the list or grid of the page in the activity's container. */
    static void tap(MainActivity activity, int position) {
        View view = activity.getCurrentFragment().getView();
        ((AdapterView<?>) (view instanceof AdapterView ? view : view.findViewById(ResourceIds.lstView)))
                .performItemClick(null, position, position);
        idle();
    }

    /** Opens the first item of the home menu (John 1) and returns the HTML shown. */
    static String openJohn(MainActivity activity) {
        activity.onContentsItemSelected(activity.getLibrary().getContentsConfig().getHomeMenu().getItems().get(0));
        idle();
        return html(activity);
    }

    static BookViewerFragment viewer(MainActivity activity) {
        return (BookViewerFragment) activity.getSupportFragmentManager().findFragmentByTag("BookViewer");
    }

    static NavigationView navigation(MainActivity activity) {
        return activity.findViewById(ResourceIds.navigation_drawer);
    }

    /** Selects the drawer item with the id. */
    static void drawer(MainActivity activity, int id) {
        activity.onNavigationItemSelected(navigation(activity).getMenu().findItem(id));
    }

    private static void collect(View view, List<String> texts, List<String> pages) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && texts != null && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof WebView && pages != null) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            if (data != null) {
                pages.add(data.data);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, pages);
            }
        }
    }
}
