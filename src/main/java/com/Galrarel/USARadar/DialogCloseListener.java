/*
 * Closes the about dialog on click: it stops the dialog's timer, clears the static what's-new
 * flag, then removes dialog 2 from the activity, swallowing any exception.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class DialogCloseListener
        implements View.OnClickListener {
  final AboutDialog owner;

  DialogCloseListener(AboutDialog owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    try {
      this.owner.cancelTimer();
      AboutDialog.showWhatsNew = false;
      USARadarActivity.getInstance().removeDialog(2);
    } catch (Exception e) {
    }
  }
}
