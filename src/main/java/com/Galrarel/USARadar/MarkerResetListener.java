/*
 * Turns GPS following back on and refreshes the activity's location option. The dialog closes
 * whether or not Preferences is available.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class MarkerResetListener
    implements android.view.View.OnClickListener
{

    MarkerResetListener(WeatherMapContextMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void onClick(View view)
    {
        Preferences o = Preferences.getInstance();
        if(o != null)
    	{
        	o.setFollowByGPS(true);
        	USARadarActivity.refreshLocationOption();
    	}
        dialog.dismiss();
    }

    final WeatherMapContextMenuDialog dialog;
}
