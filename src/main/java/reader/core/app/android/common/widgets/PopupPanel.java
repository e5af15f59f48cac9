package reader.core.app.android.common.widgets;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A row of command buttons shown over the viewer (e.g. the audio panel). Each button hands its
 * command to the listener; when the panel's height changes, the listener is told how far to
 * scroll the text so that the panel does not hide it.
 */
public class PopupPanel extends LinearLayout {

    public interface Listener {
        void onViewerCommand(String command);

        void onScrollOffset(int offset);
    }

    private final Listener listener;

    public PopupPanel(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        setOrientation(HORIZONTAL);
    }

    /**
     * Adds a button with the given label that sends the command (e.g. "audio/play").
     */
    public void addCommand(String label, String command) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(v -> listener.onViewerCommand(command));
        addView(button);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (height != oldHeight) {
            listener.onScrollOffset(height - oldHeight);
        }
    }
}
