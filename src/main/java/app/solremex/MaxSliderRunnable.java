/*
 * Moves the owner's slider to its top value of 1000, only in mode 0 or 1. It raises tracking
 * around the call so the seek listener applies the move; other modes are left untouched.
 */
package app.solremex;

public class MaxSliderRunnable implements Runnable {
    public final EffectSliderController owner;

    @Override
    public void run() {
        if (owner.mode == 0) {
            owner.tracking = true;
            owner.seekBar.setProgress(1000);
            owner.tracking = false;
        } else if (owner.mode == 1) {
            owner.tracking = true;
            owner.seekBar.setProgress(1000);
            owner.tracking = false;
        }
    }

    public MaxSliderRunnable(EffectSliderController owner) {
        this.owner = owner;
    }
}
