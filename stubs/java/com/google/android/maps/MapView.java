/*
 * Stand-in for the Maps library's map view (see MapActivity). It draws no tiles: a plain
 * background, then its overlays as the library does, the shadow pass before the plain pass.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** This stand-in draws no zoom controls, so there is nothing to switch. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public int getZoomLevel() {
		return controller.zoom;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		long when = getDrawingTime();
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true, when);
			overlay.draw(canvas, this, false, when);
		}
	}
}
