/*
 * Builds the map context menu dialog. Its labels come from USARadarActivity.getResourceText. Its
 * three controls get listeners that close the menu, make the marker the location, or turn GPS
 * following back on. Any failure is logged rather than thrown.
 */
package com.Galrarel.USARadar;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

public final class WeatherMapContextMenuDialog extends Dialog
{

    public WeatherMapContextMenuDialog(Activity a)
    {
        super(a);
        try
        {
            // The window feature must be requested before setContentView, because the platform
            // refuses the request once content is set.
            requestWindowFeature(1);
            setContentView(R.layout.weather_map_context_menu);
            ((TextView)findViewById(R.id.IDTextOptionsClose)).setText(USARadarActivity.getResourceText(R.string.id_Ok_0_0_108));
            ((TextView)findViewById(R.id.IDTextOptionsClose)).setOnClickListener(new ContextMenuCloseListener(this));
            ((TextView)findViewById(R.id.markerHere)).setText(USARadarActivity.getResourceText(R.string.id_markerHere));
            ((TextView)findViewById(R.id.markerReset)).setText(USARadarActivity.getResourceText(R.string.id_markerReset));

            ((TextView)findViewById(R.id.markerHere)).setOnClickListener(new MarkerHereListener(this));
            ((TextView)findViewById(R.id.markerReset)).setOnClickListener(new MarkerResetListener(this));
        } catch(Throwable ex) {
        	AppLog.logException("DialogWeatherMapContextMenu", ex); 
        }
    }

}
