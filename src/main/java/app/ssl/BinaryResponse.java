/*
 * Holds a response body as raw bytes, together with the content type kept by the base response.
 */
package app.ssl;

public class BinaryResponse extends BaseHttpResponse {
    private byte[] data;

    public BinaryResponse(String contentType, byte[] data) {
        super(contentType);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
