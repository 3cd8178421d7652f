/*
 * Drives the purchase of one ring tone from an Activity. It skips rings already bought, fetches a
 * missing validity or price first, may ask for confirmation, makes sure the color-ring service is
 * opened, and then sends the purchase on a background thread. Each network call runs on its own
 * Thread and reports back through a Handler created on the calling thread, so handleMessage does
 * its UI work there. The current ring and the set-default choice live in fields shared by the
 * dialog, open-ring and set-default callbacks. When Utils.isChinaTel accepts the IMSI, a request
 * without a code comes first, then a second one carries the code the user types.
 */
package com.a8.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.a8.data.BaseData;
import com.a8.data.Constants;
import com.a8.data.ToneInfo;
import com.a8.interfaces.CallBack;
import com.a8.interfaces.CallBackOfGetRingInfo;
import com.a8.interfaces.CallBackOfOpenRing;
import com.a8.model.UserModel;
import com.a8.qingting.R;
import com.a8.request.http.BuyRingModel;
import com.a8.view.InfoDialog;
import com.a8.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class ColorRingUtilsOfBuy {
    private Activity activity;
    /**
     * When true, buy() shows the confirmation dialog and the flow uses the purchase hint; when
     * false it buys at once with the selection hint.
     */
    private boolean showConfirDialog;
    /**
     * Set by buy() and read later by buyFunc, its worker thread and setDefaultCallBack, so a
     * second buy() before the first finishes replaces the ring for all of them.
     */
    private ToneInfo ring;
    /**
     * Set only from the confirmation dialog's check box; without the dialog it keeps its previous
     * value, false at first. When true, a finished purchase also requests this ring as default.
     */
    private boolean shouldSetDefault;
    private BuyCallBack buyCallBack;
    private ColorRingUtilsOfOpen openColorRing;
    /**
     * Passed to the confirmation dialog to decide whether the set-default check box is shown.
     */
    boolean showSetDefaultCheckBox;
    /**
     * Called with the ring when it is already bought, and after the server reports the purchase as
     * done or as already bought.
     */
    public interface BuyCallBack{
        void OnCallBack(ToneInfo ring);
    }

    public ColorRingUtilsOfBuy(Activity activity, boolean showConfirDialog, BuyCallBack buyCallBack,boolean showSetDefaultCheckBox){
        this.activity = activity;
        this.showConfirDialog = showConfirDialog;
        this.buyCallBack = buyCallBack;
        this.showSetDefaultCheckBox = showSetDefaultCheckBox;
        openColorRing = new ColorRingUtilsOfOpen(activity);
    }

    /**
     * Returns quietly for a null ring or activity. An already bought ring ends here with the
     * callback and a toast, and no request is sent.
     */
    public void buy(ToneInfo ring){
        if(ring==null||activity==null){
            return;
        }
        this.ring = ring;
        if (ColorRingUtils.isBought(activity, ring.getToneID())) {
            if(buyCallBack!=null){
                buyCallBack.OnCallBack(ring);
            }
            InfoDialog.showToast(activity, "用户已经购买");
            return;
        }
        // An empty validity day or a negative price cannot be shown in the dialog, so getRingInfo
        // is asked to fill them, and its success callback calls buy() again with the result.
        if(StringUtils.isEmpty(ring.getToneValidDay())||(ring.getPrice()<0)){
            //如果没有获得铃音的有效期和资费，先请求得到
            ColorRingUtils.getRingInfo(activity, ring, true, callBackOfGetRingInfo);
            return;
        }
        // The text shows name, validity and price per song. Only the positive button goes on;
        // cancel and Back just close the dialog.
        if(showConfirDialog){
            InfoDialog.showBuyRingDialog(activity, "购买提示", "曲目《"+ring.getToneName() + "》\n有效期至："+Utils.dealToneValidDay(ring.getToneValidDay())+"\n资费："+Utils.dealPrice(ring.getPrice())+"元/首",
                    "购买", new InfoDialog.CheckBoxDialogPosiBtnCallBack() {
                @Override
                public void onPositiBtn(boolean isCheckBox) {
                    shouldSetDefault = isCheckBox;
                    checkOpenRingBeforeBuy("购买彩铃");
                }
            }, "取消", new DialogInterface.OnClickListener() {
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
            },showSetDefaultCheckBox);
        }
        else{
            checkOpenRingBeforeBuy("选择彩铃");
        }
    }

    /**
     * Used when the service was found not opened. After a successful opening it restarts the check
     * with the same hint buy() would have chosen. Begin and failure need no action here.
     */
    private CallBackOfOpenRing callBackOfOpenRing = new CallBackOfOpenRing(){
        @Override
        public void OnBeginCallBack() {

        }

        @Override
        public void OnSuccessCallBack() {
            if(showConfirDialog){
                checkOpenRingBeforeBuy("购买彩铃");
            }
            else{
                checkOpenRingBeforeBuy("选择彩铃");
            }
        }

        @Override
        public void OnFailCallBack() {

        }
    };

    /**
     * Failure is ignored, so the purchase simply stops if the ring details cannot be fetched.
     */
    private CallBackOfGetRingInfo callBackOfGetRingInfo = new CallBackOfGetRingInfo() {
        @Override
        public void OnSuccessCallBack(ToneInfo ring) {
            //请求成功后在回调中处理购买操作
            buy(ring);
        }

        @Override
        public void OnFailCallBack(ToneInfo ring) {

        }
    };

    /**
     * Tries the quick UI-thread check first, and runs the full check on a worker thread behind a
     * progress dialog only if that fails. An opened service leads to the code request or the
     * direct purchase; a closed one shows the open-ring dialog with a progress display.
     */
    private void checkOpenRingBeforeBuy(final String hintStr){
        if(ColorRingUtils.checkOpenRingForUIThread(activity)){
            if(Utils.isChinaTel(Utils.getImsi(activity))){
                getRandomkeyForBuy(hintStr);
            }
            else{
                buyFunc(hintStr, null);
            }
        }
        else{
            final MyProgressDialog dialog = new MyProgressDialog();
            dialog.show(activity, "用户身份验证", "正在验证用户身份，请等待...");
            // Created here so handleMessage runs on this thread's looper; what 0 means opened and
            // 1 means not opened.
            final Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(dialog!=null){
                        dialog.close();
                    }
                    if(msg.what==0){
                        if(Utils.isChinaTel(Utils.getImsi(activity))){
                            getRandomkeyForBuy(hintStr);
                        }
                        else{
                            buyFunc(hintStr, null);
                        }
                    }
                    else{
                        openColorRing.showOpenRingDialog(callBackOfOpenRing,true);
                    }
                }
            };
            new Thread(){
                @Override
                public void run() {
                    if(ColorRingUtils.checkOpenRing(activity)){
                        handler.sendEmptyMessage(0);
                    }
                    else {
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    }

    /**
     * randomkey is null on the direct path and holds the typed code on the code path. Codes sent
     * to the handler are 0 for success, 1 for already bought and 2 for any failure.
     */
    private void buyFunc(final String hintStr,String randomkey){
        final MyProgressDialog dialog = new MyProgressDialog();
        dialog.show(activity, hintStr, "正在"+hintStr+"，请等待...");
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(dialog!=null){
                    dialog.close();
                }
                // Success and already bought both count as owned. The ring is appended to the
                // returned bought list, or a new list holding only this ring is stored when none
                // exists. Then the views are told to refresh, and the callback runs before the
                // optional set-default request.
                if(msg.what==0||msg.what==1){
                    ArrayList<ToneInfo> rings = ColorRingUtils.getBoughtRings(activity);
                    if(rings==null){
                        List<BaseData> model = new ArrayList<BaseData>();
                        model.add(ring);
                        UserModel.getInstance(activity).getUserData().setAllRingStore(model);
                    }
                    else{
                        rings.add(ring);
                    }
                    sendBroadcastToRingView(activity);
                    if(buyCallBack!=null){
                        buyCallBack.OnCallBack(ring);
                    }
                    if(shouldSetDefault&&ring!=null){
                        ColorRingUtils.setDefaultRing(activity, ring.getToneID(), setDefaultCallBack);
                    }
                }
                // The server message, or the fixed failure text, is toasted for every outcome; for
                // example code THIS_RING_BOUGHT gives what 1, so the ring is recorded and its
                // message shown.
                if(msg!=null&&msg.obj!=null){
                    InfoDialog.showToast(activity,msg.obj.toString());
                }
            }
        };
        new Thread(){
            @Override
            public void run() {
                BuyRingModel buy = new BuyRingModel(activity,ring,randomkey);
                // A failed post, a false result or an unknown result code all end as what 2,
                // leaving the bought list unchanged.
                if(buy.postRequest()) {
                    if (buy.getResult()) {
                        if (Constants.SUCCESS.equals(buy.getResCode())) {
                            HandleTools.sendMessage(handler, 0, buy.getResMsg());
                        } else if(Constants.THIS_RING_BOUGHT.equals(buy.getResCode())) {
                            HandleTools.sendMessage(handler, 1, buy.getResMsg());
                        }
                        else {
                            HandleTools.sendMessage(handler, 2, buy.getResMsg());
                        }
                    }
                    else{
                        HandleTools.sendMessage(handler, 2, "失败");
                    }
                }
                else{
                    HandleTools.sendMessage(handler, 2, "失败");
                }
            }
        }.start();
    }

    /**
     * First step of the code path: a purchase request with no code. If it is posted, the user is
     * asked for the message code and buyFunc sends the purchase again with it.
     */
    private void getRandomkeyForBuy(final String hintStr){
        final MyProgressDialog dialog = new MyProgressDialog();
        dialog.show(activity,hintStr,"正在"+hintStr+"，请等待...");
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                dialog.close();
                // what 1 means the first request was posted; any other value toasts a failure and
                // the purchase stops.
                if(msg.what==1){
                    InfoDialog.showCustomEditDialog(activity, R.string.msgCode, R.string.sure, new InfoDialog.EditDialogPosiBtnCallBack() {
                        @Override
                        public void onPositiBtn(String editStr) {
                            buyFunc(hintStr,editStr);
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
                    InfoDialog.showToast(activity, "失败");
                }
            }
        };
        new Thread(){
            @Override
            public void run() {
                BuyRingModel buy = new BuyRingModel(activity,ring,null);
                if(buy.postRequest()) {
                    handler.sendEmptyMessage(1);
                }
                else{
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * Runs after setDefaultRing. It is skipped when the activity is no longer available; otherwise
     * it records the ring as the current state ring and refreshes the views.
     */
    private CallBack setDefaultCallBack = new CallBack() {
        @Override
        public void OnCallBack() {
            if(!Utils.isActivityAvailable(activity)){
                return;
            }
            if (ring != null) {
                UserModel.getInstance(activity).getUserData().getStateData(activity).setCurStateRing(ring.getToneID());
                sendBroadcastToRingView(activity);
            }
        }
    };

    /**
     * Broadcasts action ring_view_receiver with extra type 1, which reaches receivers registered
     * for that action.
     */
    private void sendBroadcastToRingView(Activity activity){
        Intent myIntent = new Intent();
        myIntent.setAction("ring_view_receiver");
        myIntent.putExtra("type",1);
        activity.sendBroadcast(myIntent);
    }
}
