/*
 * Drives the dialogs on a started map screen and checks their effects. Options changes reach the
 * preferences, the saved options file and the drawn map straight away. The alerts list switches
 * categories and opens their types. The types dialog moves alert types between categories and sets
 * the colour. The about dialog refreshes its status, sends the log and checks the licence. Dialogs
 * are shown through the activity, and latest() reads the newest one after idling the main looper.
 */
package com.Galrarel.USARadar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest
{
    private static Dialog latest()
    {
        // Runs pending main-thread work first, so a dialog shown by a click has been created
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The alert types dialog for a category, built anew as the alerts list does. */
    private static Dialog types(USARadarActivity activity, int mode)
    {
        // The mode must be set before showDialog. Removing dialog 4 first makes the constructor
        // run again and read the new mode instead of reusing the cached dialog.
        AlertsDialog.setAlertMode(mode);
        activity.removeDialog(4);
        activity.showDialog(4);
        return latest();
    }

    private static boolean showsBytes(USARadarActivity activity)
    {
        for (String text : Screen.draw(activity).texts)
            if (text.matches("[\\d ]+ (K)?[Bb]ytes.*"))
                return true;
        return false;
    }

    @Test
    public void optionsSaveAtOnceAndReachTheMap() throws Exception
    {
        USARadarActivity activity = Screen.start();
        Screen.press(activity, "settings");
        Dialog options = latest();
        assertTrue(options instanceof OptionsDialog);

        assertTrue(showsBytes(activity));
        // Turning the option off changes the preference, the saved file and the drawn map
        // together.
        options.findViewById(R.id.bytes).performClick();
        assertFalse(activity.getPrefs().isBytes());
        assertTrue(Screen.options(activity).contains("Bytes##false"));
        assertFalse(showsBytes(activity));

        options.findViewById(R.id.periodTitle).performClick();
        // The third item of the period list sets ten minutes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(10, activity.getPrefs().getUpdatePeriodMinutes());
        assertTrue(Screen.options(activity).contains("UpdatePeriodMinutes1##10"));
        assertEquals("Update period: 10", ((TextView) options.findViewById(R.id.periodTitle)).getText().toString());

        options.findViewById(R.id.alertList).performClick();
        assertTrue(latest() instanceof AlertListDialog);
        options.findViewById(R.id.About).performClick();
        assertTrue(latest() instanceof AboutDialog);
        options.findViewById(R.id.IDOptionsClose).performClick();
        // Closing removes dialog 1, not just hides it.
        assertEquals(null, shadowOf(activity).getDialogById(1));

        activity.showDialog(1);
        // Window options take effect only at the next start, so this click saves the option and
        // finishes the activity.
        latest().findViewById(R.id.fullScreen).performClick();
        assertTrue(Screen.options(activity).contains("FullScreen##true"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alertsListSwitchesCategoriesAndOpensTheirTypes() throws Exception
    {
        USARadarActivity activity = Screen.start();
        activity.showDialog(5);
        Dialog list = latest();

        CheckBox flood = (CheckBox) list.findViewById(R.id.IDCheck2);
        assertTrue(flood.isChecked());
        // Disabling category 2 also makes an area of type 40 unavailable, as the next lines check.
        flood.performClick();
        assertFalse(AlertCategory.fromId(activity.getPrefs(), 2).isEnabled());
        assertTrue(Screen.options(activity).contains("alertTypeEnabled_2##false"));
        MapArea floodWarning = new MapArea();
        floodWarning.setTypeCode(40);
        assertFalse(floodWarning.isAvailable());

        list.findViewById(R.id.IDclearAll).performClick();
        for (AlertCategory category : AlertCategory.categories)
        {
            assertFalse(category.isEnabled());
            assertFalse(((CheckBox) list.findViewById(category.checkBoxId)).isChecked());
        }

        WeatherAlertType airQuality = WeatherAlertType.fromCode(activity.getPrefs(), 3);
        // Moves air quality (code 3) into category 2, so the default action below must bring it
        // back to its own filter, 7.
        airQuality.applyAlertFilter(true, 2, activity);
        list.findViewById(R.id.IDsetDefault).performClick();
        for (AlertCategory category : AlertCategory.categories)
            assertTrue(((CheckBox) list.findViewById(category.checkBoxId)).isChecked());
        assertEquals(7, airQuality.getFilter());

        // Each category label opens the types dialog for its own id; label 3 gives mode 3, titled
        // Snow.
        list.findViewById(R.id.IDAlarm3).performClick();
        Dialog types = latest();
        assertTrue(types instanceof AlertsDialog);
        assertEquals(3, AlertsDialog.alertMode);
        assertEquals("Snow", shadowOf(types).getTitle().toString());

        // The disabled types are shown with mode 12.
        list.findViewById(R.id.IDshowDisabled).performClick();
        assertTrue(latest() instanceof AlertsDialog);
        assertEquals(12, AlertsDialog.alertMode);
    }

    @Test
    public void alertTypesMoveBetweenCategoriesAndTheColourIsSet() throws Exception
    {
        USARadarActivity activity = Screen.start();
        Dialog types = types(activity, 2);
        WeatherAlertType airQuality = WeatherAlertType.fromCode(activity.getPrefs(), 3);
        WeatherAlertType floodWarning = WeatherAlertType.fromCode(activity.getPrefs(), 40);

        // Check-box ids are the type code plus one: 41 is flood warning (40) and 4 is air quality
        // (3).
        CheckBox floodBox = (CheckBox) types.findViewById(41);
        CheckBox airBox = (CheckBox) types.findViewById(4);
        assertTrue(floodBox.isChecked());
        assertFalse(airBox.isChecked());

        // checking moves a type here; unchecking sends it back to its own category
        airBox.performClick();
        assertEquals(2, airQuality.getFilter());
        assertEquals("Air Quality Alert(Flood)", airBox.getText().toString());
        assertTrue(Screen.options(activity).contains("WeatherType_3##2"));
        airBox.performClick();
        assertEquals(7, airQuality.getFilter());

        // unchecking a type in its own category disables it; unchecking it among the disabled
        // brings it back
        floodBox.performClick();
        assertEquals(12, floodWarning.getFilter());
        CheckBox disabled = (CheckBox) types(activity, 12).findViewById(41);
        assertTrue(disabled.isChecked());
        disabled.performClick();
        assertEquals(2, floodWarning.getFilter());

        types = types(activity, 2);
        AlertCategory flood = AlertCategory.fromId(activity.getPrefs(), 2);
        int before = flood.getColor();
        ((SeekBar) types.findViewById(R.id.IDColorBlue)).setProgress(200);
        assertEquals(Color.argb(255, Color.red(before), Color.green(before), 200), flood.getColor());
        assertEquals(flood.getColor(), ((ColorDrawable) types.findViewById(R.id.IDTextPreView).getBackground()).getColor());
    }

    @Test
    public void aboutRefreshesItsStatusSendsTheLogAndChecksTheLicence() throws Exception
    {
        USARadarActivity activity = Screen.start();
        activity.showDialog(2);
        Dialog about = latest();
        TextView status = (TextView) about.findViewById(R.id.IDStatus);

        AppState.addDownloadedBytes(3 * 1024 * 1024);
        String expected = AppState.getDownloadedText() + " downloaded from internet.";
        // Waits up to 50 × 100 ms, which is five seconds, for the one-second status timer to show
        // the new 3 MiB total.
        for (int i = 0; i < 50 && !status.getText().toString().endsWith(expected); i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(status.getText().toString().endsWith(expected));

        // Sending the log starts a mail intent with a prefilled subject and body.
        about.findViewById(R.id.IDSendLog).performClick();
        Intent mail = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("about USA radar ("));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Write your phone model and message here"));

        activity.getPrefs().setActivationState(false);
        // With activation turned off, the store link starts a licence check instead of starting an
        // activity. Idling the looper delivers the answer, which clears the checking flag.
        about.findViewById(R.id.IDStore).performClick();
        assertTrue(activity.isLicenseChecking());
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isLicenseChecking());

        // the stand-in refused, but within ten days of the last allow
        assertTrue(activity.getPrefs().isActivated());
        about.findViewById(R.id.IDRate).performClick();
        // Once activated, the rate link opens the store details page for this package.
        assertEquals("market://details?id=com.Galrarel.USARadar", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        about.findViewById(R.id.IDTextOptionsClose).performClick();
        // Closing removes dialog 2 from the activity.
        assertEquals(null, shadowOf(activity).getDialogById(2));
    }
}
