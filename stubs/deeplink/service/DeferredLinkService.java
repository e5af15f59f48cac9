/*
 * Stand-in for the outside deferred deep-link service, which is not served here. The real service
 * hands the app, on its first start, the link a user followed before installing it. This one
 * reports no link unless one was handed to it with setPendingLink, and reports each link once.
 */
package deeplink.service;

import android.content.Context;

public final class DeferredLinkService {

    public interface Listener {
        /**
         * Receives the pending link, or null when there is none.
         */
        void onLink(String link);
    }

    private static String pendingLink = null;

    private DeferredLinkService() {
    }

    /**
     * Gives the service a link to report (a test hook standing in for the outside record).
     */
    public static synchronized void setPendingLink(String link) {
        pendingLink = link;
    }

    public static void fetch(Context context, Listener listener) {
        String link;
        synchronized (DeferredLinkService.class) {
            link = pendingLink;
            pendingLink = null;
        }
        listener.onLink(link);
    }
}
