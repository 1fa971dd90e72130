/*
 * When run, scrolls the fragment's scroll view to the vertical offset given at construction, with
 * x kept at 0.
 */
package app.equalizer.ui;

public class ScrollRunnable implements Runnable {

    private final EqualizerScreen fragment;
    private final int scrollY;

    public ScrollRunnable(EqualizerScreen fragment, int scrollY) {
        this.fragment = fragment;
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        fragment.scrollView.scrollTo(0, scrollY);
    }
}
