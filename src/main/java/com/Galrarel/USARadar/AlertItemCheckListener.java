/*
 * Turns a checkbox change in the alert list dialog into a change of the matching alert category's
 * enabled state.
 */
package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class AlertItemCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final AlertListDialog dialog;

    AlertItemCheckListener(AlertListDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        for (AlertCategory category : dialog.alerts)
        {
            // Only the first category whose checkbox id matches is updated, and a change on a box
            // with no matching category does nothing.
            if (category.checkBoxId == buttonView.getId())
            {
                category.setEnabled(isChecked, dialog.getContext());
                break;
            }
        }
    }
}
