package app.book.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

import reader.core.app.lib.bible.annotations.Annotation;

/**
 * A dialog listing annotations to pick from (e.g. bookmark, highlight colours, note).
 */
public final class ItemPicker {

    public interface Callback {
        void onSelected(Annotation annotation);
    }

    private ItemPicker() {
    }

    /**
     * Shows the labels; picking one hands the annotation at the same position to the callback.
     */
    public static AlertDialog show(Context context, String title, List<String> labels, final List<Annotation> items,
            final Callback callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> callback.onSelected(items.get(which)))
                .show();
    }
}
