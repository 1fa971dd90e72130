/*
 * Closes the activity when the dialog is clicked, whichever button was pressed, since the which
 * argument is ignored.
 */
package app.equalizer;

import android.content.DialogInterface;

import io.github.zennozo.btbooster.home.MainActivity;

public class RestartDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RestartDialogListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.close();
    }
}
