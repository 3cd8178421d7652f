/*
 * Starts an update check through UmengUpdateAgent with the Wi-Fi-only limit lifted and the
 * automatic popup turned off, so the result goes to a listener. The one-argument form supplies its
 * own listener, which opens the update dialog or shows a toast for each status. The two-argument
 * form hands the status to the caller's listener instead. Both register a download listener whose
 * end callback does nothing.
 */
package com.a8.utils;

import android.content.Context;
import android.widget.Toast;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 与友盟相关的一些方法
 */
public class UmengTools {

    /**
     * 设置不自动弹出更新提示，由回调处理检测结果
     */
    public static void unAutoCheckUpdate(final Context context) {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(context);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                    UpdateResponse updateInfo) {
                // Any status other than 0 to 3 falls through the switch and shows nothing to the
                // user.
                switch (updateStatus) {
                    case 0: // has update
                        // Auto popup is turned off above, so the dialog appears only through this
                        // call.
                        UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                        break;
                    case 1: // has no update
                        Toast.makeText(context, "暂时没有更新！", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 2: // no network
                        Toast.makeText(context, "没有网络连接！", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 3: // time out
                        Toast.makeText(context, "由于网速不好，连接超时！",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {

            @Override
            public void OnDownloadEnd(int result) {

            }

        });
    }

    public static void unAutoCheckUpdate(final Context context,
            UmengUpdateListener listener) {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(context);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        // The caller's listener replaces the toast handling of the one-argument form and must deal
        // with every status itself.
        UmengUpdateAgent.setUpdateListener(listener);
        UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {

            @Override
            public void OnDownloadEnd(int result) {

            }

        });
    }

}
