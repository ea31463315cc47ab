/*
 * Posts a JSON request to the push-call server through a TLS client and turns the JSON reply into
 * a PushCallResponse that also carries the HTTP status code. The first constructor builds the body
 * from device and registration values plus the given push flag, SIP info, uuid and fqdn, with the
 * method name set through sendMethod. The second posts a ready body to a given address. The
 * overridden hooks give the base class a POST to scheme plus server address, cache and user-agent
 * headers, a timeout and the UTF-8 JSON entity. Failed sends, non-OK statuses and unreadable
 * replies leave as BaseHttpException.
 */
package com.garrebex.voip.android.client.push.call;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.CallbackBridge;

import app.ssl.BaseHttpClient;
import app.ssl.BaseHttpException;
import app.ssl.BaseHttpResponse;
import app.ssl.TlsHttpClient;

import app.call.resolve.CallServiceResolver;

import app.log2.Logger;

import locator.ServiceLocator;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PushCallHttpClient extends BaseHttpClient {
    private String method;
    public String logTag = "PushCallHttpClient";
    private Bundle extras;
    private final String pushFlag;
    private final String sipInfo;
    private String uuid;
    private String fqdn;
    /**
     * Looked up only in the first constructor; while it is null, no extras are appended to the
     * body.
     */
    private CallServiceResolver notifier;
    /**
     * serverAddress and requestBody are set only by the second constructor, and when non-null they
     * take the place of the resolved server and the built body.
     */
    private String serverAddress;
    private String requestBody;

    public PushCallHttpClient(Context context, @NonNull Bundle extras, String pushFlag, String sipInfo, String uuid, String fqdn) {
        super(context, null, "compatibility", null);
        this.extras = extras;
        this.pushFlag = pushFlag;
        this.sipInfo = sipInfo;
        // A null uuid or fqdn falls back to the value PushCallUtils keeps for this context.
        this.uuid = (uuid == null) ? PushCallUtils.getUuid(context) : uuid;
        this.fqdn = fqdn == null ? PushCallUtils.getFqdn(context) : fqdn;

        // The cast throws ClassCastException if the locator holds a service of another type under
        // this id.
        notifier = (CallServiceResolver) ServiceLocator.getService(2);
        setHttpClient(this.createHttpClient());
    }

    /**
     * Posts the given JSON body to the given server address (host and path, no scheme), as the
     * incoming-responder lookup does.
     */
    public PushCallHttpClient(Context context, String serverAddress, String requestBody) {
        super(context, null, "compatibility", null);
        // method, uuid, fqdn and notifier stay null here, so this instance relies on
        // buildRequestBody returning requestBody before it reads them.
        this.pushFlag = null;
        this.sipInfo = null;
        this.serverAddress = serverAddress;
        this.requestBody = requestBody;
        setHttpClient(this.createHttpClient());
    }

    private String contentType() {
        return "application/json; charset=UTF-8";
    }

    /**
     * With no declared charset, getContentCharSet returns null and toString uses the library
     * default. The request body is a StringEntity, which is repeatable, so reading it for the log
     * leaves it intact for sending. Read errors are only printed, so logging never stops a send.
     */
    private void logEntity(HttpEntity entity) {
        String charset = EntityUtils.getContentCharSet(entity);
        try {
            String message = EntityUtils.toString(entity, charset);
            Logger.debug(logTag, "---------- content ----------");
            Logger.debug(logTag, message);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void logHeaders(Header[] headers) {
        for (int i = 0; i < headers.length; i++) {
            Header header = headers[i];
            Logger.debug(logTag, header.getName() + ":" + header.getValue());
        }
    }

    /**
     * The cast holds because createRequest always builds an HttpPost.
     */
    private void logRequest(HttpRequestBase request) {
        Logger.debug(logTag, request.getRequestLine().toString());
        logHeaders(request.getAllHeaders());
        logEntity(((HttpPost) request).getEntity());
    }

    private HttpClient createHttpClient() {
        // Each instance gets its own TLS client, built with any extra cipher suites the
        // application lists for this context.
        List<String> addCipers = BaseComApplication.getAdditionalCipherSuites(getContext());
        return new TlsHttpClient(addCipers).create();
    }

    /**
     * Lombok's SneakyThrows lets the BaseHttpException thrown here and by the helpers leave
     * without a throws clause.
     */
    @SneakyThrows
    public BaseHttpResponse send() {
        HttpRequestBase request = this.executeRequest();
        this.logRequest(request);

        HttpResponse response;
        try {
            // Transport errors are mapped: IllegalArgumentException becomes INVALID_ARGUMENT,
            // IllegalStateException becomes PROTOCOL_ERROR with its cause, and a BaseHttpException
            // is logged and rethrown unchanged.
            response = sendRequest(request);
        } catch (IllegalArgumentException e) {
            Logger.warn(logTag, "BasicResponseContent : send -> IllegalArgumentException.");
            e.printStackTrace();
            throw new BaseHttpException(ResponseStatus.INVALID_ARGUMENT, "Invalid SipServer Name (IllegalArgumentException).");
        } catch (IllegalStateException e) {
            Logger.warn(logTag, "BasicResponseContent : send -> IllegalStateException.");
            e.printStackTrace();
            throw new BaseHttpException(ResponseStatus.PROTOCOL_ERROR, "IllegalStateException", e);
        } catch (BaseHttpException we) {
            Logger.warn(logTag, "BasicResponseContent : send -> BasicHttpException.");
            we.printStackTrace();
            throw we;
        }

        ResponseStatus status = checkResponse(response, true);
        // CRITICAL_ERROR aborts before the status line is read; any other status except OK ends in
        // the default branch, carrying the HTTP code.
        if (ResponseStatus.CRITICAL_ERROR == status) {
            throw new BaseHttpException(status);
        }

        Logger.debug(logTag, response.getStatusLine().toString());
        int statusCode = response.getStatusLine().getStatusCode();

        switch (status) {
            case OK:
                logHeaders(response.getAllHeaders());

                // If the header is repeated, the last one wins. A reply without one is read all the
                // same, with no content type.
                Header contentTypeHeader = response.getLastHeader("Content-Type");
                if (contentTypeHeader == null) {
                    Logger.warn(logTag, "Content-Type header is not found.");
                }

                HttpEntity entity = response.getEntity();
                try {
                    PushCallResponse result = (PushCallResponse) handleResponseContent(
                            contentTypeHeader == null ? null : contentTypeHeader.getValue(), entity);
                    // The HTTP code is copied onto the result here and onto the exception below,
                    // so callers see it whether reading the reply succeeds or fails.
                    result.setStatusCode(statusCode);
                    return result;

                } catch (BaseHttpException e) {
                    e.setStatusCode(statusCode);
                    throw e;
                }

            default:
                throw new BaseHttpException(status, statusCode);
        }
    }

    public BaseHttpResponse sendMethod(String method) {
        // buildRequestBody reads this field, so on the first constructor's instances calling send
        // directly leaves method null, and the parameter check then throws.
        this.method = method;
        return this.send();
    }

    /**
     * A preset body is returned unchanged. Otherwise nine values go into a JSON object. org.json
     * drops a key put with a null value, so with uuid null the warning logs a body without "uuid".
     */
    protected String buildRequestBody() throws BaseHttpException {
        if (requestBody != null) {
            return requestBody;
        }
        String pushId = PushCallUtils.getRegistrationStatus(getContext(), pushFlag);
        String osid = PushCallUtils.getOsName(getContext());
        String devId = PushCallUtils.getDeviceModel(getContext());
        String ifver = PushCallUtils.getServerHost(getContext());
        String body = null;
        try {
            JSONObject jo = new JSONObject()
                    .put("method", this.method)
                    .put("pushid", pushId)
                    .put("osid", osid)
                    .put("aplid", devId)
                    .put("sipinfo", sipInfo)
                    .put("uuid", uuid)
                    .put("fqdn", fqdn)
                    .put("ifver", ifver)
                    .put("pushflag", pushFlag);

            if (notifier != null) {
                // Hands the push flag to the listener along with the extras.
                extras.putString("pushflag", pushFlag);
                notifier.appendExtras(getContext(), jo, extras);
            }
            body = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any one of the nine values being null aborts with status OK and a localized
        // parameter-error message.
        if (method == null || pushId == null || osid == null || devId == null || sipInfo == null || uuid == null || fqdn == null || ifver == null || pushFlag == null) {
            Logger.warn(logTag, "Abort. Parameter lacks: " + body);
            throw new BaseHttpException(ResponseStatus.OK, getContext().getString(CallbackBridge.StringIds.parameterErrorMessage()));
        }
        return body;
    }

    protected String getServerAddress() {
        // An explicit address wins; otherwise PushCallUtils resolves the server for this context.
        return serverAddress != null ? serverAddress : PushCallUtils.resolvePushCallServer(getContext());
    }

    @SneakyThrows
    protected BaseHttpResponse handleResponseContent(String contentType, HttpEntity entity) {
        long len = entity.getContentLength();
        Logger.debug(logTag, "Content-Length=[" + len + "]");
        // -1 means the length is unknown, as with a chunked reply or no Content-Length header, and
        // such a reply is rejected even when it has a body.
        if (len == -1) {
            throw new BaseHttpException(ResponseStatus.APP_ERROR);
        }

        String charset = EntityUtils.getContentCharSet(entity);

        String message;
        try {
            // Read errors, parse errors and a body that is not a JSON object all end as APP_ERROR
            // without a message.
            message = EntityUtils.toString(entity, charset);
        } catch (ParseException e) {
            Logger.error(logTag, "Failed on handleResponseContent", e);
            throw new BaseHttpException(ResponseStatus.APP_ERROR);
        } catch (IOException e) {
            Logger.error(logTag, "Failed on handleResponseContent", e);
            throw new BaseHttpException(ResponseStatus.APP_ERROR);
        }

        Logger.debug(logTag, "---------- content ----------");
        Logger.debug(logTag, message);
        try {
            return new PushCallResponse(contentType, message);
        } catch (JSONException e) {
            throw new BaseHttpException(ResponseStatus.APP_ERROR);
        }
    }

    /**
     * Delegates to the base class's shutdownConnections.
     */
    public void cancel2() {
        shutdownConnections();
    }

    /**
     * An inner class, so each response keeps a reference to its client. Construction fails with
     * JSONException unless the body is a JSON object. statusCode stays 0 until send sets it.
     */
    public class PushCallResponse extends BaseHttpResponse {
        private JSONObject json;
        private String body;
        private int statusCode;

        public PushCallResponse(String contentType, String messageBody) throws JSONException {
            super(contentType);
            this.body = messageBody;
            json = new JSONObject(body);
        }

        public Object get(String key) throws JSONException {
            if (json != null) {
                // org.json throws JSONException when the key is absent, rather than returning
                // null.
                return json.get(key);
            } else {
                return null;
            }
        }

        public String getBody() {
            return body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }
    }

    @Override
    protected void addNoCacheHeader(HttpRequestBase request) {
        request.addHeader("Cache-Control", "max-age=0");
        request.addHeader("User-Agent", PushCallUtils.getUserAgent(getContext()));
    }

    @Override
    protected HttpRequestBase createRequest() {
        return new HttpPost(getUri());
    }

    @Override
    protected Integer getTimeoutSeconds() {
        // The timeout in seconds is whatever PushCallUtils.getRequiredApiLevel returns for the
        // context.
        return PushCallUtils.getRequiredApiLevel(getContext());
    }

    @Override
    @SneakyThrows
    protected URI getUri() {
        // The scheme and the host-and-path address join with "://". URI rejects bad syntax, and
        // URL also rejects a scheme with no protocol handler. Either failure becomes
        // PROTOCOL_ERROR naming the spec.
        String spec = getScheme() + "://" + getServerAddress();
        URI aURI;
        try {
            aURI = new URI(spec);
        } catch (URISyntaxException e) {
            throw new BaseHttpException(ResponseStatus.PROTOCOL_ERROR, "Failed to parse URI(" + spec + ")", e);
        }
        try {
            new URL(spec);
        } catch (MalformedURLException e) {
            throw new BaseHttpException(ResponseStatus.PROTOCOL_ERROR, "Failed to parse URI(" + spec + ")", e);
        }
        return aURI;
    }

    @Override
    protected boolean isHttpsEnabled() {
        // Whether HTTPS is enabled comes from PushCallUtils.isDefaultSettingEnabled for this
        // context.
        return PushCallUtils.isDefaultSettingEnabled(getContext());
    }

    @Override
    @SneakyThrows
    protected void configureRequest(HttpRequestBase request) {
        String body = null;
        try {
            // The body is built here, so a missing-parameter BaseHttpException from
            // buildRequestBody comes up during request preparation.
            body = buildRequestBody();
            StringEntity entity = new StringEntity(body, "UTF-8");
            // This replaces StringEntity's text/plain default with the JSON type, keeping UTF-8 in
            // line with the encoding used above.
            entity.setContentType(contentType());
            ((HttpPost) request).setEntity(entity);
        } catch (UnsupportedCharsetException e) {
            throw new BaseHttpException(ResponseStatus.CRITICAL_ERROR, "Failed to set form parameters to body.");
        }
    }

}
