/*
 * Spinner that, when clicked, locks the owning MainActivity at its current orientation through the
 * listener's owner.activityRef, and marks the click as pending. A later gain of window focus
 * clears that mark, but a loss of focus leaves it set. The orientation lock is not lifted in this
 * class.
 */
package io.github.zennozo.btbooster.home;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

import java.lang.ref.WeakReference;

/**
 * The listener must be an app.equalizer.SpinnerEventsListener; other implementations fail the cast in
 * performClick.
 */
@SuppressWarnings("ALL")
public class CustomSpinner extends AppCompatSpinner {
    public SpinnerEventsListener listener;
    public boolean clickPending = false;

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Only a focus gain after a click clears the flag.
        if (clickPending && hasWindowFocus) {
            clickPending = false;
        }
    }

    @Override
    public boolean performClick() {
        clickPending = true;
        if (listener != null) {
            // Lock the activity's current orientation
            WeakReference<MainActivity> activityRef = ((app.equalizer.SpinnerEventsListener) listener).owner.activityRef;
            // A null reference skips the lock; the click itself still goes ahead through
            // super.performClick.
            if (activityRef != null) activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        return super.performClick();
    }

    public CustomSpinner(Context c, AttributeSet a) { super(c, a); }
    public interface                 SpinnerEventsListener {};
    public void setSpinnerEventsListener(SpinnerEventsListener listener) { this.listener = listener; }
}
