/*
 * On click, asks the current USARadarActivity to show dialog 2, doing nothing when getInstance
 * returns null.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class AboutClickListener implements View.OnClickListener {

	final OptionsDialog dialog;
	
	AboutClickListener(OptionsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		if (USARadarActivity.getInstance() != null) {
			USARadarActivity.getInstance().showDialog(2);
		}
	}
}
