/*
 * Base of the Robolectric tests. Before each test it empties, by reflection, the static place list
 * of Repository, the toast of Util and the two fields of the LocationHelper singleton. Its helpers
 * start MainActivity and switch its tabs, set the network and location state, run the main looper,
 * and read views, toasts and dialogs. For Twitter it offers one local service, shared by every
 * test in the run, and plays the browser in the sign-in dialog.
 */
package br.org.welmeno.mileumlugares;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import br.org.welmeno.mileumlugares.model.LocationHelper;
import br.org.welmeno.mileumlugares.model.Place;
import br.org.welmeno.mileumlugares.model.Repository;
import br.org.welmeno.mileumlugares.ui.MainActivity;
import br.org.welmeno.mileumlugares.util.Util;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import standin.TwitterService;

/**
 * Base of the tests: a fresh app each test, with the process-wide caches of the app emptied as a
 * new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Set again before every test.
	 */
	protected Application app;
	/**
	 * The MainActivity started last. startMain closes it before starting another one.
	 */
	private ActivityController<MainActivity> mainController;

	@Before
	public void freshProcess() {
		app = RuntimeEnvironment.getApplication();
		// These names must match the private static fields of the app. A renamed field still
		// compiles here, but the test then fails at run time.
		ReflectionHelpers.setStaticField(Repository.class, "places", null);
		ReflectionHelpers.setStaticField(Util.class, "toast", null);
		// The singleton object itself stays. Only its location manager and last location are
		// cleared, so it holds nothing from an earlier test's application.
		LocationHelper helper = ReflectionHelpers.getStaticField(LocationHelper.class, "instance");
		ReflectionHelpers.setField(helper, "locationManager", null);
		ReflectionHelpers.setField(helper, "currentLocation", null);
	}

	/**
	 * Starts MainActivity as the launcher does, with the billing notice already accepted or not,
	 * after the one started before is closed.
	 */
	protected MainActivity startMain(Boolean billingAccepted) {
		// The previous activity goes through pause, stop and destroy, so its tabs are torn down
		// before a new one starts.
		if (mainController != null)
			mainController.pause().stop().destroy();
		// Passing null leaves the "checked" preference as it is. True or false is written before
		// setup, so the new activity already sees it when it starts.
		if (billingAccepted != null)
			prefs().edit().putBoolean("checked", billingAccepted).commit();
		// setup runs create, start, postCreate, resume and makes the activity visible, as a launch
		// would.
		mainController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		return mainController.get();
	}

	protected ActivityController<MainActivity> mainController() {
		return mainController;
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T showTab(MainActivity main, int index) {
		// The looper is idled so that work the tab posts while starting has run before its
		// activity is returned. The cast is unchecked, so the caller's type must match the
		// activity of that tab.
		main.getTabHost().setCurrentTab(index);
		idle();
		return (T) main.getCurrentActivity();
	}

	protected android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	protected Place place(long id) {
		// Loads the whole list through Repository on every call. An id that is not found fails the
		// test.
		for (Place p : new Repository(app).getPlaces())
			if (p.getId() == id)
				return p;
		throw new AssertionError("no place " + id);
	}

	protected Intent placeIntent(long id) {
		return new Intent().putExtra("place", place(id));
	}

	protected void noInternet() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both network types removed, the connectivity manager reports no connection at all.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	protected LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	protected void locationOff() {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	protected void knownPosition(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		// The time and the elapsed-realtime are set to now, so the fix counts as current. Idling
		// then runs the listeners that simulateLocation notified.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(l);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work that a background thread does. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 500 turns with a 20 ms sleep each, about 10 seconds, before the test fails. Each
		// turn first runs whatever the background thread has posted to the main looper.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("condition never held");
	}

	protected String text(int stringRes) {
		return app.getString(stringRes);
	}

	protected static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	protected static void click(Activity activity, int viewId) {
		View v = activity.findViewById(viewId);
		v.performClick();
		idle();
	}

	protected String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog openDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Returns null when no dialog was shown or the last one is dismissed. So press throws a
		// NullPointerException when no dialog is open.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	protected static void press(int button) {
		openDialog().getButton(button).performClick();
		idle();
	}

	/**
	 * The Twitter stand-in, one for the sandbox, as twitter4j reads its settings once. A test that
	 * takes it down brings it back on the same port.
	 */
	protected static TwitterService twitter;

	/**
	 * Created and pointed at once, on the first call, and then kept for all later tests of the
	 * run.
	 */
	protected static TwitterService twitter() throws IOException {
		if (twitter == null) {
			twitter = new TwitterService();
			twitter.pointTwitter4jHere();
		}
		return twitter;
	}

	/** Plays the browser of the sign-in dialog: fetches the authorization page and follows it back to the app. */
	protected static void grantTwitter() throws IOException {
		// The WebView is the only child that TwitterHelper.login puts into the dialog's content
		// view, so it sits at index 0.
		WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the Location header yields the callback address itself.
		// It is then handed to shouldOverrideUrlLoading, which must return true, as it does only
		// for the callback.
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		idle();
	}

	/**
	 * Button ids for press: OK is the positive button and CANCEL the negative one.
	 */
	protected static final int OK = DialogInterface.BUTTON_POSITIVE;
	protected static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
