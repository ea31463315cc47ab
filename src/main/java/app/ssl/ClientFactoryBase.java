/*
 * Assembles an Apache HttpClient that speaks HTTP/1.1 with UTF-8 as its content charset. It uses a
 * thread-safe connection manager, plain sockets for http on port 80 and the subclass's
 * SSLSocketFactory for https on port 443. Subclasses implement createSocketFactory and can read
 * the extra cipher suites through getAdditionalCipherSuites. This base class only stores that list
 * and hands it on.
 */
package app.ssl;

import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import app.log2.Logger;

/**
 * Builds an HttpClient whose https scheme uses the socket factory of the subclass, which applies
 * the given extra cipher suites.
 */
@SuppressWarnings("deprecation")
public abstract class ClientFactoryBase {
    /**
     * The list is kept as given, not copied.
     */
    private final List<String> cipherSuites;

    public ClientFactoryBase(List<String> cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    protected List<String> getAdditionalCipherSuites() {
        return cipherSuites;
    }

    protected abstract SSLSocketFactory createSocketFactory() throws Exception;

    /**
     * Without a usable TLS socket factory the client still serves plain http.
     */
    public HttpClient create() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // A failure in createSocketFactory is logged and swallowed, so create still returns a
        // client, but that client has no https scheme registered.
        try {
            registry.register(new Scheme("https", createSocketFactory(), 443));
        } catch (Exception e) {
            Logger.error("ClientFactoryBase", "Failed to create SSLSocketFactory.", e);
        }
        // A thread-safe manager lets several threads share the returned client and its pooled
        // connections.
        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, registry);
        return new DefaultHttpClient(connectionManager, params);
    }
}
