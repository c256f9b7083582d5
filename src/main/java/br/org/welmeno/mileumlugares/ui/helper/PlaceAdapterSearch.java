/*
 * Shows places as rows with name and "city - state", and narrows them by a typed term. The full
 * list stays in original, while results holds what is displayed; it starts as that same list and
 * is replaced after each filter run. The filter builds a new list off the UI path, and
 * publishResults swaps it in and asks the list to redraw.
 */
package br.org.welmeno.mileumlugares.ui.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.model.Place;
import br.org.welmeno.mileumlugares.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PlaceAdapterSearch extends ArrayAdapter<Place> implements Filterable {

	private Context ctx;
	private List<Place> original;
	private List<Place> results;
	private Filter placeFilter;
	
	public PlaceAdapterSearch(Context ctx, List<Place> places) {
		// No list goes to the superclass, so the count and the items come from the overrides
		// below, which read results rather than ArrayAdapter's own storage.
		super(ctx, R.layout.place_row);
		
		this.ctx = ctx;
		this.original = places;
		this.results = original;
		
		placeFilter = new PlaceFilter();
	}
	
	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Place getItem(int position) {
		Place p = null;
		
		// An empty list or a position past the end yields null instead of throwing, and getView
		// then leaves that row's old text in place.
		if (results != null && results.size() > 0 && position < results.size()) {
			p = results.get(position);
		}
		
		return p;
	}
	
	@Override
	public long getItemId(int position) {
		return results != null ? results.get(position).getId() : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Place p = getItem(position);
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.place_row, null);
			
			holder = new ViewHolder();
			
			holder.txtCityState = (TextView) convertView.findViewById(R.id.placeCityState);
			holder.txtName = (TextView) convertView.findViewById(R.id.placeName);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (p != null) {
			holder.txtCityState.setText(p.getCity() + " - " + p.getState());
			holder.txtName.setText(p.getName());
		}
		
		return convertView;
	}

	public Filter getFilter() {
		return placeFilter;
	}

	/**
	 * Classe privada para possibilitar a filtragem dos resultados
	 *
	 */	
	private class PlaceFilter extends Filter {
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();

			ArrayList<Place> temp = new ArrayList<Place>();
			// A null constraint leaves temp empty, so no rows are shown. The term and the text
			// "name city" are both lowercased and passed through replaceSpecialChars, so the match
			// is a substring test on the same normalized form.
			if (constraint != null) {
				String term = Util.replaceSpecialChars(constraint.toString().trim().toLowerCase());
				for (Place p : original) {
					String placeStr = Util.replaceSpecialChars((p.getName() + " " + p.getCity()).toLowerCase());
					
					if (placeStr.indexOf(term) > -1) {
						temp.add(p);
					}
				}
			}

			filterResults.values = temp;
			filterResults.count = temp.size();

			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults filterResults) {
			// Assigning results here and notifying is what makes getCount and getItem reflect the
			// latest filter.
			results = (ArrayList<Place>) filterResults.values;
			notifyDataSetChanged();
		}

	}	
	
	/**
	 * Classe para auxiliar a renderizar a lista sem ter que instanciar seguidas vezes as views
	 *
	 */
	static class ViewHolder {
		TextView txtName, txtCityState;
	}
	
}
