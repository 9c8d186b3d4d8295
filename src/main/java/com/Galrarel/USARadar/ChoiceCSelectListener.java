package com.Galrarel.USARadar;

import android.content.DialogInterface;

final class ChoiceCSelectListener implements android.content.DialogInterface.OnClickListener {
    final ShowChoiceCClickListener parent;

    ChoiceCSelectListener(ShowChoiceCClickListener showchoicecclicklistener) {
        parent = showchoicecclicklistener;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Index i is taken from the animationLabels list and applied to animationValues before
        // onOk runs.
        parent.owner.settings.setAnimation(parent.owner.animationValues[i]);
        parent.owner.onOk(dialoginterface);
    }
}
