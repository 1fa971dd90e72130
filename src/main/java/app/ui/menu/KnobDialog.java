/*
 * Shows a grid of knob images and applies the chosen index to the bass, middle and treble knobs of
 * the host activity. onAttach loads the stored index, which the adapter marks with a check. A
 * click stores the new index and dismisses; a cancel puts back the stored index, and onDismiss
 * then applies whichever value selectedKnob holds.
 */
package app.ui.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import app.equalizer.EqViewModel;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.home.MainActivity;

import java.util.Objects;

/**
 * Grid of knob images. Clicking one stores its index under "knobNumber", and dismissal pushes
 * selectedKnob to all three knobs.
 */
public class KnobDialog extends DialogFragment implements AdapterView.OnItemClickListener, KnobAdapter.Listener {
  
  public EqViewModel settings;
  public SharedPreferences prefs;
  public Context context;
  /**
   * selectedKnob is the value onDismiss applies; savedKnob is the value from preferences that
   * KnobAdapter marks with a check.
   */
  public int selectedKnob, savedKnob;
  
  @Override
  public void onDestroyView() {
      Dialog dialog = getDialog();
      // With a retained instance, clearing the dismiss message stops the view teardown during a
      // configuration change from dismissing the dialog.
      if (dialog != null && getRetainInstance()) {
          dialog.setDismissMessage(null);
      }
      super.onDestroyView();
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    // A cancel is followed by onDismiss. Without this line, selectedKnob would still hold its
    // field default of 0 after a back press or outside tap, and knob 0 would be pushed to all
    // three knobs.
    selectedKnob = savedKnob;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // The cast requires the host to be MainActivity with all three knob controllers present.
    MainActivity activity = (MainActivity) requireActivity();
    activity.bassKnobController.bassKnob.setKnobNumber(selectedKnob);
    activity.middleKnobController.middleKnob.setKnobNumber(selectedKnob);
    activity.trebleKnobController.trebleKnob.setKnobNumber(selectedKnob);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Objects.requireNonNull(Objects.requireNonNull(getDialog())
      .getWindow()).setBackgroundDrawableResource(R.drawable.rounded_dialog);
    
    View view = inflater.inflate(R.layout.knob_dialog, container, false);
    
    GridView gridView = view.findViewById(R.id.knob_select_gridview);
    KnobAdapter knobAdapter = new KnobAdapter(
      context.getApplicationContext(),
      this, R.layout.grid_knob_items,
      settings.knobIds);
    
    gridView.setAdapter(knobAdapter);
    gridView.setOnItemClickListener(this);
    
    return view;
  }
  
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    prefs = context.getSharedPreferences("pref_btbooster_setting", Context.MODE_PRIVATE);
    // Falls back to 1 when no knob has been stored yet.
    savedKnob = prefs.getInt("knobNumber", 1);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
  }
  
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
      selectedKnob = i;
      // apply writes in the background; onDismiss uses the in-memory selectedKnob set just above.
      prefs.edit().putInt("knobNumber", i).apply();
      dismiss();
  }
  
  public KnobDialog(EqViewModel settings) {
    this.settings = settings;
  }
}
