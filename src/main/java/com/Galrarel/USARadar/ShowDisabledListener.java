/*
 * Switches the alert dialog to mode 12 and rebuilds dialog 4 so it opens in that mode.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class ShowDisabledListener implements View.OnClickListener
{
    final AlertListDialog dialog;

    ShowDisabledListener(AlertListDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        try
        {
            AlertsDialog.setAlertMode(12);

            if (USARadarActivity.getInstance() != null)
            {
                // removeDialog discards the cached dialog, so showDialog builds it anew.
                USARadarActivity.getInstance().removeDialog(4);
                USARadarActivity.getInstance().showDialog(4);
            }
        } catch (Exception ignored)
        {
        }
    }
}
