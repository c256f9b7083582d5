/*
 * Keeps only visited places, grouped by the first letter of the name.
 */
package br.org.welmeno.mileumlugares.model.filter;

import br.org.welmeno.mileumlugares.model.Place;

class VisitedFilterStrategy extends NoFilterStrategy
{

	@Override
	public boolean isValid(Place place)
	{
		return place.isVisited();
	}
}
