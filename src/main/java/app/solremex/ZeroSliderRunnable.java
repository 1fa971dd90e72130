/*
 * Moves the owner's slider to 0 in any mode, raising tracking around the call so the seek listener
 * applies the change.
 */
package app.solremex;

public class ZeroSliderRunnable implements Runnable {
    public final EffectSliderController owner;

    @Override
    public void run() {
        owner.tracking = true;
        owner.seekBar.setProgress(0);
        owner.tracking = false;
    }

    public ZeroSliderRunnable(EffectSliderController owner) {
        this.owner = owner;
    }
}
