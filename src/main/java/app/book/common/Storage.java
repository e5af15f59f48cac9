package app.book.common;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.storage.PathUtils;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.common.FileStorage;

/**
 * Reads the app's assets and files, and writes files under the app's own folder.
 */
public class Storage implements FileStorage {
    private final Context context;
    private String rootFolder = null;

    public Storage(Context context) {
        this.context = context;
    }

    /**
     * The app's writable folder.
     */
    @Override
    public String getRootFolder() {
        if (rootFolder == null) {
            rootFolder = context.getFilesDir().getPath();
        }
        return rootFolder;
    }

    /**
     * Resolves the root folder again on its next use.
     */
    public void reload() {
        rootFolder = null;
    }

    /**
     * Makes sure the folder the library's files are written to exists.
     */
    public void applyWorkspace(Library library) {
        new File(getRootFolder()).mkdirs();
    }

    public String getFolderPath(String name) {
        return PathUtils.combine(getRootFolder(), name);
    }

    /**
     * Returns the lines of an asset, or null when there is none.
     */
    public List<String> readAssetLines(String path) {
        try {
            return readLines(context.getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }

    public String readAssetText(String path) {
        List<String> lines = readAssetLines(path);
        return lines != null ? String.join("\n", lines) : null;
    }

    /**
     * Reads from the file system when isDir is true or the path is absolute, and from the assets
     * otherwise. Returns null when the file is missing.
     */
    public List<String> readLines(String path, boolean isDir) {
        if (!isDir && !path.startsWith("/")) {
            return readAssetLines(path);
        }
        try {
            return readLines(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads like readLines; null when the file is missing.
     */
    public StringBuilder readText(String path, boolean isDir) {
        List<String> lines = readLines(path, isDir);
        return lines != null ? new StringBuilder(String.join("\n", lines)) : null;
    }

    /**
     * Writes the text to the file as UTF-8, creating its folder if needed.
     */
    public void writeText(String path, String data) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("Storage", "Could not write " + path, e);
        }
    }

    private List<String> readLines(InputStream stream) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }
}
