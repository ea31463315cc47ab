/*
 * Looks up a caller's display name and then an optional photo for the number in a CallInfo, either
 * from a phonebook or directory server or through SOQL queries on the Salesforce REST client, and
 * reports each finished step to a CallerInfoListener. The work runs on a FetchThread and follows
 * an integer state machine (NONE, NAME, PENDING_NAME, PHOTO, PENDING_PHOTO, FINISH). start, pause,
 * resume, cancel and cancelPhoto move between these states while holding the object's monitor.
 * When network monitoring is on, losing the network pauses an active step and reconnecting resumes
 * it; retryable errors also pause the step and, on a mobile network, resume it at once, up to
 * maxRetries times per step. Results go into shared fields (name, photo, photoUri, errorCode) that
 * the fetch methods write under the same monitor and the getters read; start must be called first.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.provider.CallInfo;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.ApiVersionStrings;
import com.salesforce.androidsdk.rest.ClientManager;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import app.ssl.BaseHttpClient;
import app.ssl.BaseHttpException;
import app.ssl.BinaryResponse;
import app.ssl.NetworkMonitor;
import app.log2.Logger;
import app.network.NetworkInfo;
import app.network.NetworkUtil;
import okhttp3.Call;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the NetworkMonitor's listener in the constructor, so connectivity events reach
 * onStateChanged and onInitialState on this instance.
 */
public class CallerInfoFetcher implements NetworkMonitor.NetworkStateListener {

    private static final int STATE_NAME = 1;
    /**
     * Besides naming the NONE state, this value is passed to onStepFailed as step index 0, the
     * name step.
     */
    private static final int STATE_NONE = 0;

    /** Receives the result of each fetch step (0 = name, 1 = photo). */
    public interface CallerInfoListener {

        /**
         * Called on the fetch thread, not the caller's thread: with step 0 after the name lookup,
         * and with step 1 after the photo has been decoded.
         */
        void onStepCompleted(CallerInfoFetcher fetcher, int step);

        /**
         * Raised only with step 0, when the name lookup fails with a non-retryable error or has
         * used up its retries; photo failures end in FINISH without any callback.
         */
        void onStepFailed(CallerInfoFetcher fetcher, int step);
    }

    /**
     * State codes are 0 NONE, 1 NAME, 2 PENDING_NAME, 3 PHOTO, 4 PENDING_PHOTO and 5 FINISH. pause
     * maps 1 to 2 and 3 to 4, and a restarted thread maps them back.
     */
    private static class CallStateNames {

        /**
         * Used only for log text; any code outside 0 to 5 yields "Unknown State".
         */
        public static String stateName(int state) {
            String stateName;
            switch(state) {
            case 5:
                stateName = "FINISH";
                break;
            case 3:
                stateName = "PHOTO";
                break;
            case 4:
                stateName = "PENDING_PHOTO";
                break;
            case 2:
                stateName = "PENDING_NAME";
                break;
            case 1:
                stateName = "NAME";
                break;
            case 0:
                stateName = "NONE";
                break;
            default:
                stateName = "Unknown State";
                break;
            }
            return stateName;
        }

    }

    /**
     * A new instance is made on every start or resume, because a Java Thread cannot be started
     * twice; cancel on an old instance only raises the shared cancelled flag and stops that run's
     * requests.
     */
    private class FetchThread extends Thread {

        public void cancel() {
            // Raised first, so the fetch methods that check it after a blocking request drop their
            // result instead of writing it.
            cancelled = true;
            // Captured because callers such as pause and cancel change the state right after this
            // call. The helper thread must act on the state the fetch was in, for example NAME
            // rather than the PENDING_NAME set next.
            final int stateAtCancel = state;
            (new Thread(new Runnable() {

                // Runs on its own thread, so the caller, which holds the fetcher's monitor,
                // returns without waiting for the HTTP cancellations.
                public void run() {
                    // Nothing can be in flight once FINISH is reached; the PENDING states fall to
                    // default and cancel nothing.
                    if (stateAtCancel != 5) {
                        Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread cancel current state ").append(CallStateNames.stateName(stateAtCancel)).toString());
                        switch (stateAtCancel) {
                        default:
                            break;

                        // Cancelling during NAME falls through and also cancels photo requests.
                        // The Salesforce path matches calls by the same tag strings that
                        // queryRecords and fetchPhotoFromSalesforce pass with their requests.
                        case 1:
                            if (useSalesforce) {
                                cancelRequestsByTag("wpbRequestTagName");
                            } else if (nameTask != null) {
                                nameTask.cancel();
                            }
                            // fall through

                        case 3:
                            if (useSalesforce) {
                                cancelRequestsByTag("wpbRequestTagPhoto");
                            } else if (photoTask != null) {
                                photoTask.cancel();
                            }
                            break;
                        }
                    }
                }

            })).start();
        }

        /**
         * Runs one pass: the NAME step, then the PHOTO step unless it is skipped, then FINISH. A
         * step that returns false ends the pass early and leaves the state as pause, cancel or the
         * failure handler set it.
         */
        public void run() {
            Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread start current state ").append(CallStateNames.stateName(state)).toString());
            // Per-run reset, so a resumed run does not see the previous run's requester objects or
            // its cancelled flag.
            nameTask = null;
            photoTask = null;
            cancelled = false;
            synchronized (CallerInfoFetcher.this) {
                switch (state) {
                case 0:
                case 2:
                    changeState(1);
                    // skipPhoto is recomputed from photoDisabled every time the name step is
                    // entered, including re-entry from PENDING_NAME.
                    skipPhoto = !photoDisabled;
                    break;

                // A run resumed from PENDING_PHOTO goes straight to PHOTO, because an earlier run
                // already fetched and reported the name.
                case 4:
                    changeState(3);
                    break;
                }
            }
            // Read outside the lock; any state other than NAME here, for example FINISH set by a
            // concurrent cancel, skips the name step.
            if (1 == state) {
                Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("start get name current state ").append(CallStateNames.stateName(state)).toString());
                // A false return means the step did not finish (cancelled, paused for a retry, or
                // failed) and the fetch method has already set the state, so the run ends without
                // a callback.
                if (useSalesforce) {
                    if (!fetchNameFromSalesforce()) {
                        return;
                    }
                } else if (!fetchNameFromServer()) {
                    return;
                }
                listener.onStepCompleted(CallerInfoFetcher.this, 0);
                // Resetting here gives the photo step its own retry budget. For example, with
                // maxRetries 2, a name that needed two retries still leaves two retries for the
                // photo.
                retryCount = 0;
            }
            synchronized (CallerInfoFetcher.this) {
                // Moves to PHOTO only if the name step left the state at NAME; a pause to
                // PENDING_NAME or a cancel to FINISH during the callback keeps the photo step from
                // starting.
                if (!skipPhoto && state == STATE_NAME) {
                    changeState(3);
                }
            }
            // True both after the transition above and for a run resumed from PENDING_PHOTO.
            if (state == 3) {
                Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("start get photo current state ").append(CallStateNames.stateName(state)).toString());
                if (useSalesforce) {
                    if (!fetchPhotoFromSalesforce()) {
                        return;
                    }
                } else if (!fetchPhotoFromServer()) {
                    return;
                }
                listener.onStepCompleted(CallerInfoFetcher.this, 1);
            }
            synchronized (CallerInfoFetcher.this) {
                // Reached only when no step returned early, either after a successful photo or
                // when the photo was skipped. changeState also stops network monitoring on this
                // first entry into FINISH.
                changeState(5);
            }
            Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread end current state ").append(CallStateNames.stateName(state)).toString());
        }

        FetchThread() {
            // Priority 1 equals Thread.MIN_PRIORITY, so the lookup runs at the lowest Java thread
            // priority.
            setPriority(1);
        }
    }


    /**
     * When flag is true, no NetworkMonitor is created here, so no connectivity event pauses or
     * resumes the fetch and changeState has no monitor to stop.
     */
    public CallerInfoFetcher(Context context, CallInfo phoneNumberSource1, CallerInfoListener listener1, boolean flag) {
        skipPhoto = false;
        retryCount = 0;
        retryPending = false;
        cancelled = false;
        this.context = context;
        phoneNumberSource = phoneNumberSource1;
        listener = listener1;
        state = STATE_NONE;
        // These settings are read once per instance; photoCancelable and maxRetries are final,
        // while photoDisabled can still change through setPhotoDisabled.
        photoDisabled = WpbUtil.isSubscriptionFlagS(context);
        photoCancelable = WpbUtil.isPhonebookEnabledT(context);
        maxRetries = WpbUtil.getSecondaryIntPref(context);
        if (!flag) {
            networkMonitor = new NetworkMonitor(context, this);
            networkMonitor.startMonitoring();
        }
        // Read once; it selects the Salesforce path or the server path for the name step, the
        // photo step and request cancellation.
        useSalesforce = WpbUtil.isPaForSalesforceService(this.context);
    }

    /**
     * Takes the first three entries as the SELECT columns, which parseRecords reads back as name,
     * company and photo. Any further entries are columns compared with the escaped caller number
     * and joined with OR. Example: columns {"Name", "Account.Name", "PhotoUrl", "Phone",
     * "MobilePhone"}, object "Contact" and number 0123 give SELECT Name, Account.Name, PhotoUrl
     * FROM Contact WHERE Phone='0123' OR MobilePhone='0123'.
     */
    private String buildSoql(String phonebookId, String objectName, String columns[]) {
        StringBuilder sbSelect = new StringBuilder();
        String selectColumns[] = null;
        if (columns != null && columns.length >= 3) {
            selectColumns = Arrays.copyOfRange(columns, 0, 3);
        }
        int selectLen = selectColumns.length;
        for (int i = 0; i < selectLen; i++) {
            String column = selectColumns[i];
            // Empty column names are left out, so an empty company slot gives a two-column SELECT;
            // parseRecords skips the same empty slot by index.
            if (!TextUtils.isEmpty(column)) {
                if (sbSelect.length() > 0) {
                    sbSelect.append(",");
                    sbSelect.append(" ");
                }
                sbSelect.append(column);
            }
        }

        StringBuilder sbWhere = new StringBuilder();
        String whereColumns[] = null;
        if (columns != null && columns.length > 3) {
            whereColumns = Arrays.copyOfRange(columns, 3, columns.length);
        }
        if (whereColumns != null) {
            int whereLen = whereColumns.length;
            for (int i = 0; i < whereLen; i++) {
                String column = whereColumns[i];
                if (!TextUtils.isEmpty(column)) {
                    if (sbWhere.length() > 0) {
                        sbWhere.append(" ");
                        sbWhere.append("OR");
                        sbWhere.append(" ");
                    }
                    sbWhere.append(column);
                    sbWhere.append("=");
                    sbWhere.append("'");
                    // The number is escaped for a single-quoted literal, so a quote inside it
                    // cannot end the string early.
                    sbWhere.append(escapeSoqlLiteral(phoneNumberSource.getNumber()));
                    sbWhere.append("'");
                }
            }

        }
        // soql stays null when the object name, the SELECT list or the WHERE clause is empty;
        // fetchNameFromSalesforce then skips this phonebook.
        String soql = null;
        if (!TextUtils.isEmpty(objectName) && !TextUtils.isEmpty(sbSelect.toString()) && !TextUtils.isEmpty(sbWhere.toString()) && !TextUtils.isEmpty("LIMIT 10")) {
            soql = String.format("SELECT %s FROM %s WHERE %s", new Object[] {
                sbSelect.toString(), objectName, sbWhere.toString()
            });
        }
        return soql;
    }

    // Escapes a value for use inside a quoted SOQL string literal.
    private static String escapeSoqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added before each quote would be doubled again. Example: O'Neil becomes O\'Neil and a\b
        // becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Cancels every queued and running OkHttp call on the Salesforce client whose request tag
     * equals the given string. It does nothing until fetchNameFromSalesforce has stored
     * restClient.
     */
    private void cancelRequestsByTag(String tag) {
        if (restClient != null) {
            for (Call queuedCall : restClient.getOkHttpClient().dispatcher().queuedCalls()) {
                if (queuedCall.request().tag().equals(tag)) {
                    queuedCall.cancel();
                    Logger.debug("CallActivity#WpbHandle", (new StringBuilder()).append("queuedCall is canceled. tag = ").append(queuedCall.request().tag()).toString());
                }
            }
            for (Call runningCall : restClient.getOkHttpClient().dispatcher().runningCalls()) {
                if (runningCall.request().tag().equals(tag)) {
                    runningCall.cancel();
                    Logger.debug("CallActivity#WpbHandle", (new StringBuilder()).append("runningCall is canceled. tag = ").append(runningCall.request().tag()).toString());
                }
            }

        }
    }

    /**
     * Reads the whole response body into memory in 1 KB chunks, then decodes it into the photo
     * field; returns false when the bytes do not decode as an image.
     */
    private boolean decodePhotoResponse(RestResponse resp) throws WpbException {
        Logger.debug("CallActivity#WpbHandle", (new StringBuilder()).append("content-type: ").append(resp.g()).toString());
        InputStream content;
        boolean flag;
        try {
            content = resp.asInputStream();
        } catch (IOException e) {
            // Failures to open or to read the body both become EC9024, which the photo step treats
            // as non-retryable and which ends the fetch in FINISH.
            throw new WpbException(WpbException.ErrorCode.EC9024, "Failed to getContent().", e);
        }
        BufferedInputStream bis = new BufferedInputStream(content);
        byte buf[] = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int numRead;
            while ((numRead = bis.read(buf)) != -1) {
                baos.write(buf, 0, numRead);
            }
            baos.flush();
            byte data[] = baos.toByteArray();
            photo = BitmapFactory.decodeByteArray(data, 0, data.length);
            flag = photo != null;
        } catch (IOException e) {
            throw new WpbException(WpbException.ErrorCode.EC9024, "Failed to read InputStream.", e);
        } finally {
            if (content != null) {
                try {
                    content.close();
                } catch (IOException ioe) {
                    // ignore close failure
                }
            }
            try {
                baos.close();
            } catch (IOException ioe) {
                // ignore close failure
            }
        }
        return flag;
    }

    /**
     * Runs the name lookup on the fetch thread and waits for it. true tells run to report step 0;
     * false means the result was dropped or the failure path has already set the state.
     */
    private boolean fetchNameFromServer() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phoneNumber", phoneNumberSource.getNumber());
        // The Moconavi service uses the phonebook requester and other services use the directory
        // requester; both get the number under the key phoneNumber.
        if (WpbUtil.isMoconaviService(context)) {
            nameTask = new PhonebookRequester(context, params);
        } else {
            nameTask = new DirectoryRequester(context, params);
        }
        try {
            PhoneBookParser.PhoneBookContent pbc = (PhoneBookParser.PhoneBookContent) nameTask.execute();
            // A cancel raised while the request was blocked discards the response and leaves name
            // and photoUri untouched.
            if (cancelled) {
                return false;
            }
            synchronized (this) {
                name = pbc.getName();
                if (name == null) {
                    // A missing name is stored as an empty string, so getName returns non-null
                    // after this step completes.
                    name = "";
                }
                photoUri = pbc.getImageUrl();
                if (photoUri == null) {
                    // A null image URL skips the photo step. For Moconavi an empty URL is skipped
                    // too, while other services skip only on null.
                    skipPhoto = true;
                }
                if (WpbUtil.isMoconaviService(context) && TextUtils.isEmpty(photoUri)) {
                    skipPhoto = true;
                }
            }
        } catch (WpbException e) {
            synchronized (this) {
                if (cancelled) {
                    Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread canceled current state ").append(CallStateNames.stateName(state)).toString());
                    return false;
                }
                errorCode = e.getErrorCode().getCode();
                Logger.warn("CallActivity#WpbHandle", (new StringBuilder()).append("get name failed(").append(errorCode).append(") current state ").append(CallStateNames.stateName(state)).toString(), e);
                // If the state is no longer NAME, a pause or cancel has already moved it; the code
                // is kept in errorCode but nothing is reported.
                if (state != 1) {
                    Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread canceled current state ").append(CallStateNames.stateName(state)).toString());
                    return false;
                }
                // Error 9066 bypasses the handling below and reaches the end of the catch, where
                // the step completes with an empty name and no photo.
                if (errorCode != 9066) {
                    switch (errorCode) {
                    default:
                        break;

                    case 9013:
                    case 9014:
                    case 9015:
                        // Codes 9013 to 9015 pause to PENDING_NAME while retries remain. On a
                        // mobile network resume starts a new thread at once; otherwise the step
                        // waits for a CONNECTED event. With maxRetries 2, failures at retryCount 0
                        // and 1 are retried and the third failure gives up.
                        if (retryCount < maxRetries) {
                            // Set so that the next DISCONNECTED event skips its own pause, because
                            // this step is already paused here.
                            retryPending = true;
                            if (!shouldRetry()) {
                                // pause and resume synchronize on the monitor this thread already
                                // holds; Java monitors are reentrant, so the calls go ahead. pause
                                // also raises cancelled for this run.
                                pause();
                            } else {
                                pause();
                                resume();
                            }
                            Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread end current state ").append(CallStateNames.stateName(state)).toString());
                            return false;
                        }
                        Logger.info("CallActivity#WpbHandle", "retry count over");
                        break;
                    }
                    // Kept for getErrorMessage; the listener is told of the failure before the
                    // state becomes FINISH.
                    errorMessage = WpbUtil.getCallLogErrorMessage(context, e.getErrorCode(), false);
                    Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("ErrorMessage = ").append(WpbUtil.getHttpErrorMessage(context, e.getErrorCode())).append(WpbUtil.getPhonebookServiceCode(context)).toString());
                    listener.onStepFailed(this, STATE_NONE);
                    changeState(5);
                    Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread end current state ").append(CallStateNames.stateName(state)).toString());
                    return false;
                }
                name = "";
                skipPhoto = true;
            }
        }
        return true;
    }

    /**
     * Tries each phonebook in the configured string array, in order, with a SOQL query and stops
     * at the first record that gives a non-empty name. The error handling after the loop follows
     * the same rules as fetchNameFromServer.
     */
    private boolean fetchNameFromSalesforce() {
        // salesforceClient and restClient are kept in fields: fetchPhotoFromSalesforce reads
        // salesforceClient and cancelRequestsByTag uses restClient, so this method must run before
        // either one in an instance.
        salesforceClient = SalesforceSDKManager.M().E();
        Account account = salesforceClient.getAccount();
        try {
            if (account == null) {
                Logger.warn("CallActivity#WpbHandle", "requestNamAndPhotoUrlForSalesforce failed: No account.");
                // A missing account and a missing REST client both surface as EC9060, a
                // non-retryable code that ends the fetch through onStepFailed.
                throw new WpbException(WpbException.ErrorCode.EC9060);
            }
            try {
                restClient = salesforceClient.peekRestClient();
            } catch (ClientManager.AccountInfoNotFoundException e) {
                Logger.warn("CallActivity#WpbHandle", "requestNamAndPhotoUrlForSalesforce failed: No RestClient.");
                throw new WpbException(WpbException.ErrorCode.EC9060);
            }
            String phonebookList[] = context.getResources().getStringArray(R.array.wpb_settings_salesforce_phonebook_list);
            if (phonebookList == null) {
                Logger.warn("CallActivity#WpbHandle", "requestNamAndPhotoUrlForSalesforce failed: phonebook_list is null.");
                throw new WpbException(WpbException.ErrorCode.EC9000);
            }
            boolean found = false;
            WpbException savedException = null;
            int len = phonebookList.length;
            for (int i = 0; i < len; i++) {
                String phonebookInfo = phonebookList[i];
                if (TextUtils.isEmpty(phonebookInfo)) {
                    Logger.warn("CallActivity#WpbHandle", "phonebook_info is null.");
                } else {
                    // Each entry must split into exactly three comma-separated fields: the
                    // phonebook id, the SObject name and the name of a string-array resource that
                    // lists the columns. Any other entry is skipped without an error. Example:
                    // "2,Contact,contact_columns".
                    String values[] = phonebookInfo.split(",");
                    if (values != null && values.length == 3) {
                        String phonebookId = values[0];
                        String objectName = values[1];
                        String selectName = values[2];
                        String itemList[] = null;
                        if (!TextUtils.isEmpty(selectName)) {
                            // The column array is looked up by its resource name at runtime; an
                            // unknown name gives 0 and the entry is skipped.
                            int resourceId = context.getResources().getIdentifier(selectName, "array", context.getPackageName());
                            if (resourceId > 0) {
                                itemList = context.getResources().getStringArray(resourceId);
                            }
                        }
                        if (itemList == null || itemList.length == 0) {
                            Logger.debug("CallActivity#WpbHandle", (new StringBuilder()).append("skip request SOQL for ").append(selectName).append(": itemList is empty.").toString());
                        } else {
                            String soql = buildSoql(phonebookId, objectName, itemList);
                            Logger.debug("CallActivity#WpbHandle", (new StringBuilder()).append("soql: ").append(soql).toString());
                            if (TextUtils.isEmpty(soql)) {
                                Logger.debug("CallActivity#WpbHandle", "skip SOQL is null.");
                            } else {
                                // Cancel checks before and after the blocking query end the loop
                                // without parsing; the code after the catch then clears the name
                                // and returns false.
                                if (cancelled) {
                                    break;
                                }
                                try {
                                    RestResponse response = queryRecords(soql);
                                    if (cancelled) {
                                        break;
                                    }
                                    // Parsed under the monitor because parseRecords writes name,
                                    // companyName and photoUri, which the getters read.
                                    synchronized (this) {
                                        if (parseRecords(response, itemList)) {
                                            try {
                                                // The phonebook id is stored on the call only when
                                                // it is numeric; the company name and the last path
                                                // segment of the record URL are stored as well.
                                                int id = Integer.parseInt(phonebookId);
                                                phoneNumberSource.setCallDivision(id);
                                            } catch (NumberFormatException e) {
                                                // non-numeric phonebook id: leave the id unset
                                            }
                                            phoneNumberSource.setDisplayCompanyName(companyName);
                                            phoneNumberSource.setCallId(lastPathSegment(recordUrl));
                                            found = true;
                                            break;
                                        }
                                    }
                                } catch (WpbException e) {
                                    // A failing phonebook does not stop the loop. Only the last
                                    // saved error is rethrown, and only when no phonebook matched.
                                    savedException = e;
                                }
                            }
                        }
                    }
                }
            }

            if (!found && savedException != null) {
                throw savedException;
            }
        } catch (WpbException e) {
            // Marked as a phonebook lookup error before the shared handling, whose 9066, retry and
            // failure rules match fetchNameFromServer.
            e.setOperation(WpbException.Operation.GET_PHONEBOOK);
            synchronized (this) {
                if (cancelled) {
                    Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread canceled current state ").append(CallStateNames.stateName(state)).toString());
                    return false;
                }
                errorCode = e.getErrorCode().getCode();
                Logger.warn("CallActivity#WpbHandle", (new StringBuilder()).append("get name failed(").append(errorCode).append(") current state ").append(CallStateNames.stateName(state)).toString(), e);
                if (state != 1) {
                    Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread canceled current state ").append(CallStateNames.stateName(state)).toString());
                    return false;
                }
                if (errorCode != 9066) {
                    switch (errorCode) {
                    default:
                        break;

                    case 9013:
                    case 9014:
                    case 9015:
                        if (retryCount < maxRetries) {
                            retryPending = true;
                            if (!shouldRetry()) {
                                pause();
                            } else {
                                pause();
                                resume();
                            }
                            Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread end current state ").append(CallStateNames.stateName(state)).toString());
                            return false;
                        }
                        Logger.info("CallActivity#WpbHandle", "retry count over");
                        break;
                    }
                    errorMessage = WpbUtil.getCallLogErrorMessage(context, e.getErrorCode(), false);
                    Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("ErrorMessage = ").append(WpbUtil.getHttpErrorMessage(context, e.getErrorCode())).append(WpbUtil.getPhonebookServiceCode(context)).toString());
                    listener.onStepFailed(this, STATE_NONE);
                    changeState(5);
                    Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread end current state ").append(CallStateNames.stateName(state)).toString());
                    return false;
                }
                name = "";
                skipPhoto = true;
            }
        }
        // An empty photoUri, including one cleared by parseRecords, skips the photo step.
        if (TextUtils.isEmpty(photoUri)) {
            skipPhoto = true;
        }
        // A cancel during the loop clears the name, so getName afterwards gives an empty string
        // instead of a partial result.
        if (cancelled) {
            Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread canceled current state ").append(CallStateNames.stateName(state)).toString());
            name = "";
            return false;
        }
        return true;
    }

    /**
     * Downloads the image at photoUri and decodes it into photo, returning true only for a decoded
     * bitmap. Unlike the name step, a failure here never calls onStepFailed.
     */
    private boolean fetchPhotoFromServer() {
        if (WpbUtil.isMoconaviService(context)) {
            photoTask = new ContactPictureMoconaviRequester(context, photoUri);
        } else {
            photoTask = new ContactPictureRequester(context, photoUri);
        }
        try {
            BinaryResponse bin = (BinaryResponse) photoTask.execute();
            if (cancelled) {
                Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread canceled current state ").append(CallStateNames.stateName(state)).toString());
                return false;
            }
            synchronized (this) {
                byte data[] = bin.getData();
                // A body that BitmapFactory cannot decode ends the fetch in FINISH and leaves
                // photo null.
                photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (photo != null) {
                    return true;
                }
                Logger.error("CallActivity#WpbHandle", "decode photo failed");
                changeState(5);
                Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread end current state ").append(CallStateNames.stateName(state)).toString());
            }
            return false;
        } catch (WpbException e) {
            synchronized (this) {
                if (!cancelled) {
                    errorCode = e.getErrorCode().getCode();
                    Logger.warn("CallActivity#WpbHandle", (new StringBuilder()).append("get photo failed(").append(errorCode).append(") current state ").append(CallStateNames.stateName(state)).toString(), e);
                    // Only a fetch still in PHOTO is moved; if pause or cancel changed the state
                    // in the meantime, it stays as they set it.
                    if (state == 3) {
                        switch (errorCode) {
                        default:
                            break;

                        case 9013:
                        case 9014:
                        case 9015:
                            // Same retry budget as the name step, but the pause goes to
                            // PENDING_PHOTO, so the resumed run starts directly at PHOTO.
                            if (retryCount < maxRetries) {
                                retryPending = true;
                                if (!shouldRetry()) {
                                    pause();
                                } else {
                                    pause();
                                    resume();
                                    Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread end current state ").append(CallStateNames.stateName(state)).toString());
                                }
                                return false;
                            }
                            Logger.info("CallActivity#WpbHandle", "retry count over");
                            break;
                        }
                        // Non-retryable codes, and retryable ones past maxRetries, end the fetch
                        // in FINISH with errorCode set.
                        changeState(5);
                    }
                    Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread end current state ").append(CallStateNames.stateName(state)).toString());
                    return false;
                }
                Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread canceled current state ").append(CallStateNames.stateName(state)).toString());
                return false;
            }
        }
    }

    /**
     * Fetches the photo through the Salesforce client kept from the name step. It uses a direct
     * GET when photoUri is absolute and otherwise a request built from the relative path, and
     * returns true only when the body decodes.
     */
    private boolean fetchPhotoFromSalesforce() {
        RestRequest request;
        RestResponse response;
        boolean result;
        // fetchNameFromSalesforce already skips the photo step for an empty photoUri; this guard
        // returns false without changing the state.
        if (TextUtils.isEmpty(photoUri)) {
            Logger.warn("CallActivity#WpbHandle", "requestPhotoDataForSalsesforce failed: photoUri is null.");
            return false;
        }
        if (isAbsoluteUri(photoUri)) {
            request = new RestRequest(RestRequest.RestMethod.GET, photoUri);
        } else {
            request = j6.c.d(photoUri, null);
        }
        result = false;
        try {
            // The REST client is read again here; null becomes EC9060, which ends the fetch in
            // FINISH.
            restClient = salesforceClient.peekRestClient();
            if (restClient == null) {
                Logger.warn("CallActivity#WpbHandle", "requestPhotoDataForSalsesforce failed: restClient is null.");
                throw new WpbException(WpbException.ErrorCode.EC9060);
            }
            try {
                // The tag string matches the one cancelRequestsByTag looks for when a photo fetch
                // is cancelled.
                response = restClient.l(request, "wpbRequestTagPhoto", false);
            } catch (IOException e) {
                // An IOException becomes an IO_ERROR result, which WpbException.fromResult turns
                // into the code the switch below inspects.
                throw WpbException.fromResult(new BaseHttpException(BaseHttpClient.ResponseStatus.IO_ERROR, e));
            }
            if (cancelled) {
                Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread canceled current state ").append(CallStateNames.stateName(state)).toString());
                return false;
            }
            synchronized (this) {
                result = decodePhotoResponse(response);
                if (!result) {
                    Logger.error("CallActivity#WpbHandle", "decode photo failed");
                    changeState(5);
                    Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread end current state ").append(CallStateNames.stateName(state)).toString());
                }
                // The response is consumed under the monitor whether or not decoding succeeded.
                response.consumeQuietly();
            }
        } catch (WpbException e) {
            e.setOperation(WpbException.Operation.GET_IMAGE);
            synchronized (this) {
                if (!cancelled) {
                    errorCode = e.getErrorCode().getCode();
                    Logger.warn("CallActivity#WpbHandle", (new StringBuilder()).append("get photo failed(").append(errorCode).append(") current state ").append(CallStateNames.stateName(state)).toString(), e);
                    if (state == 3) {
                        switch (errorCode) {
                        default:
                            break;

                        case 9013:
                        case 9014:
                        case 9015:
                            if (retryCount < maxRetries) {
                                retryPending = true;
                                if (!shouldRetry()) {
                                    pause();
                                } else {
                                    pause();
                                    resume();
                                }
                                Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread end current state ").append(CallStateNames.stateName(state)).toString());
                                return false;
                            }
                            Logger.info("CallActivity#WpbHandle", "retry count over");
                            break;
                        }
                        changeState(5);
                    }
                    Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread end current state ").append(CallStateNames.stateName(state)).toString());
                    return false;
                }
                Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("Thread canceled current state ").append(CallStateNames.stateName(state)).toString());
                // When the failure follows a cancel, any photo is cleared and false is returned.
                photo = null;
            }
        }
        return result;
    }

    /**
     * Sends the SOQL query for the app's API version and returns the raw response. It returns null
     * when no request could be built, when no response arrived, or when an IOException followed a
     * cancel.
     */
    private RestResponse queryRecords(String soql) throws WpbException {
        String apiVersion = ApiVersionStrings.getVersionNumber(context);
        RestResponse response = null;
        RestRequest request;
        try {
            request = RestRequest.getRequestForQuery(apiVersion, soql);
        } catch (UnsupportedEncodingException e) {
            Logger.error("CallActivity#WpbHandle", "Could not build query request", e);
            request = null;
        }

        if (request != null) {
            try {
                response = restClient.l(request, "wpbRequestTagName", false);
                if (response == null) {
                    return response;
                }
            } catch (IOException e) {
                // An IOException after cancel is the usual result of cancelRequestsByTag and is
                // not reported; any other becomes an IO_ERROR WpbException.
                if (!cancelled) {
                    Logger.error("CallActivity#WpbHandle", "Could not get rest response.", e);
                    throw WpbException.fromResult(new BaseHttpException(BaseHttpClient.ResponseStatus.IO_ERROR, e));
                }
                return response;
            }
            response.consumeQuietly();
        }
        return response;
    }

    private boolean isAbsoluteUri(String url) {
        boolean result = false;
        if (photoUri != null) {
            Uri uri = Uri.parse(url);
            if (uri != null && uri.getScheme() != null && uri.getHost() != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns false only for a 4xx status whose body is a JSON array whose first object has
     * errorCode INVALID_TYPE. Every other status, or a body that does not parse, returns true, and
     * parseRecords then throws ERROR_RESP. Example: 400 with [{"errorCode":"INVALID_TYPE"}] gives
     * false, so that phonebook counts as no match and the loop moves on; 500 gives true.
     */
    private boolean isIgnorableError(int statusCode, String content) {
        boolean isIgnorable = true;
        if ((400 <= statusCode) && (statusCode < 500)) {
            try {
                JSONArray array = new JSONArray(content);
                JSONObject json = array.getJSONObject(0);
                String errorCode = json.getString("errorCode");
                if ("INVALID_TYPE".equals(errorCode)) {
                    Logger.verbose("CallActivity#WpbHandle", (new StringBuilder()).append("Ignore error. statsuCode: ").append(statusCode).append(" errorCode: ").append(errorCode).toString());
                    isIgnorable = false;
                }
            } catch (JSONException e) {
                Logger.error("CallActivity#WpbHandle", "Could not get rest response jsonObject.", e);
            }
        }
        return isIgnorable;
    }

    /**
     * Returns the URL's last path segment, or an empty string for an empty URL or one with no
     * path; for example /sobjects/Contact/abc123 gives abc123.
     */
    private String lastPathSegment(String url) {
        String segment = "";
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            List<String> segments = uri.getPathSegments();
            if (segments != null && segments.size() > 0) {
                segment = segments.get(segments.size() - 1);
            }
        }
        return segment;
    }

    /**
     * Fills name, companyName, photoUri, recordType and recordUrl from the first record that gives
     * a non-empty display name and returns true; false means no record matched.
     */
    private boolean parseRecords(RestResponse response, String selectColumns[]) throws WpbException {
        boolean found = false;
        if (response == null) {
            return found;
        }
        int statusCode = response.getStatusCode();
        String content = null;
        try {
            content = response.asString();
        } catch (IOException e) {
            Logger.error("CallActivity#WpbHandle", "Could not get rest response strings.", e);
            throw WpbException.fromResult(new BaseHttpException(BaseHttpClient.ResponseStatus.IO_ERROR, e));
        }
        // An empty body counts as an error, not a miss; it is thrown and saved by the phonebook
        // loop.
        if (TextUtils.isEmpty(content)) {
            throw WpbException.fromResult(new BaseHttpException(BaseHttpClient.ResponseStatus.NO_BODY, BaseHttpClient.ResponseStatus.NO_BODY.toString()));
        }
        Logger.debug("CallActivity#WpbHandle", (new StringBuilder()).append("statusCode: ").append(statusCode).append(" resp: ").append(content).toString());
        if (200 == statusCode) {
            try {
                JSONObject json = new JSONObject(content);
                int totalSize = json.getInt("totalSize");
                boolean isDone = json.getBoolean("done");
                JSONArray jsonArray = json.getJSONArray("records");
                // Records are read only when the query reports done and a positive totalSize; the
                // loop runs totalSize times over the records array.
                if (isDone && totalSize > 0 && jsonArray != null) {
                    for (int i = 0; i < totalSize; i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        // Each record starts from cleared fields, so values from a rejected
                        // earlier record never mix into a later one.
                        clearResult();
                        String columnName = selectColumns[0];
                        if (!TextUtils.isEmpty(columnName)) {
                            name = jsonObj.getString(columnName);
                        }
                        columnName = selectColumns[1];
                        if (!TextUtils.isEmpty(columnName)) {
                            // The company column may be a two-part relationship path such as
                            // Account.Name, read from the nested object; a longer path leaves
                            // companyName null.
                            String array[] = columnName.split("\\.");
                            if (array != null) {
                                if (array.length == 1) {
                                    companyName = jsonObj.getString(columnName);
                                } else if (array.length == 2) {
                                    Object obj = jsonObj.get(array[0]);
                                    if (obj instanceof JSONObject) {
                                        JSONObject accountJson = (JSONObject)obj;
                                        companyName = accountJson.getString(array[1]);
                                    }
                                }
                            }
                        }
                        columnName = selectColumns[2];
                        if (!TextUtils.isEmpty(columnName)) {
                            photoUri = jsonObj.getString(columnName);
                        }
                        JSONObject attributesJson = jsonObj.getJSONObject("attributes");
                        if (attributesJson != null) {
                            recordType = attributesJson.getString("type");
                            recordUrl = attributesJson.getString("url");
                        }
                        Logger.debug("CallActivity#WpbHandle", (new StringBuilder()).append("number: ").append(phoneNumberSource.getNumber()).append(" name: ").append(name).append(" companyName: ").append(companyName).append(" photoUri: ").append(photoUri).append(" type: ").append(recordType).append(" url: ").append(recordUrl).toString());
                        // org.json's getString returns the text "null" for a JSON null value, so
                        // that text is treated as empty.
                        if (TextUtils.isEmpty(name) || name.equals("null")) {
                            name = "";
                        }
                        if (TextUtils.isEmpty(companyName) || companyName.equals("null")) {
                            companyName = "";
                        }
                        // Example: name Support and company North Office give Support North
                        // Office; no name with company North Office gives North Office; if both
                        // are empty, the loop goes on to the next record.
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(companyName)) {
                            name += " " + companyName;
                        } else if (!TextUtils.isEmpty(companyName)) {
                            name = companyName;
                        }
                        if (!TextUtils.isEmpty(name)) {
                            return true;
                        }
                    }

                }
            } catch (JSONException e) {
                // Any JSON shape error becomes EC9066; if no other phonebook matches, the name
                // step treats it as a completed lookup with no name and no photo.
                throw new WpbException(WpbException.ErrorCode.EC9066, "Could not get rest response jsonObject.");
            }

        } else {
            Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("statusCode: ").append(statusCode).toString());
            // A non-200 response throws unless isIgnorableError returns false.
            if (200 != statusCode && isIgnorableError(statusCode, content)) {
                throw WpbException.fromResult(new BaseHttpException(BaseHttpClient.ResponseStatus.ERROR_RESP, statusCode));
            }
        }

        return found;
    }

    /**
     * Clears all per-record result fields, including photo.
     */
    private void clearResult() {
        name = null;
        companyName = null;
        photoUri = null;
        photo = null;
        recordType = null;
        recordUrl = null;
    }

    /**
     * Retries at once only on a mobile network; otherwise the paused step waits for NetworkMonitor
     * to report CONNECTED.
     */
    private boolean shouldRetry() {
        NetworkInfo networkInfo = NetworkUtil.getNetworkInfo(context);
        return networkInfo != null && networkInfo.isMobile();
    }

    /**
     * Not synchronized itself; every call in this class is made while holding the fetcher's
     * monitor. The network monitor is stopped only on the first move into FINISH, so a repeated
     * FINISH transition does not stop it twice.
     */
    protected void changeState(int st) {
        Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("change state ").append(CallStateNames.stateName(state)).append(" => ").append(CallStateNames.stateName(st)).toString());
        if (st == 5 && state != 5 && networkMonitor != null) {
            networkMonitor.stopMonitoring();
        }
        state = st;
    }

    /**
     * Moves an active step to its PENDING form after cancelling the thread's requests and does
     * nothing in other states; resume or a CONNECTED event restarts the step.
     */
    public synchronized void pause() {
        Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("pause : current state ").append(CallStateNames.stateName(state)).toString());
        switch (state) {
        default:
            break;

        case 1:
            fetchThread.cancel();
            changeState(2);
            break;

        case 3:
            fetchThread.cancel();
            changeState(4);
            break;
        }

    }

    /**
     * Has an effect only when photoCancelable is set. During PHOTO or PENDING_PHOTO it ends the
     * fetch in FINISH; during NAME or PENDING_NAME it marks the photo to be skipped.
     */
    public synchronized void cancelPhoto() {
        if (photoCancelable) {
            Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("photoCancel : current state ").append(CallStateNames.stateName(state)).toString());
            switch (state) {
            default:
                break;

            case 4:
                fetchThread.cancel();
                changeState(5);
                break;

            case 1:
            case 2:
                skipPhoto = true;
                break;

            case 3:
                fetchThread.cancel();
                changeState(5);
                break;
            }

        }
    }

    /**
     * Restarts a paused step and counts it as a retry, for example raising retryCount from 0 to 1.
     * A CONNECTED event after a plain network pause is counted here too; other states do nothing.
     */
    public synchronized void resume() {
        Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("resume : current state ").append(CallStateNames.stateName(state)).toString());
        switch (state) {
        default:
            break;

        case 2:
        case 4:
            retryCount++;
            Logger.info("CallActivity#WpbHandle", String.format("resume : retry %d/%d", new Object[] {
                Integer.valueOf(retryCount), Integer.valueOf(maxRetries)
            }));
            start();
            break;
        }
    }

    /**
     * Read when a run enters NAME, so a change made during the photo step does not affect it.
     */
    public void setPhotoDisabled(boolean disable) {
        photoDisabled = disable;
    }

    /**
     * Starts a new FetchThread from NONE, PENDING_NAME or PENDING_PHOTO; while a step is running
     * or after FINISH, calling this again does nothing.
     */
    public synchronized void start() {
        Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("start : current state ").append(CallStateNames.stateName(state)).toString());
        switch (state) {
        case 0:
        case 2:
        case 4:
            fetchThread = new FetchThread();
            fetchThread.start();
            break;

        default:
            break;
        }

    }

    /**
     * The parameter state shadows the fetch state field and here means the network connection
     * state. CONNECTED resumes a paused step; DISCONNECTED pauses an active step unless a retry
     * pause already did, and clears retryPending in either case.
     */
    @Override
    public synchronized void onStateChanged(NetworkMonitor.ConnectionState state) {
        Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("network state change ").append(networkState.name()).append(" => ").append(state.name()).toString());
        networkState = state;
        if (state == NetworkMonitor.ConnectionState.CONNECTED) {
            resume();
        } else if (state == NetworkMonitor.ConnectionState.DISCONNECTED) {
            if (!retryPending) {
                pause();
            }
            retryPending = false;
        }
    }

    /**
     * Only records the starting connection state, which onStateChanged logs as the previous one.
     */
    @Override
    public synchronized void onInitialState(NetworkMonitor.ConnectionState state) {
        Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("start network state ").append(state.name()).toString());
        networkState = state;
    }

    /**
     * Ends any fetch in states 1 to 4. NONE is left out because fetchThread is still null before
     * the first start, and FINISH needs nothing.
     */
    public synchronized void cancel() {
        Logger.info("CallActivity#WpbHandle", (new StringBuilder()).append("cancel : current state ").append(CallStateNames.stateName(state)).toString());
        switch (state) {
        case 1:
        case 2:
        case 3:
        case 4:
            fetchThread.cancel();
            changeState(5);
            break;

        default:
            break;
        }
    }

    /**
     * Code of the last WpbException recorded; 0 if none was.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Null before the name step has set it.
     */
    public String getName() {
        return name;
    }

    /**
     * Null until the photo step decodes an image, and cleared again when a cancelled Salesforce
     * photo fetch fails.
     */
    public Bitmap getPhoto() {
        return photo;
    }

    private Context context;
    private CallInfo phoneNumberSource;
    private String name;
    private Bitmap photo;
    private String companyName;
    private String photoUri;
    private String recordType;
    private String recordUrl;
    /**
     * Fetch state code, listed in CallStateNames; it is written under the monitor, but run also
     * reads it without the lock.
     */
    private int state;
    private CallerInfoListener listener;
    private FetchThread fetchThread;
    private boolean photoDisabled;
    /**
     * When true, run goes from NAME to FINISH without the photo step.
     */
    private boolean skipPhoto;
    private final boolean photoCancelable;
    private final int maxRetries;
    /**
     * Counts resumes since the last completed name step; each retry switch compares it with
     * maxRetries.
     */
    private int retryCount;
    /**
     * Set by a retry pause, so the next DISCONNECTED event does not pause again.
     */
    private boolean retryPending;
    /**
     * Shared by the old and new runs; FetchThread.cancel sets it and each run clears it when it
     * starts.
     */
    private boolean cancelled;
    private NetworkMonitor networkMonitor;
    private NetworkMonitor.ConnectionState networkState;
    /**
     * The current server requesters, kept so FetchThread.cancel can cancel them from another
     * thread.
     */
    private AbstractWpbHttpClient nameTask;
    private AbstractWpbHttpClient photoTask;
    private int errorCode;
    private String errorMessage;


    boolean useSalesforce;
    /**
     * Stored by the Salesforce name and photo steps and used by cancelRequestsByTag.
     */
    private RestClient restClient;
    private ClientManager salesforceClient;
}
