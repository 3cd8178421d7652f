package com.a8.utils;

import android.widget.ArrayAdapter;

import com.a8.adapter.RingAdapter;
import com.a8.data.BaseData;

/**
 * 列表数据更新工具类
 */
public class AdapterUtils {


    /**
     * Only notifies when the adapter holds at least one item, so an empty or null adapter is left
     * untouched.
     */
    public static void Notify(ArrayAdapter<BaseData> adapter) {
        if (adapter != null && adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null adapter skips the notify; an emptied one is notified too, so that its list drops the
     * rows of deleted rings.
     */
    public static void Notify(RingAdapter adapter) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
