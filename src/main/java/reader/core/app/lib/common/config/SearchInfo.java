package reader.core.app.lib.common.config;

/**
 * One search: its words, options and number of results.
 */
public class SearchInfo {

    private String words = "";

    private boolean wholeWords;

    private boolean matchAccents;

    private int resultCount;

    /**
     * The title of the results page: the words and the number of results.
     */
    public String getTitle() {
        return words + " (" + resultCount + ")";
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public boolean isWholeWords() {
        return wholeWords;
    }

    public void setWholeWords(boolean wholeWords) {
        this.wholeWords = wholeWords;
    }

    public boolean isMatchAccents() {
        return matchAccents;
    }

    public void setMatchAccents(boolean matchAccents) {
        this.matchAccents = matchAccents;
    }

    public void addResult() {
        resultCount++;
    }
}
