/*
 * Persists the distance checkbox at once. Each toggle writes the checked state into the options
 * dialog's settings and saves them through the dialog's context.
 */
package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class DistanceToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final OptionsDialog owner;

    DistanceToggleListener(OptionsDialog owner) {
        this.owner = owner;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.settings.setDistance(isChecked);
        owner.settings.save(owner.getContext());
    }
}
