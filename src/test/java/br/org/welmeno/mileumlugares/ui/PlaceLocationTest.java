/*
 * Tests the map screen of place 1, reached from its details. It checks the pin, zoom and centre,
 * the navigation intent, closing when there is no internet, and drawing a route from the current
 * position. The route test runs a RouteService and sets it as the HTTP proxy. stopRoute shuts that
 * service down and clears the proxy properties after every test. Coordinates are compared as
 * GeoPoint microdegrees, with the place at -22.9519, -43.2105.
 */
package br.org.welmeno.mileumlugares.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.AppTest;
import br.org.welmeno.mileumlugares.ui.helper.PinOverlay;
import br.org.welmeno.mileumlugares.ui.helper.RouteOverLay;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import standin.RouteService;

public class PlaceLocationTest extends AppTest {

	private RouteService route;

	/**
	 * JUnit runs this after each test, even one that failed, so neither the route service nor the
	 * proxy properties carry over into the next test.
	 */
	@After
	public void stopRoute() {
		if (route != null)
			route.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Opens the map of place 1 from its details screen, as the app does. */
	private PlaceLocationActivity openMap() {
		PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class, placeIntent(1)).setup().get();
		click(details, R.id.btn_location);
		Intent it = shadowOf(details).getNextStartedActivity();
		return Robolectric.buildActivity(PlaceLocationActivity.class, it).setup().get();
	}

	private static GeoPoint target() {
		// Degrees times 1E6, truncated toward zero by the int cast, because GeoPoint takes
		// microdegrees.
		return new GeoPoint((int) (-22.9519 * 1E6), (int) (-43.2105 * 1E6));
	}

	@Test
	public void mapShowsThePinOfThePlaceAndOpensTheNavigator() {
		PlaceLocationActivity map = openMap();
		MapView mapView = (MapView) map.findViewById(R.id.mapa);
		// Before any route is requested, the only overlay is the pin overlay.
		assertEquals(1, mapView.getOverlays().size());
		OverlayItem pin = ((PinOverlay) mapView.getOverlays().get(0)).getItem(0);
		assertEquals(target(), pin.getPoint());
		assertEquals("Cristo Redentor", pin.getTitle());
		assertEquals("Estrada do Corcovado, s/n - Alto da Boa Vista", pin.getSnippet());
		assertEquals(17, mapView.getZoomLevel());
		assertEquals(target(), mapView.getMapCenter());
		assertEquals("Cristo Redentor", text(map, R.id.placeName));
		assertEquals("Rio de Janeiro, RJ", text(map, R.id.placeCityState));

		click(map, R.id.btnNavigator);
		Intent it = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		// The navigator intent turns the microdegrees back into degrees by dividing by 1e6.
		assertEquals("google.navigation:q=" + target().getLatitudeE6() / 1e6 + "," + target().getLongitudeE6() / 1e6, it.getDataString());
	}

	@Test
	public void withoutInternetADialogClosesTheMap() {
		noInternet();
		PlaceLocationActivity map = openMap();
		// Without internet a dialog is shown, and pressing OK on it finishes the map.
		press(OK);
		assertTrue(map.isFinishing());

		map = openMap();
		// The back key, sent as a down event and then an up event, has the same effect.
		openDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		openDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(map.isFinishing());
	}

	@Test
	public void routeRunsFromThePositionToThePlace() throws Exception {
		route = new RouteService();
		route.useAsProxy();
		PlaceLocationActivity map = openMap();
		ViewGroup buttons = (ViewGroup) map.findViewById(R.id.linearLayout2);

		// The route button is reached as the first child of the button row.
		buttons.getChildAt(0).performClick();
		assertEquals(text(R.string.err_get_location_fail), latestToast());

		knownPosition(-22.90, -43.17);
		buttons.getChildAt(0).performClick();
		// With a position known, a progress dialog shows while the route loads. The test then
		// waits for the second overlay.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		final MapView mapView = (MapView) map.findViewById(R.id.mapa);
		waitUntil(() -> mapView.getOverlays().size() == 2);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		GeoPoint me = new GeoPoint(-22900000, -43170000);
		PinOverlay pins = (PinOverlay) mapView.getOverlays().get(0);
		// The pin overlay then holds the current position first and the place second.
		assertEquals(me, pins.getItem(0).getPoint());
		assertEquals(target(), pins.getItem(1).getPoint());
		List<GeoPoint> path = ReflectionHelpers.getField((RouteOverLay) mapView.getOverlays().get(1), "geopoints");
		assertTrue(path.size() >= 3);
		GeoPoint end = path.get(path.size() - 1);
		// The last point of the path must be within one microdegree of the place's latitude.
		assertTrue(Math.abs(end.getLatitudeE6() - target().getLatitudeE6()) <= 1);
		// The map is centred on the integer midpoint of both ends and zoomed out below 17.
		// Projecting each end to pixels checks that both fall inside the view.
		assertEquals(new GeoPoint((me.getLatitudeE6() + target().getLatitudeE6()) / 2, (me.getLongitudeE6() + target().getLongitudeE6()) / 2), mapView.getMapCenter());
		assertTrue(mapView.getZoomLevel() < 17);
		for (GeoPoint end2 : new GeoPoint[] { me, target() }) {
			Point p = mapView.getProjection().toPixels(end2, null);
			assertTrue(p.x >= 0 && p.x <= mapView.getWidth() && p.y >= 0 && p.y <= mapView.getHeight());
		}

		// A Canvas subclass counts the drawLine calls: a path of n points must draw n - 1
		// segments.
		final int[] lines = { 0 };
		mapView.getOverlays().get(1).draw(new Canvas() {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				lines[0]++;
			}
		}, mapView, true, 0);
		assertEquals(path.size() - 1, lines[0]);

		// LocationHelper asks for a fix at most every 5 s; a route from the place itself is one point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		knownPosition(-22.9519, -43.2105);
		buttons.getChildAt(0).performClick();
		waitUntil(() -> mapView.getOverlays().size() == 2);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of(), ReflectionHelpers.getField((RouteOverLay) mapView.getOverlays().get(1), "geopoints"));

		// With location switched off, the route button shows the no-location toast.
		locationOff();
		buttons.getChildAt(0).performClick();
		assertEquals(text(R.string.err_no_location_enable), latestToast());
	}
}
