/*
 * Click handler for the OK button of AlertSendDialog; it asks the running USARadarActivity, when
 * one exists, to remove its managed dialog with id 3.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class AlertCloseListener implements View.OnClickListener {
	final AlertSendDialog dialog;
	
	AlertCloseListener(AlertSendDialog dialog1) {
		dialog = dialog1;
	}

	public final void onClick(View view) {
			try {
					if (USARadarActivity.getInstance() != null)
						USARadarActivity.getInstance().removeDialog(3);
			} catch(Throwable e) {				
					// Failures are only logged, so a click never throws out of this handler.
					try {
						AppLog.logException("options base on remove dialog", e);
					} catch(Throwable e1) {
						AppLog.logException("AlertDialog on lick ", e1);
					}
			}			
	}
}
