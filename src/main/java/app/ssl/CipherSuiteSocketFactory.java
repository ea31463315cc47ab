/*
 * Extends the Apache SSL socket factory so that the sockets it produces can have extra cipher
 * suites moved to the front of their enabled list. The constructor copies the requested suite
 * names. Subclasses call applyCipherSuites on each new socket; it maps every name through
 * BaseComApplication, drops the names reported as unsupported, and places the rest ahead of the
 * socket's current suites without duplicates. The suite lists are logged only when debugEnabled is
 * true.
 */
package app.ssl;

import com.altaria.android.ims.call.BaseComApplication;

import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

import app.log2.Logger;

public abstract class CipherSuiteSocketFactory extends SSLSocketFactory {
    private boolean debugEnabled = false;
    private List<String> additionalCipherSuites = null;

    public CipherSuiteSocketFactory(KeyStore keyStore, List<String> additionalCipherSuites)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException {

        super(keyStore);
        // The copy keeps later changes to the caller's list from affecting which suites get
        // applied; null stays null and makes applyCipherSuites return early.
        if (additionalCipherSuites == null) {
            this.additionalCipherSuites = null;
        } else {
            this.additionalCipherSuites = new ArrayList<String>(
                    additionalCipherSuites);
        }
    }

    private void logCipherSuites(List<String> suiteList) {
        if (debugEnabled == false) {
            return;
        }
        for (String s : suiteList) {
            Logger.verbose("ComSslSocketFactory", s);
        }
    }

    private void logEnabledCipherSuites(List<String> suiteList) {
        if (debugEnabled == false) {
            return;
        }
        Logger.verbose("ComSslSocketFactory","printEnabledCipherSuites");
        logCipherSuites(suiteList);
    }

    /**
     * Does nothing for sockets that isSecure rejects or that are not SSLSockets, and only logs a
     * warning when no extra suites were given.
     */
    protected void applyCipherSuites(Socket socket) {
        if (isSecure(socket) && (socket instanceof SSLSocket)) {
            if (additionalCipherSuites == null || additionalCipherSuites.size() == 0) {
                Logger.warn("ComSslSocketFactory", "getAdditionalCipherSuites returns null.");
                return;
            }

            SSLSocket sslSocket = (SSLSocket) socket;

            String[] currentSuites = sslSocket.getEnabledCipherSuites();
            List<String> enabledSuitesList = new ArrayList<String>(currentSuites.length);
            for (String suite : currentSuites) {
                enabledSuitesList.add(suite);
            }
            logEnabledCipherSuites(enabledSuitesList);

            // Set once any suite passes the support check; if none does, the socket's enabled list
            // is left exactly as it was.
            boolean bUpdated = false;
            List<String> newSuites = new ArrayList<String>();

            // Example: with enabled suites [A, B, C] and additional suites [C, X], where X is
            // unsupported, the result is [C, A, B]. The requested suites come first in their given
            // order, followed by the remaining enabled suites in their original order.
            for (String suite : additionalCipherSuites) {
                String mapName = BaseComApplication.mapCipherSuiteName(suite);
                String cipherName = mapName;
                if (BaseComApplication.isCipherSuiteSupported(cipherName) == false) {
                    Logger.warn("ComSslSocketFactory", cipherName + " is NOT supported.");
                    continue;
                }
                newSuites.add(cipherName);

                // Removing the name here keeps the final list free of duplicates, because it is
                // already in newSuites.
                if (enabledSuitesList.contains(cipherName) == true) {
                    enabledSuitesList.remove(cipherName);
                }
                bUpdated = true;
            }

            if (bUpdated == true) {
                newSuites.addAll(enabledSuitesList);
                sslSocket.setEnabledCipherSuites(newSuites.toArray(new String[] {}));
                logEnabledCipherSuites(newSuites);
            }
        }
    }
}
