package org.sil.app.android.common.components;

/**
 * Events of the text editor that its activity handles.
 */
public interface EditorListener {
    /**
     * Returns true when the action was handled.
     */
    boolean onEditorAction(boolean done);

    /**
     * The undo/redo state changed.
     */
    void onNavigationChanged();
}
