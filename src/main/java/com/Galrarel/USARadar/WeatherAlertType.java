/*
 * Maps numeric alert codes to named alert types and tracks which AlertCategory id each one is
 * filed under. A type's filter starts as -1 and is loaded from Preferences on the first getFilter
 * once a Preferences object is attached. It is written back through setFilter, which also bumps
 * the static changeCount so readers can tell the mapping changed. Filter id 13 is kept apart as a
 * boolean per code rather than in filter. Instances are fixed in the values table and shared;
 * loadAll and fromCode attach settings to them.
 */
package com.Galrarel.USARadar;

import android.content.Context;

public final class WeatherAlertType
{
	public final String getDisplayName()
	{
		// While filter is still -1 because no settings are attached, fromId falls back to "Other",
		// so code 106 shows as "Tornado Warning(Other)"; once loaded with filter 1 and no stored
		// name, it shows "Tornado Warning(Tornado)".
		AlertCategory alertCategory=AlertCategory.fromId(settings,getFilter());
		if (alertCategory!=null)
			return name+"("+alertCategory.getName()+")";
		return name;
	}

	private final void setFilter(int newFilter, Context context)
	{
		// Skipping equal values keeps changeCount from moving when nothing changes.
		if (newFilter==filter)
			return;
		filter = newFilter;
		// The counter is shared by every type, so a filter change on any type increments it.
		++changeCount;
		getSettings().setWeatherType(code, filter,context);
	}
	static boolean initialized=false;

	private WeatherAlertType(int newCode, String newName, int newFilter)
	{
		code = newCode;
		name = newName;
		// -1 marks the stored filter as not yet read; getFilter replaces it.
		filter = -1;
		defaultFilter = newFilter;
	}
	private int defaultFilter;
	/**
	 * Starts at 1 and grows by one per real filter change.
	 */
	private static int changeCount = 1;

	public final void resetFilter(Context context)
	{
		// Compares the cached field, not getFilter, so a type whose filter was never read (-1)
		// writes its default here even if the stored value already matches.
		if (filter!=defaultFilter)
			setFilter(defaultFilter,context);
	}

	// Filter id 13 stores a separate per-alert exclusion flag, filter id 12 disables the alert.
	public final void applyAlertFilter(boolean newFilterValue, int newFilterId, Context context)
	{
		int oldFilterId = getFilter();
		// If no settings are attached yet, id 13 is not intercepted here and goes through the
		// ordinary path below like any other id.
		if (newFilterId == 13 && settings!=null)
		{
			// Stored as "AlertFilter_" + code, so code 106 writes "AlertFilter_106"; the type's
			// filter field is left unchanged.
			settings.putBoolean("AlertFilter_" + code, newFilterValue);
			settings.save(context);
			return;
		}
		// Acts only when unchecking the current filter or checking a different one; other
		// combinations do nothing.
		if (oldFilterId == newFilterId && newFilterValue == false || oldFilterId != newFilterId && newFilterValue == true)
		{
			// Checking any real category moves the type into it, so a type at 12 checked under 4
			// becomes 4.
			if (newFilterId != 12 && newFilterValue == true)
			{
				setFilter(newFilterId,context);
				return;
			}
			// Reached when unchecking, or when checking id 12. For code 106 with default 1,
			// unchecking 4 returns it to 1, unchecking 12 resets it to 1, and unchecking 1 falls
			// through to 12, which disables the type. Checking 12 also lands on 12.
			if (newFilterId == 12 || newFilterValue == true || newFilterId != defaultFilter)
			{
				if (newFilterId != 12 && newFilterValue == false && newFilterId != defaultFilter)
				{
					setFilter(defaultFilter,context);
					return;
				}
				if (newFilterValue == false)
				{
					resetFilter(context);
					return;
				}
			}
			setFilter(12,context);
		}
	}

	public static int getChangeCount()
	{
		return changeCount;
	}

	private Preferences getSettings()
	{
		if (settings==null)
			settings=Preferences.getInstance();
		return settings;
	}

	public final boolean matchesFilter(int filterId)
	{
		// Calling getFilter first loads the cached filter if settings are attached, even when the
		// result goes unused for id 13.
		int currentFilter = getFilter();
		// For id 13 the answer is the per-code flag, which is true when nothing is stored; without
		// settings, id 13 falls back to comparing with the filter.
		if (filterId==13 && settings!=null)
		  return getSettings().getBoolean("AlertFilter_" + code, true);
		return currentFilter==filterId;
	}
	
	/**
	 * Each code equals its array index, and each default filter is an AlertCategory type id from 0
	 * to 11.
	 */
	private static WeatherAlertType values[] =
		{
			new WeatherAlertType(0, "unknown",  0),
			    new WeatherAlertType(1, "911 Telephone Outage", 0),
			    new WeatherAlertType(2, "Administrative Message", 0),
			    new WeatherAlertType(3, "Air Quality Alert", 7),
			    new WeatherAlertType(4, "Air Stagnation Advisory", 7),
			    new WeatherAlertType(5, "Ashfall Advisory", 9),
			    new WeatherAlertType(6, "Ashfall Warning", 9),
			    new WeatherAlertType(7, "Avalanche Warning", 3),
			    new WeatherAlertType(8, "Avalanche Watch", 3),
			    new WeatherAlertType(9, "Beach Hazards Statement", 6),
			    new WeatherAlertType(10, "Blizzard Warning", 3),
			    new WeatherAlertType(11, "Blizzard Watch", 3),
			    new WeatherAlertType(12, "Blowing Dust Advisory", 4),
			    new WeatherAlertType(13, "Blowing Snow Advisory", 3),
			    new WeatherAlertType(14, "Brisk Wind Advisory", 4),
			    new WeatherAlertType(15, "Child Abduction Emergency",  0),
			    new WeatherAlertType(16, "Civil Danger Warning", 0),
			    new WeatherAlertType(17, "Civil Emergency Message",  0),
			    new WeatherAlertType(18, "Coastal Flood Advisory", 2),
			    new WeatherAlertType(19, "Coastal Flood Statement", 2),
			    new WeatherAlertType(20, "Coastal Flood Warning", 2),
			    new WeatherAlertType(21, "Coastal Flood Watch", 2),
			    new WeatherAlertType(22, "Dense Fog Advisory", 7),
			    new WeatherAlertType(23, "Dense Smoke Advisory", 7),
			    new WeatherAlertType(24, "Dust Storm Warning", 7),
			    new WeatherAlertType(25, "Earthquake Warning", 9),
			    new WeatherAlertType(26, "Evacuation Immediate",  0),
			    new WeatherAlertType(27, "Excessive Heat Warning", 7),
			    new WeatherAlertType(28, "Excessive Heat Watch", 7),
			    new WeatherAlertType(29, "Extreme Cold Warning", 5),
			    new WeatherAlertType(30, "Extreme Cold Watch", 5),
			    new WeatherAlertType(31, "Extreme Fire Danger", 10),
			    new WeatherAlertType(32, "Extreme Wind Warning", 4),
			    new WeatherAlertType(33, "Fire Warning", 10),
			    new WeatherAlertType(34, "Fire Weather Watch", 10),
			    new WeatherAlertType(35, "Flash Flood Statement", 2),
			    new WeatherAlertType(36, "Flash Flood Warning", 2),
			    new WeatherAlertType(37, "Flash Flood Watch", 2),
			    new WeatherAlertType(38, "Flood Advisory", 2),
			    new WeatherAlertType(39, "Flood Statement", 2),
			    new WeatherAlertType(40, "Flood Warning", 2),
			    new WeatherAlertType(41, "Flood Watch", 2),
			    new WeatherAlertType(42, "Freeze Warning", 5),
			    new WeatherAlertType(43, "Freeze Watch", 5),
			    new WeatherAlertType(44, "Freezing Drizzle Advisory", 5),
			    new WeatherAlertType(45, "Freezing Fog Advisory", 5),
			    new WeatherAlertType(46, "Freezing Rain Advisory", 5),
			    new WeatherAlertType(47, "Freezing Spray Advisory", 5),
			    new WeatherAlertType(48, "Frost Advisory", 5),
			    new WeatherAlertType(49, "Gale Warning", 4),
			    new WeatherAlertType(50, "Gale Watch", 4),
			    new WeatherAlertType(51, "Hard Freeze Warning", 5),
			    new WeatherAlertType(52, "Hard Freeze Watch", 5),
			    new WeatherAlertType(53, "Hazardous Materials Warning", 0),
			    new WeatherAlertType(54, "Hazardous Seas Warning", 6),
			    new WeatherAlertType(55, "Hazardous Seas Watch", 6),
			    new WeatherAlertType(56, "Hazardous Weather Outlook",  0),
			    new WeatherAlertType(57, "Heat Advisory", 7),
			    new WeatherAlertType(58, "Heavy Freezing Spray Warning", 5),
			    new WeatherAlertType(59, "Heavy Freezing Spray Watch", 5),
			    new WeatherAlertType(60, "Heavy Snow Warning", 3),
			    new WeatherAlertType(61, "High Surf Advisory", 6),
			    new WeatherAlertType(62, "High Surf Warning", 6),
			    new WeatherAlertType(63, "High Wind Warning", 4),
			    new WeatherAlertType(64, "High Wind Watch", 4),
			    new WeatherAlertType(65, "Hurricane Force Wind Warning", 4),
			    new WeatherAlertType(66, "Hurricane Force Wind Watch", 4),
			    new WeatherAlertType(67, "Hurricane Statement", 4),
			    new WeatherAlertType(68, "Hurricane Warning", 4),
			    new WeatherAlertType(69, "Hurricane Watch", 4),
			    new WeatherAlertType(70, "Hurricane Wind Warning", 4),
			    new WeatherAlertType(71, "Hurricane Wind Watch", 4),
			    new WeatherAlertType(72, "Hydrologic Advisory",  0),
			    new WeatherAlertType(73, "Hydrologic Outlook",  0),
			    new WeatherAlertType(74, "Ice Storm Warning", 5),
			    new WeatherAlertType(75, "Lake Effect Snow Advisory", 3),
			    new WeatherAlertType(76, "Lake Effect Snow and Blowing Snow Advisory", 3),
			    new WeatherAlertType(77, "Lake Effect Snow Warning", 3),
			    new WeatherAlertType(78, "Lake Effect Snow Watch", 3),
			    new WeatherAlertType(79, "Lakeshore Flood Advisory", 2),
			    new WeatherAlertType(80, "Lakeshore Flood Statement", 2),
			    new WeatherAlertType(81, "Lakeshore Flood Warning", 2),
			    new WeatherAlertType(82, "Lakeshore Flood Watch", 2),
			    new WeatherAlertType(83, "Lake Wind Advisory", 4),
			    new WeatherAlertType(84, "Law Enforcement Warning", 0),
			    new WeatherAlertType(85, "Local Area Emergency",  0),
			    new WeatherAlertType(86, "Low Water Advisory",  0),
			    new WeatherAlertType(87, "Marine Weather Statement", 6),
			    new WeatherAlertType(88, "Nuclear Power Plant Warning", 0),
			    new WeatherAlertType(89, "Radiological Hazard Warning", 0),
			    new WeatherAlertType(90, "Red Flag Warning", 0),
			    new WeatherAlertType(91, "Rip Current Statement", 0),
			    new WeatherAlertType(92, "Severe Thunderstorm Warning", 11),
			    new WeatherAlertType(93, "Severe Thunderstorm Watch", 11),
			    new WeatherAlertType(94, "Severe Weather Statement", 11),
			    new WeatherAlertType(95, "Shelter In Place Warning", 0),
			    new WeatherAlertType(96, "Sleet Advisory", 5),
			    new WeatherAlertType(97, "Sleet Warning", 5),
			    new WeatherAlertType(98, "Small Craft Advisory", 0),
			    new WeatherAlertType(99, "Snow Advisory", 3),
			    new WeatherAlertType(100, "Snow and Blowing Snow Advisory", 3),
			    new WeatherAlertType(101, "Special Marine Warning", 6),
			    new WeatherAlertType(102, "Special Weather Statement", 11),
			    new WeatherAlertType(103, "Storm Warning", 11),
			    new WeatherAlertType(104, "Storm Watch", 11),
			    new WeatherAlertType(105, "Test",  0),
			    new WeatherAlertType(106, "Tornado Warning", 1),
			    new WeatherAlertType(107, "Tornado Watch", 1),
			    new WeatherAlertType(108, "Tropical Storm Warning", 11),
			    new WeatherAlertType(109, "Tropical Storm Watch", 11),
			    new WeatherAlertType(110, "Tropical Storm Wind Warning", 11),
			    new WeatherAlertType(111, "Tropical Storm Wind Watch", 11),
			    new WeatherAlertType(112, "Tsunami Advisory", 6),
			    new WeatherAlertType(113, "Tsunami Warning", 6),
			    new WeatherAlertType(114, "Tsunami Watch", 6),
			    new WeatherAlertType(115, "Typhoon Statement", 11),
			    new WeatherAlertType(116, "Typhoon Warning", 11),
			    new WeatherAlertType(117, "Typhoon Watch", 11),
			    new WeatherAlertType(118, "Volcano Warning", 9),
			    new WeatherAlertType(119, "Wind Advisory", 4),
			    new WeatherAlertType(120, "Wind Chill Advisory", 4),
			    new WeatherAlertType(121, "Wind Chill Warning", 4),
			    new WeatherAlertType(122, "Wind Chill Watch", 4),
			    new WeatherAlertType(123, "Winter Storm Warning", 11),
			    new WeatherAlertType(124, "Winter Storm Watch", 11),
			    new WeatherAlertType(125, "Winter Weather Advisory", 11),
			    new WeatherAlertType(126, "Ice Alert", 5),
		};

	public final static WeatherAlertType[] loadAll(Preferences newSettings)
	{
		// Settings are attached only on the first call with a non-null Preferences; the
		// initialized flag blocks later reassignment.
		if (newSettings!=null && !initialized)
		{
			for (WeatherAlertType t:values)
				t.settings=newSettings;
			initialized=true;
		}
		return values;
	}

	public final int getCode()
	{
		return code;
	}

	public static WeatherAlertType fromCode(Preferences newSettings, int newCode)
	{
		// A linear scan; only the matched entry gets the new settings.
		for (WeatherAlertType t:values)
		{
			if (newCode==t.code)
			{
				if (newSettings!=null)
				  t.settings=newSettings;
				return t;
			}
		}
		// Unknown codes map to the "unknown" type at code 0.
		return values[0];
	}

	public final int getFilter()
	{
		if (filter==-1)
		{
			// Without attached settings, this does not use the Preferences.getInstance fallback;
			// it returns -1 and tries again on the next call.
			if (settings!=null)
			   filter=getSettings().getWeatherType(code,defaultFilter);
		}
		return filter;
	}

	private int code;
	private String name;
	private int filter;
	/**
	 * Stays null until loadAll, fromCode or a lazy getSettings call assigns it; getFilter and
	 * matchesFilter test it directly.
	 */
	private Preferences settings=null;
}
