package app.book.common;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import analytics.service.AnalyticsService;
import reader.core.app.lib.common.analytics.AnalyticsEventScreenView;

/**
 * Sends analytics sessions and screen views to the analytics service. A request the service cannot
 * take is kept by the app's RequestStore and sent again, before newer ones, on the next send.
 */
public class NetworkHelper {
    private final Context context;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    public void startSession() {
        send(createRequest("session-start"));
    }

    public void endSession() {
        send(createRequest("session-end"));
    }

    public void sendScreenView(AnalyticsEventScreenView event) {
        JSONObject request = createRequest("screen-view");
        try {
            request.put("screen", event.getScreenName());
            request.put("attributes", new JSONObject(event.getAttributes()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(request);
    }

    /**
     * Sends the kept requests, oldest first, and stops at the first one the service does not take.
     */
    public void sendPending() {
        RequestStore store = ((BaseApplication) context.getApplicationContext()).getRequestStore();
        synchronized (store) {
            List<String> requests = store.getRequests();
            int sent = 0;
            while (sent < requests.size() && AnalyticsService.send(requests.get(sent))) {
                sent++;
            }
            store.removeFirst(sent);
        }
    }

    private void send(JSONObject request) {
        ((BaseApplication) context.getApplicationContext()).getRequestStore().add(request.toString());
        sendPending();
    }

    private JSONObject createRequest(String type) {
        JSONObject request = new JSONObject();
        try {
            request.put("type", type);
            request.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return request;
    }
}
