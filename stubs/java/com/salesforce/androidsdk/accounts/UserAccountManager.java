// Stand-in for the Salesforce Mobile SDK's user account manager (see SalesforceSDKManager).
package com.salesforce.androidsdk.accounts;

import android.accounts.Account;

import com.salesforce.androidsdk.rest.ClientManager;

public class UserAccountManager {
    private final ClientManager clientManager;

    public UserAccountManager(ClientManager clientManager) {
        this.clientManager = clientManager;
    }

    /** The signed-in account, or null. */
    public Account g() {
        return clientManager.getAccount();
    }
}
