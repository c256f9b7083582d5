/*
 * Stand-in for the Maps library's layer drawn over a map (see MapActivity). The map calls draw
 * twice a frame, first for the shadow pass and then for the plain one.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}
}
