/*
 * Writes the vibrate checkbox state into the dialog's shared Preferences and saves them
 * immediately on each toggle.
 */
package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class VibrateListener implements CompoundButton.OnCheckedChangeListener {
	final OptionsDialog dialog;
	
	VibrateListener(OptionsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		dialog.settings.setVibrate(isChecked);
        dialog.settings.save(dialog.getContext());
	}
}
