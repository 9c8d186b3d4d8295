package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class IndicatorsToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final OptionsDialog owner;

    IndicatorsToggleListener(OptionsDialog optionsdialog) {
        owner = optionsdialog;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // Each check change is saved at once, and exceptions from setIndicators or save are not
        // caught.
        owner.settings.setIndicators(flag);
        owner.settings.save(owner.getContext());
    }
}
