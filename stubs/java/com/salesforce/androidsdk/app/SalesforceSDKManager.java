// Stand-in for the Salesforce Mobile SDK's SDK manager (a sign-in service no registry serves),
// with only the members the app calls, under the names it calls them by. It signs nobody in:
// accounts are only read from the AccountManager, so without one the app takes its
// not-signed-in paths.
package com.salesforce.androidsdk.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.salesforce.androidsdk.accounts.UserAccountManager;
import com.salesforce.androidsdk.rest.ClientManager;

public class SalesforceSDKManager {
    private static SalesforceSDKManager instance;

    private final Context context;

    private SalesforceSDKManager(Context context) {
        this.context = context;
    }

    /** Initializes the SDK for the application. */
    public static synchronized void f0(Context context, Class<?> mainActivity) {
        if (instance == null) {
            instance = new SalesforceSDKManager(context.getApplicationContext());
        }
    }

    /** The instance made by f0. */
    public static synchronized SalesforceSDKManager M() {
        if (instance == null) {
            throw new IllegalStateException("SalesforceSDKManager is not initialized.");
        }
        return instance;
    }

    /** Browser-based login on or off; no login flow runs here. */
    public void G0(boolean enabled) {
    }

    /** Login through an identity-provider app on or off; no login flow runs here. */
    public void F0(boolean enabled) {
    }

    public UserAccountManager a0() {
        return new UserAccountManager(E());
    }

    /** Key that account user data is encrypted with; none is made, so data is kept as stored. */
    public static String K() {
        return null;
    }

    /** Decrypts account user data with the key; without a key the value is returned as stored. */
    public static String o(String data, String key) {
        return data;
    }

    public ClientManager E() {
        return new ClientManager(context, t(), Q(), I0());
    }

    /** Account type of the accounts the SDK signs in. */
    public String t() {
        return context.getPackageName() + ".salesforce";
    }

    public ClientManager.LoginOptions Q() {
        return new ClientManager.LoginOptions();
    }

    /** Whether a revoked token signs the user out. */
    public boolean I0() {
        return true;
    }

    /** Signs out: removes the accounts of this SDK's account type. */
    public void s0(Activity frontActivity, boolean showLoginPage) {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(t())) {
            accountManager.removeAccountExplicitly(account);
        }
    }
}
