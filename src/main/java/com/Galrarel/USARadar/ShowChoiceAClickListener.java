/*
 * Opens a single-choice list of the period labels, preselecting the index that
 * OptionsDialog.indexOf finds for the current period in periodValues. ChoiceASelectListener then
 * stores the chosen value and calls onOk.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class ShowChoiceAClickListener implements android.view.View.OnClickListener {
    final OptionsDialog owner;

    ShowChoiceAClickListener(OptionsDialog owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner.getContext());
        builder.setSingleChoiceItems(owner.periodLabels, OptionsDialog.indexOf(owner.periodValues, owner.settings.getUpdatePeriodMinutes()), new ChoiceASelectListener(this));
        builder.create().show();
    }
}
