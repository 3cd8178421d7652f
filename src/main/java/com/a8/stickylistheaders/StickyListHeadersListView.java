package com.a8.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that, when its adapter is a StickyListHeadersAdapter, shows each section's header
 * above the first row of that section and draws the header view of the first visible row over
 * the top of the list. The header is refreshed from the adapter on every
 * scroll (ListView also reports a scroll after each layout, so data changes are picked up); when
 * the next row starts another header, the sticky one is pushed up by it. The sticky header is only
 * drawn and does not take touches. getAdapter returns the adapter the code set, whose positions
 * the rows keep. An OnScrollListener set by the code still receives every callback.
 */
public class StickyListHeadersListView extends ListView {
	private StickyListHeadersAdapter stickyAdapter = null;
	private ListAdapter given = null; // 代码设置的适配器
	private OnScrollListener onScrollListener = null;
	private View header = null; // 当前悬停标题
	private int headerOffset = 0; // 被下一个分组顶上去的距离（<=0）

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				updateHeader(firstVisibleItem);
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		stickyAdapter = adapter instanceof StickyListHeadersAdapter ? (StickyListHeadersAdapter) adapter : null;
		header = null;
		given = adapter;
		super.setAdapter(stickyAdapter != null ? new SectionAdapter(stickyAdapter) : adapter);
	}

	@Override
	public ListAdapter getAdapter() {
		return given;
	}

	@Override
	public Object getItemAtPosition(int position) {
		// List positions count views added with addHeaderView; the list's own adapter maps them.
		ListAdapter adapter = super.getAdapter();
		return (adapter == null || position < 0) ? null : adapter.getItem(position);
	}

	@Override
	public long getItemIdAtPosition(int position) {
		ListAdapter adapter = super.getAdapter();
		return (adapter == null || position < 0) ? INVALID_ROW_ID : adapter.getItemId(position);
	}

	private void updateHeader(int firstVisibleItem) {
		// Positions in the adapter do not count views added with addHeaderView.
		int position = firstVisibleItem - getHeaderViewsCount();
		if (stickyAdapter == null || getChildCount() == 0 || position < 0
				|| position >= stickyAdapter.getCount()) {
			if (header != null) {
				header.setVisibility(View.GONE);
			}
			return;
		}

		header = stickyAdapter.getHeaderView(position, header, this);
		header.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = header.getLayoutParams();
		if (params == null) {
			// A header not inflated against this list has none, and a TextView needs them to
			// take new text after it was laid out.
			params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			header.setLayoutParams(params);
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		}
		header.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

		headerOffset = 0;
		if (position + 1 < stickyAdapter.getCount() && getChildCount() > 1
				&& stickyAdapter.getHeaderId(position + 1) != stickyAdapter.getHeaderId(position)) {
			int nextTop = getChildAt(1).getTop() - getPaddingTop();
			if (nextTop < header.getMeasuredHeight()) {
				headerOffset = nextTop - header.getMeasuredHeight();
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (stickyAdapter != null && header != null && header.getVisibility() == View.VISIBLE) {
			int saveCount = canvas.save();
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
			canvas.translate(getPaddingLeft(), getPaddingTop() + headerOffset);
			header.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}

	/** One list row: the section header (shown on a section's first row only) above the row view. */
	private static class Row extends LinearLayout {
		View header = null, item = null;

		Row(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		View put(View old, View now, int index) {
			if (now != old) {
				if (old != null) {
					removeView(old);
				}
				if (now.getParent() instanceof ViewGroup) {
					((ViewGroup) now.getParent()).removeView(now);
				}
				addView(now, index);
			}
			return now;
		}
	}

	/** The code's adapter with each row view put into a Row under its section header. */
	private class SectionAdapter implements ListAdapter {
		private final StickyListHeadersAdapter rows;

		SectionAdapter(StickyListHeadersAdapter rows) {
			this.rows = rows;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
			row.item = row.put(row.item, rows.getView(position, row.item, parent), -1);
			if (position == 0 || rows.getHeaderId(position) != rows.getHeaderId(position - 1)) {
				row.header = row.put(row.header, rows.getHeaderView(position, row.header, row), 0);
				row.header.setVisibility(View.VISIBLE);
			} else if (row.header != null) {
				row.header.setVisibility(View.GONE);
			}
			return row;
		}

		public boolean areAllItemsEnabled() {
			return rows.areAllItemsEnabled();
		}

		public boolean isEnabled(int position) {
			return rows.isEnabled(position);
		}

		public void registerDataSetObserver(DataSetObserver observer) {
			rows.registerDataSetObserver(observer);
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			rows.unregisterDataSetObserver(observer);
		}

		public int getCount() {
			return rows.getCount();
		}

		public Object getItem(int position) {
			return rows.getItem(position);
		}

		public long getItemId(int position) {
			return rows.getItemId(position);
		}

		public boolean hasStableIds() {
			return rows.hasStableIds();
		}

		public int getItemViewType(int position) {
			return rows.getItemViewType(position);
		}

		public int getViewTypeCount() {
			return rows.getViewTypeCount();
		}

		public boolean isEmpty() {
			return rows.isEmpty();
		}
	}
}
