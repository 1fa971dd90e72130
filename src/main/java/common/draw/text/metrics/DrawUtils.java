/*
 * Builds anti-aliased paints and finds a fitting text size by measuring with throwaway Paint
 * objects.
 */
package common.draw.text.metrics;

import android.graphics.Paint;
import android.graphics.Rect;

/** Paint and text measuring helpers for the LCD. */
public class DrawUtils {
    public static Paint newPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    /** The largest whole text size at which text fits in maxWidth by maxHeight, at least 1. */
    public static float fitTextSize(String text, int maxWidth, int maxHeight) {
        int size = 1;
        while (textWidth(text, size + 1) <= maxWidth && textHeight(text, size + 1) <= maxHeight) size++;
        return size;
    }

    public static float textHeight(String text, int size) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The height of this string's own glyph bounds, so it varies with the characters rather
        // than being the full font height.
        return bounds.height();
    }

    public static float textWidth(String text, int size) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        return paint.measureText(text);
    }
}
