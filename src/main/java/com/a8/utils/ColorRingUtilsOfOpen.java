/*
 * Opens the color-ring service for the user after a confirmation dialog and reports the outcome
 * through a CallBackOfOpenRing. showOpenRingDialog stores the callback and decides whether
 * progress dialogs appear, and the later steps read those fields, so it must run first. When
 * Utils.isChinaTel accepts the IMSI, a request without a code goes first and the user then types a
 * message code for the real request; otherwise the request goes out at once with no code. Requests
 * run on worker threads and answer through Handlers on the calling thread.
 */
package com.a8.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.a8.data.Constants;
import com.a8.interfaces.CallBackOfOpenRing;
import com.a8.model.SimColorRingInfoModel;
import com.a8.qingting.R;
import com.a8.request.http.OpenRingModel;
import com.a8.service.ColorRingService;
import com.a8.view.InfoDialog;
import com.a8.view.MyProgressDialog;

public class ColorRingUtilsOfOpen {
    private Activity activity;
    private CallBackOfOpenRing callBack;
    /**
     * Null when the caller asked for no progress display; each step checks it before show and
     * close.
     */
    private MyProgressDialog progressDialog;

    public ColorRingUtilsOfOpen(Activity activity){
        this.activity = activity;
    }

    /**
     * Does nothing if the activity is not available. Only the confirm button goes on; cancel and
     * Back close the dialog without calling the callback.
     */
    public void showOpenRingDialog(CallBackOfOpenRing callBack,boolean showProgressDialog){
        if(!Utils.isActivityAvailable(activity)){
            return;
        }
        this.callBack = callBack;
        if(showProgressDialog){
            progressDialog = new MyProgressDialog();
        }
        else{
            progressDialog = null;
        }
        InfoDialog.showCustomDialog(activity, "用户提醒",UrlUtils.getOpenColorRingHint(activity), "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(Utils.isChinaTel(Utils.getImsi(activity))){
                    getRandomkeyForOpen();
                }
                else{
                    openColorRing(null);
                }
            }
        }, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * OnBeginCallBack fires here and again in openColorRing, so on this path begin is reported
     * twice.
     */
    private void getRandomkeyForOpen(){
        if (progressDialog != null) {
            progressDialog.show(activity, "开通彩铃", "正在开通彩铃，请等待...");
        }
        if(callBack!=null){
            callBack.OnBeginCallBack();
        }
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                //关闭资料获取状态展示窗
                if(progressDialog!=null){
                    progressDialog.close();
                }
                // what 1 means the request without a code was posted, and the code prompt is
                // shown; cancelling that prompt reports nothing to the callback. Any other value
                // toasts a failure and calls OnFailCallBack.
                if(msg.what==1){
                    InfoDialog.showCustomEditDialog(activity, R.string.msgCode, R.string.sure, new InfoDialog.EditDialogPosiBtnCallBack() {
                        @Override
                        public void onPositiBtn(String editStr) {
                            openColorRing(editStr);
                        }
                    }, R.string.cance, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }, new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.cancel();
                                return true;
                            }
                            return false;
                        }
                    });
                }
                else{
                    InfoDialog.showToast(activity,"开通失败");
                    if(callBack!=null){
                        callBack.OnFailCallBack();
                    }
                }
            }
        };
        new Thread(){
            @Override
            public void run() {
                //请求开通彩铃，但不传验证码参数
                OpenRingModel openRingModel = new OpenRingModel(activity,null);
                if(openRingModel.postRequest()) {
                    handler.sendEmptyMessage(1);
                }
                else{
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * randomkey is null on the direct path and holds the typed code on the code path.
     */
    private void openColorRing(String randomkey){
        if(progressDialog!=null){
            progressDialog.show(activity,"开通彩铃","正在开通彩铃，请等待...");
        }
        if(callBack!=null){
            callBack.OnBeginCallBack();
        }
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg!=null&&msg.obj!=null){
                    InfoDialog.showToast(activity,msg.obj.toString());
                }
                // what 0 records the SIM as registered with the SUCCESS code and sets the service
                // query state to SUCCESS before calling OnSuccessCallBack.
                if(msg.what==0){
                    // 记录已开通彩铃
                    SimColorRingInfoModel.saveRegisteredData(activity, Utils.getImsi(activity), Constants.SUCCESS);
                    ColorRingService.setQueryState(ColorRingService.SUCCESS);
                    if(callBack!=null){
                        callBack.OnSuccessCallBack();
                    }
                }
                else if(callBack!=null){
                    callBack.OnFailCallBack();
                }
                // The progress dialog closes only after the toast and the callback have run.
                if(progressDialog!=null){
                    progressDialog.close();
                }
            }
        };
        new Thread(){
            @Override
            public void run() {
                OpenRingModel openRingModel = new OpenRingModel(activity,randomkey);
                if(openRingModel.postRequest()) {
                    if(openRingModel.getResult()){
                        // Both SUCCESS and opened_cm_ring map to what 0, so a service that is
                        // already open counts as success. Any other code, a false result or a
                        // failed post maps to what 1.
                        if(Constants.SUCCESS.equals(openRingModel.getResCode())){
                            HandleTools.sendMessage(handler, 0, openRingModel.getResMsg());
                        }
                        else if(Constants.opened_cm_ring.equals(openRingModel.getResCode())) {
                            HandleTools.sendMessage(handler, 0, openRingModel.getResMsg());
                        }
                        else{
                            HandleTools.sendMessage(handler, 1, openRingModel.getResMsg());
                        }
                    }
                    else{
                        HandleTools.sendMessage(handler, 1, "开通失败");
                    }
                }
                else{
                    HandleTools.sendMessage(handler, 1, "开通失败");
                }
            }
        }.start();
    }
}
