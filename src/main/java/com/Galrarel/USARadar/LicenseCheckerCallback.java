/*
 * Receives license-check results through a, b and c and records the outcome in activity.prefs: the
 * activation state, a message, and the times of the last allow and the last failed check, then
 * saves prefs. a always activates. b activates directly on code 291 and otherwise goes through
 * handleLicenseResult, as does every error code passed to c. Each entry first calls
 * USARadarActivity.beginLicenseCallback with the activity.
 */
package com.Galrarel.USARadar;

final class LicenseCheckerCallback implements com.google.android.vending.licensing.l {


    final USARadarActivity activity;

    public LicenseCheckerCallback(USARadarActivity activity)
    {
        this.activity = activity;
    }

    private void handleLicenseResult(String sErrorMsg)
    {
        // allow on the first check or when the last allow was less than 10 days ago
        try {
            USARadarActivity.beginLicenseCallback(activity);
            // A stored time of 0 means no allow was ever recorded; the first failed check then
            // stores now, which starts the 10-day window.
            long lastLicenseAllowTime = activity.prefs.getMarketPlaceLastAllowDate();
            long now = System.currentTimeMillis();
            if (lastLicenseAllowTime == 0) {
                AppLog.log("Android Market License: set allow becouse first check." + sErrorMsg);
                activity.prefs.setActivationMessage("License can not be checked first time and will allow." + sErrorMsg);
                activity.prefs.setMarketPlaceLastAllowDate(now);
                activity.prefs.setActivationState(true);
            } else if ( (now - lastLicenseAllowTime) < 10L * 24 * 3600 * 1000) {
                AppLog.log("Android Market License: set allow becouse last allow was 10 day ago." + sErrorMsg);
                activity.prefs.setActivationMessage("License can not be checked and will allow." + sErrorMsg);
                activity.prefs.setActivationState(true);
            } else {
                activity.prefs.setActivationMessage(USARadarActivity.getResourceText(R.string.id_License_error) + ". " + sErrorMsg);
                activity.prefs.setActivationState(false);
            }

            // Stored on every path, including the two that still activate.
            activity.prefs.setMarketPlaceLastNotAllowDate(now);

            activity.prefs.save(activity.getSelf());
        }
        catch (Throwable err)
        {
            AppLog.logException("AndroidMarketLicenseCheckerCallback do not allow ", err);
        }
    }
    //////////////////////////////////////////////////////////////////////////
    // the license check allows access
    @Override public final void a(int reason)
    {
        try {
            USARadarActivity.beginLicenseCallback(activity);

            // An allowed check also records the time in lastExitCheck.
            activity.lastExitCheck = System.currentTimeMillis();
            if (reason == 291) // RETRY
                AppLog.log("Android Market License: allow. Reason=RETRY");
            else if (reason == 561) // NOT_LICENSED
                AppLog.log("Android Market License: allow. Reason=NOT_LICENSED");
            else if (reason == 256) // LICENSED
                AppLog.log("Android Market License: allow. Reason=LICENSED");
            else
                AppLog.log("Android Market License: Allow. Reason=" + reason);

            // Should allow user access.
            activity.prefs.setActivationState(true);
            activity.prefs.setMarketPlaceLastAllowDate(System.currentTimeMillis());
            activity.prefs.setActivationMessage(activity.getResourceText(R.string.id_The_program_has_activated_successfully_0_0_231));
            activity.prefs.save(activity.getSelf());
        }
        catch (Throwable err)
        {
            AppLog.logException("AndroidMarketLicenseCheckerCallback allow ", err);
        }
    }
    //////////////////////////////////////////////////////////////////////////
    // the license check does not allow access; a retry is still allowed
    @Override public final void b(int reason)
    {
        USARadarActivity.beginLicenseCallback(activity);

        // 561 and 256 go through the grace period; 291 activates at once, like an allow.
        if (reason == 561) // NOT_LICENSED
        {
            handleLicenseResult("Android Market License: Does not allow. Reason=NOT_LICENSED");
        }
        else if (reason == 256) // LICENSED
        {
            handleLicenseResult("Android Market License: Does not allow. Reason=LICENSED");
        }
        else
        {
            if (reason == 291) // RETRY
            {
                AppLog.log("Android Market License: Does not allow: RETRY");
                // Should allow user access.
                activity.prefs.setActivationState(true);
                activity.prefs.setMarketPlaceLastAllowDate(System.currentTimeMillis());
                activity.prefs.setActivationMessage(activity.getResourceText(R.string.id_The_program_has_activated_successfully_0_0_231));
                activity.prefs.save(activity.getSelf());
            }
            else
                handleLicenseResult("Android Market License: Does not allow. Reason=" + reason);
        }
    }
    //////////////////////////////////////////////////////////////////////////
    // the license check failed with an error code
    @Override public final void c(int errorCode)
    {
        USARadarActivity.beginLicenseCallback(activity);

        String msg = "";

        // Each known code picks a fixed message and anything else gives "Unknown"; all of them
        // still pass through the grace period, so an error within 10 days of the last allow keeps
        // the app active.
        switch (errorCode)
        {
            case 1:
                msg += "Package is not installed.";
                break;

            case 2:
                msg += "Requested for a package that is not the current app.";
                break;

            case 3:
                msg += "Market does not know about the package.";
                break;

            case 4:
                msg += "A previous check request is already in progress. Only one check is allowed at a time.";
                break;

            case 5:
                msg += "Supplied public key is invalid.";
                break;

            case 6:
                msg += "App must request com.android.vending.CHECK_LICENSE permission.";
                break;
        default:
                msg += "Unknown";

        }

        // There was an error in the license check.
        handleLicenseResult(msg);

    }



}
