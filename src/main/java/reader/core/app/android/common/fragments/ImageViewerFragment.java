/*
 * A dialog that decodes one image from the app's assets, at the path given to newInstance, into an
 * ImageView. If the asset cannot be read, the error is logged and the view is returned without an
 * image.
 */
package reader.core.app.android.common.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import app.book.manager.ResourceIds;

/**
 * Shows an image of the assets, e.g. "illustrations/map.png".
 */
public class ImageViewerFragment extends DialogFragment {

    private static final String ARG_IMAGE = "image";

    public static ImageViewerFragment newInstance(String image) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setId(ResourceIds.imgView);
        // Lets the view's bounds follow the image's aspect ratio.
        imageView.setAdjustViewBounds(true);
        String path = getArguments().getString(ARG_IMAGE);
        // try-with-resources closes the stream after decoding, whether or not reading succeeds.
        try (InputStream input = getActivity().getAssets().open(path)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(input));
        } catch (IOException e) {
            Log.e("ImageViewer", "Cannot read " + path, e);
        }
        return imageView;
    }
}
