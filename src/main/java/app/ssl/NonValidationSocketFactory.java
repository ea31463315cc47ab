/*
 * Creates TLS sockets from its own SSLContext, applying the cipher suite list to each socket and,
 * for layered sockets, checking the host name with browser-compatible rules. The constructor
 * builds the context before any createSocket call, and both createSocket methods read it. The
 * context's trust manager logs each check, accepts any client chain, and defers server chains to
 * the platform's default trust manager.
 */
package app.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

import app.log2.Logger;

public class NonValidationSocketFactory extends CipherSuiteSocketFactory
{
    /**
     * Set once by the constructor; both createSocket methods dereference it without a null check.
     */
    private SSLContext sslContext = null;

    @Override
    public Socket createSocket() throws IOException
    {
        // Returns an unconnected socket, so the cipher suites are in place before the caller
        // connects and handshakes.
        Socket socket = sslContext.getSocketFactory().createSocket();
        applyCipherSuites(socket);
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        // Wraps an already connected plain socket in TLS for the host; autoClose decides whether
        // closing the TLS socket also closes the underlying one.
        Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        applyCipherSuites(sslSocket);

        // Compares the server certificate with the host and throws on a mismatch, so a wrongly
        // named server is never returned to the caller.
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);

        return sslSocket;
    }

    public NonValidationSocketFactory(KeyStore trustStore, List<String> cipherSuites) throws KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
        super(trustStore, cipherSuites);

        setHostnameVerifier(new BrowserCompatHostnameVerifier());
        sslContext = SSLContext.getInstance("TLS");
        initTrustAll(sslContext);
    }

    // Initializes the context with a trust manager that checks the server's certificate against the
    // platform's trusted authorities
    private void initTrustAll(SSLContext sslContext) throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException
    {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted authorities, not
        // the trustStore passed to the constructor.
        factory.init((KeyStore) null);
        // The cast requires the first manager of the default algorithm to be an X509TrustManager.
        final X509TrustManager platformTrust = (X509TrustManager) factory.getTrustManagers()[0];
        // With no key managers, this context presents no client certificate; the null random
        // source selects the default.
        sslContext.init(null, new TrustManager[]{
                new X509TrustManager()
                {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType)
                    {
                        // Client chains are only logged, never rejected.
                        Logger.debug("NonValidationSslSocketFactory", "checkClientTrusted");
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
                    {
                        Logger.debug("NonValidationSslSocketFactory", "checkServerTrusted");
                        // An untrusted chain throws CertificateException here, which fails the
                        // handshake.
                        platformTrust.checkServerTrusted(chain, authType);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers()
                    {
                        Logger.debug("NonValidationSslSocketFactory", "getAcceptedIssuers");
                        return null;
                    }
                }}, null);
    }
}
