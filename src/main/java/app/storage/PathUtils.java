package app.storage;

import android.content.Context;

/**
 * Building and testing file paths.
 */
public class PathUtils {

    /**
     * Joins two path parts with one "/" between them; an empty part gives the other one.
     */
    public static String combine(String path1, String path2) {
        if (path1 == null || path1.isEmpty()) {
            return path2;
        }
        if (path2 == null || path2.isEmpty()) {
            return path1;
        }
        boolean endsWithSlash = path1.endsWith("/");
        boolean startsWithSlash = path2.startsWith("/");
        if (endsWithSlash && startsWithSlash) {
            return path1 + path2.substring(1);
        }
        return endsWithSlash || startsWithSlash ? path1 + path2 : path1 + "/" + path2;
    }

    /**
     * Returns the asset-relative path of a file in the given assets folder.
     */
    public static String getPath(Context context, String file, String folder) {
        return combine(folder, file);
    }

    /**
     * Tells whether the path ends with "." and the given extension, ignoring case.
     */
    public static boolean hasExtension(String path, String extension) {
        return path.toLowerCase().endsWith("." + extension.toLowerCase());
    }
}
