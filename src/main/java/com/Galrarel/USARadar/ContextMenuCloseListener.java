/*
 * Closes the map context menu dialog when its close control is clicked, without touching any
 * settings.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class ContextMenuCloseListener
    implements android.view.View.OnClickListener
{

    ContextMenuCloseListener(WeatherMapContextMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void onClick(View view)
    {
        dialog.dismiss();
    }

    final WeatherMapContextMenuDialog dialog;
}
