/*
 * Handles main menu selections by item id. The two theme entries lock the orientation and open
 * ThemeDialog or KnobDialog. About and privacy open their dialogs, share and rate send intents,
 * and two entries open another app's store page. Vibration flips both the menu toggle and the
 * service's setting. Each handled id returns true and any other id returns false, so the menu can
 * handle it elsewhere.
 */
package app.ui.menu;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import io.github.zennozo.btbooster.R;

public class MenuItemListener implements MenuBuilder.Callback {
	
	/**
	 * Holds the activity and service references, the shared settings, and the slots for the latest
	 * theme and knob dialogs.
	 */
	public final MainMenu controller;
	
	public MenuItemListener(MainMenu controller) {
		this.controller = controller;
	}
	
	@Override
	public void onMenuModeChange(MenuBuilder menu) {
	}
	
	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.theme_lcd) {
			if (controller.activityRef != null) {
				// Keeps the screen in its current orientation while the theme dialog is open.
				controller.activityRef.get().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LOCKED);
				
				if (controller.activityRef != null) {
					// A new dialog is made on each selection and stored on the controller, so the
					// latest instance stays reachable from there.
					controller.themeDialog = new ThemeDialog(controller.settings);
					controller.themeDialog.show(
						controller.activityRef.get().getSupportFragmentManager(), "theme");
				}
			}
			return true;
		} else if (itemId == R.id.theme_knob) {
			if (controller.activityRef != null) {
				controller.activityRef.get().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LOCKED);
				
				if (controller.activityRef != null) {
					controller.knobDialog = new KnobDialog(controller.settings);
					controller.knobDialog.show(
						controller.activityRef.get().getSupportFragmentManager(), "knob");
				}
			}
			return true;
		} else if (itemId == R.id.about) {
			if (controller.activityRef != null) {
				new AboutDialog().show(
					controller.activityRef.get().getSupportFragmentManager(), "aboutDialog");
			}
			return true;
		} else if (itemId == R.id.privacy) {
			if (controller.activityRef != null) {
				new PolicyDialog().show(
					controller.activityRef.get().getSupportFragmentManager(), "policyDialog");
			}
			return true;
		} else if (itemId == R.id.share) {
			if (controller.activityRef != null) {
				Intent share = new Intent(Intent.ACTION_SEND);
		    	share.setType("text/plain");
		    	// The shared text is a store link built from this app's package name; the chooser
		    	// lets the user pick the app that sends it.
		    	share.putExtra(Intent.EXTRA_TEXT,
		    		"Get the BT BOOSTER on\nhttp://play.google.com/store/apps/details?id="
						+ controller.activityRef.get().getPackageName());
		    	share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    	controller.activityRef.get().startActivity(Intent.createChooser(share, "Share App URL using"));
			}
			return true;
		} else if (itemId == R.id.rate) {
			if (controller.activityRef != null) {
				Uri uri = Uri.parse("market://details?id=" + controller.activityRef.get().getPackageName());
		    	Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
		    	// The market scheme needs an installed store app. If no activity handles it,
		    	// ActivityNotFoundException falls back to the same page over http.
		    	try {
		    		controller.activityRef.get().startActivity(goMarket);
		    	} catch (ActivityNotFoundException e) {
		    		controller.activityRef.get().startActivity(new Intent(Intent.ACTION_VIEW,
		    			Uri.parse("http://play.google.com/store/apps/details?id=" + controller.activityRef.get().getPackageName())));
		    	}
		    }
			return true;
		} else if (itemId == R.id.app_glycov) {
			if (controller.activityRef != null) {
				// Same store-first, then web, fallback, but for a fixed package id rather than
				// this app's.
				Uri uri = Uri.parse("market://details?id=com.example.glycov");
		    	Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
		    	try {
		    		controller.activityRef.get().startActivity(goMarket);
		    	} catch (ActivityNotFoundException e) {
		    		controller.activityRef.get().startActivity(new Intent(Intent.ACTION_VIEW,
		    			Uri.parse("http://play.google.com/store/apps/details?id=com.example.glycov")));
		    	}
		    }
			return true;
		} else if (itemId == R.id.app_glycox) {
			if (controller.activityRef != null) {
				Uri uri = Uri.parse("market://details?id=com.example.glycox");
		    	Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
		    	try {
		    		controller.activityRef.get().startActivity(goMarket);
		    	} catch (ActivityNotFoundException e) {
		    		controller.activityRef.get().startActivity(new Intent(Intent.ACTION_VIEW,
		    			Uri.parse("http://play.google.com/store/apps/details?id=com.example.glycox")));
		    	}
		    }
			return true;
		} else if (itemId == R.id.vibration) {
			if (controller.serviceRef != null) {
				 // The item's check state and the service flag are flipped together, so the next
				 // tap reads the new state from the item.
				 if (item.isChecked()) {
					 item.setChecked(false);
					 controller.serviceRef.get().setVibrationEnabled(false);
				 } else {
					 item.setChecked(true);
					 controller.serviceRef.get().setVibrationEnabled(true);
				 }
			 }
			 return true;
		}
		return false;
	}
}
