/*
 * Serializes a History to an XML string with one item per entry, in list order, so HistoryReader
 * restores the same newest-first order.
 */
package reader.core.app.lib.bible.history;

/**
 * Writes the history as XML: &lt;history&gt;&lt;item ref="C01.JHN.1.3" date="..."/&gt;...
 */
public class HistoryWriter {

    public String write(History history) {
        StringBuilder result = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<history>\n");
        for (HistoryItem item : history.getItems()) {
            // The & is replaced first, so the entities added by the later replacements are not
            // escaped a second time.
            String ref = item.getReference().toString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
            result.append("  <item ref=\"").append(ref).append("\" date=\"").append(item.getDate()).append("\"/>\n");
        }
        return result.append("</history>\n").toString();
    }
}
