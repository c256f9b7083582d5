/*
 * Stand-in for Google's Maps library for Android (com.google.android.maps), a library of the
 * device that no registry serves. A map is a renderer and is not rebuilt: this package holds only
 * what the app calls, enough for its screens to run.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
