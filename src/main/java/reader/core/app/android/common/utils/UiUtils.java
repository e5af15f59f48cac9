package reader.core.app.android.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Screen measures and colour parsing.
 */
public class UiUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Parses a colour such as "#FF0000" or "red"; an empty or unknown value gives the fallback.
     */
    public static int parseColor(String value, int fallback) {
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static ColorDrawable toColorDrawable(String value, int fallback) {
        return new ColorDrawable(parseColor(value, fallback));
    }
}
