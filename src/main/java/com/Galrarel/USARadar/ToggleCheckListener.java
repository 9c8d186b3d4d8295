/*
 * Passes the checked state and the dialog's context to settings.setRadarAlert, then saves the
 * settings, so each alert toggle is stored at once.
 */
package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class ToggleCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final OptionsDialog owner;

    ToggleCheckListener(OptionsDialog owner) {
        this.owner = owner;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.settings.setRadarAlert(isChecked, owner.getContext());
        owner.settings.save(owner.getContext());
    }
}
