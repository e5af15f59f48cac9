/*
 * Holds a volume's path, read-only flag, removable flag and index, all set once in the
 * constructor; of these, only the path can be read back.
 */
package app.storage;

/**
 * A mounted storage volume.
 */
public class StorageVolume {
    private final String path;
    private final boolean readOnly;
    private final boolean removable;
    private final int index;

    public StorageVolume(String path, boolean readOnly, boolean removable, int index) {
        this.path = path;
        this.readOnly = readOnly;
        this.removable = removable;
        this.index = index;
    }

    public String getPath() {
        return path;
    }
}
