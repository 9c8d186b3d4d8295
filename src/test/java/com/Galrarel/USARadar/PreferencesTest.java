/*
 * Checks that options saved to app storage come back after a restart and that a damaged main file
 * falls back to the backup. It also checks that the what's-new line appears once after a version
 * change, and how the licence answers set activation, messages and dates within and beyond the
 * grace period.
 */
package com.Galrarel.USARadar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
    /**
     * One day in milliseconds, used to move the last-allow date back by 9 and 11 days.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void optionsSurviveARestartAndADamagedMainFileFallsBackToTheBackup() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // An instance that was never loaded does not save. A load that finds no file returns false
        // and keeps the defaults: no satellite and 6 frames.
        assertFalse(new Preferences().save(context));

        Preferences fresh = new Preferences();
        assertFalse(fresh.load(context));
        assertFalse(fresh.isSatellite());
        assertEquals(6, fresh.getFramesCount());
        fresh.setFramesCount(3);
        fresh.setZoom(9);
        assertTrue(fresh.save(context));

        Preferences restarted = new Preferences();
        assertTrue(restarted.load(context));
        assertEquals(3, restarted.getFramesCount());
        assertEquals(9, restarted.getZoom());

        // a main file cut short fails its size check, and the backup is read instead
        try (OutputStream out = context.openFileOutput("GalrarelWeatherOptions", Context.MODE_PRIVATE))
        {
            // A two-line file that replaces the main file. Loading still gives 3 frames and zoom
            // 9, the values from the earlier save.
            out.write("FramesCount##5\nOptionsMapSize##9\n".getBytes());
        }
        Preferences recovered = new Preferences();
        assertTrue(recovered.load(context));
        assertEquals(3, recovered.getFramesCount());
        assertEquals(9, recovered.getZoom());
    }

    @Test
    public void whatsNewShowsOnceAfterAVersionChange() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Preferences older = new Preferences();
        older.load(context);
        older.setZoom(5);
        older.save(context);
        new Preferences();

        Screen.start();
        AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, about.findViewById(R.id.IDWhatsNew).getVisibility());
        // Starting the screen saves the current version as LastVersion, so the same preferences no
        // longer ask for what's new.
        assertTrue(Screen.options(context).contains("LastVersion##" + BuildInfo.getVersion()));
        assertFalse(Preferences.getInstance().isNeedShowWhatsNew(context));
    }

    @Test
    public void licenceAnswersAllowGraceAndRefuse() throws Exception
    {
        // the stand-in licence server refuses the first check, which is allowed once
        USARadarActivity activity = Screen.start();
        Preferences prefs = activity.getPrefs();
        long now = System.currentTimeMillis();
        assertTrue(prefs.isActivated());
        assertTrue(prefs.getActivationMessage().startsWith("License can not be checked first time and will allow."));
        // Compares with a 60-second tolerance, since the date is set during Screen.start.
        assertEquals(now, prefs.getMarketPlaceLastAllowDate(), 60000);
        assertFalse(activity.isLicenseChecking());

        LicenseCheckerCallback callback = new LicenseCheckerCallback(activity);
        prefs.setMarketPlaceLastAllowDate(now - 9 * DAY);
        // With the last allow nine days back, the app stays activated and the allow date is left
        // unchanged.
        callback.b(561);
        assertTrue(prefs.isActivated());
        assertTrue(prefs.getActivationMessage().startsWith("License can not be checked and will allow."));
        assertEquals(now - 9 * DAY, prefs.getMarketPlaceLastAllowDate());

        prefs.setMarketPlaceLastAllowDate(now - 11 * DAY);
        // Eleven days back is outside the grace period. Activation is lost, the not-allowed date
        // becomes now, and the state is saved as false.
        callback.c(3);
        assertFalse(prefs.isActivated());
        assertEquals("License error. Market does not know about the package.", prefs.getActivationMessage());
        assertEquals(now, prefs.getMarketPlaceLastNotAllowDate(), 60000);
        assertTrue(Screen.options(activity).contains("ActivationState##false"));

        // This answer restores activation, sets the allow date to now and saves the state as true.
        callback.a(256);
        assertTrue(prefs.isActivated());
        assertEquals("The program has activated successfully.", prefs.getActivationMessage());
        assertEquals(now, prefs.getMarketPlaceLastAllowDate(), 60000);
        assertTrue(Screen.options(activity).contains("ActivationState##true"));
    }
}
