package bus;

import java.net.InetAddress;

import app.callback.AppIoException;
import app.uri.CallTarget;
import framework.Notice;
import sip.SipMessage;

/**
 * The bus as an enabler sees it: values of the framework, notices and SIP messages out.
 */
public interface EnablerBus {

    String getStringInfo(int key) throws AppIoException;

    boolean getBoolInfo(int key) throws AppIoException;

    CallTarget getUriInfo(int key) throws AppIoException;

    /** Throws AppIoException unchecked when there is no framework. */
    int getIntInfo(int key);

    InetAddress getAddressInfo(int key) throws AppIoException;

    Object getObjectInfo(int key) throws AppIoException;

    void sendNotice(Notice notice);

    /** Sends a request or response through the framework. */
    void sendSipMessage(SipMessage message) throws AppIoException;
}
