package reader.core.app.lib.common.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * Returns the first count characters of text (all of it when shorter).
     */
    public static String left(String text, int count) {
        if (text == null || count >= text.length()) {
            return text;
        }
        return text.substring(0, Math.max(count, 0));
    }

    /**
     * Returns the last segment of a path or url ("books/a.sfm" gives "a.sfm").
     */
    public static String getBaseName(String path) {
        if (path == null) {
            return null;
        }
        int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(index + 1);
    }
}
