/*
 * Stores the no-title checkbox state in the options dialog's settings and saves them before
 * calling USARadarActivity.exitApp, so the setting is written before the exit. An exception from
 * these steps is logged, not rethrown.
 */
package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class NoTitleToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final OptionsDialog owner;

    NoTitleToggleListener(OptionsDialog owner) {
        this.owner = owner;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            owner.settings.setNoTitle(isChecked);
            owner.settings.save(owner.getContext());
            USARadarActivity.exitApp();
        } catch (Exception e) {
            AppLog.logException("putNoTitle", e);
        }
    }
}
