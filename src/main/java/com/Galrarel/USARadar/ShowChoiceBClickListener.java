/*
 * Opens a single-choice list of the count labels, preselecting the index that
 * OptionsDialog.indexOf finds for the current frame count in countValues. ChoiceBSelectListener
 * stores the chosen count and calls onOk.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class ShowChoiceBClickListener implements android.view.View.OnClickListener {
    final OptionsDialog owner;

    ShowChoiceBClickListener(OptionsDialog owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner.getContext());
        builder.setSingleChoiceItems(owner.countLabels, OptionsDialog.indexOf(owner.countValues, owner.settings.getFramesCount()), new ChoiceBSelectListener(this));
        builder.create().show();
    }
}
