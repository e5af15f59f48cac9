/*
 * Keeps the list as one JSON array string under "requests" in the private "request-store"
 * preferences. Each public method reads the whole list and writes the whole list back. The methods
 * lock this instance, and NetworkHelper locks the same object while it sends.
 */
package app.book.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the analytics requests that could not be sent yet, oldest first, across app starts.
 */
public class RequestStore {
    private static final String KEY = "requests";
    private final SharedPreferences preferences;

    public RequestStore(Context context) {
        preferences = context.getSharedPreferences("request-store", Context.MODE_PRIVATE);
    }

    public synchronized void add(String request) {
        List<String> requests = getRequests();
        requests.add(request);
        save(requests);
    }

    public synchronized List<String> getRequests() {
        List<String> requests = new ArrayList<>();
        try {
            // "[]" is used when nothing is stored yet, so the first read gives an empty list.
            JSONArray array = new JSONArray(preferences.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                requests.add(array.getString(i));
            }
        } catch (JSONException e) {
            // a damaged list is dropped
        }
        return requests;
    }

    /**
     * Removes the given number of oldest requests.
     */
    public synchronized void removeFirst(int count) {
        List<String> requests = getRequests();
        // For example, with 5 requests stored, removeFirst(2) keeps the last 3; a count above the
        // size leaves the list empty.
        save(requests.subList(Math.min(count, requests.size()), requests.size()));
    }

    private void save(List<String> requests) {
        preferences.edit().putString(KEY, new JSONArray(requests).toString()).apply();
    }
}
