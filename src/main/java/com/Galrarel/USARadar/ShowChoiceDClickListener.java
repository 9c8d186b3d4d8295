/*
 * Opens a single-choice list of the transparency labels, preselecting the index that
 * OptionsDialog.indexOf finds for the current transparence in transparencyValues.
 * ChoiceDSelectListener stores the chosen value and calls onOk.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class ShowChoiceDClickListener implements android.view.View.OnClickListener {
    final OptionsDialog owner;

    ShowChoiceDClickListener(OptionsDialog owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner.getContext());
        builder.setSingleChoiceItems(owner.transparencyLabels, OptionsDialog.indexOf(owner.transparencyValues, owner.settings.getTransparence()), new ChoiceDSelectListener(this));
        builder.create().show();
    }
}
