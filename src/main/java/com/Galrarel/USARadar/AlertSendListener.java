/*
 * Starts a send intent with the AlertSendDialog's title as subject and its message as body. The
 * body gets a footer line whose link is picked by BuildInfo.isMainBuild(). If starting the
 * activity fails, the failure goes to BuildInfo.reportError() and is not thrown.
 */
package com.Galrarel.USARadar;

import android.content.Intent;
import android.view.View;

final class AlertSendListener implements View.OnClickListener {
	final AlertSendDialog dialog;
	
	AlertSendListener(AlertSendDialog dialog1) {
		dialog = dialog1;
	}

	public final void onClick(View view) {
		try {
			Intent i = new Intent(Intent.ACTION_SEND); 
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, dialog.title);
			i.putExtra(android.content.Intent.EXTRA_TEXT, dialog.message + "\r\nSent from eRadar HD: " + (BuildInfo.isMainBuild() ? "http://market.android.com/details?id=com.Galrarel.USARadar" : "http://www.amazon.com/gp/mas/dl/android?p=com.Galrarel.USARadar"));
			i.setType("application/octet-stream");
			dialog.getContext().startActivity(i);			
		} catch(Exception ex) {
			BuildInfo.reportError();
		}
	}
}
