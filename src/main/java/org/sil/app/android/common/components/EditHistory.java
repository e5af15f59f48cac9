/*
 * Records every change the user makes to an EditText as an edit (start position, replaced text and
 * inserted text) on an undo stack, and moves edits between the undo and redo stacks as they are
 * undone and redone. beforeTextChanged captures the text about to be replaced, and onTextChanged
 * pairs it with the new text. Any new user edit empties the redo stack. Undo and redo change the
 * text through the same watcher, so a flag keeps those changes from being recorded as new edits.
 */
package org.sil.app.android.common.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Records the text changes of an EditText so that they can be undone and redone.
 */
public class EditHistory implements TextWatcher {
    private final EditText editText;
    private final Deque<Edit> undoStack = new ArrayDeque<>();
    private final Deque<Edit> redoStack = new ArrayDeque<>();
    /**
     * Filled by beforeTextChanged and read by the next onTextChanged, which depends on the two
     * callbacks running in that order.
     */
    private String replacedText;
    // Set while undo or redo changes the text, so that their own change is not recorded
    private boolean applying = false;

    public EditHistory(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(this);
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            // Example: typing "b" after "a" records Edit(1, "", "b"); undo replaces the "b" at 1
            // with "", leaving "a" with the cursor at 1.
            Edit edit = undoStack.pop();
            replace(edit.start, edit.newText, edit.oldText);
            redoStack.push(edit);
        }
    }

    public void redo() {
        if (canRedo()) {
            Edit edit = redoStack.pop();
            replace(edit.start, edit.oldText, edit.newText);
            undoStack.push(edit);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!applying) {
            replacedText = s.subSequence(start, start + count).toString();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!applying) {
            // The inserted text is s from start for count characters, which is the text an undo
            // will replace.
            undoStack.push(new Edit(start, replacedText, s.subSequence(start, start + count).toString()));
            // A new edit makes the redone history stale, so it can no longer be redone.
            redoStack.clear();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Replaces the text `current` found at start by `replacement` and puts the cursor after it.
     */
    private void replace(int start, String current, String replacement) {
        // The replace triggers this watcher's own callbacks; the flag stops them from recording
        // the change or clearing the redo stack.
        applying = true;
        editText.getText().replace(start, start + current.length(), replacement);
        applying = false;
        // The selection is set after the flag is cleared, which is fine because moving the cursor
        // does not change the text.
        editText.setSelection(start + replacement.length());
    }

    private static class Edit {
        final int start;
        final String oldText;
        final String newText;

        Edit(int start, String oldText, String newText) {
            this.start = start;
            this.oldText = oldText;
            this.newText = newText;
        }
    }
}
