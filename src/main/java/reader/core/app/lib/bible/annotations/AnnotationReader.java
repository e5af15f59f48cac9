/*
 * setAnnotations and setInput must both be called before read(). read() decodes the stream as
 * UTF-8, splits each line into type, reference, date and text, and adds each one to the set. The
 * set replaces any earlier annotation that is the same.
 */
package reader.core.app.lib.bible.annotations;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import reader.core.app.lib.bible.books.Reference;

/**
 * Reads an annotations file (as written by AnnotationFormatter) into a set.
 */
public class AnnotationReader {

    private AnnotationSet annotations;

    private InputStream input;

    public void setAnnotations(AnnotationSet annotations) {
        this.annotations = annotations;
    }

    public void setInput(InputStream input) {
        this.input = input;
    }

    public void read() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            // The limit of 4 keeps any tab in the text inside the last field. Lines with fewer
            // fields are skipped, while an unknown type name or a bad date throws.
            String[] parts = line.split("\t", 4);
            if (parts.length == 4) {
                AnnotationLocation location = new AnnotationLocation(AnnotationType.valueOf(parts[0]),
                        new Reference(parts[1]), Long.parseLong(parts[2]));
                annotations.addAnnotation(unescape(parts[3]), location);
            }
        }
    }

    private static String unescape(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A backslash at the very end is kept as it is. "\t" gives a tab and "\n" a newline,
            // and any other escaped character, such as a second backslash, is kept without its
            // backslash.
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                result.append(next == 't' ? '\t' : next == 'n' ? '\n' : next);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
