/*
 * Keeps every place and groups it by the upper-cased first letter of its name after
 * Util.replaceSpecialChars; an empty name throws.
 */
package br.org.welmeno.mileumlugares.model.filter;

import br.org.welmeno.mileumlugares.model.Place;
import br.org.welmeno.mileumlugares.util.Util;

class NoFilterStrategy extends FilterStrategy
{

	@Override
	public boolean isValid(Place place)
	{
		return true;
	}

	@Override
	public String groupText(Place place)
	{
		return Util.replaceSpecialChars(place.getName().toUpperCase().substring(0,1));
	}
}
