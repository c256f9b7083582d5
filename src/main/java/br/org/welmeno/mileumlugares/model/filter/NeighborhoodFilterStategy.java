/*
 * Replaces the usual grouping with a single group of the places nearest the device. The
 * constructor warns with a toast when no provider is on or no position is known. In those same
 * cases, getTreeData returns an empty map.
 */
package br.org.welmeno.mileumlugares.model.filter;

import android.content.Context;
import android.location.Location;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.model.LocationHelper;
import br.org.welmeno.mileumlugares.model.Place;
import br.org.welmeno.mileumlugares.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class NeighborhoodFilterStategy extends FilterStrategy {

	private Context ctx;
	private LocationHelper locationHelper;

	public NeighborhoodFilterStategy(Context ctx) {
		this.ctx = ctx;
		locationHelper = LocationHelper.getInstance(ctx);

		if (!locationHelper.isEnabled())
			Util.showToast(ctx, R.string.err_no_location_enable);
		else if (locationHelper.getLocation() == null)
			Util.showToast(ctx, R.string.err_get_location_fail);
	}

	/**
	 * Metodo sobrescrito porque a filtragem de Bairros eh diferente de todas
	 * as outras e requer outra logica de filtragem.
	 **/
	@Override
	public TreeMap<String, List<Place>> getTreeData(List<Place> places) {
		TreeMap<String, List<Place>> result = new TreeMap<String, List<Place>>();

		Location local = LocationHelper.getInstance(ctx).getLocation();
		if (!locationHelper.isEnabled() || local == null)// se nao conseguiu
															// pegar a localizacao
															// retorna vazio
			return result;

		/*
		 * a linha abaixo pega cada local a partir da sua coordenadade e pega em
		 * km a distancia ate o lugar e ja ordena
		 */
		TreeMap<Double, List<Place>> placesPerDistance = new TreeMap<Double, List<Place>>();
		for (Place place : places) {
			// Distances are in kilometres from the current fix. Places at exactly the same
			// distance share one list, and the map keeps the distances in ascending order.
			double distance = LocationHelper.getInstance(ctx).calculaDistKMFromCoordenate(local.getLatitude(), local.getLongitude(), place.getLatitude(), place.getLongitude());
			if (!placesPerDistance.containsKey(distance))
				placesPerDistance.put(distance, new ArrayList<Place>());

			placesPerDistance.get(distance).add(place);
		}

		/*
		 * Pega os lugares mais proximos, do mais perto ao mais longe,
		 * no maximo 100.
		 */
		List<Place> around = new ArrayList<Place>();
		// The counter starts at 1 and is checked after each add, so after the k-th place it holds
		// k + 1. It first exceeds 100 at k = 100, so at most 100 places are kept.
		int i = 1;
		keys: for (Double key : placesPerDistance.keySet()) {
			List<Place> values = placesPerDistance.get(key);
			for (Place place : values) {
				around.add(place);
				if (++i > 100)
					break keys;
			}
		}
		// All nearby places go under one key, the localized around string, so the map never has
		// more than one entry.
		result.put(groupText(null), around);

		return result;
	}

	@Override
	public boolean isValid(Place place) {
		return true;
	}

	@Override
	public String groupText(Place place) { //retorna o texto do Array de Bairros, que neste caso eh so um array.
		return ctx.getResources().getString(R.string.btn_around);
	}

}
