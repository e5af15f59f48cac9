/*
 * Immutable record of three strings (a title, a url and a file name), set once by the constructor
 * and read back through getters with no checks or defaults.
 */
package reader.core.app.lib.common.config;

public class DownloadItem {

    private final String title;

    private final String url;

    private final String filename;

    public DownloadItem(String title, String url, String filename) {
        this.title = title;
        this.url = url;
        this.filename = filename;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getFilename() {
        return filename;
    }
}
