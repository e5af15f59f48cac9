package reader.core.app.lib.bible.layouts;

import java.util.HashSet;
import java.util.Set;

/**
 * What the panes of a layout keep in step (e.g. "link", "scroll").
 */
public class SyncOptions {

    private final Set<String> enabled = new HashSet<>();

    public boolean isEnabled(String option) {
        return enabled.contains(option);
    }

    public void setEnabled(String option) {
        enabled.add(option);
    }
}
