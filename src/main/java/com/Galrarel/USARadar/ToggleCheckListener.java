package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class ToggleCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final OptionsDialog owner;

    ToggleCheckListener(OptionsDialog optionsdialog) {
        owner = optionsdialog;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // setRadarAlert also receives the context, and the settings are saved after every check
        // change.
        owner.settings.setRadarAlert(flag, owner.getContext());
        owner.settings.save(owner.getContext());
    }
}
