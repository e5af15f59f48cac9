package app.book.manager;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;

/**
 * The launcher activity named in the manifest.
 */
public class MainActivity extends BibleActivity {
    /**
     * While the project loads (a cold start), the analytics settings are not loaded yet, so the
     * session waits: it starts once the load completes, if the activity is resumed by then.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle state) {
        loading = !isInitialized();
        super.onCreate(state);
    }

    @Override
    protected void onLoadComplete() {
        loading = false;
        super.onLoadComplete();
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            startSession();
        }
    }

    @Override
    protected void startSession() {
        if (!loading) {
            super.startSession();
        }
    }
}
