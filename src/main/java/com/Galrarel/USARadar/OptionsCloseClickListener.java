/*
 * On click, removes the activity's dialog 1 through removeDialog, skipping the call when
 * USARadarActivity has no current instance.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class OptionsCloseClickListener implements View.OnClickListener {

	final OptionsDialog dialog;

	OptionsCloseClickListener(OptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		if (USARadarActivity.getInstance() != null) {
			USARadarActivity.getInstance().removeDialog(1);
		}
	}
}
