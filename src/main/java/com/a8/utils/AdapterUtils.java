package com.a8.utils;

import android.widget.ArrayAdapter;

import com.a8.adapter.RingAdapter;
import com.a8.data.BaseData;

/**
 * 列表数据更新工具类
 */
public class AdapterUtils {


    /**
     * A null adapter skips the notify; an emptied one is notified too, so that its list is redrawn
     * empty.
     */
    public static void Notify(ArrayAdapter<BaseData> adapter) {
        if (adapter != null) {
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
