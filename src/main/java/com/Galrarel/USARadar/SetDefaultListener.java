/*
 * Restores defaults by resetting every alert category and every alert type's filter, saving the
 * options once, then refreshing the dialog's checkbox states.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class SetDefaultListener implements View.OnClickListener
{
    final AlertListDialog dialog;

    SetDefaultListener(AlertListDialog dialog)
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
                category.reset();
            }

            for (WeatherAlertType at : WeatherAlertType.loadAll(dialog.options))
            {
                at.resetFilter(null);
            }

            // Saving after both loops makes the file hold the reset values; any exception stops
            // the sequence silently.
            dialog.options.save(dialog.getContext());

            dialog.refreshAlertStates();
        } catch (Exception ignored)
        {
        }
    }
}
