/*
 * Closes the alert list by asking the running activity to remove dialog 5, and logs any failure
 * instead of letting it leave the click handler.
 */
package com.Galrarel.USARadar;

import android.view.View;

/**
 * Closes the alert list by removing its managed dialog.
 */
final class AlertListCloseListener implements View.OnClickListener
{
    final AlertListDialog dialog;

    AlertListCloseListener(AlertListDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        try
        {
            if (USARadarActivity.getInstance() != null)
            {
                // In onCreateDialog, id 5 is AlertListDialog. Removing it drops the cached
                // instance, so the next showDialog(5) builds a new list from the current
                // preferences.
                USARadarActivity.getInstance().removeDialog(5);
            }
        } catch (Throwable e)
        {
            // Logging is wrapped too, so a failing logger cannot escape the click handler.
            try
            {
                AppLog.logException("options base on remove dialog", e);
            } catch (Throwable e1)
            {
                AppLog.logException("AlertDialog on lick ", e1);
            }
        }
    }
}
