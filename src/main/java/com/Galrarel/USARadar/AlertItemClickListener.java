/*
 * Handles a click on an alert row by selecting that category's type as the alert mode, then
 * rebuilds the alert dialog so it shows that mode.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class AlertItemClickListener implements View.OnClickListener
{
    final AlertListDialog dialog;

    AlertItemClickListener(AlertListDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        try
        {
            for (AlertCategory category : dialog.alerts)
            {
                if (category.alarmId == v.getId())
                {
                    AlertsDialog.setAlertMode(category.typeId);
                    break;
                }
            }

            if (USARadarActivity.getInstance() != null)
            {
                // Removing dialog 4 first drops Android's cached instance, so showDialog creates
                // it anew and it reflects the new mode.
                USARadarActivity.getInstance().removeDialog(4);
                USARadarActivity.getInstance().showDialog(4);
            }
        } catch (Exception ignored)
        {
        }
    }
}
