/*
 * Shows a place on a map with a pin. On request it draws a route from the device's current
 * position to the place, or hands the coordinates to the navigation app. Both onCreate and the
 * route button first check for an internet connection. Without one, a dialog appears that closes
 * the activity, and onCreate then never sets up the map. Coordinates are converted between degrees
 * and the map's integer microdegrees by multiplying or dividing by one million.
 */
package br.org.welmeno.mileumlugares.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.model.LocationHelper;
import br.org.welmeno.mileumlugares.model.Place;
import br.org.welmeno.mileumlugares.ui.helper.LoadAndDrawPathAsyncTask;
import br.org.welmeno.mileumlugares.ui.helper.PinOverlay;
import br.org.welmeno.mileumlugares.util.Util;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public class PlaceLocationActivity extends MapActivity {
	private MapView mapView;
	private GeoPoint myPoint;
	private GeoPoint targetPoint;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.place_location);
		
		if(hasInternetConnection()) {
			Place place = (Place) getIntent().getSerializableExtra("place");
			// Degrees become integer microdegrees, so latitude -8.063 becomes -8063000. The cast
			// drops any digits beyond the sixth decimal.
			targetPoint = new GeoPoint((int)(place.getLatitude() * 1E6), (int)(place.getLongitude() * 1E6));
	
			mapView = (MapView) findViewById(R.id.mapa);
			mapView.setBuiltInZoomControls(true);
			
			MapController controller = mapView.getController();
			controller.setZoom(17);
			controller.setCenter(targetPoint);
	
			PinOverlay overlay = new PinOverlay(getResources().getDrawable(R.drawable.pin));
			// The pin carries the place's name and address as its title and snippet.
			overlay.addOverlay(new OverlayItem(targetPoint, place.getName(), place.getAddress()));
			mapView.getOverlays().add(overlay);
	
			((TextView)findViewById(R.id.placeName)).setText(place.getName());
			((TextView)findViewById(R.id.placeCityState)).setText(place.getCity() + ", " + place.getState());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocationHelper.getInstance(this).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocationHelper.getInstance(this).stop();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Returning true tells the maps library that this screen shows route information.
		return true;
	}

	public void adsClick(View v) {
		Intent it = new Intent(this, AdsActivity.class);
		startActivity(it);
	}

	public void traceRouteClick(View v) {
		if(hasInternetConnection()) {
			LocationHelper locationHelper = LocationHelper.getInstance(this); 
			// A disabled location provider gives one toast, and a null fix from the helper gives
			// the location-failure toast.
			if(!locationHelper.isEnabled()) {
				Util.showToast(this, R.string.err_no_location_enable);
			} else {
				Location l = locationHelper.getLocation();
				if(l != null) {
					myPoint = new GeoPoint((int) (l.getLatitude() * 1e6), (int) (l.getLongitude() * 1e6));
					if (myPoint != null) {
						loadAndDrawPath(myPoint, targetPoint, Color.BLUE, mapView);
					} else {
						Util.showToast(this, R.string.err_get_location_fail);
					}
				} else {
					Util.showToast(this, R.string.err_get_location_fail);
				}
			}
		}
	}

	/**
	 * Returns true when online. When offline it shows a dialog and returns false: Back cancels the
	 * dialog and finishes the activity, the OK button finishes it, and the key listener consumes
	 * only the Menu key.
	 */
	private boolean hasInternetConnection() {
		boolean connected = false;
		if (!Util.hasInternetConnection(this)) {

			AlertDialog dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.err_no_internet_connection)					
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							return keyCode == KeyEvent.KEYCODE_MENU;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					})
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();

			Util.showStyledDialog(dialog, false);
		} else {
			connected = true;
		}
		return connected;
	}

	public void navigatorClick(View v) {
		// Converts microdegrees back to degrees for the "google.navigation:q=lat,lon" URI, so
		// -8063000 becomes -8.063.
		double lat = targetPoint.getLatitudeE6() / 1e6;
		double lon = targetPoint.getLongitudeE6() / 1e6;
		
		Uri uri = Uri.parse("google.navigation:q=" + lat + "," + lon);
		
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	private void loadAndDrawPath(GeoPoint source, GeoPoint destination,
			int color, MapView mapView) {
		if (source != null && destination != null) {
            // Clearing removes every overlay, including the pin from onCreate. A single overlay
            // with pins at the current position and at the target replaces it.
            mapView.getOverlays().clear();
            
            PinOverlay overlay = new PinOverlay(getResources().getDrawable(R.drawable.pin));
			overlay.addOverlay(new OverlayItem(myPoint, "", ""));
			overlay.addOverlay(new OverlayItem(targetPoint, "", ""));
			mapView.getOverlays().add(overlay);

			// The path is loaded and drawn by the AsyncTask, whose background step runs off the UI
			// thread, so this click handler returns at once.
			new LoadAndDrawPathAsyncTask(mapView, source, destination).execute();
		} else {
			Util.showToast(this, R.string.err_get_location_fail);
		}
	}

}
