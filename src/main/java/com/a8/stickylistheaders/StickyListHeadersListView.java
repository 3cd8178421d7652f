package com.a8.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that, when its adapter is a StickyListHeadersAdapter, draws the header view of the
 * first visible row over the top of the list. The header is refreshed from the adapter on every
 * scroll (ListView also reports a scroll after each layout, so data changes are picked up); when
 * the next row starts another header, the sticky one is pushed up by it. The header is only drawn
 * and does not take touches. An OnScrollListener set by the code still receives every callback.
 */
public class StickyListHeadersListView extends ListView {
	private StickyListHeadersAdapter stickyAdapter = null;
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
		super.setAdapter(adapter);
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
}
