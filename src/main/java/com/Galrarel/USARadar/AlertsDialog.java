/*
 * Builds one check box per alert type for the category in alertMode. A box is checked when the
 * type's filter matches that category. A seek bar controls the blue channel of the category
 * colour, and a preview shows that colour.
 */
package com.Galrarel.USARadar;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Every alert type with a check box, checked when the type belongs to the category of alertMode, and
 * the colour of that category.
 */
public final class AlertsDialog extends Dialog {

	/**
	 * The category shown: 0-11, or 12 for the disabled alert types.
	 */
	static int alertMode = 0;

	WeatherAlertType[] alertTypes = null;

	AlertCategory colorSetting = null;

	/**
	 * alertMode is read only in the constructor. A cached dialog 4 therefore keeps its old
	 * category until it is removed and built again.
	 */
	public static void setAlertMode(int mode) {
		alertMode = mode;
	}

	public AlertsDialog(Activity activity) {
		super(activity);
		try {
			setContentView(R.layout.alert_types);
			Preferences options = USARadarActivity.getInstance().getPrefs();
			colorSetting = AlertCategory.fromId(options, alertMode);
			setTitle(colorSetting.getName());

			// check box ids are the alert type code plus one
			alertTypes = WeatherAlertType.loadAll(options);
			LinearLayout list = (LinearLayout) findViewById(R.id.IDAlertTypes);
			for (WeatherAlertType at : alertTypes) {
				CheckBox box = new CheckBox(activity);
				// Example: the type with code 40 gets view id 41, which the listener and the tests
				// use to find its box.
				box.setId(at.getCode() + 1);
				box.setText(at.getDisplayName());
				box.setChecked(at.matchesFilter(alertMode));
				box.setOnCheckedChangeListener(new WeatherCheckListener(this));
				list.addView(box);
			}

			SeekBar seekBar = (SeekBar) findViewById(R.id.IDColorBlue);
			// 255 matches the range of a colour channel, so progress maps straight to the blue
			// value of the category colour.
			seekBar.setMax(255);
			seekBar.setProgress(Color.blue(colorSetting.getColor()));
			seekBar.setOnSeekBarChangeListener(new PreviewColorListener(this));
			findViewById(R.id.IDTextPreView).setBackgroundColor(colorSetting.getColor());
		} catch (Exception ignored) {
		}
	}
}
