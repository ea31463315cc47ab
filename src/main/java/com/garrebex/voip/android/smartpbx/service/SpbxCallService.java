/*
 * Call service that mutes through BuddycomMuteSender when it is bound before any start command,
 * and unmutes on destroy.
 */
package com.garrebex.voip.android.smartpbx.service;

import android.content.Intent;
import android.os.IBinder;

import com.garrebex.voip.android.smartpbx.util.BuddycomMuteSender;
import com.altaria.android.ims.call.client.CallService;

public class SpbxCallService extends CallService {

    private boolean started = false;

    @Override
    public IBinder onBind(Intent intent) {
        // started is set by onStartCommand, so a bind that follows any start skips muting.
        if (!started) {
            BuddycomMuteSender.mute(this);
        }

        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unmutes on every destroy, even if no mute was sent.
        BuddycomMuteSender.unmute(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started = true;

        return super.onStartCommand(intent, flags, startId);
    }
}
