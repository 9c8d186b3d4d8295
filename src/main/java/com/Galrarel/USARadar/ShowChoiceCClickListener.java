/*
 * Opens a single-choice list of the animation labels, preselecting the index that
 * OptionsDialog.indexOf finds for the current animation value in animationValues.
 * ChoiceCSelectListener stores the pick and calls onOk.
 */
package com.Galrarel.USARadar;

import android.view.View;

final class ShowChoiceCClickListener implements android.view.View.OnClickListener {
    final OptionsDialog owner;

    ShowChoiceCClickListener(OptionsDialog owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner.getContext());
        builder.setSingleChoiceItems(owner.animationLabels, OptionsDialog.indexOf(owner.animationValues, owner.settings.getAnimation()), new ChoiceCSelectListener(this));
        builder.create().show();
    }
}
