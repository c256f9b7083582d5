/*
 * Maps an integer filter code to a new FilterStrategy. Any unknown code, including FILTER_NONE,
 * gets the alphabetical NoFilterStrategy. Only the neighbourhood filter receives the context,
 * which it needs for location and strings.
 */
package br.org.welmeno.mileumlugares.model.filter;

import android.content.Context;

public class FilterStrategyFactory {

	public static final int FILTER_NONE = 0;
	public static final int FILTER_VISITED = 1;
	public static final int FILTER_NON_VISITED = 2;
	public static final int FILTER_REGION = 3;
	public static final int FILTER_CITY = 4;
	public static final int FILTER_STATE = 5;
	public static final int FILTER_NEIGHBORHOOD = 6;

	/**
	 * Returns a fresh object on every call: code 4 gives a CityFilterStrategy and code 9 gives a
	 * NoFilterStrategy.
	 */
	public static FilterStrategy newStrategy(Context ctx, int filterType) {
		FilterStrategy strategy;
		switch (filterType) {
		case FILTER_VISITED:
			strategy = new VisitedFilterStrategy();
			break;
		case FILTER_NON_VISITED:
			strategy = new NonVisitedFilterStrategy();
			break;
		case FILTER_REGION:
			strategy = new RegionFilterStrategy();
			break;
		case FILTER_CITY:
			strategy = new CityFilterStrategy();
			break;
		case FILTER_STATE:
			strategy = new StateFilterStrategy();
			break;
		case FILTER_NEIGHBORHOOD:
			strategy = new NeighborhoodFilterStategy(ctx);
			break;
		default:
			strategy = new NoFilterStrategy();
		}

		return strategy;
	}

}
