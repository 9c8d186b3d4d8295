/*
 * Stores the show-buttons state, passing the dialog context to the setter, then saves preferences
 * with that same context.
 */
package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class ShowButtonsListener implements CompoundButton.OnCheckedChangeListener {

	final OptionsDialog dialog;
	
	ShowButtonsListener(OptionsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		dialog.settings.setRadarButtons(isChecked, dialog.getContext());
	    dialog.settings.save(dialog.getContext());
	}
}
