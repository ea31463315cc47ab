// Stand-in for the Salesforce Mobile SDK's helper (minified name j6.c) that turns a path of the
// instance, such as a record photo, into a GET request (see SalesforceSDKManager).
package j6;

import java.util.Map;

import com.salesforce.androidsdk.rest.RestRequest;

public class c {
    public static RestRequest d(String path, Map<String, String> additionalHttpHeaders) {
        return new RestRequest(RestRequest.RestMethod.GET, path, null, additionalHttpHeaders);
    }
}
