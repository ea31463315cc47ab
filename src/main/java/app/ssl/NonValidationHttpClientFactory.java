/*
 * Supplies the SSL socket factory for the client base class. It builds an empty key store of the
 * platform default type and passes it, with the base class's additional cipher suites, to
 * NonValidationSocketFactory.
 */
package app.ssl;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;

import app.log2.Logger;

public class NonValidationHttpClientFactory extends ClientFactoryBase
{
    public NonValidationHttpClientFactory(List<String> cipherSuites)
    {
        super(cipherSuites);
    }

    @Override
    protected SSLSocketFactory createSocketFactory()
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException
    {
        KeyStore keystore = loadEmptyKeyStore();
        return new NonValidationSocketFactory(keystore, getAdditionalCipherSuites());
    }

    protected KeyStore loadEmptyKeyStore()
    {
        try
        {
            KeyStore keyStore;
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and null password creates an empty, usable store rather
            // than reading one from disk.
            keyStore.load(null, null);
            return keyStore;
        }
        catch (Exception e)
        {
            Logger.error("NonValidationHttpClientFactory", "Failed to get keystore or initialize keystore. ", e);
        }
        // Callers get null when the store type is unavailable or loading fails, and
        // createSocketFactory passes that null on unchecked.
        return null;
    }
}
