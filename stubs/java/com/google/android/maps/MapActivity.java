// Stand-in for the Google Maps v1 add-on's MapActivity, the base of an activity that shows a MapView.
package com.google.android.maps;

import android.app.Activity;

/**
 * Declares no abstract isRouteDisplayed, which the add-on's MapActivity makes subclasses
 * implement.
 */
public abstract class MapActivity extends Activity
{
}
