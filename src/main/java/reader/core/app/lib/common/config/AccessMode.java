package reader.core.app.lib.common.config;

/**
 * How users get access: with a code, or with no code.
 */
public enum AccessMode {
    NO_CODE, CODE_REQUIRED;

    public static AccessMode fromName(String name) {
        return "code-required".equals(name) ? CODE_REQUIRED : NO_CODE;
    }
}
