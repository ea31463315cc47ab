/*
 * Wraps a SessionDescription, given directly or parsed from text, as an application/sdp message
 * body. The body text is always the description's own toString, and getSdp and
 * getSessionDescription return the same object.
 */
package i5;

import app.sdp.SessionDescription;

/**
 * An application/sdp body.
 */
public class SdpBody implements MessageBody {

    private final SessionDescription sdp;

    public SdpBody(final SessionDescription sdp) {
        this.sdp = sdp;
    }

    public SdpBody(final String text) {
        // The text is parsed here at construction, not each time the content is read.
        this(SessionDescription.parse(text));
    }

    public SessionDescription getSdp() {
        return this.sdp;
    }

    public SessionDescription getSessionDescription() {
        return this.sdp;
    }

    @Override
    public String getContent() {
        return this.sdp.toString();
    }

    @Override
    public String getContentType() {
        return "application/sdp";
    }

    @Override
    public String toString() {
        return this.getContent();
    }
}
