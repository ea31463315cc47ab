/*
 * Gives ClientFactoryBase a CipherSuiteSslSocketFactory built from the configured extra cipher
 * suites and from getKeyStore, which returns null unless a subclass overrides it.
 */
package app.ssl;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsHttpClient extends ClientFactoryBase {

    public TlsHttpClient(List<String> cipherSuites) {
        super(cipherSuites);
    }

    @Override
    protected SSLSocketFactory createSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        return new CipherSuiteSslSocketFactory(getKeyStore(), getAdditionalCipherSuites());
    }

    protected KeyStore getKeyStore() {
        return null;
    }
}
