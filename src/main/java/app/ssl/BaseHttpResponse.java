package app.ssl;

/**
 * Parsed body of a successful HTTP response, with the Content-Type it came with; subclasses hold
 * the content.
 */
public class BaseHttpResponse {
    protected final String contentType;

    public BaseHttpResponse(String contentType) {
        this.contentType = contentType;
    }
}
