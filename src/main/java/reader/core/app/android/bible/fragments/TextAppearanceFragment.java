/*
 * A dialog that changes text size and colour theme. The slider works in offsets from the
 * configured minimum font size, kept in minFontSize when the view is built, so each progress
 * change is turned back into an absolute size for the activity, which must implement
 * TextSizeListener. Each theme button sets the theme on the layout manager and then tells the
 * activity, which must implement Listener.
 */
package reader.core.app.android.bible.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.sil.app.android.common.components.TextSizeListener;

import app.book.manager.ReaderApp;
import app.book.manager.ResourceIds;
import reader.core.app.lib.common.config.LayoutManager;

/**
 * The text appearance dialog: a font size slider between the configured minimum and maximum,
 * and a button for each colour theme.
 */
public class TextAppearanceFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Implemented by the hosting activity; within this dialog only onThemeChanged is called.
     */
    public interface Listener {
        void onThemeChanged();

        void onFontChanged();

        void onViewerSettingChanged(int setting);
    }

    private static final String ARG_FONT_SIZE = "fontSize";

    /**
     * Kept so onProgressChanged can add it back to the slider's zero-based progress.
     */
    private int minFontSize;

    public static TextAppearanceFragment newInstance(int fontSize) {
        TextAppearanceFragment fragment = new TextAppearanceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FONT_SIZE, fontSize);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        final LayoutManager config = ((ReaderApp) getActivity().getApplication()).getBibleLibrary().getLayoutManager();
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        minFontSize = config.getMinFontSize();
        SeekBar seekBar = new SeekBar(getActivity());
        seekBar.setId(ResourceIds.seekBar1);
        // Example: sizes 12 to 40 give a slider range of 0 to 28, and a starting size of 18 sets
        // progress 6.
        seekBar.setMax(config.getMaxFontSize() - minFontSize);
        // The listener is attached only after this, so setting the starting progress does not
        // report a size change.
        seekBar.setProgress(getArguments().getInt(ARG_FONT_SIZE) - minFontSize);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar);

        LinearLayout themes = new LinearLayout(getActivity());
        for (final String theme : config.getColorThemes()) {
            Button button = new Button(getActivity());
            button.setText(config.translate(theme));
            button.setOnClickListener(v -> {
                // The theme is set before the activity is told, so the activity reads the new
                // theme.
                config.setColorTheme(theme);
                ((Listener) getActivity()).onThemeChanged();
            });
            themes.addView(button);
        }
        layout.addView(themes);
        return layout;
    }

    /**
     * Called on each change rather than on release, and fromUser is not checked; progress 6 with a
     * minimum of 12 reports size 18.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((TextSizeListener) getActivity()).onFontSizeChanged(minFontSize + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
