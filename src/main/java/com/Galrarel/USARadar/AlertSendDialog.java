/*
 * Shows one alert in a dialog with an OK button and a button that shares the alert by e-mail. The
 * alert comes from the static alertInfo, so setAlertInfo must be called before the dialog is
 * constructed. The constructor copies the alert's text into title and message, which
 * AlertSendListener later reads. Any failure while building the view is shown as a short toast
 * instead of being thrown.
 */
package com.Galrarel.USARadar;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

public final class AlertSendDialog extends Dialog {
	
	private Preferences settings = null;
	String title = null;
	String message = null;
	static private MapArea alertInfo = null;
	
	public AlertSendDialog(Activity a) {
		super(a);
		try {
			setContentView(R.layout.alert);
			settings = Preferences.getInstance();

			setTitle("Alert");
			((TextView)findViewById(R.id.IDTextOptionsClose)).setText("Ok");
			findViewById(R.id.IDTextOptionsClose).setOnClickListener(new AlertCloseListener(this));

			((TextView)findViewById(R.id.IDSend)).setText("Send alert by e-mail");
			findViewById(R.id.IDSend).setOnClickListener(new AlertSendListener(this));	
			if (alertInfo != null) {
				String t = alertInfo.getSubtitle();
				if (t != null) {
					setTitle(t);
				}
				title = t;
				String body = alertInfo.getTitle();
				if (body != null) {
					// The message puts the from text, the to text and the body on separate lines;
					// it stays null when the alert has no body.
					message = alertInfo.getFromText() + "\n" + alertInfo.getToText() + "\n" + body;
					((TextView)findViewById(R.id.IDAlert)).setText(message);
				}
			}
		} catch(Exception ex) {
			Toast.makeText(a, "Error: " + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	static public void setAlertInfo(MapArea alert) {
		alertInfo = alert;
	}
}
