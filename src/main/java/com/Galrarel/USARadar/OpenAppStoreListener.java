/*
 * Click handler for an AboutDialog that stops its timer, clears the what's-new flag, and then
 * either opens this app's store page or starts a license check.
 */
package com.Galrarel.USARadar;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenAppStoreListener implements android.view.View.OnClickListener
{

	@Override
	public final void onClick(View view)
	{
		try
		{
			owner.cancelTimer();
			AboutDialog.showWhatsNew = false;
			Preferences settings = Preferences.getInstance();
			// Only an activated copy opens the store; otherwise a check starts unless one is
			// already running. Exceptions from any step are caught and dropped.
			if (settings.isActivated())
			{
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(BuildInfo.isMainBuild() ? "market://details?id=com.Galrarel.USARadar" : "http://www.amazon.com/gp/mas/dl/android?p=com.Galrarel.USARadar"));
				USARadarActivity.getInstance().startActivity(intent);
			} else
			if (!USARadarActivity.getInstance().isLicenseChecking())
				USARadarActivity.getInstance().checkLicense();
		} catch (Exception exception)
		{
		}
	}

	OpenAppStoreListener(AboutDialog dialog)
	{
		owner = dialog;
	}

	final AboutDialog owner;
}
