package reader.core.app.android.bible.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.PopupWindow;

import java.io.IOException;

import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.Chapter;

/**
 * The audio of the reader: whether it is shown, and the playback of a chapter's (or book's) audio.
 */
public class AudioManager implements MediaPlayer.OnCompletionListener {
    private final AudioPlayer player = new AudioPlayer();
    private AudioState state = AudioState.OFF;
    private AudioStateListener listener = null;
    private PopupWindow panel = null;
    private Runnable observer = null;

    public void show() {
        if (state == AudioState.OFF) {
            state = AudioState.STOPPED;
        }
    }

    public void hide() {
        state = AudioState.OFF;
        stop();
    }

    public boolean isVisible() {
        return state != AudioState.OFF;
    }

    /**
     * Stops playback and closes the audio panel, if one is showing.
     */
    public void closePanel() {
        stop();
        if (panel != null) {
            panel.dismiss();
            panel = null;
        }
    }

    public void setPanel(PopupWindow panel) {
        this.panel = panel;
    }

    public AudioPlayer getPlayer() {
        return player;
    }

    public AudioState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == AudioState.PLAYING;
    }

    public void setListener(AudioStateListener listener) {
        this.listener = listener;
    }

    /**
     * Told after every play, pause and stop.
     */
    public void setObserver(Runnable observer) {
        this.observer = observer;
    }

    private void tellObserver() {
        if (observer != null) {
            observer.run();
        }
    }

    /**
     * Plays the chapter's audio, or the book's audio when the chapter has none. A paused file
     * continues where it was paused.
     */
    public void play(Context context, Book book, Chapter chapter) {
        String file = chapter != null && chapter.hasAudio() ? chapter.getAudioFile() : book.getAudioFile();
        if (file == null) {
            return;
        }
        if (state == AudioState.PAUSED && file.equals(player.getFile())) {
            player.resume();
        } else {
            try {
                player.play(context, file, this);
            } catch (IOException e) {
                Log.e("AudioManager", "Cannot play " + file, e);
                return;
            }
        }
        state = AudioState.PLAYING;
        tellObserver();
    }

    public void pause() {
        if (state == AudioState.PLAYING) {
            player.pause();
            state = AudioState.PAUSED;
            tellObserver();
        }
    }

    public void stop() {
        player.release();
        if (state != AudioState.OFF) {
            state = AudioState.STOPPED;
        }
        tellObserver();
    }

    /**
     * Pauses playback while the audio speed is changed.
     */
    public void stopAudioForSettings() {
        pause();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The listener is told while the state still says playing; it may start the next file.
        player.release();
        if (listener != null) {
            listener.onAudioStopped();
        }
        if (player.getFile() == null) {
            stop();
        }
    }
}
