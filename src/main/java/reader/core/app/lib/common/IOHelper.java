package reader.core.app.lib.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class IOHelper {

    private IOHelper() {
    }

    /**
     * Returns the UTF-8 text of a file, or null when it cannot be read.
     */
    public static StringBuilder readFile(String path) {
        try {
            return new StringBuilder(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isDirectory(String path) {
        return path != null && new File(path).isDirectory();
    }
}
