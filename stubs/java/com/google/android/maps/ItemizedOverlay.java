/*
 * Stand-in for the Maps library's layer of markers (see MapActivity): each item is drawn with the
 * marker at its point in the plain pass.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the drawable's bounds so that its bottom centre falls on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again from createItem, as the library does after a change. */
	protected final void populate() {
		List<Item> populated = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			populated.add(createItem(i));
		}
		items = populated;
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		Point point = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}
}
