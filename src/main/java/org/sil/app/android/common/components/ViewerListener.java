package org.sil.app.android.common.components;

/**
 * Events of the book viewer that its activity handles.
 */
public interface ViewerListener {
    void onDoubleTap();

    void onEnterFullScreen();

    void onExitFullScreen();

    void onViewerPause();

    void onViewerRefresh();

    void onHomeRequested();
}
