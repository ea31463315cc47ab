package bus;

import app.callback.AppIoException;
import framework.Notice;
import listener.CancelListener;
import listener.PreIncomingListener;
import sip.SipRequest;
import sip.SipMessage;

/**
 * The bus as the framework sees it: the enablers in their processes.
 */
public interface MasterBusImpl {

    int getEnablerState(String enablerId) throws AppIoException;

    /** An incoming request is about to be offered; the pre-incoming phase ends with onEndPreIncoming. */
    void onStartPreIncoming(SipRequest request);

    boolean onEndPreIncoming(int result);

    boolean isConnected(String enablerId);

    void setOnCancelListener(CancelListener listener);

    /** Starts an enabler's process and waits until it connects. */
    boolean startEnabler(String enablerId);

    void sendNotice(Notice notice);

    void abortEnabler(String enablerId);

    /** Hands a request or response to an enabler. */
    void sendSipMessage(String enablerId, SipMessage message) throws AppIoException;

    /** A pending incoming request was canceled. */
    void onCancel();

    void setEndPreIncomingListener(PreIncomingListener listener);

    void setStartPreIncomingListener(PreIncomingListener listener);
}
