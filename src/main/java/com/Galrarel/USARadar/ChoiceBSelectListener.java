package com.Galrarel.USARadar;

import android.content.DialogInterface;

final class ChoiceBSelectListener implements DialogInterface.OnClickListener {
    final ShowChoiceBClickListener parent;

    ChoiceBSelectListener(ShowChoiceBClickListener showchoicebclicklistener) {
        parent = showchoicebclicklistener;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Index i is taken from the countLabels list and applied to countValues before onOk runs.
        parent.owner.settings.setFramesCount(parent.owner.countValues[i]);
        parent.owner.onOk(dialoginterface);
    }
}
