/*
 * Tests the settings screen reached from the main screen's options menu: clearing the stored
 * carrier code, unmarking every visited place, and switching the Facebook and Twitter sign-in
 * toggles. Each test opens the screen through openSettings, which keeps the activity's controller
 * so a test can drive its lifecycle later. Tests then click buttons and answer the confirmation
 * dialogs with OK or CANCEL. Afterwards they check the shared preferences, the repository or the
 * toggle states.
 */
package br.org.welmeno.mileumlugares.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ToggleButton;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.AppTest;
import br.org.welmeno.mileumlugares.model.Place;
import br.org.welmeno.mileumlugares.model.Repository;
import br.org.welmeno.mileumlugares.social.FacebookHelper;
import br.org.welmeno.mileumlugares.social.TwitterHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class ConfigurationTest extends AppTest {

	/**
	 * Set by openSettings. The Twitter test pauses and resumes the screen through it before
	 * reading the toggle, because the sign-in finished outside the screen.
	 */
	private ActivityController<ConfigurationActivity> controller;

	/** Opens the settings from the options menu of the main screen, as the app does. */
	private ConfigurationActivity openSettings() {
		MainActivity main = startMain(true);
		shadowOf((Activity) main).clickMenuItem(R.id.configuration);
		// Robolectric only records the intent that the menu click started, so that intent is built
		// into a fully set-up ConfigurationActivity here.
		controller = Robolectric.buildActivity(ConfigurationActivity.class, shadowOf((Activity) main).getNextStartedActivity()).setup();
		return controller.get();
	}

	private static boolean checked(Activity activity, int id) {
		return ((ToggleButton) activity.findViewById(id)).isChecked();
	}

	private static void assertQuestion(String question) {
		// Reads the platform message view of the dialog that is open now, so the question is
		// compared exactly as it is shown.
		assertEquals(question, ((android.widget.TextView) openDialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void carrierCodeIsClearedAfterTheQuestion() {
		ConfigurationActivity settings = openSettings();
		// With no code stored, the clean button only shows a toast and asks nothing.
		click(settings, R.id.btn_config_clean);
		assertEquals(text(R.string.str_without_code_carrier), latestToast());

		prefs().edit().putString("operadora", "21").commit();
		click(settings, R.id.btn_config_clean);
		assertQuestion(text(R.string.str_question_clean_code_carrier));
		// Cancelling must leave the stored code untouched. Only OK removes the key, after which
		// getString falls back to null.
		press(CANCEL);
		assertEquals("21", prefs().getString("operadora", null));
		click(settings, R.id.btn_config_clean);
		press(OK);
		assertNull(prefs().getString("operadora", null));
	}

	@Test
	public void unmarkingAllAsksFirst() {
		ConfigurationActivity settings = openSettings();
		// The unmark-all button is reached by position: it is the last child of the layout that
		// holds the clean button.
		android.view.ViewGroup root = (android.view.ViewGroup) settings.findViewById(R.id.btn_config_clean).getParent();
		root.getChildAt(root.getChildCount() - 1).performClick();
		idle();
		assertQuestion(text(R.string.str_question_unmark_all_places));
		press(CANCEL);
		// Place 1 starts out visited in the seeded data, so it shows that cancelling changed
		// nothing.
		assertTrue(place(1).isVisited());

		root.getChildAt(root.getChildCount() - 1).performClick();
		idle();
		press(OK);
		for (Place p : new Repository(app).getPlaces())
			assertFalse(p.isVisited());
		// Clearing the static places cache makes the second loop read places that the first loop
		// did not cache. This checks that the unmark outlived the cache.
		ReflectionHelpers.setStaticField(Repository.class, "places", null);
		for (Place p : new Repository(app).getPlaces())
			assertFalse(p.isVisited());
	}

	@Test
	public void socialTogglesNeedInternet() {
		ConfigurationActivity settings = openSettings();
		noInternet();
		for (int id : new int[] { R.id.btnOnOffFacebook, R.id.btnOnOffTwitter }) {
			click(settings, id);
			assertEquals(text(R.string.err_no_internet_connection), latestToast());
			// After the no-internet toast, each toggle must be back to unchecked, for both
			// networks in turn.
			assertFalse(checked(settings, id));
		}
	}

	@Test
	public void facebookSignsInAndOut() {
		ConfigurationActivity settings = openSettings();
		click(settings, R.id.btnOnOffFacebook);
		// The click alone does not check the toggle. It stays off until the sign-in question is
		// answered with OK.
		assertFalse(checked(settings, R.id.btnOnOffFacebook));
		assertQuestion(text(R.string.str_question_login_facebook));
		press(OK);
		assertTrue(checked(settings, R.id.btnOnOffFacebook));
		// A fresh FacebookHelper is asked, so the signed-in state comes from what was stored and
		// not from the toggle.
		assertTrue(new FacebookHelper(settings).isLoggedIn());

		click(settings, R.id.btnOnOffFacebook);
		assertQuestion(text(R.string.str_question_logout_facebook));
		press(CANCEL);
		assertTrue(checked(settings, R.id.btnOnOffFacebook));
		click(settings, R.id.btnOnOffFacebook);
		press(OK);
		assertFalse(checked(settings, R.id.btnOnOffFacebook));
		assertFalse(new FacebookHelper(settings).isLoggedIn());
	}

	@Test
	public void twitterSignsInThroughItsPageAndOut() throws Exception {
		twitter();
		ConfigurationActivity settings = openSettings();
		click(settings, R.id.btnOnOffTwitter);
		assertQuestion(text(R.string.str_question_login_twitter));
		press(OK);
		grantTwitter();
		assertTrue(TwitterHelper.getInstance().isLoggedIn(settings));
		// The sign-in ended outside the screen, so the screen is paused and resumed before the
		// toggle is read.
		controller.pause().resume();
		assertTrue(checked(settings, R.id.btnOnOffTwitter));

		click(settings, R.id.btnOnOffTwitter);
		assertQuestion(text(R.string.str_question_logout_twitter));
		press(OK);
		assertFalse(checked(settings, R.id.btnOnOffTwitter));
		assertFalse(TwitterHelper.getInstance().isLoggedIn(settings));
	}
}
