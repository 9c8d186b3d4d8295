package com.Galrarel.USARadar;

import android.content.DialogInterface;

final class ChoiceESelectListener implements android.content.DialogInterface.OnClickListener {
    final ShowChoiceEClickListener parent;

    ChoiceESelectListener(ShowChoiceEClickListener showchoiceeclicklistener) {
        parent = showchoiceeclicklistener;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Index i from the brightnessLabels list is applied to the static brightnessValues, then
        // onOk runs.
        parent.owner.settings.setWeatherMapTransparent(OptionsDialog.brightnessValues[i]);
        parent.owner.onOk(dialoginterface);
    }
}
