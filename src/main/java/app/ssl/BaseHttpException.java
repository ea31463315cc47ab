/*
 * Unchecked exception carrying the HTTP client's ResponseStatus and an HTTP status code. Each
 * constructor delegates to the four-argument one, and each one without a code passes -1. getReason
 * and getResponseCode return the same fields as getStatus and getStatusCode.
 */
package app.ssl;

/**
 * Failure of an HTTP exchange: the client's ResponseStatus, the HTTP status code when a response
 * arrived (-1 when none did), and the cause when one was thrown.
 */
public class BaseHttpException extends RuntimeException {
    private BaseHttpClient.ResponseStatus status;
    private int statusCode;

    public BaseHttpException(BaseHttpClient.ResponseStatus status) {
        this(status, -1, null, null);
    }

    public BaseHttpException(BaseHttpClient.ResponseStatus status, String message) {
        this(status, -1, message, null);
    }

    public BaseHttpException(BaseHttpClient.ResponseStatus status, Throwable cause) {
        // With only a cause, the message is the cause's toString, or null when the cause is null.
        this(status, -1, cause != null ? cause.toString() : null, cause);
    }

    public BaseHttpException(BaseHttpClient.ResponseStatus status, String message, Throwable cause) {
        this(status, -1, message, cause);
    }

    public BaseHttpException(BaseHttpClient.ResponseStatus status, int statusCode) {
        // The message is built from the code, so 404 gives "HTTP status 404".
        this(status, statusCode, "HTTP status " + statusCode, null);
    }

    public BaseHttpException(BaseHttpClient.ResponseStatus status, int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
        this.statusCode = statusCode;
    }

    public BaseHttpClient.ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(BaseHttpClient.ResponseStatus status) {
        this.status = status;
    }

    public BaseHttpClient.ResponseStatus getReason() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getResponseCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        // super.toString adds the class name and message, so the text holds both the status fields
        // and the message.
        return "BaseHttpException=[status=[" + status + "],statusCode=[" + statusCode + "],"
                + super.toString() + "]";
    }
}
