// Stand-in for the Salesforce Mobile SDK's REST request (see SalesforceSDKManager).
package com.salesforce.androidsdk.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds a REST call's method, path, optional JSON body and optional extra headers; toString prints
 * the method, the path and any body.
 */
public class RestRequest {

    public enum RestMethod {
        GET, POST, PATCH, PUT, DELETE
    }

    private final RestMethod method;
    private final String path;
    private final JSONObject body;
    private final Map<String, String> additionalHttpHeaders;

    public RestRequest(RestMethod method, String path) {
        this(method, path, null, null);
    }

    public RestRequest(RestMethod method, String path, JSONObject body) {
        this(method, path, body, null);
    }

    public RestRequest(RestMethod method, String path, JSONObject body, Map<String, String> additionalHttpHeaders) {
        this.method = method;
        this.path = path;
        this.body = body;
        this.additionalHttpHeaders = additionalHttpHeaders;
    }

    /** A SOQL query of the REST API of the given version, e.g. "v59.0". */
    public static RestRequest getRequestForQuery(String apiVersion, String soql) throws UnsupportedEncodingException {
        return new RestRequest(RestMethod.GET, "/services/data/" + apiVersion + "/query?q=" + URLEncoder.encode(soql, "UTF-8"));
    }

    RestMethod getMethod() {
        return method;
    }

    String getPath() {
        return path;
    }

    JSONObject getBody() {
        return body;
    }

    Map<String, String> getAdditionalHttpHeaders() {
        return additionalHttpHeaders;
    }

    @Override
    public String toString() {
        return method + " " + path + (body != null ? " " + body : "");
    }
}
