/*
 * Lets the user choose a panel theme from a grid and applies it by restarting the host
 * MainActivity. A click records the index as settings.defaultThemeNumber and dismisses. onDismiss
 * compares the activity view model's themeNumber with defaultThemeNumber. If they differ, it
 * adopts and stores the new theme, bumps the ad counter, and then either recreates the activity
 * or, past the counter limit, shows an interstitial. Cancelling, and tearing down the view, copy
 * themeNumber back into defaultThemeNumber.
 */
package app.ui.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import io.github.zennozo.btbooster.service.EqService;

import java.util.Objects;

public class ThemeDialog extends DialogFragment implements AdapterView.OnItemClickListener, ThemeAdapter.Listener {
	
	public int selectedTheme;
	public EqViewModel settings;
	public Context context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Objects.requireNonNull(Objects.requireNonNull(getDialog())
			.getWindow()).setBackgroundDrawableResource(R.drawable.rounded_dialog);
		
		View root = inflater.inflate(R.layout.theme_dialog, container, false);
		
		GridView gridView = root.findViewById(R.id.gridview);
		ThemeAdapter adapter = new ThemeAdapter(
			context.getApplicationContext(),
			this, R.layout.grid_lcd_items,
			settings.panelIds);
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		return root;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		// With a retained instance, clearing the dismiss message stops a configuration change
		// teardown from dismissing the dialog.
		if ((dialog != null) && getRetainInstance()) {
			dialog.setDismissMessage(null);
		}
		settings.defaultThemeNumber = settings.themeNumber;
		super.onDestroyView();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Returns a plain Dialog in the fragment's theme; onCreateView supplies its content.
		return new Dialog(requireContext(), getTheme());
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Puts the pending choice back to the current theme, the value the equality check in
		// onDismiss compares against.
		settings.defaultThemeNumber = settings.themeNumber;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		MainActivity activity = (MainActivity) requireActivity();
		if (activity.adFree) {
			// Equal numbers mean no new theme was picked, so nothing is saved, counted or
			// restarted.
			if (activity.viewModel.themeNumber == activity.viewModel.defaultThemeNumber)
				return;
			
			activity.viewModel.themeNumber = activity.viewModel.defaultThemeNumber;
			activity.viewModel.prefs.edit().putInt("themeNumber", activity.viewModel.themeNumber).apply();
			activity.eqService.incrementAdCounter();
			activity.recreate();
		} else {
			if (activity.viewModel.themeNumber == activity.viewModel.defaultThemeNumber)
				return;
			
			activity.viewModel.themeNumber = activity.viewModel.defaultThemeNumber;
			activity.viewModel.prefs.edit().putInt("themeNumber", activity.viewModel.themeNumber).apply();
			activity.eqService.incrementAdCounter();
			
			// Past the threshold the counter is reset and the interstitial is shown instead of recreating
			if (activity.eqService.adCounter > 4) {
				// Example: when adCounter reaches 5, it passes the > 4 test, goes back to 0, and
				// the 0 is stored under "interstitialAdCounter" so the count persists.
				EqService service = activity.eqService;
				service.adCounter = 0;
				service.prefs.edit().putInt("interstitialAdCounter", service.adCounter).apply();
				
				// Without a loaded interstitial, the theme change still takes effect through
				// recreate.
				if (activity.interstitialAd != null)
					activity.interstitialAd.show(activity);
				else activity.recreate();
			} else activity.recreate();
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int i, long id) {
		// Only the pending choice is set here; themeNumber itself changes in onDismiss.
		settings.defaultThemeNumber = i;
		dismiss();
	}
	
	public ThemeDialog(EqViewModel settings) {
		this.settings = settings;
		// Captured once, so the grid's check mark shows the theme that was in use when the dialog
		// opened.
		selectedTheme = settings.themeNumber;
	}
}
