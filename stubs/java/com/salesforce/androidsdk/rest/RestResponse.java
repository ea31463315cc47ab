// Stand-in for the Salesforce Mobile SDK's REST response (see SalesforceSDKManager): the body is
// read once and kept, so it can be read again after consume.
package com.salesforce.androidsdk.rest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class RestResponse {
    private final Response response;
    private byte[] content;

    RestResponse(Response response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.code();
    }

    /** The Content-Type of the response, or null. */
    public String g() {
        return response.header("Content-Type");
    }

    private synchronized byte[] consume() throws IOException {
        if (content == null) {
            ResponseBody body = response.body();
            content = body != null ? body.bytes() : new byte[0];
        }
        return content;
    }

    public void consumeQuietly() {
        try {
            consume();
        } catch (IOException e) {
            content = new byte[0];
        }
    }

    public String asString() throws IOException {
        return new String(consume(), StandardCharsets.UTF_8);
    }

    public InputStream asInputStream() throws IOException {
        return new ByteArrayInputStream(consume());
    }

    @Override
    public String toString() {
        return "RestResponse code=" + response.code();
    }
}
