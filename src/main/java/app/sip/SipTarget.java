package app.sip;

/**
 * A call target seen as the number it dials: the number of a tel URI, the user part of a SIP URI.
 */
public interface SipTarget {

    String getNumber();
}
