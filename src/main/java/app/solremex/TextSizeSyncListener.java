/*
 * After the next layout pass, copies the watched title's laid-out text size into the owner's
 * textSize and applies it in pixels to both labels, so the two stay the same size.
 */
package app.solremex;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class TextSizeSyncListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EffectSliderController owner;
    public final TextView view;

    @Override
    public void onGlobalLayout() {
        // Removes itself first, so it runs once even though global layout fires repeatedly.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        owner.textSize = view.getTextSize();

        owner.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.textSize);
        owner.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.textSize);
    }

    public TextSizeSyncListener(EffectSliderController owner, TextView view) {
        this.owner = owner;
        this.view = view;
    }
}
