/*
 * Recolors the preview as a seek bar moves: the bar's progress replaces the blue channel of the
 * stored color, then the alert list is refreshed.
 */
package com.Galrarel.USARadar;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

final class PreviewColorListener implements SeekBar.OnSeekBarChangeListener
{
    final AlertsDialog panel;

    PreviewColorListener(AlertsDialog panel)
    {
        this.panel = panel;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        int c = panel.colorSetting.getColor();

        // Red and green stay as they are and alpha is forced to 255. Example: a color with red 10
        // and green 20, at progress 200, becomes argb(255, 10, 20, 200).
        panel.colorSetting.setColor(Color.argb(255, Color.red(c), Color.green(c), progress), panel.getContext());

        ((TextView) panel.findViewById(R.id.IDTextPreView)).setBackgroundColor(panel.colorSetting.getColor());

        AlertListDialog.refreshCurrent();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
