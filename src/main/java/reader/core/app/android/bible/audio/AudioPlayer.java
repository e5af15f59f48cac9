package reader.core.app.android.bible.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import java.io.IOException;

/**
 * Plays one audio file of the assets with a MediaPlayer.
 */
public class AudioPlayer {
    private MediaPlayer mediaPlayer = null;
    private String file = null;
    private float speed = 1.0f;

    /**
     * Plays the asset file from its start; the listener is told when it ends.
     */
    void play(Context context, String file, MediaPlayer.OnCompletionListener listener) throws IOException {
        release();
        AssetFileDescriptor descriptor = context.getAssets().openFd(file);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        } finally {
            descriptor.close();
        }
        mediaPlayer.setOnCompletionListener(listener);
        mediaPlayer.prepare();
        mediaPlayer.start();
        this.file = file;
        applySpeed();
    }

    void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            applySpeed();
        }
    }

    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            file = null;
        }
    }

    /**
     * The file being played or paused, or null.
     */
    String getFile() {
        return file;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        // A speed given to a paused player starts it, so the speed is applied only while playing;
        // resume applies it then.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }
}
