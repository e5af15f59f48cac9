/*
 * Static helpers over java.io.File and java.nio.file.Files for checking, deleting, creating,
 * writing and listing paths; the private constructor prevents instances.
 */
package reader.core.app.lib.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FileUtils {

    private FileUtils() {
    }

    public static boolean exists(String path) {
        // A null path counts as missing instead of throwing.
        return path != null && new File(path).exists();
    }

    public static void delete(String path) {
        new File(path).delete();
    }

    public static void createFolder(String path) {
        new File(path).mkdirs();
    }

    public static String getFolder(String path) {
        return new File(path).getParent();
    }

    public static void writeLines(List<String> lines, String path) {
        try {
            Files.write(new File(path).toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, with the path in the message and the
            // original as cause.
            throw new IllegalStateException("Could not write " + path, e);
        }
    }

    /**
     * Names of the entries in a folder, sorted; empty when it cannot be listed.
     */
    public static List<String> listDirectory(String path) {
        // File.list returns null when the path is not a folder that can be listed, and that case
        // becomes an empty list.
        String[] names = new File(path).list();
        List<String> result = names != null ? new ArrayList<>(Arrays.asList(names)) : new ArrayList<String>();
        // A null comparator sorts in natural String order, which is case-sensitive, so "B" comes
        // before "a".
        result.sort(null);
        return result;
    }
}
