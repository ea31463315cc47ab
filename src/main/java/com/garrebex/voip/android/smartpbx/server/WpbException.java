/*
 * Defines the exception raised by the server requesters, carrying an ErrorCode and, once set, the
 * Operation that failed. fromResult converts a BaseHttpException by its ResponseStatus, handing
 * network-level failures to fromCause. fromCause classifies them by the type of the direct cause.
 * For timeouts and missing responses, fromCause also changes the status of the exception passed in
 * to NO_RESP. DirectoryRequester and PhonebookRequester throw it with a code and tag it with an
 * operation in execute().
 */
package com.garrebex.voip.android.smartpbx.server;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

import app.ssl.BaseHttpClient;
import app.ssl.BaseHttpException;

public class WpbException extends BaseHttpException {
    /**
     * The action that was running when the error arose; the requesters set GET_PHONEBOOK in
     * execute() before rethrowing.
     */
    public enum Operation {
        LOGIN, GET_PHONEBOOK, GET_IMAGE, ADD_HISTORY
    }

    /**
     * Each constant's number equals the digits in its name, so EC9069.getCode() returns 9069 and
     * OK returns 0.
     */
    public enum ErrorCode {
        OK(0),
        EC9000(9000),
        EC9010(9010),
        EC9011(9011),
        EC9013(9013),
        EC9014(9014),
        EC9015(9015),
        EC9024(9024),
        EC9025(9025),
        EC9030(9030),
        EC9031(9031),
        EC9032(9032),
        EC9041(9041),
        EC9050(9050),
        EC9060(9060),
        EC9061(9061),
        EC9062(9062),
        EC9063(9063),
        EC9064(9064),
        EC9065(9065),
        EC9066(9066),
        EC9067(9067),
        EC9068(9068),
        EC9069(9069),
        EC9070(9070),
        EC9071(9071),
        EC9072(9072),
        EC9073(9073),
        EC9074(9074),
        EC9075(9075),
        EC9077(9077),
        EC9099(9099);
        private int code;

        private ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }

    /**
     * Stays null until setOperation is called.
     */
    private Operation operation = null;

    private ErrorCode errorCode;

    public WpbException(ErrorCode errorCode) {
        // Every constructor passes null as the base class's first argument and stores the error
        // code here.
        super(null);
        this.errorCode = errorCode;
    }

    public WpbException(ErrorCode errorCode, String msg) {
        super(null, msg);
        this.errorCode = errorCode;
    }

    public WpbException(ErrorCode errorCode, Throwable cause) {
        super(null, cause);
        this.errorCode = errorCode;
    }

    public WpbException(ErrorCode errorCode, String msg, Throwable cause) {
        super(null, msg, cause);
        this.errorCode = errorCode;
    }

    public static WpbException fromResult(BaseHttpException e) {
        // A null status makes the enum switch throw NullPointerException before any mapping
        // happens.
        BaseHttpClient.ResponseStatus status = e.getStatus();

        WpbException result;

        switch (status) {
        // Statuses without a case of their own end up as EC9000, as do NO_HEADER and
        // CRITICAL_ERROR below.
        default:
            result = new WpbException(ErrorCode.EC9000, e);
            break;

        // For these three statuses the failure underneath decides the code, so the cause is
        // inspected.
        case NO_RESP:
        case PROTOCOL_ERROR:
        case IO_ERROR:
            // 原因のスロー状態で分類
            result = fromCause(e);
            break;

        case ERROR_RESP:
            // レスポンス受信
            int code = e.getStatusCode();
            if (400 <= code && code < 500) {
                result = new WpbException(ErrorCode.EC9030, e);
            } else if (500 <= code && code < 600) {
                result = new WpbException(ErrorCode.EC9031, e);
            } else {
                result = new WpbException(ErrorCode.EC9032, e);
            }
            // レスポンスコードを設定する
            result.setStatusCode(code);
            break;

        case NO_HEADER:
            result = new WpbException(ErrorCode.EC9000, e);
            break;

        case NO_COOKIE:
            // NO_COOKIE is the status DirectoryRequester.checkResponse sets when an OK reply has
            // no Set-Cookie header.
            result = new WpbException(ErrorCode.EC9041, e);
            break;

        case NO_BODY:
            result = new WpbException(ErrorCode.EC9024, e);
            break;

        case CRITICAL_ERROR:
            result = new WpbException(ErrorCode.EC9000, e);
            break;
        }

        return result;
    }

    /**
     * {@link BaseHttpException}から原因（throwable）でWPBExceptionを作成する。
     * 
     * @param e
     *            {@link BaseHttpException}
     * @return {@link WpbException}
     */
    private static WpbException fromCause(BaseHttpException e) {

        WpbException result;

        // Only the direct cause is classified; causes nested deeper are not inspected.
        Throwable t = e.getCause();

        if (t == null) {
            // 原因が存在しない
            result = new WpbException(ErrorCode.EC9000, e);
            return result;
        }

        // SSLException
        if (t instanceof SSLException) {
            SSLException st = (SSLException) t;
            if (st instanceof SSLHandshakeException) {
                result = new WpbException(ErrorCode.EC9050, e);
            } else if (st instanceof SSLKeyException) {
                result = new WpbException(ErrorCode.EC9050, e);
            } else if (st instanceof SSLPeerUnverifiedException) {
                result = new WpbException(ErrorCode.EC9050, e);
            } else if (st instanceof SSLProtocolException) {
                result = new WpbException(ErrorCode.EC9050, e);
            } else {
                result = new WpbException(ErrorCode.EC9050, e);
            }
            return result;
        }

        // Apache HttpException (ProtocolException含む)
        if (t instanceof HttpException) {
            // HTTP protocol failures share EC9024 with the NO_BODY status.
            result = new WpbException(ErrorCode.EC9024, e);
            return result;
        }

        // Apache ConnectTimeoutException
        if (t instanceof ConnectTimeoutException) {
            // ConnectTimeoutException is an IOException in Apache HttpClient, so it must be tested
            // before the general IOException branch. Like a read timeout, it rewrites the source
            // status to NO_RESP and maps to EC9011.
            e.setStatus(BaseHttpClient.ResponseStatus.NO_RESP);
            result = new WpbException(ErrorCode.EC9011, e);
            return result;
        }

        // IOException
        if (t instanceof IOException) {
            IOException it = (IOException) t;
            // Every SocketException subtype maps to EC9014.
            if (it instanceof SocketException) {
                SocketException st = (SocketException) it;
                if (st instanceof BindException) {
                    result = new WpbException(ErrorCode.EC9014, e);
                } else if (st instanceof ConnectException) {
                    result = new WpbException(ErrorCode.EC9014, e);
                } else if (st instanceof NoRouteToHostException) {
                    result = new WpbException(ErrorCode.EC9014, e);
                } else if (st instanceof PortUnreachableException) {
                    result = new WpbException(ErrorCode.EC9014, e);
                } else {
                    result = new WpbException(ErrorCode.EC9014, e);
                }
            } else if (it instanceof SocketTimeoutException) {
                // Read timeouts here and missing HTTP responses below both become EC9011 and also
                // set the source exception's status to NO_RESP. Callers reading e.getStatus()
                // afterwards therefore see NO_RESP.
                e.setStatus(BaseHttpClient.ResponseStatus.NO_RESP);
                result = new WpbException(ErrorCode.EC9011, e);
            } else if (it instanceof UnknownHostException){
                // Unknown hosts map to EC9013; ConnectionClosedException and any other IOException
                // map to EC9015.
                result = new WpbException(ErrorCode.EC9013, e);
            } else if (it instanceof ConnectionClosedException) {
                result = new WpbException(ErrorCode.EC9015, e);
            } else if (it instanceof NoHttpResponseException) {
                e.setStatus(BaseHttpClient.ResponseStatus.NO_RESP);
                result = new WpbException(ErrorCode.EC9011, e);
            } else {
                result = new WpbException(ErrorCode.EC9015, e);
            }
            return result;
        }

        // 上記の状態でない
        result = new WpbException(ErrorCode.EC9000, e);
        return result;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    @Override
    public String toString() {
        // Produces, for example, "WpbException=[wpbError=[EC9030],...]", with the base class text
        // in place of the dots.
        return "WpbException=[wpbError=[" + errorCode + "]," + super.toString() + "]";
    }
}
