package security;

/**
 * The credentials of the IMS service: private identity, digest password, Milenage K and OP (for
 * AKA) and the two values a managed configuration hands over. Keys for protected calls are not
 * derived here: createCipher and createCallDetails refuse with null.
 */
public class SecurityHelper {

    private String prid;

    private String digestPassword;

    private byte[] milenageK;

    private byte[] milenageOp;

    private String primaryValue;

    private String secondaryValue;

    public synchronized String getPrid() {
        return this.prid;
    }

    public synchronized void setPrid(final String prid) {
        this.prid = prid;
    }

    public synchronized String getDigestPassword() {
        return this.digestPassword;
    }

    public synchronized void setDigestPassword(final String digestPassword) {
        this.digestPassword = digestPassword;
    }

    public synchronized byte[] getMilenageK() {
        return this.milenageK;
    }

    public synchronized void setMilenageK(final byte[] milenageK) {
        this.milenageK = milenageK;
    }

    public synchronized byte[] getMilenageOp() {
        return this.milenageOp;
    }

    public synchronized void setMilenageOp(final byte[] milenageOp) {
        this.milenageOp = milenageOp;
    }

    public synchronized void setPrimaryValue(final String value) {
        this.primaryValue = value;
    }

    public synchronized void setSecondaryValue(final String value) {
        this.secondaryValue = value;
    }

    /** Drops the values handed over by a managed configuration. */
    public synchronized void reset() {
        this.primaryValue = null;
        this.secondaryValue = null;
    }

    /** Refuses: no call key is derived in this build. */
    public CryptoContext createCipher(final byte[] callId, final byte[] info) {
        return null;
    }

    /** Refuses: no protected caller details are read in this build. */
    public CallDetails createCallDetails(final String uri, final String fromUri, final String type, final boolean decrypt) {
        return null;
    }
}
