package com.Galrarel.USARadar;

import android.content.DialogInterface;

final class ChoiceDSelectListener implements android.content.DialogInterface.OnClickListener {
    final ShowChoiceDClickListener parent;

    ChoiceDSelectListener(ShowChoiceDClickListener parent) {
        this.parent = parent;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Index which is taken from the transparencyLabels list and applied to transparencyValues
        // before onOk runs.
        parent.owner.settings.setTransparence(parent.owner.transparencyValues[which]);
        parent.owner.onOk(dialog);
    }
}
