package app.uri;

import app.sip.SipTarget;

/**
 * A URI that is a telephone number (RFC 3966).
 */
public interface NumberUri extends SipTarget {
}
