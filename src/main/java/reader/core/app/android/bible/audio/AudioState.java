package reader.core.app.android.bible.audio;

/**
 * OFF while the audio is hidden; the other states are those of a shown audio.
 */
public enum AudioState {
    OFF,
    PLAYING,
    PAUSED,
    STOPPED
}
