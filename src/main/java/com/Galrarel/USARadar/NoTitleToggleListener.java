package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class NoTitleToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final OptionsDialog owner;

    NoTitleToggleListener(OptionsDialog optionsdialog) {
        owner = optionsdialog;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // Same order as the full-screen toggle: save, then exitApp. Exceptions are logged under
        // the tag putNoTitle.
        try {
            owner.settings.setNoTitle(flag);
            owner.settings.save(owner.getContext());
            USARadarActivity.exitApp();
        } catch (Exception e) {
            AppLog.logException("putNoTitle", e);
        }
    }
}
