/*
 * Creates, shows and dismisses the floating views over the reader screen and turns their taps into
 * callbacks on the activity, which must implement Listener and PopupPanel.Listener. The activity
 * supplies the toolbar and status bar heights, font size, fragment manager and selection callback
 * through setters; until then they stay 0 or null. The text popup, audio panel and annotation
 * panel each live in their own field, which isShowing and dismiss check together. Annotation
 * choices either remove an existing bookmark or highlight directly or are passed on to the
 * selection callback.
 */
package reader.core.app.android.bible.popups;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.book.common.dialogs.ItemPicker;
import app.book.manager.ReaderApp;
import app.book.manager.ResourceIds;
import app.book.manager.StringIds;
import reader.core.app.android.bible.fragments.TextAppearanceFragment;
import reader.core.app.android.common.utils.UiUtils;
import reader.core.app.android.common.widgets.PopupPanel;
import reader.core.app.lib.bible.annotations.Annotation;
import reader.core.app.lib.bible.annotations.AnnotationType;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.PopupLinks;
import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.common.config.LayoutManager;
import reader.core.app.lib.common.utils.StringUtils;

/**
 * The popups over the viewer: the text popup, the audio panel, the annotation panel and the text
 * appearance dialog.
 */
public class PopupController {

    /**
     * Callbacks to the activity; the activity object is cast to this type whenever a link is
     * tapped or an annotation is removed.
     */
    public interface Listener {
        void onPopupReferenceClicked(BookCollection collection, Reference reference);

        /**
         * mode 1: a reference in the text of a popup.
         */
        void onReferenceClicked(BookCollection collection, Reference reference, int mode);

        void onImageClicked(int index, PopupLinks links);

        /**
         * 201: a bookmark was removed; 202: a highlight was removed.
         */
        void onAnnotationAction(int action);

        void onLayoutChanged();
    }

    /**
     * Sets the order of the highlight entries in the annotation panel; each name is also the
     * highlight's stored text and is translated for its label.
     */
    private static final String[] HIGHLIGHT_COLORS = { "yellow", "green", "blue", "pink" };

    private final Activity activity;
    private final Library library;
    private final View root;
    /**
     * Added to statusBarHeight to give the text popup's offset from the top of root; 0 until set.
     */
    private int toolbarHeight = 0;
    private int statusBarHeight = 0;
    /**
     * 0 keeps the TextView's default size; it is also the start size given to the text appearance
     * dialog.
     */
    private int fontSize = 0;
    /**
     * showTextAppearance passes it to DialogFragment.show, so it has to be set before that call.
     */
    private FragmentManager fragmentManager = null;
    /**
     * Receives every note, and each bookmark or highlight that the verse does not already have.
     */
    private ItemPicker.Callback selectionCallback = null;
    private PopupWindow popup = null;
    private PopupWindow audioPanel = null;
    private Dialog annotationPanel = null;

    /**
     * The activity is also the Listener and the PopupPanel.Listener.
     */
    public PopupController(Activity activity, Library library, View root) {
        this.activity = activity;
        this.library = library;
        this.root = root;
    }

    public void setToolbarHeight(int toolbarHeight) {
        this.toolbarHeight = toolbarHeight;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setSelectionCallback(ItemPicker.Callback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    /**
     * Shows the HTML below the toolbar; its "R-i", "S-i" (the source of a reference) and "I-i" links
     * are resolved against links.
     */
    public void show(String html, final PopupLinks links, final BookCollection collection) {
        // Only one text popup at a time: the previous window is closed before the field is
        // replaced.
        dismiss(popup);
        TextView text = new TextView(activity);
        text.setId(ResourceIds.text);
        int padding = UiUtils.dpToPx(activity, 12);
        text.setPadding(padding, padding, padding, padding);
        if (fontSize > 0) {
            text.setTextSize(fontSize);
        }
        // The body colour comes from the layout's "body" style, with black as the default handed
        // to parseColor.
        text.setTextColor(UiUtils.parseColor(library.getLayoutManager().getStyleProperty("body", "color"), Color.BLACK));
        SpannableString content = new SpannableString(Html.fromHtml(html));
        // Each URL span is swapped for a ClickableSpan over the same range, so a tap runs openLink
        // with this popup's links and collection instead of opening the URL.
        for (URLSpan span : content.getSpans(0, content.length(), URLSpan.class)) {
            final String url = span.getURL();
            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openLink(url, links, collection);
                }
            }, content.getSpanStart(span), content.getSpanEnd(span), 0);
            content.removeSpan(span);
        }
        text.setText(content);
        // Without LinkMovementMethod the clickable spans would not receive taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        ScrollView view = new ScrollView(activity);
        view.setId(ResourceIds.popupView);
        view.addView(text);
        // Placed at the top of root, just below the status bar and toolbar.
        popup = showWindow(view, Gravity.TOP, toolbarHeight + statusBarHeight);
    }

    public boolean isShowing() {
        // annotationPanel is a Dialog, not a PopupWindow, so it is checked directly.
        return isShowing(popup) || isShowing(audioPanel) || annotationPanel != null && annotationPanel.isShowing();
    }

    public void dismiss() {
        dismiss(popup);
        dismiss(audioPanel);
        if (annotationPanel != null) {
            annotationPanel.dismiss();
        }
    }

    public void showAudioPanel() {
        dismiss(audioPanel);
        // The activity handles the panel's commands, such as "audio/play", as its
        // PopupPanel.Listener.
        PopupPanel panel = new PopupPanel(activity, (PopupPanel.Listener) activity);
        panel.addCommand(activity.getString(StringIds.audio_back), "audio/prev");
        panel.addCommand(activity.getString(StringIds.audio_play), "audio/play");
        panel.addCommand(activity.getString(StringIds.audio_pause), "audio/pause");
        panel.addCommand(activity.getString(StringIds.audio_end), "audio/stop");
        panel.addCommand(activity.getString(StringIds.audio_forward), "audio/next");
        // Full width at the bottom edge; the audio manager is handed the window once it is shown.
        audioPanel = showWindow(panel, Gravity.BOTTOM, 0);
        ((ReaderApp) activity.getApplication()).getAudioManager().setPanel(audioPanel);
    }

    /**
     * Offers a bookmark, the highlight colours and a note for the selected verse; picking a bookmark
     * or highlight the verse already has removes it.
     */
    public void showAnnotationPanel(View anchor) {
        final BookCollection collection = library.getCurrentCollection();
        final Book book = library.getCurrentBook();
        final Chapter chapter = library.getCurrentChapter();
        String verse = library.getSelectedVerse();
        // Returns without showing anything when there is no current chapter or no selected verse.
        if (chapter == null || StringUtils.isEmpty(verse)) {
            return;
        }
        Reference reference = new Reference(collection.getId(), book.getId(), chapter.getNumber(), verse);
        LayoutManager config = library.getLayoutManager();
        // labels and items are parallel lists of six entries: bookmark, the four highlights, then
        // note.
        List<String> labels = new ArrayList<>();
        List<Annotation> items = new ArrayList<>();
        labels.add(config.translate("Annotation_Bookmark"));
        items.add(new Annotation(AnnotationType.BOOKMARK, reference, ""));
        for (String color : HIGHLIGHT_COLORS) {
            labels.add(config.translate("Annotation_Highlight") + " " + config.translate(color));
            items.add(new Annotation(AnnotationType.HIGHLIGHT, reference, color));
        }
        labels.add(config.translate("Annotation_Note"));
        items.add(new Annotation(AnnotationType.NOTE, reference, ""));
        // Example title: "Genesis 1:1".
        String title = book.getName() + " " + chapter.getNumber() + ":" + verse;
        // The returned dialog is kept for isShowing and dismiss; the picked annotation goes to
        // pick with the collection, book and chapter captured here.
        annotationPanel = ItemPicker.show(activity, title, labels, items,
                annotation -> pick(collection, book, chapter, annotation));
    }

    public void showTextAppearance(View anchor) {
        // The dialog starts at the last size given to setFontSize.
        TextAppearanceFragment.newInstance(fontSize).show(fragmentManager, "TextAppearance");
    }

    /**
     * A bookmark or highlight matching an existing one on the same verse with the same text
     * removes it: the chapter's annotations change, the chapter is re-applied and stored, the
     * verse selection is cleared and the activity hears 202 for a highlight or 201 for a bookmark.
     * Example: yellow on a verse already yellow removes it, while green on that verse goes to the
     * callback.
     */
    private void pick(BookCollection collection, Book book, Chapter chapter, Annotation annotation) {
        AnnotationType type = annotation.getType();
        String verse = annotation.getVerseRef().getVerse();
        // Notes are never removed here; each goes straight to the callback.
        if (type != AnnotationType.NOTE) {
            for (Annotation existing : chapter.getAnnotations().getAnnotations(type)) {
                if (existing.getVerseRef().getVerse().equals(verse) && existing.getText().equals(annotation.getText())) {
                    chapter.getAnnotations().remove(existing);
                    chapter.apply();
                    ((ReaderApp) activity.getApplication()).getAnnotationLoader().storeAnnotation(collection, book, chapter);
                    library.setSelectedVerse("");
                    ((Listener) activity).onAnnotationAction(type == AnnotationType.HIGHLIGHT ? 202 : 201);
                    // Returning here keeps a removal from also being reported as a new selection.
                    return;
                }
            }
        }
        selectionCallback.onSelected(annotation);
    }

    private void openLink(String url, PopupLinks links, BookCollection collection) {
        Listener listener = (Listener) activity;
        // The number after the two-letter prefix indexes into links; e.g. "R-3" opens reference 3
        // in mode 1 and "I-0" passes image 0. URLs with other prefixes do nothing.
        if (url.startsWith("S-")) {
            listener.onPopupReferenceClicked(collection, links.getReference(Integer.parseInt(url.substring(2))));
        } else if (url.startsWith("R-")) {
            listener.onReferenceClicked(collection, links.getReference(Integer.parseInt(url.substring(2))), 1);
        } else if (url.startsWith("I-")) {
            listener.onImageClicked(Integer.parseInt(url.substring(2)), links);
        }
    }

    private PopupWindow showWindow(View view, int gravity, int y) {
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background colour comes from the layout manager, with white as the default handed to
        // parseColor.
        window.setBackgroundDrawable(new ColorDrawable(UiUtils.parseColor(library.getLayoutManager().getBackgroundColor(), Color.WHITE)));
        window.setOutsideTouchable(true);
        // x is 0 and y is measured from the edge chosen by gravity, relative to root.
        window.showAtLocation(root, gravity, 0, y);
        return window;
    }

    private static boolean isShowing(PopupWindow window) {
        return window != null && window.isShowing();
    }

    private static void dismiss(PopupWindow window) {
        if (window != null) {
            window.dismiss();
        }
    }
}
