/*
 * Stand-in for the outside analytics service, which is not served here. It records the requests
 * (sessions and events) it receives. setReachable(false) makes it act as if the network could not
 * reach it: sends fail and nothing is recorded.
 */
package analytics.service;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsService {

    private static boolean reachable = true;

    private static final List<String> received = new ArrayList<>();

    private AnalyticsService() {
    }

    /**
     * Receives one request; returns false when the service cannot be reached.
     */
    public static synchronized boolean send(String request) {
        if (!reachable) {
            return false;
        }
        received.add(request);
        return true;
    }

    public static synchronized void setReachable(boolean value) {
        reachable = value;
    }

    /**
     * The requests received so far, oldest first.
     */
    public static synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    public static synchronized void clear() {
        received.clear();
    }
}
