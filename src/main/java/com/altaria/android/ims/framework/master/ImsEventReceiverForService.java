/*
 * Receives notice broadcasts and forwards them to the receiver of the MasterBusMgr held by the
 * ActionConstants from ServiceLocator.getService(10), which MasterBusMgr.start stores there from
 * SDK 34 instead of registering its own receiver. Any other action, a missing service or manager,
 * or an object that is not a MasterBusMgr is ignored.
 */
package com.altaria.android.ims.framework.master;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.enabler.NoticeUtils;

import constants.ActionConstants;
import locator.ServiceLocator;

public class ImsEventReceiverForService extends BroadcastReceiver {

	public ImsEventReceiverForService() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (NoticeUtils.NOTICE_ACTION.equals(action)) {
			// hand the notice over to the registered bus manager
			ActionConstants constants = (ActionConstants)ServiceLocator.getService(10);
			if (constants != null) {
			Object framework = constants.getBusManager();

			if (framework instanceof MasterBusMgr) {
				MasterBusMgr busMgr = (MasterBusMgr) framework;

				if (busMgr != null) {
					MasterBusMgr.MasterBroadcastReceiver receiver = busMgr.getBroadcastReceiver();
					if (receiver != null) {
						receiver.onReceive(context, intent);
					}
				}
			}
			}
		}
	}

}
