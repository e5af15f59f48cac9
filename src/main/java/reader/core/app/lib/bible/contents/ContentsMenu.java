/*
 * A titled menu found by its id. Callers fill its items through getItems, a mutable list that
 * keeps them in the order added.
 */
package reader.core.app.lib.bible.contents;

import java.util.ArrayList;
import java.util.List;

public class ContentsMenu {

    private final String id;

    private final String title;

    private final List<ContentsItem> items = new ArrayList<>();

    public ContentsMenu(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<ContentsItem> getItems() {
        return items;
    }
}
