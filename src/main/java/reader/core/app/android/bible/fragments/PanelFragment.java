/*
 * Shows a row of buttons, one per entry in MARKERS, and passes the tapped marker's text to the
 * activity through ActionListener. When its view is destroyed, it tells the activity through
 * Listener, so the hosting activity must implement both interfaces.
 */
package reader.core.app.android.bible.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The editor's palette of USFM markers; a tapped marker goes to the activity's ActionListener.
 */
public class PanelFragment extends Fragment {

    public interface Listener {
        void onPanelClosed(PanelFragment panel);
    }

    public interface ActionListener {
        void onMarkerSelected(String marker);
    }

    /**
     * The backslashes are Java escapes, so the button texts read \p, \q1, \s and \v, in this
     * order.
     */
    private static final String[] MARKERS = { "\\p", "\\q1", "\\s", "\\v" };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        LinearLayout layout = new LinearLayout(getActivity());
        for (final String marker : MARKERS) {
            Button button = new Button(getActivity());
            button.setText(marker);
            // The activity is cast at click time, so it must implement ActionListener whenever a
            // button can be tapped.
            button.setOnClickListener(v -> ((ActionListener) getActivity()).onMarkerSelected(marker));
            layout.addView(button);
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        // The activity is told about the closing only after the base class has torn down the view.
        super.onDestroyView();
        ((Listener) getActivity()).onPanelClosed(this);
    }
}
