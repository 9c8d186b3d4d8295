/*
 * Makes the map marker the user's location: GPS following is turned off first, then the activity's
 * location option is refreshed.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class MarkerHereListener
    implements android.view.View.OnClickListener
{

    MarkerHereListener(WeatherMapContextMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void onClick(View view)
    {
        Preferences o = Preferences.getInstance();
        if(o != null)    
        {
            o.setFollowByGPS(false);
            o.setMyLocation(o.getMarker());
            USARadarActivity.refreshLocationOption();
        }
        // The dialog closes even when no Preferences instance exists.
        dialog.dismiss();
    }

    final WeatherMapContextMenuDialog dialog;
}
