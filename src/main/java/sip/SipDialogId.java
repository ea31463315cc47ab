/*
 * Holds the three strings that name a dialog as an immutable value, compared and hashed field by
 * field with null allowed in each field; reverse gives the key with the two tags swapped, so a
 * Call-ID c with local a and remote b becomes c with local b and remote a.
 */
package sip;

/**
 * Names a dialog by Call-ID, local tag and remote tag (RFC 3261 12).
 */
public class SipDialogId {

    private final String callId;

    private final String localTag;

    private final String remoteTag;

    public SipDialogId(final String callId, final String localTag, final String remoteTag) {
        this.callId = callId;
        this.localTag = localTag;
        this.remoteTag = remoteTag;
    }

    public String getCallId() {
        return this.callId;
    }

    public String getLocalTag() {
        return this.localTag;
    }

    public String getRemoteTag() {
        return this.remoteTag;
    }

    /** The same dialog seen from the other side. */
    public SipDialogId reverse() {
        return new SipDialogId(this.callId, this.remoteTag, this.localTag);
    }

    /**
     * Null-aware equality: two nulls match, and a null never matches a string.
     */
    private static boolean same(final String a, final String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof SipDialogId)) {
            return false;
        }
        final SipDialogId d = (SipDialogId) o;
        return same(this.callId, d.callId) && same(this.localTag, d.localTag) && same(this.remoteTag, d.remoteTag);
    }

    @Override
    public int hashCode() {
        // The tags are weighted by 7 and 13 so that swapping them changes the terms combined; a
        // null field adds 0, which agrees with same treating two nulls as equal.
        return (this.callId == null ? 0 : this.callId.hashCode()) ^ (this.localTag == null ? 0 : this.localTag.hashCode() * 7)
                ^ (this.remoteTag == null ? 0 : this.remoteTag.hashCode() * 13);
    }

    @Override
    public String toString() {
        return this.callId + ";local-tag=" + this.localTag + ";remote-tag=" + this.remoteTag;
    }
}
