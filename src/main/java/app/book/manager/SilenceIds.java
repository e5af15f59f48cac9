/*
 * Exposes the ten-second and one-minute silence raw resource ids as constants.
 */
package app.book.manager;

public final class SilenceIds {
    public static final int silence_10sec = R.raw.silence_10sec;
    public static final int silence_1min = R.raw.silence_1min;
}
