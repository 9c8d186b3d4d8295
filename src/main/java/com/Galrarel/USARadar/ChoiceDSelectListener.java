package com.Galrarel.USARadar;

import android.content.DialogInterface;

final class ChoiceDSelectListener implements android.content.DialogInterface.OnClickListener {
    final ShowChoiceDClickListener parent;

    ChoiceDSelectListener(ShowChoiceDClickListener showchoicedclicklistener) {
        parent = showchoicedclicklistener;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Index i is taken from the transparencyLabels list and applied to transparencyValues
        // before onOk runs.
        parent.owner.settings.setTransparence(parent.owner.transparencyValues[i]);
        parent.owner.onOk(dialoginterface);
    }
}
