package reader.core.app.lib.common.platform;

/**
 * Where the library's output is shown.
 */
public enum Platform {
    APP
}
