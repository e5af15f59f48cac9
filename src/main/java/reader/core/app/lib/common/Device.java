package reader.core.app.lib.common;

/**
 * The device the library runs on (its OS version, from the config reader).
 */
public class Device {

    private String osVersion = "";

    private final WebViewInfo webView = new WebViewInfo();

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion != null ? osVersion : "";
    }

    public WebViewInfo getWebView() {
        return webView;
    }

    /**
     * The system web view; it is up to date from Android 4.4 on (a Chromium web view).
     */
    public class WebViewInfo {

        public boolean isUpToDate() {
            String[] parts = osVersion.split("\\.");
            try {
                int major = Integer.parseInt(parts[0]);
                int minor = parts.length > 1 ? Integer.parseInt(parts[1].replaceAll("\\D.*", "")) : 0;
                return major > 4 || (major == 4 && minor >= 4);
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }
}
