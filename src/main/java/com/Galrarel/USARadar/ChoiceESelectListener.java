package com.Galrarel.USARadar;

import android.content.DialogInterface;

final class ChoiceESelectListener implements android.content.DialogInterface.OnClickListener {
    final ShowChoiceEClickListener parent;

    ChoiceESelectListener(ShowChoiceEClickListener parent) {
        this.parent = parent;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Index which from the brightnessLabels list is applied to the static brightnessValues,
        // then onOk runs.
        parent.owner.settings.setWeatherMapTransparent(OptionsDialog.brightnessValues[which]);
        parent.owner.onOk(dialog);
    }
}
