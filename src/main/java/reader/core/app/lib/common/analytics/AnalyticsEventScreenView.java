/*
 * Builds a screen-view analytics event fluently: both with methods return the same object so calls
 * can be chained, and attributes keep insertion order.
 */
package reader.core.app.lib.common.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEventScreenView {

    private String screenName;

    private final Map<String, String> attributes = new LinkedHashMap<>();

    public AnalyticsEventScreenView withScreenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

    public AnalyticsEventScreenView withAttribute(String key, String value) {
        // A repeated key overwrites its value but keeps its original position.
        attributes.put(key, value);
        return this;
    }

    public String getScreenName() {
        return screenName;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
