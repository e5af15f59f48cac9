/*
 * A null message means the check passed; any message, even an empty one, means it failed.
 */
package reader.core.app.lib.bible.check;

public class StorageStatus {

    private final String message;

    public StorageStatus(String message) {
        this.message = message;
    }

    public boolean isOk() {
        return message == null;
    }

    public String getMessage() {
        return message;
    }
}
