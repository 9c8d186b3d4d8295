/*
 * On a click, calls updateStatus on the about dialog and clears the static showWhatsNew flag. It
 * then calls AppLog.sendEmail with the activity instance and an empty string.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class DialogCloseClickListener implements android.view.View.OnClickListener {
    final AboutDialog owner;

    DialogCloseClickListener(AboutDialog owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        owner.updateStatus();
        AboutDialog.showWhatsNew = false;
        AppLog.sendEmail(USARadarActivity.getInstance(), "");
    }
}
