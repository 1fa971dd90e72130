/*
 * Builds the main options menu off screen from menu_main_v1 and sends item selections to a
 * MenuItemListener. That listener reads the activity, service, settings and dialog fields held
 * here.
 */
package app.ui.menu;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import app.equalizer.EqViewModel;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.home.MainActivity;
import io.github.zennozo.btbooster.service.EqService;

import java.lang.ref.WeakReference;

public class MainMenu {
	
	/**
	 * The weak references let the activity and the service be collected while this menu object
	 * still exists.
	 */
	public final WeakReference<EqService> serviceRef;
	public final WeakReference<MainActivity> activityRef;
	public final EqViewModel settings;
	
	public ThemeDialog themeDialog;
	public KnobDialog knobDialog;
	
	public MenuBuilder menu;
	
	public MainMenu(MainActivity activity, EqViewModel settings, EqService service) {
		activityRef = new WeakReference<>(activity);
		serviceRef = new WeakReference<>(service);
		this.settings = settings;
		
		menu = new MenuBuilder(activityRef.get());
		new SupportMenuInflater(activityRef.get())
			.inflate(R.menu.menu_main_v1, menu);
		menu.setGroupDividerEnabled(true);
		// Item 0's check state starts from the service's vibration setting. The service must still
		// be reachable when the menu is built, or this line throws.
		menu.getItem(0).setChecked(serviceRef.get().isVibrationEnabled());
		
		menu.setCallback(new MenuItemListener(this));
	}
}
