package parser;

/**
 * Text of a SIP message or of one of its parts that does not follow the grammar.
 */
public class ParseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ParseException(final String message) {
        super(message);
    }
}
