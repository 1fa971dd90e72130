package app.ui.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import io.github.zennozo.btbooster.R;

public class AboutDialog extends DialogFragment {
  
  public Context context;
  public String versionName = null;
  public String versionLabel, copyright;
  
  @Override
  public void onDestroyView() {
      Dialog dialog = getDialog();
      if (dialog != null && getRetainInstance()) {
          dialog.setDismissMessage(null);
      }
      super.onDestroyView();
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AboutDialog));
      builder.setTitle("BT BOOSTER");
      // If the package lookup in onCreate failed, versionName is still null and the text shows the
      // literal "null" right after the version label.
      builder.setMessage(versionLabel + versionName + "\n"
          + copyright + "\n");
      builder.setCancelable(true);
      
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
             
              @Override
              public void onClick(DialogInterface dialog, int which) { }
          });

      return builder.create();
  }
  
  @Override
  public void onAttach(Context context) {
      super.onAttach(context);
      // onCreate reads the package manager and both strings through this field, so it must be set
      // before onCreate runs or it fails on a null context.
      this.context = context;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setRetainInstance(true);
      try {
          // Looks up this app's own package. NameNotFoundException leaves versionName at its null
          // default and the dialog still opens.
          versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

      versionLabel = context.getString(R.string.version);
      copyright = context.getString(R.string.copyright);
  }
}
