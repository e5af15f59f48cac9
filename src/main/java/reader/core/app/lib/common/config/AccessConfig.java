package reader.core.app.lib.common.config;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Users and access: the access mode, its texts and the rule for valid access codes (the SHA-256
 * hashes of the valid codes, as given by the configuration).
 */
public class AccessConfig {

    private final AccessMode mode;

    private final boolean usersEnabled;

    private final List<String> codeHashes;

    private final Strings strings = new Strings();

    public AccessConfig(AccessMode mode, boolean usersEnabled, List<String> codeHashes) {
        this.mode = mode;
        this.usersEnabled = usersEnabled;
        this.codeHashes = codeHashes;
    }

    public AccessMode getMode() {
        return mode;
    }

    public boolean isUsersEnabled() {
        return usersEnabled;
    }

    public Strings getStrings() {
        return strings;
    }

    /**
     * True when the hash of the entered code (trimmed) is one of the configured hashes.
     */
    public boolean isValidCode(String code) {
        if (code == null || code.trim().isEmpty()) {
            return false;
        }
        try {
            String hex = String.format("%064x", new BigInteger(1,
                    MessageDigest.getInstance("SHA-256").digest(code.trim().getBytes(StandardCharsets.UTF_8))));
            for (String hash : codeHashes) {
                if (hash.trim().equalsIgnoreCase(hex)) {
                    return true;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }
}
