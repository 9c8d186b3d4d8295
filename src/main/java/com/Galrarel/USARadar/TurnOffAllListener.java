/*
 * Disables every alert category in the alert list dialog and unchecks its checkbox.
 */
package com.Galrarel.USARadar;

import android.view.View;
import android.widget.CheckBox;

final class TurnOffAllListener implements View.OnClickListener
{
    final AlertListDialog dialog;

    TurnOffAllListener(AlertListDialog dialog)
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
                category.setEnabled(false, dialog.getContext());
                ((CheckBox) dialog.findViewById(category.checkBoxId)).setChecked(false);
            }
        } catch (Exception ignored)
        {
        }
    }
}
