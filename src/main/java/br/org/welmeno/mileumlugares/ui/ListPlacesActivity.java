/*
 * Shows the repository's places as a sectioned, indexed list that can be narrowed to all, visited
 * or non-visited places with three toggle buttons. onCreate loads the places once and picks
 * FILTER_NONE. Every onResume and every change of filter rebuilds the sectioned adapter from the
 * current filter strategy's grouping and then rewires the side indexer to it. Tapping a place opens
 * its details for a result, and the returned visited flag is written into the in-memory places
 * list. The scroll position is saved on pause and restored after the rebuild on resume.
 */
package br.org.welmeno.mileumlugares.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.model.Place;
import br.org.welmeno.mileumlugares.model.Repository;
import br.org.welmeno.mileumlugares.model.filter.FilterStrategy;
import br.org.welmeno.mileumlugares.model.filter.FilterStrategyFactory;
import br.org.welmeno.mileumlugares.ui.helper.IndexerView;
import br.org.welmeno.mileumlugares.ui.helper.PlaceAdapter;
import br.org.welmeno.mileumlugares.ui.helper.SectionedAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class ListPlacesActivity extends ListActivity {
	protected SectionedAdapter groupAdapter;
	protected IndexerView indexer;
	private Repository repo;
	/**
	 * Index of the first visible row and that row's top offset in pixels, captured in onPause and
	 * replayed in onResume so the rebuilt adapter keeps the scroll position.
	 */
	private int savedIndex;
	private int savedY;
	protected List<Place> places;
	protected FilterStrategy filterStrategy;
	/**
	 * Current FilterStrategyFactory code: the toggles here set FILTER_NONE, FILTER_VISITED or
	 * FILTER_NON_VISITED, and the region, city and state codes switch on abbreviated section labels
	 * in fillGroupAdapter.
	 */
	protected int filterType;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayout());

		repo = new Repository(this);
		places = repo.getPlaces();
		
		filterType = FilterStrategyFactory.FILTER_NONE;
		filterStrategy = FilterStrategyFactory.newStrategy(this, filterType);

		initToggles();
	}

	@Override
	protected void onPause() {
		super.onPause();

		savedIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// getChildAt(0) is null when the list shows no rows, so the offset falls back to 0.
		savedY = firstChild != null ? firstChild.getTop() : 0;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The adapter is rebuilt on every resume rather than in onCreate, so the first display of
		// the list also happens here.
		createAdaptersForSections();
		getListView().setSelectionFromTop(savedIndex, savedY);
	}

	protected void initToggles() {
		enableToggle(new int[] { R.id.btnAll, R.id.btnVisited, R.id.btnNonVisited }, R.id.btnAll);
	}

	protected int getLayout() {
		return R.layout.listplaces_layout;
	}

	protected void createAdaptersForSections() {		
		// Both the adapter and the indexer binding are replaced on each call, so any older
		// reference to groupAdapter no longer drives the list.
		TreeMap<String, List<Place>> placeGroup = filterStrategy.getTreeData(places);
		
		groupAdapter = new SectionedAdapter(this, R.layout.place_header);
		fillGroupAdapter(groupAdapter, placeGroup);
		setListAdapter(groupAdapter);

		indexer = (IndexerView) findViewById(R.id.lstIndexer);
		indexer.setIndexer(groupAdapter);
        indexer.setListView(getListView());
        indexer.invalidate();
	}

	private void fillGroupAdapter(SectionedAdapter groupAdapter,
			TreeMap<String, List<Place>> placeGroup) {
		
		// The keys are re-sorted with a Portuguese (Brazil) collator instead of the TreeMap's own
		// String order, so accented keys sort by locale rules rather than by raw character code.
		Collator collator = Collator.getInstance(new Locale("pt", "BR"));
		
		List<String> keys = new ArrayList<String>();
		for (String key : placeGroup.keySet()) {
			keys.add(key);
		}
		Collections.sort(keys, collator);
		
		
		for (String key : keys) {
			PlaceAdapter adapter = new PlaceAdapter(this, placeGroup.get(key), repo);
			
			// The region, city and state filters show an abbreviation in the section index
			if(filterType == FilterStrategyFactory.FILTER_REGION || filterType == FilterStrategyFactory.FILTER_STATE || filterType == FilterStrategyFactory.FILTER_CITY) {
				groupAdapter.addSection(key, filterStrategy.getAbreviation(key), adapter);
			} else {
				groupAdapter.addSection(key, adapter);
			}			
		}
	}

	public void filterClick(View v) {
		// Remembering the old filter lets a tap on the button that is already selected skip the
		// rebuild while still re-checking the toggles.
		int prevFilter = filterType;
		
		switch (v.getId()) {
		case R.id.btnAll:
			filterType = FilterStrategyFactory.FILTER_NONE;
			break;
		case R.id.btnVisited:
			((TextView) findViewById(android.R.id.empty)).setText(R.string.str_empty_list_visited);
			filterType = FilterStrategyFactory.FILTER_VISITED;
			break;
		case R.id.btnNonVisited:
			((TextView) findViewById(android.R.id.empty)).setText(R.string.str_empty_list_non_visited);
			filterType = FilterStrategyFactory.FILTER_NON_VISITED;
			break;
		}

		if(prevFilter != filterType) {
			filterStrategy = FilterStrategyFactory.newStrategy(this, filterType);
			createAdaptersForSections();
		} 

		// A ToggleButton flips its own state when tapped, so all three are reset here to leave
		// only the tapped one checked, even if it was already selected.
		enableToggle(new int[] { R.id.btnAll, R.id.btnVisited, R.id.btnNonVisited }, v.getId());
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Place p = (Place) l.getAdapter().getItem(position);

		Intent it = new Intent(this, PlaceDetailsActivity.class);
		it.putExtra("place", p);
		it.putExtra("position", position);
		startActivityForResult(it, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			// The details screen returns "id" and "visited"; -1 is the fallback when the id extra
			// is absent. Only the first place with a matching id is updated.
			long id = data.getLongExtra("id", -1);
			boolean visited = data.getBooleanExtra("visited", false);
			for (Place p : places) {
				if(p.getId() == id) {
					p.setVisited(visited);
					break;
				}
			}
			
			// Android calls onActivityResult before onResume, and onResume then rebuilds the
			// groups from the updated list. This redraw does not regroup on its own.
			groupAdapter.notifyDataSetChanged();			
		}
	}

	/**
	 * Checks only the button whose id equals selected and unchecks the rest.
	 */
	protected void enableToggle(int[] toggles, int selected) {
		for (int i : toggles) {
			((ToggleButton) findViewById(i)).setChecked(i == selected);
		}
	}
}
