package app.ui.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import io.github.zennozo.btbooster.R;

public class AboutDialog extends DialogFragment {
  
  public Context context;
  public String versionName = null;
  public String versionLabel, copyright;
  
  @Override
  public void P() {
      Dialog dialog = h0;
      if (dialog != null && C) {
          dialog.setDismissMessage(null);
      }
      super.P();
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c(), R.style.AboutDialog));
      AlertController.AlertParams alert = builder.a_4;
      
      alert.d = "BT BOOSTER";
      // If the package lookup in K failed, versionName is still null and the text shows the
      // literal "null" right after the version label.
      alert.f = versionLabel + versionName + "\n"
          + copyright + "\n";
      alert.k = true;
      
      builder.b(R.string.ok, new DialogInterface.OnClickListener() {
             
              @Override
              public void onClick(DialogInterface dialog, int which) { }
          });

      return builder.a();
  }
  
  @Override
  public void onAttach(Context context) {
      super.onAttach(context);
      // K reads the package manager and both strings through this field, so it must be set before
      // K runs or K fails on a null context.
      this.context = context;
  }
  
  @Override
  public void K(Bundle savedInstanceState) {
      super.K(savedInstanceState);
      t0(true);
      try {
          // Looks up this app's own package. NameNotFoundException leaves versionName at its null
          // default and the dialog still opens.
          versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

      versionLabel = context.getString(R.string.version);
      copyright = context.getString(R.string.copyright);
  }
}
