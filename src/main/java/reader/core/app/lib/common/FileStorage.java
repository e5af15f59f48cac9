package reader.core.app.lib.common;

/**
 * The app storage as the library sees it (implemented by app.book.common.Storage).
 */
public interface FileStorage {

    String getRootFolder();
}
