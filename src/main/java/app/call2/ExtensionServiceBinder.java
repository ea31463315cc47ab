/*
 * Connects to the extension service in this app's own package, forwards messages to it and
 * registers a listener once connected. Messages sent before the connection is up are queued;
 * onServiceConnected sets the service and flushes the queue under the same lock, so no message
 * slips between sendMessage's null check and the flush. Until bind has been called and the
 * connection completes, messages only pile up in the queue.
 */
package app.call2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import app.log2.Logger;

public class ExtensionServiceBinder {

    private static final String LOG_TAG = "ExtensionServiceBinder";
    private static final String SERVICE_INTENT = "com.garrebex.voip.android.extension.IExtensionService";
    private Context context = null;
    private ExtensionService service = null;
    private boolean bound = false;
    private ExtensionServiceListener listener = null;
    private boolean listenerSet = false;
    /**
     * Messages sent while no service is connected, kept in send order and guarded by their own
     * monitor.
     */
    private final List<Pair<Integer, Bundle>> pendingMessages = new ArrayList<Pair<Integer, Bundle>>();
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            Logger.debug(LOG_TAG, "onServiceConnected");
            synchronized (pendingMessages) {
                service = ExtensionService.ServiceStub.asInterface(binder);
                // Each queued message is tried on its own; a failure is logged and the rest are
                // still sent before the queue is cleared.
                for (final Pair<Integer, Bundle> pending : pendingMessages) {
                    try {
                        service.sendMessage(pending.first, pending.second);
                    } catch (Exception e) {
                        Logger.error(LOG_TAG, "IExtensionService.sendMessage failed", e);
                    }
                }
                pendingMessages.clear();
            }
            bound = true;
            // The listener is pushed to the service only here, so it reaches the service only if
            // setListener ran before the connection completed.
            if (listener != null) {
                try {
                    service.setExtensionListener(listener);
                    listenerSet = true;
                } catch (Exception e) {
                    Logger.error(LOG_TAG, "IExtensionService.setExtensionListener failed", e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Logger.debug(LOG_TAG, "onServiceDisconnected");
            // From here on, sendMessage queues again until the next onServiceConnected.
            service = null;
            bound = false;
        }
    };

    public ExtensionServiceBinder(final Context context) {
        this.context = context;
    }

    public void bind() {
        Logger.debug(LOG_TAG, "bind pkgName: " + context.getPackageName());
        final Intent intent = new Intent(SERVICE_INTENT);
        // Setting the package makes the intent explicit, which bindService requires for service
        // intents on current Android versions.
        intent.setPackage(context.getPackageName());
        this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
    }

    public void sendMessage(final int what, final Bundle data) {
        try {
            // While service is null the message is kept and sent once the service is connected.
            synchronized (pendingMessages) {
                if (this.service == null) {
                    pendingMessages.add(Pair.create(what, data));
                    return;
                }
            }
            // The remote call runs outside the lock, so a slow call does not hold up other senders
            // or the connection callback.
            this.service.sendMessage(what, data);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "IExtensionService.sendMessage failed", e);
        }
    }

    public void setListener(final ExtensionServiceListener listener) {
        this.listener = listener;
    }

    public void unbind() {
        Logger.debug(LOG_TAG, "unbind");

        // Clears the listener only if it was registered, so the service stops calling back before
        // the connection is released.
        if (this.listenerSet) {
            try {
                this.service.setExtensionListener(null);
                this.listenerSet = false;
            } catch (Exception e) {
                Logger.error(LOG_TAG, "IExtensionService.setExtensionListener failed.", e);
            }
        }

        try {
            this.context.unbindService(this.connection);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Context.unbindService failed.", e);
        }

        this.bound = false;
    }

    public interface ExtensionCallback {
    }

}
