package app.book.common;

import android.app.Activity;
import android.net.Uri;

import org.sil.app.android.common.components.ReadyCallback;

import deeplink.service.DeferredLinkService;

/**
 * Holds the parameters of the deep link the app was opened with, and fetches the deferred link
 * (one followed before the app was installed) once.
 */
public class DeepLinkHandler {
    private final DeepLinkParameters parameters = new DeepLinkParameters();
    private boolean deferredHandled = false;

    public DeepLinkParameters getParameters() {
        return parameters;
    }

    public boolean isDeferredHandled() {
        return deferredHandled;
    }

    /**
     * Asks the deferred deep-link service for a link; a link found sets "ref" to its last path
     * segment and adds its query parameters. The callback runs on the main thread either way.
     */
    public void handleDeferred(final Activity activity, final ReadyCallback callback) {
        deferredHandled = true;
        DeferredLinkService.fetch(activity, link -> activity.runOnUiThread(() -> {
            if (link != null) {
                Uri uri = Uri.parse(link);
                String ref = uri.getLastPathSegment();
                if (ref != null) {
                    parameters.put("ref", ref);
                }
                if (uri.getEncodedQuery() != null) {
                    parameters.parseQuery(uri.getEncodedQuery());
                }
            }
            if (callback != null) {
                callback.onReady();
            }
        }));
    }
}
