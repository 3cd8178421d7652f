/*
 * Lets the user pick a mode on the first page and adjust its parameters on the second, while all
 * edits go to a private copy, tmpStateData, so the stored user data changes only when
 * publishStatus runs. Saving writes the copy back into the matching entry of the shared mode list
 * and resets the countdowns of other modes. It then points the user data at that list entry,
 * starts or stops the countdown service, and requests an upload of the state. It may also post a
 * notification, applies the ring and vibrate settings, and can share to microblogs. A receiver
 * registered for the activity's lifetime resyncs the pages when the countdown changes. Share
 * results come back through the listener callbacks, which post coded messages to a handler that
 * shows toasts.
 */
package com.a8.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.a8.adapter.SetStatePagerAdapter;
import com.a8.data.StateData;
import com.a8.data.StateEnum;
import com.a8.data.ToneInfo;
import com.a8.data.UserData;
import com.a8.model.AgainGetContactModel;
import com.a8.model.StateListModel;
import com.a8.model.UserModel;
import com.a8.qingting.R;
import com.a8.service.AlarmService;
import com.a8.service.UpStateService;
import com.a8.utils.ColorRingUtils;
import com.a8.utils.NetworkUtils;
import com.a8.utils.ProfileUtils;
import com.a8.view.InfoDialog;
import com.a8.view.MyNotification;
import com.a8.view.SetStatePager1Fragment;
import com.a8.view.SetStatePager2Fragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 应用程序设置activity，包含“选择模式”、“策略”主页界面
 * 
 */
public class SetStateActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PlatformActionListener {

    /**
     * Index 0 is the mode choice page and index 1 the parameter page; the title, back and
     * left-button logic act on these two indices only.
     */
    private ViewPager mPager;

    /* ViewPager的适配器 */
    private SetStatePagerAdapter pagerAdapter = null;

    /* 用户数据，用于获取用户配置的模式 */
    private UserData userData = null;

    /* 标题栏元素 */
    private TextView titleText;
    private ImageButton leftBtn;

    /* 接收修改时间的Receiver */
    private ChangeTimeReceiver ctReceiver = null;

    /* 界面上正在编辑的模式数据，保存前不影响用户数据 */
    public StateData tmpStateData;

    // handler 用于更新UI操作
    Handler handler = new Handler(){
        // The handler is built while the activity object is constructed, so this runs on the main
        // thread whichever thread posted the message. The arg1 codes 1, 2 and 3 come from
        // onComplete, onError and onCancel, and any other code shows nothing.
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 1: {
                    InfoDialog.showToast(SetStateActivity.this, "分享成功");
                } break;
                case 2: {
                    InfoDialog.showToast(SetStateActivity.this, "分享失败");
                } break;
                case 3: {
                    InfoDialog.showToast(SetStateActivity.this, "取消分享");
                } break;
            }
        };
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AgainGetContactModel.onCreate();

        setContentView(R.layout.set_state_activity);

        initReceiver();

        // tmpStateData must be filled before onResume pushes it into the parameter page through
        // changeViewByState.
        initData();

        initView();
    }

    /**
     * 初始化Receiver
     */
    private void initReceiver() {
        ctReceiver = new ChangeTimeReceiver();
        IntentFilter filter = new IntentFilter();
        // Only this custom action is received; the registration is undone in onDestroy.
        filter.addAction("change_time_ui_action");
        registerReceiver(ctReceiver, filter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        userData = UserModel.getInstance(this).getUserData();
        // 复制模式相关数据，用于选择固定模式时不会更改用户信息
        copyToTmpStateData(userData.getStateData(this));
    }

    /**
     * 初始化view
     */
    private void initView() {
        // 初始化标题栏
        titleText = (TextView) findViewById(R.id.titleText);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);

        // 初始化界面
        if (pagerAdapter == null) {
            // The adapter is created once and kept, so the fragments it returns by index are the
            // ones later cast and queried in saveSetting and changeViewByState.
            pagerAdapter = new SetStatePagerAdapter(getSupportFragmentManager());
        }
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setOnPageChangeListener(this);
        mPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Any index other than 0 or 1 leaves the title unchanged.
        if (position == 0) {
            titleText.setText(R.string.choiceState);
        } else if (position == 1) {
            titleText.setText(R.string.setParameter);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.leftBtn: {
            // This mirrors onBackPressed: the first page closes the activity, and the second page
            // scrolls back to the first with animation.
            if (mPager.getCurrentItem() == 0) {
                exitSelf();
            } else if (mPager.getCurrentItem() == 1) {
                mPager.setCurrentItem(0, true);
            }
        }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        // This runs on every resume and redraws the parameter page from tmpStateData, so unsaved
        // edits are shown again rather than the stored mode.
        changeViewByState();
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() == 0) {
            exitSelf();
        } else if (mPager.getCurrentItem() == 1) {
            mPager.setCurrentItem(0, true);
        }
    }

    @Override
    protected void onDestroy() {
        // 注销Receiver
        if (ctReceiver != null) {
            unregisterReceiver(ctReceiver);
            ctReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 退出自身
     */
    private void exitSelf() {
        finish();
        // Called after finish to replace the default exit animation with the right-slide one.
        overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
    }

    /**
     * 设置完模式后，点击“下一步”按钮，进入策略界面
     */
    public void nextStep() {
        if (mPager != null) {
            mPager.setCurrentItem(1, true);
        }
    }

    /**
     * 点击策略界面“确定”按钮
     */
    public void publishStatus() {
        // 保存设置
        saveSetting();
        // The settings are saved before finishing, so the services and notification start while
        // the activity still exists.
        exitSelf();
    }

    /**
     * 保存设置信息
     */
    private void saveSetting() {
        // 保存模式
        if (userData != null && tmpStateData != null) {
            // 同步所选模式并重置其他模式的剩余时间
            resetStateList();
            // These run before setStateData, so resetAllStateRemainTime still sees the previously
            // stored mode as current. For example, if the old mode is A and the chosen one is B,
            // B's countdown is reset to its full record time and A keeps its remaining time; if A
            // is chosen again, A is left as resetStateList wrote it.
            resetAllStateRemainTime();
            // The user data is pointed at the list entry for the chosen type, not at tmpStateData,
            // so the temporary copy stays separate.
            userData.setStateData(UserModel.getInstance(this).getStateListModel()
                    .getItemByState(tmpStateData.getStateType()));
            // 判断是否开启或停止计时
            if (tmpStateData.getStateType() == StateEnum.STATE_TYPE.DEFAULT) {
                // DEFAULT has no countdown, so the countdown service is stopped; every other type
                // starts it.
                stopTimer();
            } else {
                startTimer();
            }
            // 上传用户状态
            upUserState();
            // 有网络时显示状态变化通知
            if (NetworkUtils.isConn(this)) {
                // A notification is posted when no countdown data exists and the new mode is not
                // DEFAULT, or when the countdown's type differs from the new mode. For example,
                // switching to DEFAULT while a countdown of another type exists still notifies
                // with DEFAULT's name, but choosing the type already counting down posts nothing.
                StateData countdownStateData = AlarmService.getCDStateData();
                if (countdownStateData == null && userData.getStateData(this).getStateType() != StateEnum.STATE_TYPE.DEFAULT) {
                    MyNotification.notify(this, null, true, R.drawable.logo52_52, "轻听", "当前状态为："
                            + StateEnum.getNameByStateEnum(userData.getStateData(this).getStateType()));
                } else if (countdownStateData != null
                        && countdownStateData.getStateType() != userData.getStateData(this).getStateType()) {
                    MyNotification.notify(this, null, true, R.drawable.logo52_52, "轻听", "当前状态为："
                            + StateEnum.getNameByStateEnum(userData.getStateData(this).getStateType()));
                }
            }
            // The device ring and vibrate settings follow the mode just saved, whether or not a
            // network is present.
            ProfileUtils.setRingVibrateState(this, userData.getStateData(this).getRingState(), userData
                    .getStateData(this).getVibrateState());
            // 发微博
            if (pagerAdapter != null) {
                // The cast relies on the adapter returning the parameter fragment at index 1; the
                // share checkboxes read there decide which platforms receive the post.
                SetStatePager2Fragment pager2Fragment = (SetStatePager2Fragment) pagerAdapter.getItem(1);
                if (pager2Fragment != null) {
                    // 是否发送新浪微博
                    if (pager2Fragment.isShareToSina()) {
                        shareToSinaWeibo();
                    }
                    // 是否发送腾讯微博
                    if (pager2Fragment.isShareToTencen()) {
                        shareToTencentWeibo();
                    }
                }
            }
        }
    }

    /**
     * 将临时模式数据写回模式列表中对应的模式
     */
    private void resetStateList() {
        // Every entry whose type equals the edited type receives the edited values. A null list
        // leaves everything unchanged, and the user data then gets whatever getItemByState
        // returns.
        StateListModel stateList = UserModel.getInstance(this).getStateListModel();
        if (stateList != null) {
            for (int i = 0; i < stateList.getCount(); i++) {
                StateData stateData = stateList.getItem(i);
                if (stateData != null && stateData.getStateType() == tmpStateData.getStateType()) {
                    // While the time was not changed, the list's remaining time is copied into the
                    // temporary data first, so the copy on the next line keeps the list's running
                    // countdown; a time set in the timer dialog takes effect.
                    if (tmpStateData.getRecordTime() == null
                            || tmpStateData.getRecordTime().equals(stateData.getRecordTime())) {
                        tmpStateData.setRemainTime(stateData.getRemainTime());
                    }
                    copyStateData(tmpStateData, stateData);
                }
            }
        }
    }

    /**
     * 重置全部倒计时
     */
    private void resetAllStateRemainTime() {
        // The current mode is read from the user data before saveSetting replaces it, so the
        // previously selected mode is the one exempted.
        StateData curState = UserModel.getInstance(this).getUserData().getStateData(this);
        StateListModel stateList = UserModel.getInstance(this).getStateListModel();

        if (stateList != null) {
            for (int i = 0; i < stateList.getCount(); i++) {
                StateData stateData = stateList.getItem(i);
                // 去除默认模式与当前模式的情况，使其不复位
                if ((stateData != null) && stateData.getStateType() != StateEnum.STATE_TYPE.DEFAULT
                        && stateData.getStateType() != curState.getStateType()) {
                    // Setting the remaining time back to the record time restarts that mode's
                    // countdown from its full length.
                    stateData.setRemainTime(stateData.getRecordTime());
                }
            }
        }
    }

    /**
     * 上传用户设置状态变化
     */
    private void upUserState() {
        Intent service = new Intent(this, UpStateService.class);
        // The upload runs in a service, so it is not tied to this activity, which finishes right
        // after saving.
        startService(service);
    }

    /**
     * 启动倒计时器
     */
    private void startTimer() {
        Intent service = new Intent(this, AlarmService.class);
        // Starting a service that is already running does not create a second instance; it
        // delivers a new start request to the existing one.
        startService(service);
    }

    /**
     * 停止倒计时器
     */
    public void stopTimer() {
        Intent service = new Intent(this, AlarmService.class);
        stopService(service);
    }

    /**
     * 分享至新浪微博
     */
    private void shareToSinaWeibo() {
        Platform weibo = ShareSDK.getPlatform(this, "SinaWeibo");
        // The listener must be set before share, because results are reported only through
        // onComplete, onError and onCancel.
        weibo.setPlatformActionListener(this);
        weibo.share(getShareParams("@sample-weibo"));
    }

    /**
     * 分享至腾讯微博
     */
    private void shareToTencentWeibo() {
        Platform weibo = ShareSDK.getPlatform(this, "TencentWeibo");
        weibo.setPlatformActionListener(this);
        weibo.share(getShareParams("@sample-tweibo"));
    }

    /**
     * 获取分享参数
     * 
     * @param weiboLink
     *            微博链接
     * @return Platform.ShareParams 分享参数
     */
    private Platform.ShareParams getShareParams(final String weiboLink) {
        ToneInfo defToneInfo = ColorRingUtils.getDefRingTone(this);
        Platform.ShareParams sp = new Platform.ShareParams();
        // 存在默认铃音时，分享文本包含铃音名称
        if (defToneInfo != null) {
            // The share text includes the default tone's name when one exists; otherwise null is
            // passed in its place.
            sp.text = StateEnum.getShareTextByStateEnum(userData.getStateData(this).getStateType(), defToneInfo
                    .getToneName(), weiboLink);
        } else {
            sp.text = StateEnum.getShareTextByStateEnum(userData.getStateData(this).getStateType(), null, weiboLink);
        }
        return sp;
    }

    /* 实现PlatformActionListener 接口，用于微博和SDK交互 */
    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // arg1 carries the result code the handler switches on; arg2 and obj carry the action and
        // platform, which the handler does not read.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform palt, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = palt;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(Platform palt, int action, Throwable t) {
        // The stack trace is printed before the failure code 2 is posted, so the toast does not
        // depend on the error's contents.
        t.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = palt;
        handler.sendMessage(msg);
    }

    /**
     * 根据状态切换界面显示
     */
    public void changeViewByState() {
        // The page shows the edited copy, not the stored mode.
        changeViewByState(tmpStateData);
    }

    /**
     * 根据指定状态切换界面显示
     */
    public void changeViewByState(final StateData stateData) {
        if (pagerAdapter != null) {
            SetStatePager2Fragment pager2Fragment = (SetStatePager2Fragment) pagerAdapter.getItem(1);
            if (pager2Fragment != null) {
                pager2Fragment.changeViewByState(stateData);
            }
        }
    }

    /**
     * 将指定状态复制到临时状态数据
     */
    public void copyToTmpStateData(final StateData stateData) {
        // The copy is created lazily once and then reused, so later copies overwrite its fields in
        // place instead of replacing the reference.
        if (tmpStateData == null) {
            tmpStateData = new StateData();
        }

        copyStateData(stateData, tmpStateData);
    }

    /**
     * 复制状态数据
     */
    private void copyStateData(final StateData from, final StateData to) {
        // Seven fields are copied one by one, and fields not listed here are not carried over. A
        // null source or target makes this a no-op.
        if (from != null && to != null) {
            to.setCurStateRing(from.getCurStateRing());
            to.setRecordTime(from.getRecordTime());
            to.setRemainTime(from.getRemainTime());
            to.setRingState(from.getRingState());
            to.setStateType(from.getStateType());
            to.setUserStateListener(from.getUserStateListener());
            to.setVibrateState(from.getVibrateState());
        }
    }

    /**
     * 接收修改时间的Receiver
     */
    private class ChangeTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            StateData countdownStateData = AlarmService.getCDStateData();
            // Nothing happens unless the countdown service holds countdown data.
            if (countdownStateData != null) {
                StateEnum.STATE_TYPE stateType = userData.getStateData(SetStateActivity.this).getStateType();
                // When the stored mode has become DEFAULT, both pages are reset to it and the
                // edited copy is overwritten, which discards unsaved choices.
                if (stateType == StateEnum.STATE_TYPE.DEFAULT) {
                    changeViewByState(userData.getStateData(SetStateActivity.this));
                    copyToTmpStateData(userData.getStateData(SetStateActivity.this));
                    if (pagerAdapter != null) {
                        SetStatePager1Fragment pager1Fragment = (SetStatePager1Fragment) pagerAdapter.getItem(0);
                        if (pager1Fragment != null) {
                            pager1Fragment.notifyData();
                        }
                    }
                } else if (tmpStateData.getStateType() == countdownStateData.getStateType()
                        && (tmpStateData.getRecordTime() == null ? countdownStateData.getRecordTime() == null
                                : tmpStateData.getRecordTime().equals(countdownStateData.getRecordTime()))
                        && pagerAdapter != null) {
                    SetStatePager2Fragment pager2Fragment = (SetStatePager2Fragment) pagerAdapter.getItem(1);
                    if (pager2Fragment != null) {
                        pager2Fragment.resetRemainderTimeText();
                    }
                }
            }
        }
    }
}
