// Stand-in for the Salesforce Mobile SDK's API version strings (see SalesforceSDKManager).
package com.salesforce.androidsdk.rest;

import android.content.Context;

public class ApiVersionStrings {
    /** The REST API version this client speaks. */
    public static final String VERSION_NUMBER = "v59.0";

    public static String getVersionNumber(Context context) {
        return VERSION_NUMBER;
    }
}
