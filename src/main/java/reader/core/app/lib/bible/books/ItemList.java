package reader.core.app.lib.bible.books;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of text items, e.g. the song list ("chapterNumber|title" lines).
 */
public class ItemList {

    private List<String> items = new ArrayList<>();

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items != null ? items : new ArrayList<String>();
    }
}
