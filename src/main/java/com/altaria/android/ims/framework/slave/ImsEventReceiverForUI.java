/*
 * Relays NOTICE_ACTION broadcasts to the SlaveBusMgr that set itself as notice target.
 * SlaveBusMgr.start does this on SDK 34 and above instead of registering its receiver dynamically.
 */
package com.altaria.android.ims.framework.slave;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.enabler.NoticeUtils;

import constants.ActionConstants;
import locator.ServiceLocator;

public class ImsEventReceiverForUI extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(NoticeUtils.NOTICE_ACTION.equals(action)) {

			ActionConstants intentHelper = (ActionConstants) ServiceLocator.getService(10);

			if(intentHelper != null) {
			    // SlaveBusMgr.stop clears this target, and a target of any other type is ignored.
			    Object actionConstants = intentHelper.getNoticeTarget();
			    if(actionConstants instanceof SlaveBusMgr) {
			        SlaveBusMgr manager = (SlaveBusMgr)actionConstants;
			        if(manager != null) {

			            SlaveBusMgr.SlaveBroadcastReceiver receiver = manager.getBroadcastReceiver();
		                if(receiver != null) {
		                    receiver.onReceive(context, intent);
		                }
			        }
			    }
			}
		}
	}

}
