/*
 * Persists the indicators checkbox at once. Each toggle writes the checked state into the options
 * dialog's settings and saves them with the dialog's context.
 */
package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class IndicatorsToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final OptionsDialog owner;

    IndicatorsToggleListener(OptionsDialog owner) {
        this.owner = owner;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.settings.setIndicators(isChecked);
        owner.settings.save(owner.getContext());
    }
}
