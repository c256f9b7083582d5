/*
 * Stand-in for the Maps library's projection (see MapActivity): a plain equirectangular one, with
 * 256 pixels for the whole world at zoom 0, doubled at each level, around the map's centre.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	static double pixelsPerMicroDegree(int zoom) {
		return 256.0 * Math.pow(2, zoom) / 360e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint center = mapView.getMapCenter();
		double scale = pixelsPerMicroDegree(mapView.getZoomLevel());
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) * scale);
		return out;
	}
}
