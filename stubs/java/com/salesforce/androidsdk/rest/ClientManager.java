// Stand-in for the Salesforce Mobile SDK's client manager (see SalesforceSDKManager). An account
// is read from the AccountManager; a RestClient is made only for an account that holds an
// instance URL and an auth token. No login flow is run.
package com.salesforce.androidsdk.rest;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

public class ClientManager {
    private final AccountManager accountManager;
    private final String accountType;

    public ClientManager(Context context, String accountType, LoginOptions loginOptions, boolean revokeIfTokenInvalid) {
        this.accountManager = AccountManager.get(context);
        this.accountType = accountType;
    }

    /** The first account of this type, or null when nobody is signed in. */
    public Account getAccount() {
        Account[] accounts = accountManager.getAccountsByType(accountType);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public RestClient peekRestClient() {
        Account account = getAccount();
        if (account == null) {
            throw new AccountInfoNotFoundException("No account of type " + accountType);
        }
        String instanceUrl = accountManager.getUserData(account, "instanceUrl");
        String authToken = accountManager.peekAuthToken(account, accountType);
        if (instanceUrl == null || authToken == null) {
            throw new AccountInfoNotFoundException("No instance URL or auth token for " + account.name);
        }
        return new RestClient(instanceUrl, authToken);
    }

    /** Hands the callback a RestClient, or null when no signed-in account can give one. */
    public void fetchRestClient(Activity activity, RestClientCallback callback) {
        RestClient client;
        try {
            client = peekRestClient();
        } catch (AccountInfoNotFoundException e) {
            client = null;
        }
        callback.onRestClientReady(client);
    }

    /** Login server and client settings; none are needed without a login flow. */
    public static class LoginOptions {
    }

    public interface RestClientCallback {
        void onRestClientReady(RestClient client);
    }

    public static class AccountInfoNotFoundException extends RuntimeException {
        public AccountInfoNotFoundException(String message) {
            super(message);
        }
    }
}
