/*
 * Base for list filters, where subclasses decide which places are shown and under which heading.
 * getTreeData puts the valid places into a map sorted by heading, with each group sorted by
 * Place's own ordering.
 */
package br.org.welmeno.mileumlugares.model.filter;

import br.org.welmeno.mileumlugares.model.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public abstract class FilterStrategy {

	public abstract boolean isValid(Place place);
	public abstract String groupText(Place place);	
	
	public TreeMap<String, List<Place>> getTreeData(List<Place> places) {

		TreeMap<String, List<Place>> placeGroup = new TreeMap<String, List<Place>>();
		String prevGroup = null;
		
		for (Place p : places) {
			if (isValid(p)) {
				String currentGroup = groupText(p);

				// The existence check is skipped while consecutive valid places share a group
				// text.
				if (!currentGroup.equals(prevGroup))
					if (placeGroup.get(currentGroup) == null)
						placeGroup.put(currentGroup, new ArrayList<Place>());
					
				placeGroup.get(currentGroup).add(p);				
				prevGroup = currentGroup;															
			}
		}

		for (String key : placeGroup.keySet()) {
			List<Place> unsortedPlaces = placeGroup.get(key);
			Collections.sort(unsortedPlaces);
		}

		return placeGroup;
	}
	
	
	/**
	 * By default a group's short label is its full heading text.
	 */
	public String getAbreviation(String groupText)
	{
		
		
		return groupText;
	}
}
