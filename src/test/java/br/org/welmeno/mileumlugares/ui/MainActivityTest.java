/*
 * Tests the main tabbed screen: its four labelled tabs and their pressed and plain icons, the
 * billing notice shown at start, location updates tied to the resumed state, the options menu and
 * the photo slideshow of the home tab. Tests start the screen through startMain, whose argument
 * sets up the state of the billing notice. They read each tab view by child position, with the
 * icon at 0 and the label at 1.
 */
package br.org.welmeno.mileumlugares.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.AppTest;
import br.org.welmeno.mileumlugares.model.LocationHelper;
import br.org.welmeno.mileumlugares.model.Place;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

public class MainActivityTest extends AppTest {

	/**
	 * Returns the drawable resource that the tab's icon was created from, read through
	 * Robolectric's shadow, so icons can be compared by resource id.
	 */
	private static int iconOf(TabWidget tabs, int i) {
		ImageView icon = (ImageView) ((ViewGroup) tabs.getChildTabViewAt(i)).getChildAt(0);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsFourLabelledTabsAndSwapsTheirIcons() {
		MainActivity main = startMain(true);
		TabWidget tabs = main.getTabWidget();
		assertEquals(4, tabs.getTabCount());
		int[] labels = { R.string.tab_home, R.string.tab_1001_places, R.string.tab_search, R.string.tab_about };
		for (int i = 0; i < 4; i++)
			assertEquals(text(labels[i]), ((TextView) ((ViewGroup) tabs.getChildTabViewAt(i)).getChildAt(1)).getText().toString());
		// Only the selected tab shows its pressed icon. Switching to tab 1 turns tab 0 back to
		// plain and tab 1 to pressed, and tabs 2 and 3 stay plain.
		assertEquals(R.drawable.ico_inicio_pressed, iconOf(tabs, 0));
		assertEquals(R.drawable.ico_1001, iconOf(tabs, 1));

		showTab(main, 1);
		assertEquals(R.drawable.ico_inicio, iconOf(tabs, 0));
		assertEquals(R.drawable.ico_1001_pressed, iconOf(tabs, 1));
		assertEquals(R.drawable.ico_procurar, iconOf(tabs, 2));
		assertEquals(R.drawable.ico_sobre, iconOf(tabs, 3));
	}

	@Test
	public void billingNoticeShowsUntilTickedAndCancelLeaves() {
		startMain(false);
		// Pressing OK without ticking the box must not store the checked flag.
		press(OK);
		assertFalse(prefs().getBoolean("checked", false));

		startMain(null);
		((CheckBox) openDialog().findViewById(R.id.checkedBilling)).setChecked(true);
		// With the box ticked, OK stores the flag, and the next start shows no dialog at all.
		press(OK);
		assertTrue(prefs().getBoolean("checked", false));
		startMain(null);
		assertNull(openDialog());

		MainActivity main = startMain(false);
		// Cancelling the notice finishes the main activity.
		press(CANCEL);
		assertTrue(main.isFinishing());
	}

	@Test
	public void locationRunsOnlyWhileResumed() {
		startMain(true);
		LocationHelper helper = LocationHelper.getInstance(app);
		// The LocationHelper singleton is registered as a location listener while the screen is
		// resumed and removed again on pause.
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().contains(helper));
		mainController().pause();
		assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().contains(helper));
	}

	@Test
	public void menuSwitchesTabsAndOpensSettings() {
		MainActivity main = startMain(true);
		ShadowActivity shadow = shadowOf((Activity) main);
		shadow.clickMenuItem(R.id.search);
		assertEquals(2, main.getTabHost().getCurrentTab());
		shadow.clickMenuItem(R.id.about);
		assertEquals(3, main.getTabHost().getCurrentTab());
		shadow.clickMenuItem(R.id.configuration);
		assertEquals(ConfigurationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeShowsSlidesThatFadeAndOpenTheirPlace() {
		MainActivity main = startMain(true);
		HomeActivity home = (HomeActivity) main.getCurrentActivity();
		// The slideshow is the first child of the home content view, and child 1 of that frame is
		// the slide in front.
		FrameLayout frame = (FrameLayout) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup front = (ViewGroup) frame.getChildAt(1);
		String name = ((TextView) front.findViewById(R.id.txtPlace)).getText().toString();
		Place shown = null;
		// The front slide must show one of places 1, 2 and 8, the places with a big photo
		// according to the assertion message.
		for (long id : new long[] { 1, 2, 8 })
			if (place(id).getName().equals(name))
				shown = place(id);
		assertNotNull("a place with a big photo", shown);
		assertEquals(shown.getCity() + ", " + shown.getState(), ((TextView) front.findViewById(R.id.txtCityState)).getText());
		ImageView photo = (ImageView) front.findViewById(R.id.imagePhoto);
		assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() > 0);

		photo.performClick();
		// Tapping the photo opens PlaceDetailsActivity, with the shown place serialized as the
		// place extra.
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(PlaceDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(shown.getId(), ((Place) details.getSerializableExtra("place")).getId());

		// the fade ends, the front slide goes and the next one waits behind
		ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
		// The frame still holds exactly two slides after the swap.
		assertEquals(2, frame.getChildCount());
		assertNotEquals(front, frame.getChildAt(1));
		assertFalse(front.getParent() == frame);
	}
}
