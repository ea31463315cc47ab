package security;

/**
 * Caller details carried in protected form. No key is made in this build, so none is read: the
 * framework's hosts answer null where one is asked for (see SecurityHelper).
 */
public class CallDetails {

    private CallDetails() {
    }
}
