/*
 * Provides the shared plumbing for HTTP calls made with an Apache HttpClient. Subclasses supply
 * the timeout, the scheme choice, the URI, the request object and any extra request setup, and
 * this class assembles and sends the request and classifies the response. executeRequest builds
 * the request through createRequest, applies timeouts, disables Expect: 100-continue, sets the
 * cookie policy and adds a no-cache header before configureRequest runs, then remembers the
 * request so cancel can abort it. sendRequest runs it through FirebasePerfHttpClient, records
 * start and end times, and turns protocol and I/O failures into BaseHttpException. checkResponse
 * maps the response to a ResponseStatus.
 */
package app.ssl;

import android.content.Context;
import android.os.Build;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.IOException;
import java.net.URI;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParamBean;
import org.apache.http.params.HttpParams;

import app.log2.Logger;

/**
 * Expected call order is executeRequest to build the request, then sendRequest with the returned
 * object, then checkResponse on the result.
 */
public abstract class BaseHttpClient {

    /**
     * Read once when the class loads and shared by every subclass instance.
     */
    protected static final String DEVICE_MODEL = Build.MODEL;
    protected static final String OS_VERSION = Build.VERSION.RELEASE;

    // The most recently created HTTP request.
    private HttpRequestBase currentRequest;

    private Context context;
    private HttpClient httpClient;
    private String cookiePolicy;
    /**
     * Stored as given, not copied, and exposed to subclasses only through getHeaders.
     */
    private HashMap<String, String> headers;
    /**
     * Checked by sendRequest before each send and changed only through setCancelled, so cancel()
     * by itself leaves it as it is.
     */
    private boolean cancelled = false;

    /**
     * Set just before and just after the last send that returned a response; both stay null until
     * then and are left unchanged when a send is skipped or throws.
     */
    private Calendar requestStartTime;
    private Calendar requestEndTime;

    /**
     * checkResponse returns only OK, ERROR_RESP, NO_BODY or CRITICAL_ERROR, while sendRequest
     * reports failures as PROTOCOL_ERROR or IO_ERROR inside BaseHttpException.
     */
    public enum ResponseStatus {
        OK(0),			// The request succeeded.
        // -- http level
        ERROR_RESP(1),	// The HTTP response is not 200.
        NO_RESP(2),
        // -- sub-segment
        NO_HEADER(3),
        NO_COOKIE(4),
        NO_BODY(5),		// No HTTP body.
        PROTOCOL_ERROR(6),	// ClientProtocolException
        IO_ERROR(7),		// IOException
        // -- application level
        APP_ERROR(8),
        // -- critical
        CRITICAL_ERROR(9),
        INVALID_ARGUMENT(10);

        private int code;

        private ResponseStatus(int code) {
            this.code = code;
        }
    }

    /**
     * cookiePolicy may be null, in which case setCookiePolicy leaves the request params untouched.
     */
    protected BaseHttpClient(Context context, HttpClient httpClient, String cookiePolicy, HashMap<String, String> headers) {
        this.context = context;
        this.httpClient = httpClient;
        this.cookiePolicy = cookiePolicy;
        this.headers = headers;
    }

    /**
     * Aborts the request last built by executeRequest, if there is one, and drops the reference so
     * a second cancel only calls onCancelled again; onCancelled runs even when nothing was
     * pending.
     */
    public void cancel() {
        if (currentRequest != null) {
            currentRequest.abort();
            currentRequest = null;
        }
        onCancelled();
    }

    /**
     * Hook called at the end of every cancel(); empty by default.
     */
    public void onCancelled() { }

    protected void addNoCacheHeader(HttpRequestBase request) {
        request.addHeader("Cache-Control", "no-cache");
    }

    /**
     * Assumes the client is an AbstractHttpClient; any other HttpClient makes the cast throw
     * ClassCastException.
     */
    protected void clearCookies() {
        ((AbstractHttpClient) getHttpClient()).getCookieStore().clear();
        Logger.debug("BasicHttpClient", "Delete http cookie.");
    }

    protected abstract Integer getTimeoutSeconds();
    protected abstract boolean isHttpsEnabled();
    protected abstract URI getUri();
    protected abstract HttpRequestBase createRequest();
    protected abstract void configureRequest(HttpRequestBase request);

    /**
     * Builds and prepares the request but sends nothing; pass the result to sendRequest. The base
     * params and the no-cache header are applied before configureRequest, so a subclass can
     * override any of them there.
     */
    protected final HttpRequestBase executeRequest() {
        HttpRequestBase req = createRequest();
        HttpParams params = req.getParams();
        configureParams(params);
        addNoCacheHeader(req);
        configureRequest(req);
        // Recorded last, so cancel() aborts exactly the request this call returns.
        currentRequest = req;
        return req;
    }

    protected Context getContext() {
        return context;
    }

    protected HttpClient getHttpClient() {
        return httpClient;
    }

    protected void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    protected HashMap<String, String> getHeaders() {
        return headers;
    }

    protected String getScheme() {
        return isHttpsEnabled() ? "https" : "http";
    }

    protected void setCookieStore2(CookieStore cookieStore) {
        ((AbstractHttpClient) getHttpClient()).setCookieStore(cookieStore);
    }

    /**
     * Only 200 counts as success, so a 204 or 201 makes checkResponse return ERROR_RESP unless a
     * subclass overrides this.
     */
    protected boolean isSuccessStatus(int statusCode) {
        return statusCode == 200;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean state) {
        Logger.debug("BasicHttpClient", "setCancelled: isCancelled=[" + cancelled + "]-->[" + state + "]");
        cancelled = state;
    }

    protected void setCookiePolicy(HttpParams params) {
        if (cookiePolicy != null) {
            HttpClientParams.setCookiePolicy(params, cookiePolicy);
        }
    }

    /**
     * Null-checks both the client and its connection manager before shutting the manager down; the
     * httpClient field itself stays set.
     */
    protected void shutdownConnections() {
        HttpClient client = httpClient;
        if (client != null) {
            ClientConnectionManager conMgr = client.getConnectionManager();
            if (conMgr != null) {
                conMgr.shutdown();
            }
        }
    }


    protected void configureParams(HttpParams params) {
        setConnectionTimeouts(params);
        disableExpectContinue(params);
        setCookiePolicy(params);
    }

    protected void disableExpectContinue(HttpParams params) {
        params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
    }

    /**
     * Converts seconds to milliseconds and uses the same value for the connect and socket read
     * timeouts; for example, 30 gives 30000 ms for each. A null Integer from getTimeoutSeconds
     * throws NullPointerException on unboxing.
     */
    protected void setConnectionTimeouts(HttpParams params) {
        HttpConnectionParamBean bean = new HttpConnectionParamBean(params);
        int timeout = getTimeoutSeconds() * 1000;
        bean.setConnectionTimeout(timeout);
        bean.setSoTimeout(timeout);
    }

    /**
     * Returns null when the cancelled flag is set, otherwise the response. The start time is taken
     * before the cancel check. ClientProtocolException and IOException come back as
     * BaseHttpException without a throws clause, so a caller that wants to handle them must catch
     * it even though the compiler does not ask for it.
     */
    protected HttpResponse sendRequest(HttpRequestBase request) {
        if (request != null) {
            Logger.debug("BasicHttpClient", "send."
                    + " method=[" + request.getMethod() + "],"
                    + "uri=[" + request.getURI() + "]");
        }
        try {
            Calendar startTime = Calendar.getInstance();
            if (isCancelled()) {
                Logger.warn("BasicHttpClient", "send: Request is cancelled.");
                return null;
            }

            HttpResponse response = FirebasePerfHttpClient.execute(getHttpClient(), request);
            Calendar endTime = Calendar.getInstance();

            requestStartTime = startTime;
            requestEndTime = endTime;

            return response;
        } catch (ClientProtocolException e) {
            // sneakyThrow itself throws; the throw keyword here only tells the compiler that the
            // method ends.
            throw sneakyThrow(new BaseHttpException(ResponseStatus.PROTOCOL_ERROR, e));
        } catch (IOException e) {
            throw sneakyThrow(new BaseHttpException(ResponseStatus.IO_ERROR, e));
        }
    }

    /**
     * Checks in order: a missing response or status line gives CRITICAL_ERROR, a non-success code
     * gives ERROR_RESP, and, when checkBody is true, a missing entity gives NO_BODY. For example,
     * a 404 with a body returns ERROR_RESP before the body is looked at.
     */
    protected ResponseStatus checkResponse(HttpResponse response, boolean checkBody) {
        if (response == null) {
            return ResponseStatus.CRITICAL_ERROR;
        }

        StatusLine statusLine = response.getStatusLine();
        if (statusLine == null) {
            return ResponseStatus.CRITICAL_ERROR;
        }
        int statusCode = statusLine.getStatusCode();
        if (!isSuccessStatus(statusCode)) {
            return ResponseStatus.ERROR_RESP;
        }

        if (checkBody && response.getEntity() == null) {
            return ResponseStatus.NO_BODY;
        }

        return ResponseStatus.OK;
    }

    // Throws the given exception without declaring it on the caller.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the compiler accepts a checked exception while
        // the runtime throws the original object unchanged.
        throw (T) thrown;
    }

}
