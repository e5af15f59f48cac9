/*
 * Builds a vertical pair of share buttons and, on a click, opens an ACTION_SEND chooser titled
 * with the translated "Menu_Share_App". The link button shares plain text taken from the library's
 * layout manager. Any other click shares the installed package file through a FileProvider content
 * URI and grants the receiver read access to it.
 */
package reader.core.app.android.common.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;

import app.book.common.BaseActivity;
import app.book.manager.ReaderApp;
import app.book.manager.ResourceIds;

/**
 * Shares the app: its link from the configuration ("share-app-link") or its installed APK file ("share-apk-file").
 * Each button shows only when its feature is on.
 */
public class ShareFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        BaseActivity activity = (BaseActivity) getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Both buttons are always created; a disabled feature makes its button GONE, so it takes
        // no space. addButton returns the button, which lets the visibility be set on the same
        // line.
        UsersPageFragment.addButton(layout, ResourceIds.btnShareLink, activity.translate("Share_App_Link"), this)
                .setVisibility(activity.isFeatureEnabled("share-app-link") ? View.VISIBLE : View.GONE);
        UsersPageFragment.addButton(layout, ResourceIds.btnShareApkFile, activity.translate("Share_Apk_File"), this)
                .setVisibility(activity.isFeatureEnabled("share-apk-file") ? View.VISIBLE : View.GONE);
        return layout;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Every id other than the link button's falls to the package-file branch; only the two
        // buttons above use this listener.
        if (view.getId() == ResourceIds.btnShareLink) {
            ReaderApp app = (ReaderApp) getActivity().getApplication();
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, app.getBibleLibrary().getLayoutManager().getShareLink());
        } else {
            intent.setType("application/vnd.android.package-archive");
            // The authority is the package name plus ".files", and it must match a FileProvider
            // declared for the app. The file is the installed package at sourceDir.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(),
                    getActivity().getPackageName() + ".files", new File(getActivity().getApplicationInfo().sourceDir)));
            // Without this flag the chosen app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(intent, ((BaseActivity) getActivity()).translate("Menu_Share_App")));
    }
}
