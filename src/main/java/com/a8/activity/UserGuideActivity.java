/*
 * Shows a full-screen guide view built by SoftGuideView and closes when that view's click listener
 * fires or when back is pressed, using the right-slide exit animation. The guide view's objects
 * are released in onDestroy before the superclass runs.
 */
package com.a8.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.a8.model.AgainGetContactModel;
import com.a8.qingting.R;
import com.a8.view.SoftGuideView;
import com.umeng.analytics.MobclickAgent;

public class UserGuideActivity extends Activity {
    SoftGuideView softGuideView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgainGetContactModel.onCreate();
        // The listener passed here is the only way the guide itself closes the activity.
        softGuideView = new SoftGuideView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelf();
            }
        });
        setContentView(softGuideView.getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        exitSelf();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared after release so a repeated destroy path cannot release twice.
        if (softGuideView != null) {
            softGuideView.releaseObject();
            softGuideView = null;
        }
        super.onDestroy();
    }

    /**
     * 退出自身
     */
    public void exitSelf() {
        finish();
        overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
    }
}
