/*
 * Enables every alert category in the alert list dialog and checks its checkbox.
 */
package com.Galrarel.USARadar;

import android.view.View;
import android.widget.CheckBox;

final class TurnOnAllListener implements View.OnClickListener
{
    final AlertListDialog dialog;

    TurnOnAllListener(AlertListDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        try
        {
            // The try wraps the whole loop, so an error on one category leaves all later
            // categories unchanged.
            for (AlertCategory category : dialog.alerts)
            {
                category.setEnabled(true, dialog.getContext());
                ((CheckBox) dialog.findViewById(category.checkBoxId)).setChecked(true);
            }
        } catch (Exception ignored)
        {
        }
    }
}
