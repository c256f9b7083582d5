/*
 * Groups places by city, using the city's first character as the abbreviation, so an empty city
 * name throws.
 */
package br.org.welmeno.mileumlugares.model.filter;

import br.org.welmeno.mileumlugares.model.Place;

class CityFilterStrategy extends NoFilterStrategy
{

	@Override
	public String groupText(Place place)
	{
		return place.getCity();
	}

	@Override
	public String getAbreviation(String groupText)
	{
		return String.valueOf(groupText.charAt(0));
	}
}
