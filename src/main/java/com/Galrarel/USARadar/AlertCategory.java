/*
 * Keeps a fixed set of alert categories, each pairing a numeric type id with a default label and
 * two view ids. The user's name, color and enabled choice for each category are stored in
 * Preferences under keys built from the type id. initAll and fromId attach a Preferences object to
 * the shared instances; until one is attached, each accessor falls back to
 * Preferences.getInstance(). Ids 12 and 13 are held outside the main array, and a separate levels
 * array reuses the class for alert kinds.
 */
package com.Galrarel.USARadar;

import android.content.Context;

public final class AlertCategory
{

	/**
	 * Once this is set, later initAll calls return the array without reassigning settings, even
	 * when given a different Preferences.
	 */
	private static boolean initialized = false;

	public final static AlertCategory[] initAll(Preferences newSettings)
	{
		if (newSettings!=null && !initialized)
		{
			initialized = true;
			for (AlertCategory alertCategory : categories)
			{
				alertCategory.settings = newSettings;
			}

			disabledCategory.settings = newSettings;
		}
		return categories;
	}

	public final void setColor(int color, Context context)
	{
		// The key is per type, so typeId 2 writes "alertTypeColor_2".
		getSettings().putInteger("alertTypeColor_" + typeId, Integer.valueOf(color));
		getSettings().save(context);
	}

	public final int getColor()
	{
		// With no stored color, the default comes from MapArea.colorForType for this type id.
		return getSettings().getInt("alertTypeColor_" + typeId, MapArea.colorForType(typeId));
	}

	public final String getName()
	{
		return getSettings().getString("alertTypeName_" + typeId, label);
	}

	public final void setEnabled(boolean value, Context context)
	{
		getSettings().putBoolean("alertTypeEnabled_" + typeId, Boolean.valueOf(value));
		getSettings().save(context);
	}

	public final boolean isEnabled()
	{
		// Type 12 is always reported as disabled, whatever is stored; other types count as enabled
		// when no flag is stored.
		if (typeId == 12)
			return false;
		else
			return getSettings().getBoolean("alertTypeEnabled_" + typeId, Boolean.valueOf(true)).booleanValue();
	}

	private Preferences getSettings()
	{
		if (settings == null)
			settings = Preferences.getInstance();
		return settings;
	}

	public final void reset()
	{
		setEnabled(true,null);
		setColor(MapArea.colorForType(typeId),null);
	}

	private AlertCategory(int newTypeId, String newLabel, int newCheckBoxId, int newAlarmId)
	{
		settings = null;
		typeId = newTypeId;
		label = newLabel;
		checkBoxId = newCheckBoxId;
		alarmId = newAlarmId;
	}
	

	public final static AlertCategory fromId(Preferences newSettings, int typeId)
	{
		if (typeId==12)
		{
			if (newSettings!=null)
			  disabledCategory.settings=newSettings;
			return disabledCategory;
		}
		if (typeId==13)
		{
			if (newSettings!=null)
			  excludedCategory.settings=newSettings;
			return excludedCategory;
		}
		
		// Settings are assigned to each entry visited up to the match, so fromId(s, 5) updates
		// entries 0 through 5 and returns "Freeze".
		for (AlertCategory c:categories)
		{
			if (newSettings!=null)
			  c.settings=newSettings;
			if (typeId == c.typeId)
				return c;
		}

		// Any other id falls back to categories[0], "Other"; the levels array is never searched
		// here.
		return categories[0];
	}

	private Preferences settings;
	public int typeId;
	private String label;
	public int checkBoxId;
	public int alarmId;
	/**
	 * The array index equals typeId for ids 0 to 11.
	 */
	static AlertCategory categories[];
	static AlertCategory levels[];
	static AlertCategory disabledCategory;
	static AlertCategory excludedCategory;

	static
	{
		categories = (new AlertCategory[] {
			new AlertCategory(0, "Other", R.id.IDCheck0, R.id.IDAlarm0), 
			new AlertCategory(1, "Tornado", R.id.IDCheck1, R.id.IDAlarm1), 
			new AlertCategory(2, "Flood", R.id.IDCheck2, R.id.IDAlarm2), 
			new AlertCategory(3, "Snow", R.id.IDCheck3, R.id.IDAlarm3), 
			new AlertCategory(4, "Wind", R.id.IDCheck4, R.id.IDAlarm4), 
			new AlertCategory(5, "Freeze", R.id.IDCheck5, R.id.IDAlarm5), 
			new AlertCategory(6, "Marine", R.id.IDCheck6, R.id.IDAlarm6), 
			new AlertCategory(7, "Air", R.id.IDCheck7, R.id.IDAlarm7), 
			new AlertCategory(8, "Avalanche", R.id.IDCheck8, R.id.IDAlarm8), 
			new AlertCategory(9, "EarthQuake", R.id.IDCheck9, R.id.IDAlarm9), 
			new AlertCategory(10, "Fire", R.id.IDCheck10, R.id.IDAlarm10), 
			new AlertCategory(11, "Weather", R.id.IDCheck11, R.id.IDAlarm11)
		});
		disabledCategory = new AlertCategory(12, "disable", 0, 0);
		excludedCategory = new AlertCategory(13, "alertsExclude", 0, 0);
		levels = (new AlertCategory[] {
			new AlertCategory(0, "Other", 0, 0), 
			new AlertCategory(MapArea.KIND_WARNING, "Warning", 0, 0), 
			new AlertCategory(MapArea.KIND_WATCH, "Watch", 0, 0),   
			new AlertCategory(MapArea.KIND_ADVISORY, "Advisory", 0, 0),
			new AlertCategory(MapArea.KIND_STATEMENT, "Statement", 0, 0), 
		});
	}
}
