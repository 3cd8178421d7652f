/*
 * List adapter that also gives, for each row position, a sticky header view and the id of that
 * row's header group.
 */
package com.a8.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * 返回悬停标题视图
     * @param position 整个列表中的位置
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
    long getHeaderId(int position);

}
