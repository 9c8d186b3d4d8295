/*
 * Stores the European alerts choice from a checkbox in the dialog's options without saving, then
 * requests an alarm update so the change takes effect.
 */
package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class EuropeCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final AlertListDialog dialog;

    EuropeCheckListener(AlertListDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        dialog.options.setAlertsEU(isChecked);
        AlarmUpdateThread.requestUpdate();
    }
}
