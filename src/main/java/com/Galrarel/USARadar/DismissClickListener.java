/*
 * Click handler for an AboutDialog that stops its timer, clears the what's-new flag and calls
 * AppLog.sendEmail with the current activity.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class DismissClickListener
	implements android.view.View.OnClickListener
{

	@Override
	public final void onClick(View view)
	{
		owner.cancelTimer();
		AboutDialog.showWhatsNew = false;
		AppLog.sendEmail(USARadarActivity.getInstance(), "");
	}

	DismissClickListener(AboutDialog dialog)
	{
		owner = dialog;
	}

	final AboutDialog owner;
}
