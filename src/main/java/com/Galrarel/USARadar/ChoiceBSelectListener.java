package com.Galrarel.USARadar;

import android.content.DialogInterface;

final class ChoiceBSelectListener implements DialogInterface.OnClickListener {
    final ShowChoiceBClickListener parent;

    ChoiceBSelectListener(ShowChoiceBClickListener parent) {
        this.parent = parent;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Index which is taken from the countLabels list and applied to countValues before onOk
        // runs.
        parent.owner.settings.setFramesCount(parent.owner.countValues[which]);
        parent.owner.onOk(dialog);
    }
}
