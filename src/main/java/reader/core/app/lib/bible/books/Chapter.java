package reader.core.app.lib.bible.books;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import reader.core.app.lib.bible.annotations.AnnotationSet;

/**
 * A chapter of a book (number 0 is the introduction). It holds its USFM text (without the
 * "\c" line); null means it is not loaded.
 */
public class Chapter {

    private static final Pattern VERSE = Pattern.compile("\\\\v\\s+(\\S+)\\s?");

    private static final Pattern LABEL = Pattern.compile("(?m)^\\\\(cl|cp)\\s+(.*)$");

    private final int number;

    private String text;

    private String html;

    private String label = "";

    private String numberLabel = "";

    private String audioFile;

    private boolean placeholder;

    private boolean edited;

    private AnnotationSet annotations;

    public Chapter(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    /**
     * The number as published (\cp), or the number.
     */
    public String getNumberText() {
        return hasNumberLabel() ? numberLabel : Integer.toString(number);
    }

    public boolean hasNumberLabel() {
        return !numberLabel.isEmpty();
    }

    public boolean hasLabel() {
        return !label.isEmpty();
    }

    /**
     * The chapter label (\cl), e.g. "Psalm 1".
     */
    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return hasLabel() ? label : isIntroduction() ? "Introduction" : "Chapter " + number;
    }

    public boolean isIntroduction() {
        return number == 0;
    }

    public boolean hasAudio() {
        return audioFile != null;
    }

    /**
     * The audio file, relative to the assets (e.g. "audio/C01-JHN-1.wav"), or null.
     */
    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    /**
     * True for a chapter the book declares but its file does not hold.
     */
    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public boolean isLoaded() {
        return text != null;
    }

    public String getText() {
        return text;
    }

    /**
     * Sets the USFM text; a change of loaded text counts as an edit.
     */
    public void setText(String text) {
        if (this.text != null && !this.text.equals(text)) {
            edited = true;
        }
        this.text = text;
        html = null;
        label = "";
        numberLabel = "";
        if (text != null) {
            Matcher matcher = LABEL.matcher(text);
            while (matcher.find()) {
                if (matcher.group(1).equals("cl")) {
                    label = matcher.group(2).trim();
                } else {
                    numberLabel = matcher.group(2).trim();
                }
            }
        }
    }

    boolean isEdited() {
        return edited;
    }

    void unload() {
        text = null;
        html = null;
        edited = false;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public List<String> getVerseNumbers() {
        List<String> result = new ArrayList<>();
        if (text != null) {
            Matcher matcher = VERSE.matcher(text);
            while (matcher.find()) {
                result.add(matcher.group(1));
            }
        }
        return result;
    }

    /**
     * The plain text of a verse (markers, notes and headings removed), or "".
     */
    public String getVerseText(String verse) {
        if (text != null) {
            Matcher matcher = VERSE.matcher(text);
            while (matcher.find()) {
                if (matcher.group(1).equals(verse)) {
                    int start = matcher.end();
                    int end = matcher.find() ? matcher.start() : text.length();
                    return plainText(text.substring(start, end));
                }
            }
        }
        return "";
    }

    public AnnotationSet getAnnotations() {
        if (annotations == null) {
            annotations = new AnnotationSet();
        }
        return annotations;
    }

    public void setAnnotations(AnnotationSet annotations) {
        this.annotations = annotations;
    }

    public boolean hasAnnotations() {
        return annotations != null && !annotations.isEmpty();
    }

    /**
     * Applies changed annotations: the page is built again the next time it is shown.
     */
    public void apply() {
        html = null;
    }

    /**
     * Turns USFM into plain text: headings, notes, figures and attributes go, markers go.
     */
    public static String plainText(String usfm) {
        String result = usfm.replaceAll("(?m)^\\\\(s\\d?|r|ms\\d?|mr|sr|d|cl|cp|c|mt\\d?|imt\\d?|is\\d?|h|id|toc\\d?)(\\s.*)?$", "");
        result = result.replaceAll("(?s)\\\\(f|fe|x|fig) .*?\\\\\\1\\*", "");
        result = result.replaceAll("\\|[^\\\\]*", "");
        result = result.replaceAll("\\\\\\+?[a-z]+\\d*\\*", "");
        result = result.replaceAll("\\\\\\+?[a-z]+\\d*\\s?", "");
        return result.replaceAll("\\s+", " ").trim();
    }
}
