/*
 * Builds the about dialog: it fills in the version, activation message and status text, shows the
 * what's-new line only while showWhatsNew is set, and attaches a listener to each link. onStart
 * creates a timer that runs a RefreshTimerTask after one second and then every second. onStop
 * cancels that timer through cancelTimer, so the timer exists only between start and stop. Any
 * exception in the constructor is swallowed and leaves the dialog partly filled.
 */
package com.Galrarel.USARadar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;

/**
 * Version, activation message and status text, refreshed each second while the dialog shows, with
 * links to send the log, rate the app, open the store and the Weather Clock.
 */
public final class AboutDialog extends Dialog {

	/**
	 * Set when the version changed since the last start; cleared when the dialog is left.
	 */
	static boolean showWhatsNew = false;

	final Handler handler = new Handler();

	/**
	 * Null whenever the dialog is not started; onStart replaces it and cancelTimer resets it.
	 */
	private Timer timer = null;

	public AboutDialog(Activity activity) {
		super(activity);
		try {
			setContentView(R.layout.about);
			setTitle(USARadarActivity.getResourceText(R.string.id_About_0_105_32784));

			((TextView) findViewById(R.id.IDVersion)).setText("Version " + BuildInfo.getVersion());
			((TextView) findViewById(R.id.IDActivation)).setText(Preferences.getInstance().getActivationMessage());
			((TextView) findViewById(R.id.IDWhatsNew)).setText("New in version " + BuildInfo.getVersion());
			findViewById(R.id.IDWhatsNew).setVisibility(showWhatsNew ? View.VISIBLE : View.GONE);

			findViewById(R.id.IDTextOptionsClose).setOnClickListener(new DialogCloseListener(this));
			findViewById(R.id.IDSendLog).setOnClickListener(new DialogCloseClickListener(this));
			findViewById(R.id.IDReport).setOnClickListener(new DismissClickListener(this));
			findViewById(R.id.IDRate).setOnClickListener(new RateAppClickListener(this));
			findViewById(R.id.IDStore).setOnClickListener(new OpenAppStoreListener(this));
			findViewById(R.id.IDWeatherClock).setOnClickListener(new WeatherClockClickListener(this));

			// Fills the status at once, because the first timer tick comes only one second after
			// onStart.
			updateStatus();
		} catch (Exception ignored) {
		}
	}

	final void updateStatus() {
		((TextView) findViewById(R.id.IDStatus)).setText(USARadarActivity.getAppState().getStatusText());
	}

	final void cancelTimer() {
		if (timer != null)
			timer.cancel();
		// Reset even when it was already null, so a repeated cancelTimer call does nothing.
		timer = null;
	}

	@Override
	protected final void onStart() {
		super.onStart();
		timer = new Timer();
		timer.schedule(new RefreshTimerTask(this, this), 1000, 1000);
	}

	@Override
	protected final void onStop() {
		cancelTimer();
		super.onStop();
	}
}
