/*
 * Enum with a single constant, APP.
 */
package reader.core.app.lib.common.platform;

public enum Platform {
    APP
}
