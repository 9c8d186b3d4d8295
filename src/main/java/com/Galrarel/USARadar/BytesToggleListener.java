/*
 * Persists the bytes checkbox at once. Each toggle stores the checked state in the options
 * dialog's settings and saves them using the dialog's context.
 */
package com.Galrarel.USARadar;

import android.widget.CompoundButton;

final class BytesToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final OptionsDialog owner;

    BytesToggleListener(OptionsDialog owner) {
        this.owner = owner;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.settings.setBytes(isChecked);
        owner.settings.save(owner.getContext());
    }
}
