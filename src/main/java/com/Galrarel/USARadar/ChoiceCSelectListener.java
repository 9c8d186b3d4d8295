package com.Galrarel.USARadar;

import android.content.DialogInterface;

final class ChoiceCSelectListener implements android.content.DialogInterface.OnClickListener {
    final ShowChoiceCClickListener parent;

    ChoiceCSelectListener(ShowChoiceCClickListener parent) {
        this.parent = parent;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Index which is taken from the animationLabels list and applied to animationValues before
        // onOk runs.
        parent.owner.settings.setAnimation(parent.owner.animationValues[which]);
        parent.owner.onOk(dialog);
    }
}
