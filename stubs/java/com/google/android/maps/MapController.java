/*
 * Stand-in for the Maps library's controller (see MapActivity): it keeps the zoom and the centre
 * it is told, and zoomToSpan takes the deepest zoom at which the span fits the map.
 */
package com.google.android.maps;

public class MapController {

	static final int MAX_ZOOM = 21;

	private final MapView mapView;
	int zoom = 1;
	GeoPoint center = new GeoPoint(0, 0);

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int z = MAX_ZOOM;
		while (z > 1 && (lonSpanE6 * Projection.pixelsPerMicroDegree(z) > mapView.getWidth()
				|| latSpanE6 * Projection.pixelsPerMicroDegree(z) > mapView.getHeight()))
			z--;
		setZoom(z);
	}
}
