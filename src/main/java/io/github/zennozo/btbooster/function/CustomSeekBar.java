/*
 * Shifts every touch event of a gesture by the distance from the first touch to the thumb's
 * centre, so a drag moves the thumb by the finger's travel instead of snapping it to the touch
 * point.
 */
package io.github.zennozo.btbooster.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class CustomSeekBar extends AppCompatSeekBar {
    public Float touchOffsetX;
    public Float touchOffsetY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchOffsetX == null) {
                // Measured once per gesture. For example, a thumb centre at x 200 and a touch at x
                // 150 give +50, so each later event is moved 50 px right.
                touchOffsetX = getThumb().getBounds().centerX() - event.getX();
                touchOffsetY = getThumb().getBounds().centerY() - event.getY();
            }
        }
        // Applied to every action, the release included, before the offset is cleared below.
        event.offsetLocation(touchOffsetX, touchOffsetY);

        // Cleared on release or cancel so the next gesture measures a fresh offset.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchOffsetX = null;
            touchOffsetY = null;
        }

        return super.onTouchEvent(event);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
