/*
 * Copying through Paint's copy constructor lets the new colour leave the original paint untouched.
 */
package common.graphics.paint.util;

import android.graphics.Paint;

public class PaintSupport {
    /** A copy of the paint in another colour. */
    public static Paint derive(Paint paint, int color) {
        Paint copy = new Paint(paint);
        copy.setColor(color);
        return copy;
    }
}
