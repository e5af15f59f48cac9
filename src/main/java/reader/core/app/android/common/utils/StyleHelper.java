/*
 * Turns colour, font-size and typeface properties into TextView settings. One applyStyle takes a
 * Style object; the others look a key up in the library's LayoutManager. All of them end in
 * apply(), which sets only the properties that are present. createTypeface returns null when
 * neither a family nor bold or italic is set, and the view then keeps its font.
 */
package reader.core.app.android.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.common.config.LayoutManager;
import reader.core.app.lib.common.config.styles.Style;

/**
 * Applies the configured styles ("color", "font-size", "font-family", "font-weight",
 * "font-style") to text views.
 */
public class StyleHelper {
    /**
     * Matches a number with an optional decimal part, optional spaces, then any non-space unit;
     * for example "1.2em" gives "1.2" and "em", and "16" gives an empty unit.
     */
    private static final Pattern SIZE = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(\\S*)");

    /**
     * The library and context arguments are not read in this overload.
     */
    public void applyStyle(Library library, TextView view, Style style, Context context) {
        apply(view, style.getProperty("color"), style.getProperty("font-size"),
                createTypeface(style.getProperty("font-family"), style.getProperty("font-weight"),
                        style.getProperty("font-style")));
    }

    public void applyStyle(Library library, TextView view, String key, Context context) {
        applyStyle(library, view, key, getTypeface(context, library, key));
    }

    public void applyStyle(Library library, TextView view, String key, Typeface typeface) {
        LayoutManager config = library.getLayoutManager();
        apply(view, config.getStyleProperty(key, "color"), config.getStyleProperty(key, "font-size"), typeface);
    }

    /**
     * The typeface the style of the key sets, or null when it sets no font.
     */
    public Typeface getTypeface(Context context, Library library, String key) {
        LayoutManager config = library.getLayoutManager();
        return createTypeface(config.getStyleProperty(key, "font-family"), config.getStyleProperty(key, "font-weight"),
                config.getStyleProperty(key, "font-style"));
    }

    private Typeface createTypeface(String family, String weight, String style) {
        // Only the exact words "bold" and "italic" count, so "700" adds no flag; bold with italic
        // gives BOLD | ITALIC.
        int flags = ("bold".equals(weight) ? Typeface.BOLD : 0) | ("italic".equals(style) ? Typeface.ITALIC : 0);
        // A null family with a style flag set gives the default family in that style.
        return family != null || flags != 0 ? Typeface.create(family, flags) : null;
    }

    private void apply(TextView view, String color, String fontSize, Typeface typeface) {
        if (color != null) {
            view.setTextColor(UiUtils.parseColor(color, view.getCurrentTextColor()));
        }
        if (fontSize != null) {
            // The current size is turned from pixels into sp, so "em" and "%" scale the sp size
            // that setTextSize uses below.
            float size = parseSize(fontSize, view.getTextSize() / view.getResources().getDisplayMetrics().scaledDensity);
            // A zero result, from an unreadable value, leaves the size unchanged.
            if (size > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /**
     * Returns the size in sp of a value such as "16px", "16", "1.2em" or "120%" (the last two
     * relative to the current size), or 0 when it cannot be read.
     */
    private float parseSize(String value, float currentSize) {
        Matcher matcher = SIZE.matcher(value.trim());
        if (!matcher.matches()) {
            return 0;
        }
        float number = Float.parseFloat(matcher.group(1));
        // Any unit other than "em" and "%", such as "px" or none, is taken as sp unchanged. For
        // example, "120%" with a current size of 14 gives 120 * 14 / 100 = 16.8.
        switch (matcher.group(2)) {
            case "em":
                return number * currentSize;
            case "%":
                return number * currentSize / 100;
            default:
                return number;
        }
    }
}
