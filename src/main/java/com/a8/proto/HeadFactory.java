/*
 * Picks and builds the protocol head for a request: headType selects HeadOfOwnBusi or a head
 * chosen from the IMSI.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoHead;
import com.a8.utils.Utils;

public class HeadFactory {
	
	public static int HEAD_OF_OWN_BUSINESS = 1;
	public static int HEAD_OF_COLOR_RING = 2;

	/**
	 * Returns null for a null Context, an unknown headType, or a type-2 request whose IMSI none of
	 * the three Utils checks accepts. The checks run in order, so the first match wins, and
	 * isChinaUnicom also maps to HeadOfChinaMobile.
	 */
	public synchronized static ProtoHead getHead(Context ctx, int headType) {
		ProtoHead head = null;
		if(ctx == null) {
			head = null;
		}
		else if(HEAD_OF_OWN_BUSINESS == headType) {
			head = new HeadOfOwnBusi(ctx);
		}
		else if(HEAD_OF_COLOR_RING == headType) {
			// 区分IMSI来确定
			
            if (Utils.isChinaMobile(Utils.getImsi(ctx)))
            {
                head = new HeadOfChinaMobile(ctx);
            }
            else if (Utils.isChinaTel(Utils.getImsi(ctx)))
            {
                head = new HeadOfChinaTel(ctx);
            }
            else if (Utils.isChinaUnicom(Utils.getImsi(ctx)))
            {
                head = new HeadOfChinaMobile(ctx);
            }
		}
		
		return head;
	}

}
