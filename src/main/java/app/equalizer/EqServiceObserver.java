/*
 * Takes the EqService binder published through LiveData, stores its service on the activity and
 * registers the activity as the static EqService callback; a null value is ignored and leaves both
 * untouched.
 */
package app.equalizer;

import androidx.lifecycle.Observer;

import io.github.zennozo.btbooster.home.MainActivity;
import io.github.zennozo.btbooster.service.EqService;

public class EqServiceObserver implements Observer<Object> {
    public final MainActivity activity;

    public EqServiceObserver(MainActivity activity) { this.activity = activity; }

    @Override
    public void onChanged(Object data) {
        EqService.LocalBinder binder = (EqService.LocalBinder) data;
        if (binder != null) {
            BaseActivity base = activity;
            base.eqService = binder.getService();
            EqService.callback = base;
        }
    }
}
