package com.Galrarel.USARadar;

import android.content.DialogInterface;

final class ChoiceASelectListener implements android.content.DialogInterface.OnClickListener {
    final ShowChoiceAClickListener parent;

    ChoiceASelectListener(ShowChoiceAClickListener parent) {
        this.parent = parent;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Index which comes from the list built over periodLabels and is reused on periodValues,
        // then onOk runs.
        parent.owner.settings.setUpdatePeriod(parent.owner.periodValues[which]);
        parent.owner.onOk(dialog);
    }
}
