/*
 * Opens a single-choice list over the static brightness labels, preselecting the index that
 * OptionsDialog.indexOf finds in the static brightnessValues for the current setting.
 * ChoiceESelectListener stores the choice and calls onOk.
 */
package com.Galrarel.USARadar;

import android.app.AlertDialog;
import android.view.View;

final class ShowChoiceEClickListener implements android.view.View.OnClickListener {
    final OptionsDialog owner;

    ShowChoiceEClickListener(OptionsDialog owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContext());
        builder.setSingleChoiceItems(OptionsDialog.brightnessLabels, OptionsDialog.indexOf(OptionsDialog.brightnessValues, owner.settings.getWeatherMapTransparent()), new ChoiceESelectListener(this));
        builder.create().show();
    }
}
