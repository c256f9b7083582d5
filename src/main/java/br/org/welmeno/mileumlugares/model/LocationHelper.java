/*
 * Keeps one shared tracker of the device position, fed by both the GPS and the network provider.
 * Callers get it through getInstance, call start to register for updates and stop to remove them.
 * getLocation returns the newest fix, falling back to the last known one.
 * calculaDistKMFromCoordenate turns two coordinates into kilometres.
 */
package br.org.welmeno.mileumlugares.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.util.Util;

public class LocationHelper implements LocationListener {

	/**
	 * Created once by the static block, so every getInstance call returns this same object.
	 */
	private static LocationHelper instance;

	private Context ctx;
	private LocationManager locationManager;
	private Location currentLocation;
	private final int LOCATION_UPDATE_TIME = 5000;
	
	static {
		instance = new LocationHelper();
	}
	
	private LocationHelper() {		
	}
	
	/**
	 * The location manager is fetched only on the first call, but the context is replaced on every
	 * call, so the toasts in onStatusChanged use the latest caller's context.
	 */
	public static LocationHelper getInstance(Context ctx) {	
		if (instance.locationManager == null)
			instance.locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		
		instance.ctx = ctx;
		return instance;
	}
	
	public void start() {
		// Each provider sends updates at most every 5000 ms, and only after at least 1 metre of
		// movement, into this same listener.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_TIME, 1, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_TIME, 1, this);
	}
	
	public void stop() {
		locationManager.removeUpdates(this);
	}

	/**
	 * Returns the cached fix. If no fix has arrived yet, it seeds one from the last known GPS fix,
	 * then from the network one, and it can still return null.
	 */
	public Location getLocation() {
		if(currentLocation == null) {
			currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);			
			if (currentLocation == null)
				currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return currentLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.currentLocation = location;		
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Registers both providers again when one is switched back on.
		start();		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
			Util.showToast(ctx, R.string.str_gps_unavailable);
		else if (status == LocationProvider.OUT_OF_SERVICE)
			Util.showToast(ctx, R.string.str_gps_out_of_service);
	}
	
	public boolean isEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ;
	}

	/**
	 * Calculo da distancia entre duas coordenadas a Latitude e Longitude.
	 **/
	public double calculaDistKMFromCoordenate(double lat1, double lon1, double lat2, double lon2) {
        // Uses the spherical law of cosines: the central angle is turned from radians into
        // degrees, then times 60 nautical miles per degree, times 1.1515 to statute miles and
        // times 1.609344 to kilometres. For example, two equator points 1 degree of longitude
        // apart give 1 degree, so 60 × 1.1515 × 1.609344 ≈ 111.19 km; two equal points give 0.
        double distancia = Math.acos(Math.sin(lat1 * Math.PI / 180.0) * Math.sin(lat2 * Math.PI / 180.0)
                + Math.cos(lat1 * Math.PI / 180.0) * Math.cos(lat2 * Math.PI / 180.0)
                * Math.cos((lon1 - lon2) * Math.PI / 180.0))
                * 180.0
                / Math.PI
                * 60.0
                * 1.1515
                * 1.609344;
        
        return distancia;
    }
}
