/*
 * Tests two screens. The About tab, at index 3, lists two pages and loads each from the
 * publisher's site, falls back to the bundled asset when loading fails, and needs one back press
 * to close the page before another finishes the activity. The sponsor screen, opened from the main
 * header, switches between its home, cards and FAQ panels on clicks and back presses.
 */
package br.org.welmeno.mileumlugares.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.AppTest;
import br.org.welmeno.mileumlugares.ui.helper.AboutAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

public class AboutAndAdsTest extends AppTest {

	/**
	 * The base address the About pages load from before any fallback.
	 */
	private static final String SITE = "http://m.publisher.example/Apps/1001lugares/";

	@Test
	public void aboutListsItsPagesAndFallsBackOffline() {
		AboutActivity about = showTab(startMain(true), 3);
		ListView list = (ListView) about.findViewById(R.id.list);
		assertTrue(list.getAdapter() instanceof AboutAdapter);
		assertEquals(text(R.string.str_application), text(list.getAdapter().getView(0, null, list), R.id.options));
		assertEquals(text(R.string.str_about), text(list.getAdapter().getView(1, null, list), R.id.options));

		WebView web = (WebView) about.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(web);
		String[][] pages = { { "expediente.html", "file:///android_asset/about/expediente.htm" }, { "sobre.html", "file:///android_asset/about/sobre.htm" } };
		for (int i = 0; i < 2; i++) {
			// Item i loads page i from the site. Code -2 is WebViewClient.ERROR_HOST_LOOKUP, which
			// stands for an offline device, and it must switch to the matching asset page.
			list.performItemClick(null, i, i);
			assertEquals(SITE + pages[i][0], shadow.getLastLoadedUrl());
			assertEquals(View.VISIBLE, web.getVisibility());
			shadow.getWebViewClient().onReceivedError(web, -2, "offline", SITE + pages[i][0]);
			assertEquals(pages[i][1], shadow.getLastLoadedUrl());
		}
		// The first back only hides the page; the second one finishes the activity.
		about.onBackPressed();
		assertFalse(web.getVisibility() == View.VISIBLE);
		assertFalse(about.isFinishing());
		about.onBackPressed();
		assertTrue(about.isFinishing());
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	private static void back(AdsActivity ads) {
		// Sends both key events of a full press, then lets the delayed work run.
		ads.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ads.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		turn();
	}

	private static void turn() {
		// Moves the main looper clock 1200 ms ahead, so the delayed work posted by a panel change
		// has run.
		ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
	}

	private static void assertShown(AdsActivity ads, int panel) {
		// Exactly the given panel is visible, and the other two are not.
		for (int id : new int[] { R.id.rootAdsHome, R.id.rootAdsCards, R.id.rootAdsFaq })
			assertEquals(id == panel, ads.findViewById(id).getVisibility() == View.VISIBLE);
	}

	@Test
	public void sponsorScreenTurnsBetweenItsPanels() {
		// The sponsor button is the second child of the header's first child, so this path depends
		// on the order of the layout.
		ViewGroup header = (ViewGroup) ((ViewGroup) startMain(true).findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) header.getChildAt(0)).getChildAt(1).performClick();
		Intent it = shadowOf((android.app.Activity) mainController().get()).getNextStartedActivity();
		// Robolectric only records the intent, so the sponsor activity is built from it here.
		AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, it).setup().get();
		assertShown(ads, R.id.rootAdsHome);

		ViewGroup home = (ViewGroup) ads.findViewById(R.id.rootAdsHome);
		// Child 2 of the home panel opens the cards panel, and child 3 opens the FAQ.
		home.getChildAt(2).performClick();
		turn();
		assertShown(ads, R.id.rootAdsCards);
		back(ads);
		assertShown(ads, R.id.rootAdsHome);
		home.getChildAt(3).performClick();
		turn();
		assertShown(ads, R.id.rootAdsFaq);
		back(ads);
		assertShown(ads, R.id.rootAdsHome);
		assertFalse(ads.isFinishing());
		// A back press from the home panel, with no other panel open, finishes the screen.
		back(ads);
		assertTrue(ads.isFinishing());
	}
}
