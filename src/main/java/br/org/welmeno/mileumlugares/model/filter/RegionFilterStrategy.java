/*
 * Groups places by region name. The abbreviation matches the five region names exactly and
 * case-sensitively, and any other value, including null, gives "#".
 */
package br.org.welmeno.mileumlugares.model.filter;

import br.org.welmeno.mileumlugares.model.Place;

class RegionFilterStrategy extends NoFilterStrategy
{

	@Override
	public String groupText(Place place)
	{
		return place.getRegion();
	}
	
	@Override
	public String getAbreviation(String groupText)
	{
		return "Centro-Oeste".equals(groupText) 	? "CO" :
			   "Norte".equals(groupText) 			? "N"  :
			   "Nordeste".equals(groupText) 		? "NE" :
			   "Sudeste".equals(groupText)			? "SE" :
			   "Sul".equals(groupText) 				? "S"  : "#";
	}
	
}
