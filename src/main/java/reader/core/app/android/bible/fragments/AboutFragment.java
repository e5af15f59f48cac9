package reader.core.app.android.bible.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.book.manager.ReaderApp;
import reader.core.app.android.common.utils.UiUtils;
import reader.core.app.lib.common.config.LayoutManager;

/**
 * Shows the configured about text, which is HTML.
 */
public class AboutFragment extends Fragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReaderApp app = (ReaderApp) getActivity().getApplication();
        LayoutManager config = app.getBibleLibrary().getLayoutManager();
        TextView textView = new TextView(getActivity());
        int padding = UiUtils.dpToPx(getActivity(), 16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(Html.fromHtml(app.getPrefsHelper().getAboutText()));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextColor(ContentsFragment.getTextColor(config));
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(textView);
        ContentsFragment.applyBackground(scrollView, config);
        return scrollView;
    }
}
