/*
 * Keeps only unvisited places, grouped by the first letter of the name.
 */
package br.org.welmeno.mileumlugares.model.filter;

import br.org.welmeno.mileumlugares.model.Place;

class NonVisitedFilterStrategy extends NoFilterStrategy
{

	@Override
	public boolean isValid(Place place)
	{
		return !place.isVisited();
	}
}
