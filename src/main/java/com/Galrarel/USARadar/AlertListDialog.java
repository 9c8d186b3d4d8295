/*
 * Builds the alert list dialog from the categories returned by AlertCategory.initAll. It labels
 * the bulk buttons and the Europe check box and gives each one its listener, then calls
 * refreshAlertStates to copy every category's enabled state, name and colour into its check box
 * and label. The static current points at the open dialog between onStart and onStop.
 * refreshCurrent uses it so that code outside the dialog can bring a showing list up to date after
 * categories change.
 */
package com.Galrarel.USARadar;

import android.app.Activity;
import android.app.Dialog;
import android.media.Ringtone;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Alert list with one check box and one colored label per category, plus bulk on, off and default
 * actions.
 */
public final class AlertListDialog extends Dialog
{

    /**
     * Set only between onStart and onStop, so refreshCurrent reaches only a dialog that is
     * showing.
     */
    private static AlertListDialog current = null;

    /**
     * One entry per category. Each entry carries the view ids of its check box (checkBoxId) and
     * its label (alarmId), and refreshAlertStates looks the views up through those ids.
     */
    AlertCategory[] alerts = null;

    Preferences options = null;

    protected String[] labels = null;

    protected String[] descriptions = null;

    protected Ringtone ringtone = null;

    public AlertListDialog(Activity activity)
    {
        super(activity);

        try
        {
            // Any failure below is swallowed and leaves the dialog partly built. Later handlers
            // then also fail and swallow their errors.
            setContentView(R.layout.options_alerts_map);

            // Depends on a running activity. If getInstance returns null, the exception is
            // swallowed and the dialog stays empty.
            options = USARadarActivity.getInstance().getPrefs();

            setTitle("Alerts");

            // Must run before refreshAlertStates, which loops over this array.
            alerts = AlertCategory.initAll(options);

            ((TextView) findViewById(R.id.IDTextOptionsClose)).setText("OK");

            findViewById(R.id.IDTextOptionsClose).setOnClickListener(new AlertListCloseListener(this));

            ((TextView) findViewById(R.id.IDselectAll)).setText("Turn on all");

            ((TextView) findViewById(R.id.IDselectAll)).setOnClickListener(new TurnOnAllListener(this));

            ((TextView) findViewById(R.id.IDclearAll)).setText("Turn off all");

            ((TextView) findViewById(R.id.IDclearAll)).setOnClickListener(new TurnOffAllListener(this));

            ((TextView) findViewById(R.id.IDsetDefault)).setText("Set to default");

            ((TextView) findViewById(R.id.IDsetDefault)).setOnClickListener(new SetDefaultListener(this));

            ((TextView) findViewById(R.id.IDshowDisabled)).setText("Show disabled alerts");

            ((TextView) findViewById(R.id.IDshowDisabled)).setOnClickListener(new ShowDisabledListener(this));

            ((CheckBox) findViewById(R.id.IDEuro)).setText("Show Europe alerts");

            ((CheckBox) findViewById(R.id.IDEuro)).setChecked(options.isAlertsEU());

            ((CheckBox) findViewById(R.id.IDEuro)).setOnCheckedChangeListener(new EuropeCheckListener(this));

            // First fill of the rows. The check-box listeners are attached only inside this call,
            // after each state is set.
            refreshAlertStates();
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Safe to call when no alert list is open; it then does nothing.
     */
    public static void refreshCurrent()
    {
        // Reaches a dialog only while it is started, because current is set in onStart and cleared
        // in onStop.
        if (current != null) current.refreshAlertStates();
    }

    /**
     * Syncs every check box and label with its category and attaches new listeners.
     */
    final void refreshAlertStates()
    {
        try
        {
            // setChecked runs before the listener is replaced. On the first pass no listener is
            // attached yet, so loading the states does not write them back.
            for (AlertCategory category : alerts)
            {
                ((CheckBox) findViewById(category.checkBoxId)).setChecked(category.isEnabled());
                ((CheckBox) findViewById(category.checkBoxId)).setOnCheckedChangeListener(new AlertItemCheckListener(this));
                ((TextView) findViewById(category.alarmId)).setText(category.getName());
                ((TextView) findViewById(category.alarmId)).setBackgroundColor(category.getColor());
                ((TextView) findViewById(category.alarmId)).setOnClickListener(new AlertItemClickListener(this));
            }
        } catch (Exception ignored)
        {
        }
    }

    @Override
    protected final void onStart()
    {
        super.onStart();

        // Makes this dialog the target of refreshCurrent until onStop clears it.
        current = this;
    }

    @Override
    protected final void onStop()
    {
        // Cleared before the superclass stops, so a refresh cannot reach a dialog that is closing.
        current = null;

        super.onStop();
    }
}
