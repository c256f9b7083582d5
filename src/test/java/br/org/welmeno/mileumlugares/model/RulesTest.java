/*
 * Checks model rules without any screen. It covers how each FilterStrategy groups places and
 * orders them, the region abbreviations, the filter that keeps the nearest places, distances in
 * kilometres, and the folding of accents and case.
 */
package br.org.welmeno.mileumlugares.model;

import static org.junit.Assert.assertEquals;

import br.org.welmeno.mileumlugares.AppTest;
import br.org.welmeno.mileumlugares.model.filter.FilterStrategy;
import br.org.welmeno.mileumlugares.model.filter.FilterStrategyFactory;
import br.org.welmeno.mileumlugares.util.Util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RulesTest extends AppTest {

	/**
	 * City and state are fixed and longitude is 0, so only latitude can change a place's distance
	 * from the origin.
	 */
	private static Place place(long id, String name, String region, boolean visited, double latitude) {
		return new Place(id, name, "Cidade", "UF", region, visited, latitude, 0, false);
	}

	private static List<String> names(List<Place> places) {
		List<String> names = new ArrayList<String>();
		for (Place p : places)
			names.add(p.getName());
		return names;
	}

	@Test
	public void strategiesGroupTheValidPlacesAndSortEachGroupByName() {
		// "Ópera", "oca" and "Olinda" fall under one key "O", despite the accent and the case.
		// Inside that group the collator gives oca, Olinda, Ópera, because c comes before l and
		// the accent only breaks ties.
		List<Place> places = List.of(place(1, "Ópera", "Sul", false, 0), place(2, "Zoo", "Norte", true, 0),
				place(3, "oca", "Sul", true, 0), place(4, "Olinda", "Nordeste", false, 0));
		TreeMap<String, List<Place>> all = FilterStrategyFactory.newStrategy(app, FilterStrategyFactory.FILTER_NONE).getTreeData(places);
		assertEquals(List.of("O", "Z"), new ArrayList<String>(all.keySet()));
		assertEquals(List.of("oca", "Olinda", "Ópera"), names(all.get("O")));

		// Only places 2 and 3 are visited. Flattening in key order, "O" then "Z", gives oca then
		// Zoo.
		assertEquals(List.of("oca", "Zoo"), names(flatten(FilterStrategyFactory.newStrategy(app, FilterStrategyFactory.FILTER_VISITED).getTreeData(places))));
		assertEquals(List.of("Olinda", "Ópera"), names(flatten(FilterStrategyFactory.newStrategy(app, FilterStrategyFactory.FILTER_NON_VISITED).getTreeData(places))));
		// Region keys come out sorted: "Nordeste" before "Norte" because d comes before t, then
		// "Sul".
		assertEquals(List.of("Nordeste", "Norte", "Sul"), new ArrayList<String>(
				FilterStrategyFactory.newStrategy(app, FilterStrategyFactory.FILTER_REGION).getTreeData(places).keySet()));

		// City keys are case sensitive, so the two spellings make two groups. "RECIFE" comes first
		// because in String order 'E' (69) is less than 'e' (101).
		List<Place> sameCityInOtherCase = List.of(new Place(5, "Marco Zero", "Recife", "PE", "Nordeste", false, 0, 0, false),
				new Place(6, "Paço do Frevo", "RECIFE", "PE", "Nordeste", false, 0, 0, false));
		assertEquals(List.of("RECIFE", "Recife"), new ArrayList<String>(
				FilterStrategyFactory.newStrategy(app, FilterStrategyFactory.FILTER_CITY).getTreeData(sameCityInOtherCase).keySet()));
	}

	private static List<Place> flatten(TreeMap<String, List<Place>> groups) {
		List<Place> all = new ArrayList<Place>();
		for (List<Place> group : groups.values())
			all.addAll(group);
		return all;
	}

	@Test
	public void regionsHaveTheirAbbreviations() {
		FilterStrategy region = FilterStrategyFactory.newStrategy(app, FilterStrategyFactory.FILTER_REGION);
		// Only the exact region names map to an abbreviation. Lowercase "sul" and null both fall
		// back to "#".
		String[][] expected = { { "Centro-Oeste", "CO" }, { "Norte", "N" }, { "Nordeste", "NE" }, { "Sudeste", "SE" }, { "Sul", "S" }, { "sul", "#" }, { null, "#" } };
		for (String[] pair : expected)
			assertEquals(pair[1], region.getAbreviation(pair[0]));
		// For cities the abbreviation is the first letter of the name.
		assertEquals("C", FilterStrategyFactory.newStrategy(app, FilterStrategyFactory.FILTER_CITY).getAbreviation("Curitiba"));
	}

	@Test
	public void aroundKeepsTheHundredNearestInOrder() {
		// The position is the origin, and place i sits at latitude i/100, so its distance grows
		// with i. The places are added from 150 down to 1, so the expected order 1 to 100 must
		// come from sorting and not from the input. Of the 150 places, ids 101 to 150 are left
		// out.
		knownPosition(0, 0);
		List<Place> places = new ArrayList<Place>();
		for (int i = 150; i > 0; i--)
			places.add(place(i, "Lugar " + i, "Sul", false, i / 100.0));
		List<Place> around = flatten(FilterStrategyFactory.newStrategy(app, FilterStrategyFactory.FILTER_NEIGHBORHOOD).getTreeData(places));
		assertEquals(100, around.size());
		for (int i = 0; i < 100; i++)
			assertEquals(i + 1, around.get(i).getId());
	}

	@Test
	public void distanceIsInKilometres() {
		LocationHelper helper = LocationHelper.getInstance(app);
		// One degree of arc on a sphere of radius 6371 km is 2π·6371/360 ≈ 111.19 km, on the
		// equator and at latitude -10 alike.
		assertEquals(111.19, helper.calculaDistKMFromCoordenate(0, 0, 0, 1), 0.01);
		assertEquals(111.19, helper.calculaDistKMFromCoordenate(-10, 20, -11, 20), 0.01);
		// Two points roughly 357 km apart, checked with a 5 km tolerance.
		assertEquals(357.0, helper.calculaDistKMFromCoordenate(-22.9519, -43.2105, -23.5417, -46.6297), 5);
	}

	@Test
	public void accentsAndCaseGiveWayToBaseCapitals() {
		// Each accented vowel and ç becomes its base capital, and plain lowercase letters are
		// raised as well, as "são" → "SAO" shows.
		assertEquals("AAAAAAAAAA EEEEEEEE IIIIIIII OOOOOOOOOO UUUUUUUU CC SAO",
				Util.replaceSpecialChars("âãáàäÂÃÁÀÄ éèêëÉÈÊË íìîïÍÌÎÏ óòôõöÓÒÔÕÖ úùûüÚÙÛÜ çÇ são"));
	}
}
