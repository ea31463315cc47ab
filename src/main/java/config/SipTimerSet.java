package config;

import app.contacts.ContactsAccessChecker;

/**
 * The SIP timers of the stack, in milliseconds, in the order T1, T2, T4, B, D, F, H, I, J.
 * "rfc3261" takes RFC 3261's values (table 4), "3gpp" those of 3GPP TS 24.229 (table 7.7.1);
 * any other value lists the nine timers comma separated.
 */
public class SipTimerSet {

    private final int[] timers;

    private SipTimerSet(final int[] timers) {
        this.timers = timers;
    }

    private static int[] derived(final int t1, final int t2, final int t4) {
        return new int[]{t1, t2, t4, 64 * t1, Math.max(32000, 64 * t1), 64 * t1, 64 * t1, t4, 64 * t1};
    }

    /**
     * @param value "rfc3261", "3gpp" or nine numbers.
     * @param specMode the IMS spec mode (the default set when value is empty: 3GPP for the standard
     *        IMS variant, which "none" and other unknown texts give, RFC 3261 for the PBX family).
     * @throws IllegalArgumentException value is none of these.
     */
    public static SipTimerSet parse(final String value, final int specMode) {
        final String v = value == null ? "" : value.trim().toLowerCase();
        final boolean ims = ContactsAccessChecker.getVariant(specMode) == ContactsAccessChecker.VARIANT_IMS;
        if ((v.length() == 0 && !ims) || "rfc3261".equals(v)) {
            return new SipTimerSet(derived(500, 4000, 5000));
        }
        if (v.length() == 0 || "3gpp".equals(v)) {
            return new SipTimerSet(derived(2000, 16000, 17000));
        }
        final String[] parts = v.split(",");
        if (parts.length != 9) {
            throw new IllegalArgumentException("nine timers expected: [" + value + "]");
        }
        final int[] t = new int[9];
        for (int i = 0; i < 9; i++) {
            t[i] = Integer.parseInt(parts[i].trim());
        }
        return new SipTimerSet(t);
    }

    public int getTimer1() {
        return this.timers[0];
    }

    public int getTimer2() {
        return this.timers[1];
    }

    public int getTimer3() {
        return this.timers[2];
    }

    public int getTimer4() {
        return this.timers[3];
    }

    public int getTimer5() {
        return this.timers[4];
    }

    public int getTimer6() {
        return this.timers[5];
    }

    public int getTimer7() {
        return this.timers[6];
    }

    public int getTimer8() {
        return this.timers[7];
    }

    public int getTimer9() {
        return this.timers[8];
    }
}
