package br.org.welmeno.mileumlugares.ui.helper;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Camada do mapa com os pinos dos lugares, cada um preso pela base do desenho.
 */
public class PinOverlay extends ItemizedOverlay<OverlayItem> {

	private List<OverlayItem> items = new ArrayList<OverlayItem>();

	public PinOverlay(Drawable pin) {
		super(boundCenterBottom(pin));
	}

	public void addOverlay(OverlayItem item) {
		items.add(item);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
}
