/*
 * Touches are turned into a level from the finger's angle about the centre, and onDraw rotates the
 * knob image by the same mapping, so picture and level always agree. Levels pass through setState,
 * which clamps them to 0 to 100. A listener is required: with none, or with knobEnabled false, the
 * view ignores touches. The knob image is picked by number among the drawables, the first number
 * coming from the pref_btbooster_setting preferences.
 */
package io.github.zennozo.btbooster.btknob;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.knob.OnBtKnobChangeListener;

/**
 * A rotary knob for levels 0 to 100 over a 270° turn, drawn with the image knob_num_<n>. A drag
 * turns it towards the finger; a touch without a drag is a single tap. A mark on the rim shows the
 * single-tap position, the level a tap restores.
 */
public class BtKnob extends View {
    public static final float SWEEP = 270f;

    /**
     * level is what is drawn and reported; singleTapPosition only places the red mark, since a tap
     * here just calls the listener and never changes level.
     */
    public int level, singleTapPosition, knobNumber;
    public boolean knobEnabled = true, dragging;
    public float downX, downY;
    public Drawable image;
    public OnBtKnobChangeListener listener;
    public final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BtKnob(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(Color.RED);
        setKnobNumber(context.getSharedPreferences("pref_btbooster_setting", Context.MODE_PRIVATE).getInt("knobNumber", 1));
    }

    public void setKnobNumber(int number) {
        knobNumber = number;
        int id = getResources().getIdentifier("knob_num_" + number, "drawable", getContext().getPackageName());
        // getIdentifier returns 0 when no such drawable exists; the image is then null and onDraw
        // draws only the mark.
        image = id != 0 ? getContext().getDrawable(id) : null;
        invalidate();
    }

    public void setState(int level) {
        this.level = Math.max(0, Math.min(100, level));
        invalidate();
    }

    public void setSingleTapPosition(int position) {
        singleTapPosition = position;
        invalidate();
    }

    public void setKnobEnabled(boolean enabled) { knobEnabled = enabled; }

    public void setOnBtKnobChangeListener(OnBtKnobChangeListener listener) { this.listener = listener; }

    /**
     * Maps 0 to 100 onto -135° to +135° from the top: level 0 is -135°, 50 is 0° and 100 is +135°.
     */
    private static float angleOf(int level) { return level * SWEEP / 100f - SWEEP / 2; }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image fills a square of the smaller half-dimension, so a non-square view does not
        // stretch it.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        if (image != null) {
            canvas.save();
            canvas.rotate(angleOf(level), cx, cy);
            image.setBounds((int) (cx - r), (int) (cy - r), (int) (cx + r), (int) (cy + r));
            image.draw(canvas);
            canvas.restore();
        }
        double mark = Math.toRadians(angleOf(singleTapPosition));
        // The mark sits at 90% of the radius, x from sine and y from minus cosine, so 0° points
        // straight up and positive angles turn clockwise on screen.
        canvas.drawCircle(cx + (float) Math.sin(mark) * r * 0.9f, cy - (float) Math.cos(mark) * r * 0.9f, r * 0.08f, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means the rest of that gesture is not delivered here.
        if (!knobEnabled || listener == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Moves shorter than the system touch slop are not yet a drag, so a shaky tap
                    // still ends as onSingleTap.
                    if (Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        return true;
                    }
                    dragging = true;
                    listener.onStartTrackingTouch(this);
                }
                // The angle of the finger around the centre, 0° at the top, clockwise
                double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
                // Angles in the dead zone at the bottom clamp to the nearest end instead of
                // wrapping to the other side.
                angle = Math.max(-SWEEP / 2, Math.min(SWEEP / 2, angle));
                // A finger straight to the right is 90°: (90 + 135) * 100 / 270 = 83.3, which
                // rounds to 83.
                setState((int) Math.round((angle + SWEEP / 2) * 100 / SWEEP));
                // Reported on every move after the slop, even when the rounded level has not
                // changed.
                listener.onProgressChanged(level);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) listener.onStopTrackingTouch(this);
                else listener.onSingleTap(this);
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture closes an open drag but never counts as a tap.
                if (dragging) listener.onStopTrackingTouch(this);
                dragging = false;
                return true;
        }
        return false;
    }
}
