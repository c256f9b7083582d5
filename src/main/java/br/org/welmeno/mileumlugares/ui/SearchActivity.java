/*
 * Shows the place list with an autocomplete search box and four filter toggles, building on the
 * list screen it extends. onCreate starts location updates, puts a search adapter over the
 * inherited places list, and picks the region filter before the section adapters are built.
 * filterClick swaps the filter strategy and rebuilds sections only when the chosen filter really
 * changes. Picking a suggestion opens that place's details, and losing focus hides the keyboard
 * and empties the box.
 */
package br.org.welmeno.mileumlugares.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.model.LocationHelper;
import br.org.welmeno.mileumlugares.model.Place;
import br.org.welmeno.mileumlugares.model.filter.FilterStrategyFactory;
import br.org.welmeno.mileumlugares.ui.helper.PlaceAdapterSearch;

public class SearchActivity extends ListPlacesActivity implements AdapterView.OnItemClickListener, View.OnFocusChangeListener {
	private AutoCompleteTextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LocationHelper.getInstance(this).start();

		textView = (AutoCompleteTextView) findViewById(R.id.edtSearch);
		textView.setOnItemClickListener(this);
		textView.setOnFocusChangeListener(this);
		PlaceAdapterSearch adapter = new PlaceAdapterSearch(this, places);
		textView.setAdapter(adapter);

		// filter by region
		filterType = FilterStrategyFactory.FILTER_REGION;
		// The strategy must be assigned before createAdaptersForSections runs, because the
		// sections are rebuilt from it; filterType is also what filterClick later compares
		// against.
		filterStrategy = FilterStrategyFactory.newStrategy(this, filterType);
		createAdaptersForSections();
	}

	@Override
	protected int getLayout() {
		return R.layout.searchplaces_layout;
	}

	@Override
	protected void initToggles() {
		// Region starts as the selected toggle, matching the region filter chosen in onCreate.
		enableToggle(new int[] { R.id.btnRegion, R.id.btnCity, R.id.btnState, R.id.btnAround }, R.id.btnRegion);
	}

	@Override
	public void filterClick(View v) {
		int prevFilter = filterType;

		// The indexer is shown again on every click and hidden only in the around case, so leaving
		// that filter restores it.
		indexer.setVisibility(View.VISIBLE);

		// An id not listed here leaves filterType as it was, so no rebuild happens below.
		switch (v.getId()) {
		case R.id.btnRegion:
			filterType = FilterStrategyFactory.FILTER_REGION;
			break;

		case R.id.btnCity:
			filterType = FilterStrategyFactory.FILTER_CITY;
			break;

		case R.id.btnState:
			filterType = FilterStrategyFactory.FILTER_STATE;
			break;

		case R.id.btnAround:
			indexer.setVisibility(View.GONE);
			((TextView) findViewById(android.R.id.empty)).setText(R.string.str_empty_list_neighbors);
			filterType = FilterStrategyFactory.FILTER_NEIGHBORHOOD;
			break;

		default:
			break;
		}

		// Tapping the toggle that is already selected keeps the current sections, e.g. region to
		// region skips this, while region to city builds a new strategy.
		if (prevFilter != filterType) {
			filterStrategy = FilterStrategyFactory.newStrategy(this, filterType);
			createAdaptersForSections();
		}

		// Toggle state is refreshed even when the filter did not change.
		enableToggle(new int[] { R.id.btnRegion, R.id.btnCity, R.id.btnState, R.id.btnAround }, v.getId());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		textView.setText("");
		// The item comes from the adapter the dropdown holds, so position is the index within the
		// current suggestions, not within the full list.
		Place p = (Place) adapterView.getAdapter().getItem(position);
		Intent it = new Intent(this, PlaceDetailsActivity.class);
		it.putExtra("place", p);
		it.putExtra("position", position);
		startActivityForResult(it, 0);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only focus loss matters: the keyboard is closed and any half-typed query is dropped.
		if (!hasFocus) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
			textView.setText("");
		}
	}
}
