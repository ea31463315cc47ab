/*
 * Carries a failed push-call HTTP request's response status, HTTP status code, message and a retry
 * flag, with no cause attached.
 */
package com.garrebex.voip.android.client.push.call;

import app.ssl.BaseHttpClient;
import app.ssl.BaseHttpException;

public class PushCallException extends BaseHttpException{
    boolean retryable;

    public PushCallException(BaseHttpClient.ResponseStatus responseStatus, int statusCode, String message, boolean retryable) {
        super(responseStatus, statusCode, message, null);
        this.retryable = retryable;
    }
}
