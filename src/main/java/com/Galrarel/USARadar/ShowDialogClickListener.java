/*
 * On a click, asks the current activity to show dialog 5; nothing happens when getInstance returns
 * null.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {
    final OptionsDialog owner;

    ShowDialogClickListener(OptionsDialog owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        if (USARadarActivity.getInstance() != null)
            USARadarActivity.getInstance().showDialog(5);
    }
}
