/*
 * Click listener that toggles a MyHorizontalScrollView's sliding panel: each click opens it when
 * it is closed and closes it otherwise.
 */
package com.a8.interfaces;

import android.util.Log;
import android.view.View;

import com.a8.view.MyHorizontalScrollView;

// 点击时切换侧滑视图的打开/关闭状态
public class ClickListenerForScrolling implements View.OnClickListener {
    MyHorizontalScrollView scrollView;

    public ClickListenerForScrolling(MyHorizontalScrollView scrollView) {
        super();
        this.scrollView = scrollView;
    }

    @Override
    public void onClick(final View v) {
        // A listener built with a null scroll view ignores every click.
        if ( scrollView != null ) {
            Log.i( "ClickListenerForScrolling", "runed" );
            if ( scrollView.isCloseOfSliding() ) {
                scrollView.openSliding();
            } else {
                scrollView.closeSliding();
            }
        }
    }
}
