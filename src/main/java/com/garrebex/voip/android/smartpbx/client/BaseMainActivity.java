/*
 * Abstract main screen on BizMainActivity that adds two behaviours: tab setup disables each tab's
 * custom view when the application global read with key 3 is true, and creation enqueues work on
 * FCMPPushCallService tagged with the ON_BOOT push-call timing name.
 */
package com.garrebex.voip.android.smartpbx.client;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.google.android.material.tabs.TabLayout;
import com.garrebex.voip.android.smartpbx.service.FCMPPushCallService;
import com.altaria.android.ims.biz.BizMainActivity;
import com.altaria.android.ims.call.SpitzApplication;

import push.PushCallTiming;

public abstract class BaseMainActivity extends BizMainActivity {

    @Override
    protected void setupTab(TabLayout.Tab tab, LayoutInflater inflater) {
        super.setupTab(tab, inflater);
        if (((boolean) SpitzApplication.getGlobal(3))) {
            tab.getCustomView().setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FCMPPushCallService.enqueueWork(this, PushCallTiming.ON_BOOT.name());
    }
}
