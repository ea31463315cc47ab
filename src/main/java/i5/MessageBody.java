package i5;

/**
 * The body of a SIP message.
 */
public interface MessageBody {

    /** The body as text. */
    String getContent();

    /** The media type of Content-Type, null when not known. */
    default String getContentType() {
        return null;
    }

    /** A body kept as text with its media type. */
    class Text implements MessageBody {

        private final String contentType;

        private final String content;

        public Text(final String contentType, final String content) {
            this.contentType = contentType;
            this.content = content;
        }

        @Override
        public String getContent() {
            return this.content;
        }

        @Override
        public String getContentType() {
            return this.contentType;
        }

        @Override
        public String toString() {
            return this.content;
        }
    }
}
