package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class BytesToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final OptionsDialog owner;

    BytesToggleListener(OptionsDialog optionsdialog) {
        owner = optionsdialog;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // Each check change is saved at once, and exceptions from setBytes or save are not caught.
        owner.settings.setBytes(flag);
        owner.settings.save(owner.getContext());
    }
}
