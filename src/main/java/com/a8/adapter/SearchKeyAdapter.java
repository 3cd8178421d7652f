/*
 * Lists search keywords under sticky letter headers and also serves fast-scroll sections. Each
 * item is cast to SearchKeyData; rows show its key, while headers and sections group items by the
 * first character of its label text. The constructor and restore compute the section start
 * positions first and then the letters from those positions; clear empties only these two tables.
 */
package com.a8.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.a8.data.BaseData;
import com.a8.data.SearchKeyData;
import com.a8.qingting.R;
import com.a8.stickylistheaders.StickyListHeadersAdapter;
import com.a8.utils.StringUtils;
import com.a8.viewcache.ContactViewHeaderCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 搜索关键字列表ArrayAdapter，有生成头管理功能
 * 
 */
public class SearchKeyAdapter extends ArrayAdapter<BaseData> implements
		StickyListHeadersAdapter, SectionIndexer {

	private Activity activity;

	/**
	 * Positions where the label's first character changes: labels "A", "A", "B", "C" give [0,2,3],
	 * and sectionsLetters then holds 'A', 'B', 'C'.
	 */
	private int[] sectionIndices;

	private Character[] sectionsLetters;

	public SearchKeyAdapter(Activity activity, List<BaseData> listData) {
		super(activity, 0, listData);
		this.activity = activity;
		// The order matters, because getStartingLetters reads sectionIndices.
		this.sectionIndices = getSectionIndices();
		this.sectionsLetters = getStartingLetters();
	}

	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		char lastFirstChar;
		// Only neighbouring equal first characters merge, so the items are expected to be sorted
		// by label, and every label must be non-empty for charAt(0).
		if (this.getCount() > 0) {
			SearchKeyData item = (SearchKeyData) getItem(0);
			lastFirstChar = item.getLabelText().charAt(0);
			sectionIndices.add(0);
			for (int i = 1; i < this.getCount(); i++) {
				SearchKeyData item1 = (SearchKeyData) getItem(i);
				if (item1.getLabelText().charAt(0) != lastFirstChar) {
					lastFirstChar = item1.getLabelText().charAt(0);
					sectionIndices.add(i);
				}
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	private Character[] getStartingLetters() {
		Character[] letters = new Character[sectionIndices.length];
		for (int i = 0; i < sectionIndices.length; i++) {
			int index = sectionIndices[i];
			String labelText = getLabelText(index);
			if (!StringUtils.isEmpty(labelText)) {
				letters[i] = labelText.charAt(0);
			}
		}
		return letters;
	}

	private String getLabelText(int position) {
		String labelText = "";
		// A position out of range or a null item gives the empty label.
		if (position < this.getCount() && position >= 0) {
			SearchKeyData item = (SearchKeyData) getItem(position);
			if (item != null) {
				labelText = item.getLabelText();
			}
		}
		return labelText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(
					R.layout.mall_search_record_list_item, null);
		}
		if (getCount() > position) {
			SearchKeyData item = (SearchKeyData) getItem(position);
			if (item != null) {
				if (!StringUtils.isEmpty(item.getKey())) {
					TextView keyName = (TextView) rowView
							.findViewById(R.id.keyName);
					keyName.setText(item.getKey());
				}
			}

		}
		return rowView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ContactViewHeaderCache holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.search_key_list_header, parent, false);
			holder = new ContactViewHeaderCache(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHeaderCache) convertView.getTag();
		}
		holder.getLabelText().setText(getLabelText(position));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		String labelText = getLabelText(position);
		// Rows with the same first character share a header ID; an empty label maps to 0.
		return !StringUtils.isEmpty(labelText) ? labelText.charAt(0) : 0;
	}

	@Override
	public int getPositionForSection(int section) {
		// A section out of range is clamped: section 7 with indices [0,2,3] reads index 2 and
		// returns position 3.
		if (section >= sectionIndices.length) {
			section = sectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return sectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Finds the first section that starts after the position and steps back one: position 2
		// with [0,2,3] returns 1, and positions at or past the last start return the last section.
		for (int i = 0; i < sectionIndices.length; i++) {
			if (position < sectionIndices[i]) {
				return i - 1;
			}
		}
		return sectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return sectionsLetters;
	}

	@Override
	public void clear() {
		// Overrides ArrayAdapter.clear without calling it, so the items stay and only the section
		// tables are emptied; restore rebuilds them from those items.
		sectionIndices = new int[0];
		sectionsLetters = new Character[0];
		notifyDataSetChanged();
	}

	public void restore() {
		sectionIndices = getSectionIndices();
		sectionsLetters = getStartingLetters();
		notifyDataSetChanged();
	}

}
