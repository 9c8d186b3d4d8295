/*
 * Click handler for an AboutDialog that stops its timer, clears the what's-new flag and opens the
 * store page of a separate WeatherClock app. It uses a market URI in the main build and a web link
 * otherwise.
 */
package com.Galrarel.USARadar;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class WeatherClockClickListener implements android.view.View.OnClickListener
{

	@Override
	public final void onClick(View view)
	{
		// Exceptions from any of these steps are caught and dropped.
		try
		{
		  owner.cancelTimer();
		  AboutDialog.showWhatsNew = false;
		  Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(BuildInfo.isMainBuild() ? "market://details?id=com.Galrarel.WeatherClock" : "http://www.amazon.com/gp/mas/dl/android?p=com.Galrarel.WeatherClock"));
		  USARadarActivity.getInstance().startActivity(intent);
		} 
		catch (Exception exception)
		{
			
		}
	}

	WeatherClockClickListener(AboutDialog dialog)
	{
		owner = dialog;
	}

	final AboutDialog owner;
}
