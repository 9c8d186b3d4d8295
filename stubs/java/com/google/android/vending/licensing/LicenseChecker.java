// Stand-in for the licensing library's checker and its licence server, which cannot be had here. It
// always refuses: every check answers b(561), NOT_LICENSED, on the main thread.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker
{
    private static final int NOT_LICENSED = 561;

    /**
     * Keeps nothing; the library's constructor also takes a policy and a public key.
     */
    public LicenseChecker(Context context)
    {
    }

    public void checkAccess(final l callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                callback.b(NOT_LICENSED);
            }
        });
    }
}
