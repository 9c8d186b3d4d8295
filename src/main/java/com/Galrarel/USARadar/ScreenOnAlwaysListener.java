/*
 * Saves the screen-on-always choice to preferences, then calls USARadarActivity.exitApp, so the
 * value is stored before the exit. Failures are logged.
 */
package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class ScreenOnAlwaysListener implements CompoundButton.OnCheckedChangeListener {
	final OptionsDialog dialog;
	
	ScreenOnAlwaysListener(OptionsDialog dialog) {
		this.dialog = dialog;
	}
  
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		try {
			dialog.settings.setScreenOnAlways(isChecked);
	        dialog.settings.save(dialog.getContext());
	        USARadarActivity.exitApp();
		} catch (Exception ex) {
			AppLog.logException("screenOnAlways", ex);
			return;
		}
	}
}
