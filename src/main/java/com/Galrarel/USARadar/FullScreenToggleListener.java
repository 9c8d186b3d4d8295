/*
 * Stores the full-screen checkbox state in the options dialog's settings and saves them before
 * calling USARadarActivity.exitApp, so the choice is written before the exit. An exception from
 * any of these steps is logged and not rethrown.
 */
package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class FullScreenToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final OptionsDialog owner;

    FullScreenToggleListener(OptionsDialog owner) {
        this.owner = owner;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            owner.settings.setFullScreen(isChecked);
            owner.settings.save(owner.getContext());
            USARadarActivity.exitApp();
        } catch (Exception e) {
            AppLog.logException("setFullScreen", e);
        }
    }
}
