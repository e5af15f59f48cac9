package reader.core.app.lib.common.events;

/**
 * A point in the text reached during audio playback (a verse).
 */
public class TextEvent {

    private final String verse;

    public TextEvent(String verse) {
        this.verse = verse;
    }

    public String getVerse() {
        return verse;
    }
}
