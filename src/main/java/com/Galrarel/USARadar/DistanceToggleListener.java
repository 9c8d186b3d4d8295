package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class DistanceToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final OptionsDialog owner;

    DistanceToggleListener(OptionsDialog optionsdialog) {
        owner = optionsdialog;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // Each check change is saved at once, and exceptions from setDistance or save are not
        // caught.
        owner.settings.setDistance(flag);
        owner.settings.save(owner.getContext());
    }
}
