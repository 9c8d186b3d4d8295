/*
 * Applies a checkbox change in the alerts dialog to the matching weather alert type's filter under
 * the current alert mode.
 */
package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class WeatherCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final AlertsDialog panel;

    WeatherCheckListener(AlertsDialog panel)
    {
        this.panel = panel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // check box ids are the alert type code plus one
        for (WeatherAlertType at : panel.alertTypes)
        {
            if (at.getCode() + 1 == buttonView.getId())
            {
                // Example: an alert type with code 7 matches box id 8. The box text is set again
                // from the display name after the filter changes.
                at.applyAlertFilter(isChecked, AlertsDialog.alertMode, panel.getContext());
                buttonView.setText(at.getDisplayName());
                break;
            }
        }
    }
}
