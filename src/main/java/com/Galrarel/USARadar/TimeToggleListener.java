package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class TimeToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final OptionsDialog owner;

    TimeToggleListener(OptionsDialog optionsdialog) {
        owner = optionsdialog;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // Each check change is saved at once, and exceptions from setTime or save are not caught.
        owner.settings.setTime(flag);
        owner.settings.save(owner.getContext());
    }
}
