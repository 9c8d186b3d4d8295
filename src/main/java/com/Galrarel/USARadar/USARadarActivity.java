/*
 * The map activity, also the app's shared access point. onCreate stores the single instance, loads
 * the preferences, applies the window options, and builds the map with a location overlay and a
 * radar overlay. It then creates the shared app state and starts the alert, radar and licence
 * work. Most static helpers read instance and fall back to neutral values (empty text, density 1,
 * size 0) when it is null. onResume starts a RefreshTask and onPause stops it, then saves zoom and
 * centre so the next onCreate reopens at the same spot.
 */
package com.Galrarel.USARadar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.vending.licensing.LicenseChecker;

/**
 * The map screen. Builds the map with its overlays, starts the radar, alert and animation threads,
 * checks the licence and creates the dialogs 1 options, 2 about, 3 alert, 4 alert types, 5 alerts
 * list and 6 map menu.
 */
public final class USARadarActivity extends MapActivity {

	/**
	 * Assigned only in onCreate; the static helpers and the dialogs read it.
	 */
	private static USARadarActivity instance = null;
	private static AppState appState = null;

	public MapView mapView = null;
	public Preferences prefs = null;
	public long lastExitCheck = 0;
	private boolean licenseChecking = false;
	private RadarOverlay radarOverlay = null;
	private RefreshTask refreshTask = null;
	private Handler handler = new Handler();
	private Runnable longPress = null;

	public static USARadarActivity getInstance() {
		return instance;
	}

	/**
	 * "" while no activity is running.
	 */
	public static String getResourceText(int id) {
		return (instance == null) ? "" : instance.getString(id);
	}

	private static DisplayMetrics getMetrics() {
		return (instance == null) ? null : instance.getResources().getDisplayMetrics();
	}

	public static float getUiScale() {
		// Falls back to density 1, so dpToPx returns its input when no activity is running.
		return (getMetrics() == null) ? 1.0f : getMetrics().density;
	}

	public static float getDoubleDensity() {
		return getUiScale();
	}

	public static int dpToPx(int dp) {
		// Rounds to the nearest pixel. Example: 10 dp at density 1.5 gives 15 + 0.5 = 15.5, which
		// becomes 15.
		return (int) (dp * getUiScale() + 0.5f);
	}

	public static int getScreenWidth() {
		return (getMetrics() == null) ? 0 : getMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return (getMetrics() == null) ? 0 : getMetrics().heightPixels;
	}

	public static int getMaxScreenSize() {
		return Math.max(getScreenWidth(), getScreenHeight());
	}

	public static AppState getAppState() {
		return appState;
	}

	public static void setAppState(AppState state) {
		appState = state;
	}

	public static void vibrateAlert() {
		if ((instance != null) && instance.prefs.isVibrate())
			((Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
	}

	public static void refreshOverlay() {
		if (instance != null)
			instance.mapView.postInvalidate();
	}

	public static void refreshLocationOption() {
		if (instance != null)
			instance.radarOverlay.moveToMyLocation(instance.mapView, true);
	}

	/**
	 * Closes the app, so window options take effect at the next start.
	 */
	public static void exitApp() {
		if (instance != null)
			instance.finish();
	}

	public static void beginLicenseCallback(USARadarActivity activity) {
		// Clears the flag set by checkLicense, so isLicenseChecking reports false again.
		activity.licenseChecking = false;
	}

	public final Preferences getPrefs() {
		return prefs;
	}

	public final USARadarActivity getSelf() {
		return this;
	}

	public final String getAppId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public final boolean isLicenseChecking() {
		return licenseChecking;
	}

	public final void checkLicense() {
		// Set before the check starts, so isLicenseChecking reads true until the answer clears it.
		licenseChecking = true;
		new LicenseChecker(this).checkAccess(new LicenseCheckerCallback(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so the dialogs and static helpers called during the rest of onCreate can
		// already reach this activity.
		instance = this;
		prefs = Preferences.getInstance();
		prefs.load(this);

		// Android accepts requestWindowFeature only before content is set, so the window options
		// stay ahead of setContentView below.
		if (prefs.isNoTitle())
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (prefs.isFullScreen())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (prefs.isScreenOnAlways())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mapView = new MapView(this, "USARadar");
		mapView.getController().setZoom(prefs.getZoom());
		mapView.setSatellite(prefs.isSatellite());
		prefs.setMapView(mapView);

		MyLocationOverlay2 myLocation = new MyLocationOverlay2(this, mapView);
		radarOverlay = new RadarOverlay(prefs);
		radarOverlay.setLocationSource(myLocation);
		// The same Runnable object must go to both postDelayed and removeCallbacks, so it is built
		// once here.
		longPress = radarOverlay::onLongPress;
		mapView.getOverlays().add(myLocation);
		mapView.getOverlays().add(radarOverlay);
		GeoPoint center = prefs.getGeoPoint();
		// Reopens at the centre saved by onPause; with no saved centre it moves to the user's
		// location.
		if (center != null)
			mapView.getController().setCenter(center);
		else
			radarOverlay.moveToMyLocation(mapView, true);
		setContentView(mapView);

		setAppState(new AppState(prefs));
		WeatherAlertType.loadAll(prefs);
		AlertCategory.initAll(prefs);
		RadarControl.getInstance(prefs);
		AlarmUpdateThread.getInstance();

		checkLicense();
		// showWhatsNew is set before showDialog(2) because AboutDialog reads it in its
		// constructor.
		if (prefs.isNeedShowWhatsNew(this)) {
			AboutDialog.showWhatsNew = true;
			showDialog(2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		RadarControl.setFastUpdate(false);
		// A new task on every resume; onPause stops it, so only one runs while the activity is in
		// the foreground.
		refreshTask = new RefreshTask(mapView);
		refreshTask.start();
	}

	@Override
	protected void onPause() {
		refreshTask.stopAnimation();
		RadarControl.setFastUpdate(true);
		// Saves zoom and centre, which onCreate reads back on the next start.
		prefs.setZoom(mapView.getZoomLevel());
		prefs.setGeoPoint(mapView.getMapCenter());
		prefs.save(this);
		super.onPause();
	}

	/**
	 * A touch held for 2 s asks the overlay for its map menu; the overlay checks time and distance.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Timing starts on finger down. Moves keep the pending callback, and any other action,
		// such as up or cancel, removes it, so only a held touch reaches 2001 ms.
		if (e.getAction() == MotionEvent.ACTION_DOWN)
			handler.postDelayed(longPress, 2001);
		else if (e.getAction() != MotionEvent.ACTION_MOVE)
			handler.removeCallbacks(longPress);
		return super.dispatchTouchEvent(e);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The ids match the ones used elsewhere, for example removeDialog(5) for the alert list
		// and showDialog(2) for the about dialog.
		switch (id) {
		case 1:
			return new OptionsDialog(this);
		case 2:
			return new AboutDialog(this);
		case 3:
			return new AlertSendDialog(this);
		case 4:
			return new AlertsDialog(this);
		case 5:
			return new AlertListDialog(this);
		case 6:
			return new WeatherMapContextMenuDialog(this);
		}
		return super.onCreateDialog(id);
	}
}
