package io.github.zennozo.btbooster.home;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;

import c.b.i.v;

import app.equalizer.SpinnerEventsHandler;

import java.lang.ref.WeakReference;

/**
 * The listener must be a SpinnerEventsHandler; other implementations fail the cast in
 * performClick.
 */
@SuppressWarnings("ALL")
public class CustomSpinner extends v {
    public SpinnerEventsListener listener;
    public boolean clickPending = false;

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // The window regaining focus after a click marks the pending click as finished.
        if (clickPending && hasWindowFocus) {
            clickPending = false;
        }
    }

    @Override
    public boolean performClick() {
        clickPending = true;
        if (listener != null) {
            // Lock the activity's current orientation
            WeakReference<MainActivity> activityRef = ((SpinnerEventsHandler) listener).owner.activityRef;
            if (activityRef != null) activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        return super.performClick();
    }

    public CustomSpinner(Context c, AttributeSet a) { super(c, a); }
    public interface                 SpinnerEventsListener {};
    public void setSpinnerEventsListener(SpinnerEventsListener listener) { this.listener = listener; }
}
