package netclient;

import android.content.Context;
import android.content.Intent;

import com.garrebex.voip.android.net.NetworkMonitor;
import com.garrebex.voip.android.smartpbx.setting.SpbxManualMonitoringActivity;

/**
 * The SmartPBX app's network monitor: a tap on its notification opens the connection status
 * screen.
 */
public class SmartPbxNetworkMonitor extends NetworkMonitor {

    public SmartPbxNetworkMonitor(Context context) {
        super(context);
    }

    @Override
    protected Intent createNotificationIntent(Context context) {
        return new Intent(context, SpbxManualMonitoringActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
