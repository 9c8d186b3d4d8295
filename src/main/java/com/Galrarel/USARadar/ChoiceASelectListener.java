package com.Galrarel.USARadar;

import android.content.DialogInterface;

final class ChoiceASelectListener implements android.content.DialogInterface.OnClickListener {
    final ShowChoiceAClickListener parent;

    ChoiceASelectListener(ShowChoiceAClickListener showchoiceaclicklistener) {
        parent = showchoiceaclicklistener;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Index i comes from the list built over periodLabels and is reused on periodValues, then
        // onOk runs.
        parent.owner.settings.setUpdatePeriod(parent.owner.periodValues[i]);
        parent.owner.onOk(dialoginterface);
    }
}
