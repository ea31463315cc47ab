package notification;

/**
 * What the framework asks of the service that hosts it for calls: how long an incoming INVITE may
 * ring unanswered, and which TLS cipher suites it may offer.
 */
public interface CallUi {

    /** Seconds an incoming INVITE waits for its final answer. */
    long getInviteTimeout();

    /** The platform's name of a cipher suite given in the settings. */
    String mapCipherSuiteName(String value);

    boolean isCipherSuiteSupported(String suite);
}
