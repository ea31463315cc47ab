package helper;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import app.analytics2.FirebaseEventLogger;
import com.altaria.android.ims.call.BaseComApplication;
import com.garrebex.voip.android.client.push.call.PushCallUtils;
import push.PushCallTiming;

/**
 * The app's push handler: the event logger that ComApplication installs, with the hooks the
 * account screens call when the SIP server, identity or service code change.
 */
public class AppHelper extends FirebaseEventLogger {

    /** Id of the incoming call notification (IncomingCallNotifier, CallServiceResolver). */
    private static final int INCOMING_CALL_NOTIFICATION_ID = 4102;

    /** A call ended with this many bad-network detections. */
    public static class BadNetworkEvent {
        private final int count;

        public BadNetworkEvent(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    public AppHelper(Context context) {
        super(context);
    }

    public void post(BadNetworkEvent event) {
        Bundle params = new Bundle();
        params.putInt("count", event.getCount());
        logEvent("bad_network", params);
    }

    /** The P-CSCF address changed: the SIP server property and the push server's copy follow. */
    public void onPcscfAddressChanged(Context context) {
        setUserPropSipServer(context);
        PushCallUtils.sendTimingSettings(context, PushCallTiming.SIP_ADDRESS_CHANGED.name());
    }

    public void onPuidChanged(Context context) {
        setUserPropPublicUid(context);
    }

    public void onServiceCodeChanged(Context context) {
        setUserProps(context);
    }

    public void onSettingsReset(Context context) {
        setUserProps(context);
    }

    /** Records which web phonebook service is in use; null when none is. */
    public static void setPhonebookServiceName(Context context, String serviceName) {
        FirebaseEventLogger handler = ((BaseComApplication) context.getApplicationContext()).getPushHandler();
        if (handler != null) {
            handler.setUserProp("prop_phonebook_service", serviceName == null ? "null" : serviceName);
        }
    }

    /** Removes the incoming call notification, for example when a transfer is cancelled. */
    public static void dismissCallNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(INCOMING_CALL_NOTIFICATION_ID);
        }
    }
}
