/*
 * Turns the cipher-suite factory into a concrete one. Both socket-creation paths take their socket
 * from the platform's default HTTPS socket factory and then apply the extra cipher suites; the
 * layered path also checks the certificate host name.
 */
package app.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;

public class CipherSuiteSslSocketFactory extends CipherSuiteSocketFactory {

    public CipherSuiteSslSocketFactory(KeyStore keyStore, List<String> additionalCipherSuites)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException {
        super(keyStore, additionalCipherSuites);
    }

    @Override
    public Socket createSocket() throws IOException {
        Socket socket = HttpsURLConnection.getDefaultSSLSocketFactory().createSocket();
        applyCipherSuites(socket);
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the existing socket, applies the suites, then checks the host name with
        // this factory's verifier. The cast assumes the default factory returns an SSLSocket, and
        // a failed check throws before the socket is returned.
        socket = HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, host, port, autoClose);
        applyCipherSuites(socket);
        // 証明書のホスト名を検証する。
        getHostnameVerifier().verify(host, (SSLSocket) socket);
        return socket;
    }
}
