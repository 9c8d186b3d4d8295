package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class SatelliteToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final OptionsDialog owner;

    SatelliteToggleListener(OptionsDialog optionsdialog) {
        owner = optionsdialog;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // Saves on every check change, and unlike the full-screen toggle, exceptions here reach
        // the caller.
        owner.settings.setSatellite(flag);
        owner.settings.save(owner.getContext());
    }
}
