/*
 * Shows the data manager's about text, parsed as HTML, in a padded TextView with clickable links,
 * colored with the fragment's text color. The TextView sits in a ScrollView that fills its parent,
 * and the fragment's background is applied to that ScrollView.
 */
package reader.core.app.android.bible.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import reader.core.app.android.common.utils.UiUtils;

/**
 * Shows the configured about text, which is HTML.
 */
public class AboutFragment extends BaseReaderFragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        int padding = UiUtils.dpToPx(getActivity(), 16);
        textView.setPadding(padding, padding, padding, padding);
        // Html.fromHtml turns the markup into styled text, and the movement method on the next
        // line makes the links in it respond to taps.
        textView.setText(Html.fromHtml(getReaderApp().getDataManager().getAboutText()));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextColor(getTextColor());
        // The ScrollView lets text longer than the screen scroll, and it is the view that gets the
        // background.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(textView);
        applyBackground(scrollView);
        return scrollView;
    }
}
