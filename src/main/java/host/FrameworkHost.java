package host;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import bus.BusMessage;
import framework.FirmwareUpdateNotice;
import security.CallDetails;
import security.CryptoContext;

/**
 * The service that hosts the framework: stored settings, scheduling, enabler sessions and the
 * events of the framework.
 */
public interface FrameworkHost {

    /** A stored setting, typed by its key, or null. */
    Object getConfigValue(String enablerId, int key);

    ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit);

    CryptoContext createCipher(byte[] callId, byte[] info);

    CallDetails createCallDetails(String uri, String fromUri, String type, boolean decrypt);

    /** Whether an enabler may run now; takes a session for it. */
    boolean isEnabled(String name);

    boolean acquireEnabler(String name, int flag);

    boolean releaseEnabler(String name);

    boolean isEnablerAllowed(String name);

    String resolveEnablerId(String id);

    /** Sends a status to the connected enablers. */
    boolean sendBusStatus(int status);

    /** A framework event (see FirmwareUpdateNotice.EventType). */
    void onFrameworkNotice(FirmwareUpdateNotice notice);

    void onFrameworkError(BusMessage message);
}
