/*
 * Joins several child adapters into one list, with a caption header row in front of each child
 * adapter's rows. Positions are flat: each section takes its child count plus one header, and
 * getItem, getItemViewType and getView walk the sections, subtracting those sizes until the
 * position falls inside one. addSection records each section's flat start, getPositionForSection
 * returns it, and getSections exposes the sections themselves, whose toString gives the
 * abbreviation when one was given.
 */
package br.org.welmeno.mileumlugares.ui.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import br.com.normerio.mileumlugares.R;

import java.util.ArrayList;
import java.util.List;

public class SectionedAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	private List<Section> sections;
	private int headerTextViewResourceId;
	
	private static final int TYPE_SECTION_HEADER = 0;
	private static final int TYPE_ROW = 1;

	public SectionedAdapter(Context context, int headerTextViewResourceId) {
		this.context = context;
		this.headerTextViewResourceId = headerTextViewResourceId;
		
		sections = new ArrayList<Section>();
	}

	public void addSection(String caption, Adapter adapter) {
		// The start is getCount() before adding, which is the flat index of the new header. For
		// sections of 3 and 2 children, the starts are 0 and 4. The value is computed once here
		// and is not updated later.
		sections.add(new Section(caption, adapter, getCount()));
	}
	
	public void addSection(String caption, String abrev, Adapter adapter) {
		sections.add(new Section(caption, abrev, adapter, getCount()));
	}
	
	public Object getItem(int pos) {
		for (Section section : sections) {
			if (pos == 0) {
				return (section);
			}

			// For example, if the first section has 3 children, it spans positions 0 to 3.
			// Position 2 gives child item 1, while position 5 becomes 1 and maps to child item 0
			// of the next section.
			int size = section.adapter.getCount() + 1;

			if (pos < size) {
				return (section.adapter.getItem(pos - 1));
			}

			pos -= size;
		}

		return (null);
	}

	public int getCount() {
		int total = 0;

		for (Section section : sections) {
			total += section.adapter.getCount() + 1; // add one for header
		}

		return (total);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int pos) {
		int typeOffset = TYPE_ROW;

		for (Section section : sections) {
			if (pos == 0) {
				return (TYPE_SECTION_HEADER); 
			}

			int size = section.adapter.getCount() + 1;

			if (pos < size) {
				return (TYPE_ROW);
			}

			pos -= size;
			typeOffset += section.adapter.getViewTypeCount();
		}
		// Positions beyond the last row fall through every section and get -1.
		return (-1);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return (false);
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers report themselves disabled, so they cannot be clicked or selected; this is also
		// why areAllItemsEnabled returns false.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		int sectionnum = 0;

		for (Section section : sections) {
			if (pos == 0) {
				return (getHeaderView(section.caption, sectionnum, convertView, parent));
			}

			int size = section.adapter.getCount() + 1;

			if (pos < size) {
				return (section.adapter.getView(pos - 1, convertView, parent));
			}

			pos -= size;
			sectionnum++;
		}

		return (null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		return sections.get(section).position;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	private View getHeaderView(String caption, int index, View convertView,
			ViewGroup parent) {
		View result = convertView;

		// Since headers and rows are separate view types, a recycled view offered here comes from
		// a previous header and already holds txtHeader.
		if (result == null) {
			result = LayoutInflater.from(context).inflate(headerTextViewResourceId, null);
		}

		((TextView) result.findViewById(R.id.txtHeader)).setText(caption);

		return (result);
	}

	class Section {
		String caption, abrev;
		Adapter adapter;
		int position;

		Section(String caption, String abrev, Adapter adapter, int position) {
			this(caption, adapter, position);
			
			this.abrev = abrev;
		}
		
		Section(String caption, Adapter adapter, int position) {
			this.caption = caption;
			this.adapter = adapter;
			this.position = position;
		}
		
		@Override
		public String toString() {
			// When no abbreviation was given, the caption is the section's label, so getSections
			// always yields a printable label for each section.
			return this.abrev != null ? this.abrev : this.caption;
		}
	}
}
