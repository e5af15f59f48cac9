package reader.core.app.android.bible.audio;

public interface AudioStateListener {
    /**
     * The audio of a chapter has played to its end.
     */
    void onAudioStopped();
}
