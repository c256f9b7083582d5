/*
 * Keeps every place and groups it by its state text, unchanged.
 */
package br.org.welmeno.mileumlugares.model.filter;

import br.org.welmeno.mileumlugares.model.Place;

class StateFilterStrategy extends NoFilterStrategy
{

	@Override
	public String groupText(Place place)
	{
		return place.getState();
	}
}
