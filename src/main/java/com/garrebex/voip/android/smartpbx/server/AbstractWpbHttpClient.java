/*
 * Base for HTTP clients that talk to the phonebook server. It builds a TLS client, refuses to send
 * until host, login ID and password are set and a URI can be built, then sends the subclass's
 * request and checks the reply before handing the entity to the subclass's parseResponse. execute
 * drives the whole path: isConfigured, sendRequest(executeRequest()), checkResponse, then the
 * content-type and length checks, and finally shutdownConnections. Subclasses supply
 * isAcceptedContentType and parseResponse. getHost, getLoginId and getPassword read their values
 * through WpbUtil from the context, and subclasses use them to build the URI and the headers.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.content.Context;

import app.ssl.BaseHttpClient;
import app.ssl.BaseHttpException;
import app.ssl.BaseHttpResponse;
import app.ssl.TlsHttpClient;

import com.altaria.android.ims.call.BaseComApplication;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

import app.log2.Logger;
import app.device.DeviceModeChecker;
import account.PhoneAccountHelper;

public abstract class AbstractWpbHttpClient extends BaseHttpClient {

    /**
     * Hands the superclass a null client together with the "compatibility" argument; the protected
     * constructor replaces the null straight after.
     */
    private AbstractWpbHttpClient(Context context, HttpClient httpClient, HashMap<String, String> headers) {
        super(context, httpClient, "compatibility", headers);
    }

    protected AbstractWpbHttpClient(Context context, HashMap<String, String> headers) {
        // Java requires the constructor call to come first, so the real client can only be built
        // after it and installed with setHttpClient. Until that line runs, the base holds null.
        this(context, null, headers);
        HttpClient httpClient = createHttpClient(context);
        setHttpClient(httpClient);
    }

    private HttpClient createHttpClient(Context context) {
        // Cipher suites that the application returns for this context are passed to TlsHttpClient
        // when the client is built.
        List<String> additionalCipherSuites = BaseComApplication.getAdditionalCipherSuites(context);
        HttpClient httpClient = new TlsHttpClient(additionalCipherSuites).create();
        return httpClient;
    }

    public BaseHttpResponse execute() throws WpbException {
        BaseHttpResponse response = null;
        try {
            // Missing settings fail here with EC9060 before any network traffic happens.
            if (!isConfigured()) {
                throw new WpbException(
                        WpbException.ErrorCode.EC9060);
            }
            HttpResponse httpResponse = sendRequest(executeRequest());
            ResponseStatus result = checkResponse(httpResponse, true);
            switch (result) {
            case OK:
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity == null) {
                    throw new WpbException(
                            WpbException.ErrorCode.EC9024,
                            "getEntity() returns null.");
                }
                Header contentTypeHeader = httpEntity.getContentType();
                if (contentTypeHeader == null) {
                    throw new WpbException(
                            WpbException.ErrorCode.EC9024,
                            "Content-Type header is not found.");
                }
                String contentType = contentTypeHeader.getValue();

                // HttpEntity reports a negative length when the size is unknown, which the branch
                // below relies on.
                long contentLength = httpEntity.getContentLength();
                Logger.debug(
                        "AbstractWpbHttpClient",
                        "Content-Type=[" + contentType + "]"
                                + ", ContentLength=[" + contentLength + "]");

                if (!isAcceptedContentType(contentType)) {
                    throw new WpbException(
                            WpbException.ErrorCode.EC9061,
                            "Unknown content."
                                    + " Content-Type=[" + contentType + "]"
                                    + ", Content-Length=[" + contentLength + "]");
                }

                // A negative length means no Content-Length was sent; it is allowed and only
                // logged. An explicit 0 means an empty body and is rejected with EC9025. Any
                // positive length goes on to parsing, e.g. -1 is logged, 0 throws, 512 is parsed.
                if (contentLength < 0) {
                    Logger.info("AbstractWpbHttpClient",
                            "Content-Length header is not found.");
                } else if (contentLength == 0) {
                    throw new WpbException(
                            WpbException.ErrorCode.EC9025,
                            "Invalid Content-Length."
                                    + " Content-Type=[" + contentType + "]"
                                    + ", Content-Length=[" + contentLength + "]");
                }

                // parseResponse must finish reading the entity here, because the finally block
                // below shuts the connections down once this method returns.
                response = parseResponse(contentType, httpEntity);
                break;
            // A non-success status carries its numeric code; any other result carries only its
            // name.
            case ERROR_RESP:
                throw new BaseHttpException(
                        result,
                        httpResponse.getStatusLine().getStatusCode());
            default:
                throw new BaseHttpException(
                        result,
                        result.toString());
            }
        } catch (WpbException e) {
            throw e;
        } catch (BaseHttpException e) {
            throw WpbException.fromResult(e);
        } finally {
            // Runs on success and on every exception, so connections are released after each
            // execute.
            shutdownConnections();
        }
        return response;
    }

    protected HashMap<String, String> getParams() {
        // Parameters and headers are one and the same map here; AddHistoryRequester reads its
        // "json" form field from it.
        return getHeaders();
    }

    /**
     * Same check as the first step of execute, for subclasses that need it before building a
     * request.
     */
    protected void checkConfigured() throws WpbException {
        if (!isConfigured()) {
            throw new WpbException(WpbException.ErrorCode.EC9060);
        }
    }

    protected String getHost() {
        return WpbUtil.getPhonebookServerUrl(getContext());
    }

    protected String getPassword() {
        return WpbUtil.getPhonebookUsername(getContext());
    }

    protected String getLoginId() {
        return WpbUtil.getPhonebookAccount(getContext());
    }

    protected abstract BaseHttpResponse parseResponse(String contentType, HttpEntity httpEntity)
            throws WpbException;

    protected boolean isSslEnabled() {
        return WpbUtil.isPhonebookFlagG(getContext());
    }

    protected abstract boolean isAcceptedContentType(String contentType);

    /**
     * Returns false in three cases: the device requires SSL but isSslEnabled is off; any of host,
     * login ID or password is null or only whitespace (e.g. a host of "  " trims to length 0); or
     * getUri throws. getUri is called only to prove the URI can be built, and its result is
     * discarded.
     */
    protected boolean isConfigured() {
        if (DeviceModeChecker.isSslRequired(getContext()) && !isSslEnabled()) {
            return false;
        }
        String[] value = {getHost(), getLoginId(), getPassword()};
        for (String s : value) {
            if (s == null || s.trim().length() == 0) {
                return false;
            }
        }
        try {
            getUri();
            return true;
        } catch (BaseHttpException e) {
            return false;
        }
    }

    @Override
    protected boolean isHttpsEnabled() {
        // Chooses the scheme that subclasses put in front of the host in getUri.
        return WpbUtil.isWpbFeatureEnabled(getContext());
    }

    @Override
    protected boolean isSuccessStatus(int statusCode) {
        // Accepts only 2xx, 200 through 299, since SC_MULTIPLE_CHOICES is 300; e.g. 204 passes and
        // 301 fails.
        return (HttpStatus.SC_OK <= statusCode && statusCode < HttpStatus.SC_MULTIPLE_CHOICES);
    }

    @Override
    protected HttpResponse sendRequest(HttpRequestBase request) throws BaseHttpException {
        try {
            // An IllegalArgumentException raised while sending becomes EC9010, with the URI from
            // getUri in the message.
            return super.sendRequest(request);
        } catch (IllegalArgumentException e) {
            throw new WpbException(
                    WpbException.ErrorCode.EC9010,
                    "Invalid URL. URL=[" + getUri() + "]",
                    e);
        }
    }

    @Override
    protected void configureParams(HttpParams params) {
        // The user agent is set after the base configuration, so it replaces any user agent
        // already in params.
        super.configureParams(params);
        String userAgent = PhoneAccountHelper.getUserAgent(getContext());
        params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
    }
}
