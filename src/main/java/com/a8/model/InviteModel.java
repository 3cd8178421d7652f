/*
 * Opens the system SMS composer with invite text and the app's download URL. It is addressed to
 * phoneNum, or has no recipient when phoneNum is null.
 */
package com.a8.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.a8.qingting.R;
import com.a8.utils.UrlUtils;

/**
 * 邀请好友Model
 *
 */
public class InviteModel {
	public static void sendMsg(final Context context,String phoneNum){
		if(context == null){
			return;
		}
		Uri uri;
		if(phoneNum == null){
			uri = Uri.parse("smsto:");
		}else{
			uri = Uri.parse("smsto:" + phoneNum);
		}
		
		String msgContent = context.getString(R.string.inviteFriend)
					      + UrlUtils.getSoftDownUrl();
		//调用系统发送短信
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		//短信内容可以为空，也可以为msg文字内容
		it.putExtra("sms_body", msgContent);
		context.startActivity(it);
	}
}
