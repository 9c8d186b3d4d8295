/*
 * Click handler for an AboutDialog that takes the same steps as OpenAppStoreListener: cancel the
 * timer, clear the what's-new flag, then open the store page or start a license check.
 */
package com.Galrarel.USARadar;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class RateAppClickListener
	implements android.view.View.OnClickListener
{

	@Override
	public final void onClick(View view)
	{
		try
		{
		owner.cancelTimer();
		AboutDialog.showWhatsNew = false;
		Preferences settings = Preferences.getInstance();
		if (settings.isActivated())
		{
			// The main build uses a market URI, and other builds use a web store link.
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(BuildInfo.isMainBuild() ? "market://details?id=com.Galrarel.USARadar" : "http://www.amazon.com/gp/mas/dl/android?p=com.Galrarel.USARadar"));
			USARadarActivity.getInstance().startActivity(intent);
		} else
		{
			if (!USARadarActivity.getInstance().isLicenseChecking())
				USARadarActivity.getInstance().checkLicense();
		}}
		catch (Exception exception)
		{
		}
	}

	RateAppClickListener(AboutDialog dialog)
	{
		owner = dialog;
	}

	final AboutDialog owner;
}
