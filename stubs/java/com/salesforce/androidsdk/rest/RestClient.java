// Stand-in for the Salesforce Mobile SDK's REST client (see SalesforceSDKManager): sends a
// RestRequest to the account's instance URL with its auth token, through OkHttp.
package com.salesforce.androidsdk.rest;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RestClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final String instanceUrl;
    private final String authToken;

    RestClient(String instanceUrl, String authToken) {
        this.instanceUrl = instanceUrl;
        this.authToken = authToken;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Sends the request synchronously; the tag lets the caller cancel it through the OkHttp
     * dispatcher.
     */
    public RestResponse l(RestRequest request, Object tag, boolean retryOnUnauthorized) throws IOException {
        String path = request.getPath();
        String url = path.startsWith("http://") || path.startsWith("https://") ? path : instanceUrl + path;
        RequestBody body = request.getBody() != null ? RequestBody.create(request.getBody().toString(), JSON) : null;
        Request.Builder builder = new Request.Builder()
                .url(url)
                .method(request.getMethod().name(), body)
                .header("Authorization", "Bearer " + authToken)
                .tag(tag);
        if (request.getAdditionalHttpHeaders() != null) {
            for (Map.Entry<String, String> header : request.getAdditionalHttpHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return new RestResponse(okHttpClient.newCall(builder.build()).execute());
    }
}
