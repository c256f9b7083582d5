/*
 * Shows a list with one row per string; each row is inflated from the item_list_about layout and
 * the string is put in its options text view. Count, item and id all read the caller's list by
 * position, and the id is the position itself.
 */
package br.org.welmeno.mileumlugares.ui.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.normerio.mileumlugares.R;

import java.util.List;

public class AboutAdapter extends BaseAdapter {

	private Context ctx;
	private List<String> options;
	
	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	public AboutAdapter(Context ctx, List<String> options) {
		this.ctx = ctx;
		this.options = options;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		String s = options.get(position);
		
		// A fresh row is inflated on every call and the recycled view passed in is ignored.
		View view = LayoutInflater.from(ctx).inflate(R.layout.item_list_about, null);
		TextView txt = (TextView) view.findViewById(R.id.options);
		txt.setText(s);
		
		return view;
	}

}
