/*
 * Builds a horizontal row of audio controls (a title that takes the free width, a play/pause
 * button and a settings button) and keeps the play button's label in step with the shared
 * AudioManager of the application. The buttons do not play or pause audio themselves: they report
 * to the Listener, and the label changes only when the AudioManager calls back through its
 * observer after a play, pause or stop. initialize must run before setTitle or updateButtons,
 * because it creates the views those methods use.
 */
package org.sil.app.android.common.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.book.manager.ReaderApp;
import app.book.manager.StringIds;
import reader.core.app.android.bible.audio.AudioManager;

/**
 * Audio controls shown in the title area of the toolbar: a title, a play/pause button and a
 * settings button.
 */
public class AudioToolbar extends LinearLayout {

    public interface Listener {
        void onPlay();

        void onPause();

        void onSettings(View anchor);
    }

    private TextView titleView;
    private Button playButton;
    private Listener listener;
    /**
     * Read from the application at construction, so the view's application context must be a
     * ReaderApp or the cast fails.
     */
    private final AudioManager audio = ((ReaderApp) getContext().getApplicationContext()).getAudioManager();

    public AudioToolbar(Context context) {
        super(context);
    }

    /**
     * Creates the title and the buttons.
     */
    public void initialize() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(getContext());
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // A width of 0 with weight 1 gives the title the space the buttons leave, and long titles
        // are cut with an ellipsis.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        playButton = new Button(getContext());
        playButton.setOnClickListener(v -> togglePlay());
        addView(playButton);

        Button settingsButton = new Button(getContext());
        settingsButton.setText(StringIds.menu_settings);
        settingsButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSettings(v);
            }
        });
        addView(settingsButton);
        // The AudioManager holds one observer, so this replaces any observer set before it.
        audio.setObserver(this::updateButtons);
    }

    /**
     * Shows "Pause" while playing and "Play" otherwise.
     */
    public void updateButtons() {
        playButton.setText(audio.isPlaying() ? StringIds.audio_pause : StringIds.audio_play);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * With no listener a click does nothing; the label is not changed here but by updateButtons
     * once the audio state changes.
     */
    private void togglePlay() {
        if (listener != null) {
            if (audio.isPlaying()) {
                listener.onPause();
            } else {
                listener.onPlay();
            }
        }
    }
}
