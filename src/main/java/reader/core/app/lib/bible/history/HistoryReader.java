/*
 * Fills a History from XML in the format HistoryWriter produces, where each item element carries a
 * ref and a millisecond date attribute. Both setters must be called before parse.
 */
package reader.core.app.lib.bible.history;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.bible.io.config.ConfigReader;

/**
 * Reads a history file (as written by HistoryWriter) into a History.
 */
public class HistoryReader {

    private History history;

    private InputStream input;

    public void setHistory(History history) {
        this.history = history;
    }

    public void setInput(InputStream input) {
        this.input = input;
    }

    public void parse() throws IOException {
        // getElementsByTagName searches all descendants, so item elements at any depth are read. A
        // missing date attribute gives an empty string, and Long.parseLong then throws
        // NumberFormatException.
        NodeList items = ConfigReader.readXml(input).getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            // Items are appended to the list directly in file order, without History.add, so its
            // duplicate check and 100-item limit are not applied here.
            history.getItems().add(new HistoryItem(new Reference(item.getAttribute("ref")),
                    Long.parseLong(item.getAttribute("date"))));
        }
    }
}
