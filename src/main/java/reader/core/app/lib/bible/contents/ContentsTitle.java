/*
 * Wraps the title text; ContentsConfig treats a null title as no title.
 */
package reader.core.app.lib.bible.contents;

public class ContentsTitle {

    private final String text;

    public ContentsTitle(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
