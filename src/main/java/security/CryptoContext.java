package security;

/**
 * Key material for protecting the media of one call. No key is made in this build: the
 * framework's hosts answer null where one is asked for (see SecurityHelper).
 */
public class CryptoContext {

    private CryptoContext() {
    }
}
