/*
 * Uploads the stored call logs to a server and then deletes the rows the server accepted. Each
 * upload goes either to Salesforce through its REST client or as a form post, chosen by a WpbUtil
 * setting. Public calls (start, stop, clearCallLog and callback registration) are posted to
 * workerHandler. There an UploadTask is created, prepared and handed to BackgroundExecutor, and
 * its UploadResult is posted to the main looper, where listeners are notified and the next step is
 * decided. A failed upload may set an alarm whose broadcast, matched by a signature, restarts the
 * upload with a growing delay. A request that arrives while an upload runs or the service is busy
 * aborts the current task and is replayed once that task reports back.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garrebex.voip.android.smartpbx.provider.CallLogStore;
import com.garrebex.voip.android.smartpbx.provider.WModeContract;
import com.garrebex.voip.android.smartpbx.service.Com050BizService;
import com.garrebex.voip.android.smartpbx.server.AddHistoryParser.HistoryRecord;
import com.garrebex.voip.android.smartpbx.server.AddHistoryParser.ParsedResponse;
import com.garrebex.voip.android.smartpbx.server.WpbException.ErrorCode;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.call.provider.CallInfo;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.ClientManager;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import constants.ActionConstants;
import locator.ServiceLocator;
import app.ssl.BaseHttpClient;
import app.ssl.BaseHttpException;
import app.contacts.groups.IntentActions;
import salesforce.CallHistoryRecord;
import app.log2.AlarmSetter;
import app.log2.AlarmUtils;
import app.log2.BackgroundExecutor;
import app.log2.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

import okhttp3.Call;

public class WpbCallLogManager extends CallLogManager.Stub {

    /**
     * Action of the package-local retry broadcast: the receiver below filters on it, and
     * onUploadResult builds the alarm intent with it.
     */
    private static final String RETRY_UPLOAD_ACTION = ActionConstants.ACTION_PREFIX + "WPB_RETRY_UPLOAD";

    /**
     * Remote listeners: every broadcast over them is wrapped in beginBroadcast/finishBroadcast,
     * and registration changes are posted to workerHandler.
     */
    private RemoteCallbackList<WpbCallLogListener> listeners;

    private Com050BizService service;
    private Context context;
    private Handler workerHandler;
    private Handler mainHandler;

    private UploadTask uploadTask;
    private Future uploadFuture;

    /**
     * Whether call log sync is on. It starts from WpbUtil.isCallLogSyncEnabled in the constructor
     * and is checked by shouldRetry, so no retry is scheduled while it is false.
     */
    private boolean started = false;
    /**
     * Set true by notifyUploadStart on the worker thread and false by onUploadResult on the main
     * thread. startUpload uses it to decide between starting an upload and queuing the request.
     */
    private boolean uploading = false;
    /**
     * Set when startUpload finds an upload running or the service busy. While it is true,
     * startUpload ignores further requests until resumePendingUpload clears it.
     */
    private boolean pendingRequest = false;
    /**
     * Copied from params.retry at the start of each run. Retry runs send no success, failure or
     * cancel callbacks, and only retry runs send onLogUpdated.
     */
    private boolean suppressCallbacks = false;

    /**
     * Time in milliseconds stamped into the latest retry intent; the receiver acts only on an
     * intent that carries this exact value.
     */
    private long retrySignature = -1;
    private AlarmManager alarmManager;
    private AlarmSetter retryScheduler;
    /**
     * Non-null only while a retry alarm is pending. It is cleared when the alarm fires or when
     * startUpload, doStop or destroy cancels it.
     */
    private PendingIntent retryIntent;

    /**
     * Accepts a retry broadcast only while a retry is pending and the signature matches. For
     * example, if an alarm stamped 1000 was replaced by one stamped 2000, a late delivery carrying
     * 1000 is ignored. The retry itself runs on workerHandler.
     */
    private BroadcastReceiver retryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.debug("WpbCallLogManager", "onReceive intent=" + intent.toUri(0));
            String action = intent.getAction();
            if (RETRY_UPLOAD_ACTION.equals(action)) {
                if (retryIntent != null) {
                    long signature = intent.getLongExtra("retry_signature", 0);
                    if (signature == retrySignature) {
                        workerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onRetryAlarm(intent);
                            }
                        });
                    } else {
                        Logger.debug("WpbCallLogManager", "Retry igonoring(Invalid signature)");
                    }
                } else {
                    Logger.debug("WpbCallLogManager", "Retry igonoring(No retry timer)");
                }
            }
        }
    };

    /**
     * Retry state carried from one failed run to the next: whether this run is a retry, how many
     * failures came before it, and the delay that was used to schedule it.
     */
    private class UploadParams {
        public boolean retry;
        public int retryCount;
        public long retryDelay;
    }

    /**
     * Outcome of one run. result stays OK unless a WpbException was caught, retryParams is set
     * only on a non-aborted failure, and callLogsDeleted records whether any row was removed.
     */
    private class UploadResult {
        public WpbException.ErrorCode result = ErrorCode.OK;
        public UploadParams retryParams;
        public boolean callLogsDeleted = false;
    }

    /**
     * コールログアップロードタスク
     */
    private class UploadTask implements BackgroundExecutor.Task2 {
        private UploadParams params;
        /**
         * Set only around the form-post request so that abort can cancel it; run2 clears it once
         * the send is over.
         */
        private AbstractWpbHttpClient uploader; // for JOBS/WPB
        private RestClient restClient; // for Salesforce
        /**
         * aborted and silentAbort are written by abort from another thread; volatile lets run2 see
         * the new values.
         */
        private volatile boolean aborted = false;
        private volatile boolean silentAbort = false;
        /**
         * Ids that listeners asked to withhold. notifyUploadStart fills them before the task is
         * submitted, and both parameter builders and isSentToSalesforce read them.
         */
        private List<String> excludedIds = new ArrayList<String>();
        /**
         * Fixed at construction, so one task uses the same path for building, sending, deleting
         * and cancelling even if the setting changes during the run.
         */
        private boolean useSalesforce;

        public UploadTask(UploadParams params) {
            this.params = params;
            this.useSalesforce = WpbUtil.isPaForSalesforceService(context);
        }

        /**
         * Cancels every queued and running OkHttp call on the Salesforce client whose request tag
         * equals tag; sendToSalesforce tags its request with the same string that abort passes
         * here. Does nothing until setupRestClient has set restClient.
         */
        private void cancelCallsByTag(String tag) {
            if (restClient != null) {
                for (Call call : restClient.getOkHttpClient().dispatcher().queuedCalls()) {
                    if (call.request().tag().equals(tag)) {
                        call.cancel();
                        Logger.info("WpbCallLogManager", "queuedCall is canceled. tag = " + call.request().tag());
                    }
                }
                for (Call call : restClient.getOkHttpClient().dispatcher().runningCalls()) {
                    if (call.request().tag().equals(tag)) {
                        call.cancel();
                        Logger.info("WpbCallLogManager", "runningCall is canceled. tag = " + call.request().tag());
                    }
                }
            }
        }

        /**
         * A silent abort does not count here, so the run ends as a normal success or failure
         * rather than a cancel. The checks before sending and deleting read the raw aborted flag
         * instead.
         */
        private boolean isAborted() {
            return aborted && !silentAbort;
        }

        /**
         * Retries only when sync is on, the run was not aborted non-silently, and the error code
         * is retryable.
         */
        private boolean shouldRetry(WpbException.ErrorCode result) {
            if (!started) {
                return false; // 同期無効の場合は処理しない
            }
            if (isAborted()) {
                return false; // 強制中断された場合は処理しない
            }
            return isRetryableError(result);
        }

        /**
         * Each entry's id is the log's position in callLogs. This lets deleteUploadedCallLogs map
         * the per-record ids in the server response back to logs.
         */
        private void createLegacyParams(List<CallInfo> callLogs, List<CallHistoryEntry> historyEntries, Cursor callLogsCursor) {
            for (int index = 0; index < callLogs.size(); index++) {
                CallInfo log = callLogs.get(index);
                // When there are exclusions, type 5 logs are dropped outright and the others are
                // matched by id. Matching assumes the merged cursor holds its rows in the same
                // order as callLogs.
                if (excludedIds.size() > 0) {
                    long id;
                    callLogsCursor.moveToPosition(index);
                    if (log.getCallType() == 2) {
                        // 種別2はカーソルのactual_idで照合する
                        id = callLogsCursor.getLong(callLogsCursor.getColumnIndex("actual_id"));
                    } else if (log.getCallType() == 5) {
                        continue;
                    } else {
                        id = log.getRowId();
                    }
                    if (excludedIds.contains(String.valueOf(id))) {
                        continue; // 送信除外対象はスキップ
                    }
                }
                int category = -1;
                CallHistoryEntry callHistoryEntry = new CallHistoryEntry();
                // Maps call type to category: 1→4, 2→1, 3→5, 4→3, 5→2. Any other type is left out
                // of the request, so on this path it never gets a record back.
                switch (log.getCallType()) {
                    case 1:
                        category = 4;
                        break;
                    case 2:
                        category = 1;
                        break;
                    case 3:
                        category = 5;
                        break;
                    case 4:
                        category = 3;
                        break;
                    case 5:
                        category = 2;
                        break;
                    default:
                        continue; // アップロード対象以外はスキップ
                }
                callHistoryEntry.setCategory(category);
                // The id is the list position, not the row id, so a log that is skipped leaves a
                // gap in the ids sent.
                callHistoryEntry.setId(index);
                String number = log.getNumber();
                // The values -1, -2 and -3 are sent as an empty number.
                if (containsHiddenNumber(number)) {
                    callHistoryEntry.setPhoneNumber("");
                } else {
                    callHistoryEntry.setPhoneNumber(number);
                }
                callHistoryEntry.setDateTime(DateFormat.format("yyyy-MM-dd kk:mm:ss", log.getDate()).toString());
                // Only types 1 and 2 carry a duration, converted from milliseconds to whole
                // seconds by truncation; for example, 65432 ms becomes 65.
                if (log.getCallType() == 5) {
                    callHistoryEntry.setDuration(0);
                } else if ((log.getCallType() == 3) || (log.getCallType() == 4)) {
                    callHistoryEntry.setDuration(0);
                } else {
                    callHistoryEntry.setDuration((int) (log.getDuration() / 1000));
                }

                historyEntries.add(callHistoryEntry);
            }
            if (historyEntries != null) {
                Logger.debug("WpbCallLogManager", "createParams size: " + historyEntries.size());
            }
        }

        /**
         * Applies the same filtering as createLegacyParams. Each entry carries the log's call id,
         * company name and name (null becomes ""), its category is always 0, and the call type is
         * mapped to a type field.
         */
        private void createSalesforceParams(List<CallInfo> callLogs, List<CallHistoryRecord> historyEntries, Cursor callLogsCursor) {
            for (int index = 0; index < callLogs.size(); index++) {
                CallInfo log = callLogs.get(index);
                if (excludedIds.size() > 0) {
                    long id;
                    callLogsCursor.moveToPosition(index);
                    if (log.getCallType() == 2) {
                        // 種別2はカーソルのactual_idで照合する
                        id = callLogsCursor.getLong(callLogsCursor.getColumnIndex("actual_id"));
                    } else if (log.getCallType() == 5) {
                        continue;
                    } else {
                        id = log.getRowId();
                    }
                    if (excludedIds.contains(String.valueOf(id))) {
                        continue; // 送信除外対象はスキップ
                    }
                }
                CallHistoryRecord callHistoryEntry = new CallHistoryRecord();
                String number = log.getNumber();
                if (containsHiddenNumber(number)) {
                    callHistoryEntry.setPhoneNumber("");
                } else {
                    callHistoryEntry.setPhoneNumber(number);
                }
                callHistoryEntry.setCategory(0);
                callHistoryEntry.setDateTime(DateFormat.format("yyyy-MM-dd kk:mm:ss", log.getDate()).toString());
                if (log.getCallType() == 5) {
                    callHistoryEntry.setDuration(0);
                } else if ((log.getCallType() == 3) || (log.getCallType() == 4)) {
                    callHistoryEntry.setDuration(0);
                } else {
                    callHistoryEntry.setDuration((int) (log.getDuration() / 1000));
                }
                callHistoryEntry.setId(log.getCallId());
                callHistoryEntry.setSubject((log.getDisplayCompanyName() != null) ? log.getDisplayCompanyName() : "");
                callHistoryEntry.setName((log.getName() != null) ? log.getName() : "");
                // Maps call type to type: 1→0, 2 and 4→3 because category was just set to 0, 3→2,
                // 5→1; other types are left out. isSentToSalesforce must apply the same filter for
                // the delete step to be right.
                switch (log.getCallType()) {
                    case 1:
                        callHistoryEntry.setType(0);
                        break;
                    case 2:
                    case 4:
                        if (callHistoryEntry.getCategory() == 0) {
                            callHistoryEntry.setType(3);
                        } else {
                            callHistoryEntry.setType(1);
                        }
                        break;
                    case 3:
                        callHistoryEntry.setType(2);
                        break;
                    case 5:
                        callHistoryEntry.setType(1);
                        break;
                    default:
                        continue; // アップロード対象以外はスキップ
                }
                historyEntries.add(callHistoryEntry);
            }
            if (historyEntries != null) {
                Logger.debug("WpbCallLogManager", "createParams size: " + historyEntries.size());
            }
        }

        /**
         * Deletes uploaded rows. Type 5 rows go from the WMode table and all others from the call
         * log provider. Types 2 and 5 are matched by the cursor's actual_id at the same position.
         * On the Salesforce path there are no per-record results, so every log that was in the
         * request is deleted, and logs left out of it are kept. Returns normally only when every
         * loaded log was deleted, or on the Salesforce path left out, and no record id was out of
         * range. Otherwise it throws, and callLogsDeleted tells whether anything was removed.
         */
        private void deleteUploadedCallLogs(List<CallInfo> callLogs, ParsedResponse parsedResponse, UploadResult result, Cursor callLogsCursor) throws WpbException {
            Logger.debug("WpbCallLogManager", "deleteCallLog");
            List<String> shortCallLogIds = new ArrayList<String>();
            List<String> moconaviCallLogIds = new ArrayList<String>();
            boolean sendResultOk = true;
            boolean haveRecordError = false;
            int skippedCount = 0;
            // With no per-record results, the loop works out log by log which logs were sent and
            // collects delete ids for all of them.
            if (useSalesforce) {
                int index = 0;
                for (CallInfo log: callLogs) {
                    // index advances for every log, skipped ones included, so it stays aligned
                    // with the cursor positions.
                    if (!isSentToSalesforce(log, index, callLogsCursor)) {
                        skippedCount++;
                    } else if (log.getCallType() == 5) {
                        // Type 5 rows are deleted from the WMode table by their actual_id. Type 2
                        // rows also use actual_id but are deleted from the call log provider.
                        callLogsCursor.moveToPosition(index);
                        moconaviCallLogIds.add(String.valueOf(callLogsCursor.getLong(callLogsCursor.getColumnIndex("actual_id"))));
                    } else if (log.getCallType() == 2) {
                        callLogsCursor.moveToPosition(index);
                        shortCallLogIds.add(String.valueOf(callLogsCursor.getLong(callLogsCursor.getColumnIndex("actual_id"))));
                    } else {
                        shortCallLogIds.add(String.valueOf(log.getRowId()));
                    }
                    index++;
                }
            } else {
                // Each OK record's id is the position assigned by createLegacyParams. An id
                // outside callLogs counts as a record error, and any non-OK record marks the whole
                // send as failed.
                for (HistoryRecord i : parsedResponse.getRecords()) {
                    Logger.debug("WpbCallLogManager", "record: " + i.toString());
                    if (i.isOk()) {
                        long id = i.getId();
                        if ((id < 0) || (id >= callLogs.size())) {
                            haveRecordError = true;
                            continue;
                        }
                        int index = (int) id;
                        CallInfo deleteCallLog = callLogs.get(index);
                        if (deleteCallLog.getCallType() == 5) {
                            callLogsCursor.moveToPosition(index);
                            moconaviCallLogIds.add(String.valueOf(callLogsCursor.getLong(callLogsCursor.getColumnIndex("actual_id"))));
                        } else if (deleteCallLog.getCallType() == 2) {
                            callLogsCursor.moveToPosition(index);
                            shortCallLogIds.add(String.valueOf(callLogsCursor.getLong(callLogsCursor.getColumnIndex("actual_id"))));
                        } else {
                            shortCallLogIds.add(String.valueOf(deleteCallLog.getRowId()));
                        }
                    } else {
                        sendResultOk = false;
                    }
                }
            }
            // Each list is passed to deleteRows only when it is non-empty, since an empty list
            // would produce an empty selection.
            if (shortCallLogIds.size() > 0) {
                deleteRows(CallLogContract.Calls.CONTENT_URI, "_id", shortCallLogIds);
            }

            if (moconaviCallLogIds.size() > 0) {
                deleteRows(WModeContract.CallLogs.callLogsUri, "_id", moconaviCallLogIds);
            }
            // Worked example: with 5 loaded logs on Salesforce, 1 excluded and 4 deleted gives 4 +
            // 1 = 5, a full success. On the form path, 3 OK records out of 5 gives 3 ≠ 5, so
            // callLogsDeleted becomes true and an exception is thrown.
            int deletedSize = shortCallLogIds.size() + moconaviCallLogIds.size();
            if (callLogs.size() == deletedSize + skippedCount) {
                result.callLogsDeleted = true;
                // Even when every log was removed, an out-of-range record id still fails the run
                // with EC9077.
                if (haveRecordError) {
                    throw new WpbException(ErrorCode.EC9077);
                }
                return;
            }
            // A partial delete still sets the flag, so listeners hear about the rows already gone
            // even though the run fails.
            if (deletedSize > 0) {
                result.callLogsDeleted = true;
            }

            // A rejected record gives EC9073, which isRetryableError does not retry. Otherwise,
            // whether ids were out of range or records were simply absent, the result is EC9077,
            // which is retried.
            if (!sendResultOk) {
                throw new WpbException(ErrorCode.EC9073);
            } else if (haveRecordError) {
                throw new WpbException(ErrorCode.EC9077);
            }
            throw new WpbException(ErrorCode.EC9077);
        }

        /**
         * For three values this builds "_id=? OR _id=? OR _id=?", binds the ids in order, and
         * deletes them in one content resolver call.
         */
        private void deleteRows(Uri uri, String columnName, List<String> values) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < values.size(); i++) {
                if (i != 0) {
                    sb.append(" OR ");
                }
                sb.append(columnName);
                sb.append("=?");
            }
            String selection = sb.toString();

            String[] selectionArgs = new String[values.size()];
            int index = 0;
            for (String value : values) {
                selectionArgs[index] = value;
                index++;
            }
            context.getContentResolver().delete(uri, selection, selectionArgs);
        }

        /**
         * Mirrors the filtering of createSalesforceParams for the log at the given position.
         */
        private boolean isSentToSalesforce(CallInfo log, int index, Cursor callLogsCursor) {
            int type = log.getCallType();
            // Types outside 1..5 hit the default branch of createSalesforceParams and are never
            // sent.
            if (type < 1 || type > 5) {
                return false;
            }
            if (excludedIds.size() > 0) {
                // With exclusions present, type 5 is always skipped in createSalesforceParams as
                // well.
                if (type == 5) {
                    return false;
                }
                long id;
                if (type == 2) {
                    callLogsCursor.moveToPosition(index);
                    id = callLogsCursor.getLong(callLogsCursor.getColumnIndex("actual_id"));
                } else {
                    id = log.getRowId();
                }
                return !excludedIds.contains(String.valueOf(id));
            }
            return true;
        }

        private boolean containsHiddenNumber(String phoneNumber) {
            return "-2".equals(phoneNumber)
                    || "-3".equals(phoneNumber)
                    || "-1".equals(phoneNumber);
        }

        /**
         * Only EC9073 and EC9074 stop retries. Every other code is retried, including EC9060 when
         * there is no account and EC9077.
         */
        private boolean isRetryableError(ErrorCode errorCode) {
            switch (errorCode) {
                case EC9073:
                case EC9074:
                    return false;
                default:
                    return true;
            }
        }

        /**
         * Runs on the main thread through postResult.
         */
        private void onUploadResult(UploadResult result) {
            // destroy cancels the future, so a result that arrives afterwards is dropped with no
            // notification, retry or replay.
            if (uploadFuture != null && uploadFuture.isCancelled()) {
                return;
            }
            // uploading is cleared first, so the resumePendingUpload call at the end finds no
            // upload in progress.
            notifyStateChanged(false);
            // 失敗時はリトライ指示
            if (result.result != ErrorCode.OK) {
                // Retry limit: a negative getIntPrefJ4 value means there is no cap; otherwise
                // retryCount, already incremented in run2, must not exceed it. With a value of 3,
                // retries run with counts 1, 2 and 3; a failure of the third sets 4, and retrying
                // stops.
                if (shouldRetry(result.result)
                        && (WpbUtil.getIntPrefJ4(context) < 0
                        || result.retryParams.retryCount <= WpbUtil.getIntPrefJ4(context))) {
                    // コールログリトライ
                    Logger.debug("WpbCallLogManager", "Retry after " + result.retryParams.retryDelay + " msec");
                    // Retryインテントを改めて発行する
                    Intent intent = new Intent(RETRY_UPLOAD_ACTION);
                    // 現在のリトライ実行回数をインテントに詰める
                    intent.putExtra("retry_count", result.retryParams.retryCount);
                    // 次回のリトライ期間をインテントに詰める
                    intent.putExtra("retry_timer", result.retryParams.retryDelay);
                    intent.setPackage(context.getPackageName());
                    // A fresh stamp means any intent built for an earlier retry no longer passes
                    // the receiver's signature check.
                    retrySignature = System.currentTimeMillis();
                    intent.putExtra("retry_signature", retrySignature);
                    // Request code 0 with FLAG_UPDATE_CURRENT makes every retry reuse one
                    // PendingIntent, with the new extras replacing the old ones.
                    retryIntent = PendingIntent.getBroadcast(
                            context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    retryScheduler.set2(
                            AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + result.retryParams.retryDelay,
                            retryIntent);
                }
                // The toast is shown for every failure, whether or not a retry was scheduled.
                showToast(WpbUtil.getCallLogErrorMessage(context, result.result, true));
            }
            // A non-silent abort is reported as a cancel. Otherwise, silent aborts included,
            // onUploaded reports success or failure.
            if (isAborted()) {
                notifyUploadCancel();
            } else {
                WpbCallLogManager.this.onUploaded(result);
            }
            service.stopForegroundForCallLogUpload();
            // Replays a request queued by startUpload. This runs after uploading was cleared, so
            // the replayed request can start.
            resumePendingUpload();
        }

        /**
         * Called on the worker thread inside submitUpload before the task reaches the executor.
         * This way excludedIds is complete and uploading is true before run2 starts.
         */
        private void notifyUploadStart() {
            service.startForegroundForCallLogUpload();
            notifyStateChanged(true);
            // 送信除外対象の取り出し
            notifyUploadFiltering(excludedIds);
        }

        /**
         * Results are always delivered on the main looper, whichever thread run2 finished on.
         */
        private void postResult(final UploadResult result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onUploadResult(result);
                }
            });
        }

        /**
         * Returns true or throws; it never returns false. A non-200 status becomes an ERROR_RESP
         * exception, and an IOException while sending or reading the body becomes IO_ERROR.
         */
        private boolean sendToSalesforce(Context context, JSONObject jsonObject) throws WpbException {
            boolean ret = true;

            // Rest Clientを上書き
            setupRestClient();

            String path = WpbUtil.getSalesforceDefaultUploadPath(context);
            RestRequest restRequest = new RestRequest(RestRequest.RestMethod.POST, path, jsonObject);

            try {
                Logger.debug("WpbCallLogManager", "request: " + restRequest);
                // The tag passed here is the one cancelCallsByTag looks for when abort runs.
                RestResponse response = restClient.l(restRequest, "call_log_upload_for_salesforce", false);
                String responseString = null;
                int statusCode = response.getStatusCode();
                try {
                    responseString = response.asString();
                } catch (IOException e) {
                    Logger.warn("WpbCallLogManager", "Could not get rest response strings.", e);
                    throw WpbException.fromResult(new BaseHttpException(BaseHttpClient.ResponseStatus.IO_ERROR, e));
                }
                Logger.info("WpbCallLogManager", "requestSendCallLogForSalesforce status: " + statusCode + "\nresponse: " + responseString);
                response.consumeQuietly();
                //Check response status
                if (200 == statusCode) {
                    ret = true;
                } else {
                    throw WpbException.fromResult(new BaseHttpException(BaseHttpClient.ResponseStatus.ERROR_RESP, statusCode));
                }
            } catch (IOException e) {
                Logger.error("WpbCallLogManager", "IOException ", e);
                throw WpbException.fromResult(new BaseHttpException(BaseHttpClient.ResponseStatus.IO_ERROR, e));
            }

            return ret;
        }

        /**
         * Fetches the current client from the Salesforce SDK on every send. With no account or no
         * client info, it fails with EC9060.
         */
        private void setupRestClient() throws WpbException {
            ClientManager salesforceClient = SalesforceSDKManager.M().E();
            if (salesforceClient.getAccount() == null) {
                Logger.warn("WpbCallLogManager", "setupRestClient failed: No account.");
                throw new WpbException(ErrorCode.EC9060);
            }
            try {
                restClient = salesforceClient.peekRestClient();
            } catch (ClientManager.AccountInfoNotFoundException e) {
                Logger.warn("WpbCallLogManager", "setupRestClient failed: No RestClient.");
                throw new WpbException(ErrorCode.EC9060);
            }
        }

        private void showToast(String text) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }

        /**
         * Loads the logs, opens the merged cursor and builds entries. If there is anything to
         * send, it sends, deletes the accepted rows and, on failure, computes retry parameters.
         * The cursor is closed in finally, and every normal exit posts one result.
         */
        @Override
        public void run2() {
            Cursor callLogsCursor = null;
            UploadResult result = new UploadResult();
            int retryCount = params.retryCount;
            if (params.retry) {
                if (WpbUtil.getIntPrefJ4(context) > 0) {
                    Logger.debug("WpbCallLogManager", "Upload retry " + retryCount + "/" + WpbUtil.getIntPrefJ4(context));
                } else {
                    Logger.debug("WpbCallLogManager", "Upload retry " + retryCount);
                }
            }
            // Set on the background thread at the start of each run, and read later by the
            // notifiers on the main thread.
            suppressCallbacks = params.retry;
            List<CallInfo> callLogs = new ArrayList<>();
            // 一旦全部をデータベースからとってくる（内部デバイス発・着、モコナビ）
            CallLogStore callLogStore = (CallLogStore) ServiceLocator.get(9);
            callLogs.addAll(callLogStore.getWModeCallLogs(context));
            callLogs.addAll(callLogStore.getAllCallLogs(context));
            try {
                callLogsCursor = CallLogStore.queryMergedCallLogs(context);
                List<CallHistoryEntry> createdHistoryEntries = null;
                List<CallHistoryRecord> createdHistoryRecords = null;
                if (useSalesforce) {
                    createdHistoryRecords = new ArrayList<>();
                    createSalesforceParams(callLogs, createdHistoryRecords, callLogsCursor);
                } else {
                    createdHistoryEntries = new ArrayList<>();
                    createLegacyParams(callLogs, createdHistoryEntries, callLogsCursor);
                }

                int callLogNum = 0;
                if (useSalesforce) {
                    callLogNum = createdHistoryRecords.size();
                } else {
                    callLogNum = createdHistoryEntries.size();
                }
                // With nothing to send, or no cursor to map ids for deletion, result stays OK and
                // the run is reported as a success without any request.
                if (callLogNum > 0 && callLogsCursor != null) {
                    if (useSalesforce) {
                        // アップロード対象があるばあい（POSTの中身のが空でない場合, かつcallLogsCursorがnullでない場合（削除際に必要なため））
                        try {
                            String from = WpbUtil.getSalesforceUsername(context);
                            JSONObject root = CallHistoryRecord.buildJson(createdHistoryRecords, from);
                            // POSTを投げる
                            if (sendToSalesforce(context, root) && !aborted) {
                                // 削除する
                                deleteUploadedCallLogs(callLogs, null, result, callLogsCursor);
                            }
                        } catch (WpbException e) {
                            // Only the Salesforce path sets the operation on the exception before
                            // logging it.
                            e.setOperation(WpbException.Operation.ADD_HISTORY);
                            ErrorCode resultCode = e.getErrorCode();
                            Logger.error("WpbCallLogManager", "CallLog upload failed(" + resultCode.getCode() + ")" + WpbUtil.getPhonebookServiceCode(context), e);
                            result.result = resultCode;
                        }
                    } else {
                        // JOBS/WPB
                        try {
                            uploader = (WpbUtil.isMoconaviService(context))
                                ? new AddHistoryRequester(context, CallHistoryEntry.createFormParam(createdHistoryEntries))
                                : new AddHistoryRequester2(context, CallHistoryEntry.createFormParam(createdHistoryEntries));
                            // An abort before the request means nothing is sent and nothing is
                            // deleted, and result stays OK.
                            if (!aborted) {
                                ParsedResponse parsedResponse = (ParsedResponse) uploader.execute();
                                deleteUploadedCallLogs(callLogs, parsedResponse, result, callLogsCursor);
                            }
                        } catch (WpbException e) {
                            ErrorCode resultCode = e.getErrorCode();
                            Logger.error("WpbCallLogManager", "CallLog upload failed(" + resultCode.getCode() + ")" + WpbUtil.getPhonebookServiceCode(context), e);
                            result.result = resultCode;
                        }
                    }
                    // Cleared so that a later abort does not cancel a requester that has already
                    // finished.
                    uploader = null;
                    if (result.result != ErrorCode.OK) {
                        // abort sets both flags under the same monitor, so the pair read here is
                        // consistent.
                        synchronized (this) {
                            // A non-silent abort returns without retry parameters, and
                            // onUploadResult then skips the retry because isAborted is true.
                            if (isAborted()) {
                                Logger.debug("WpbCallLogManager", "CallLog upload aborted");
                                postResult(result);
                                return;
                            }
                        }
                        // 次回のリトライ数をインクリメント
                        ++retryCount;

                        // コールログ送信失敗の場合はリトライの時間間隔をインクリメントする
                        long retryAmount = -1;
                        // Backoff: the first failure waits getRetryMillisK4, and each later
                        // failure doubles the previous delay, capped at getTimeoutMillisL4. With
                        // 30000 and a cap of 100000, the delays run 30000, 60000, 100000, 100000.
                        if (!params.retry) {
                            // 再送時間(ミリ秒)
                            retryAmount = WpbUtil.getRetryMillisK4(context);
                        } else {
                            retryAmount = params.retryDelay * 2;
                            if (retryAmount > WpbUtil.getTimeoutMillisL4(context)) {
                                retryAmount = WpbUtil.getTimeoutMillisL4(context);
                            }
                        }

                        // The task's own params object is updated and handed on as the next
                        // retry's parameters.
                        UploadParams retryParams = params;
                        retryParams.retry = true;
                        retryParams.retryCount = retryCount;
                        retryParams.retryDelay = retryAmount;

                        // 次のリトライのパラメータとして保持しておく
                        result.retryParams = retryParams;
                    }
                }
            } finally {
                if (callLogsCursor != null) {
                    callLogsCursor.close();
                }

            }
            // 結果はHandlerにまとめて送っておく
            postResult(result);
        }

        /**
         * With silent set, listeners later get the normal result instead of a cancel. The flags
         * are set before the cancel, inside the lock.
         */
        public void abort(boolean silent) {
            Logger.debug("WpbCallLogManager", "abort");
            synchronized (this) {
                aborted = true;
                silentAbort = silent;
                // The cancel follows the path chosen at construction. On the form path there is
                // something to cancel only while uploader is set.
                if (useSalesforce) {
                    cancelCallsByTag("call_log_upload_for_salesforce");
                } else {
                    if (uploader != null) {
                        uploader.cancel();
                    }
                }
            }
        }
    }

    /**
     * Runs on the worker thread, so it is ordered with registerCallback and with uploads started
     * there.
     */
    @Override
    public void unregisterCallback(final WpbCallLogListener callback) {
        Logger.debug("WpbCallLogManager", "unregisterListener");
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                listeners.unregister(callback);
            }
        });
    }

    /**
     * Called on the worker thread from notifyUploadStart. Each listener's getNumbers supplies ids
     * to withhold, and all of them are appended to outList; a listener that throws contributes
     * nothing.
     */
    void notifyUploadFiltering(List<String> outList) {
        Logger.debug("WpbCallLogManager", "onUploadFiltering");
        int numListeners = listeners.beginBroadcast();
        for (int i = 0; i < numListeners; i++) {
            try {
                ArrayList<String> cancelCallLogIds = new ArrayList<>();
                listeners.getBroadcastItem(i).getNumbers(cancelCallLogIds);
                outList.addAll(cancelCallLogIds);
            } catch (RemoteException e) {
                Logger.notice("WpbCallLogManager", "WpbCallLogListener#onStateChanged() failed", e);
            }

        }
        listeners.finishBroadcast();
    }

    /**
     * Posts a fresh non-retry upload request, which also resets the backoff.
     */
    @Override
    public void clearCallLog() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                requestCallLogUpload();
            }
        });
    }

    /**
     * A newly registered listener is told at once whether an upload is in progress; with no task
     * created yet it gets false.
     */
    @Override
    public void registerCallback(final WpbCallLogListener callback) {
        Logger.debug("WpbCallLogManager", "registerListener");
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                listeners.register(callback);
                try {
                    callback.onLogEnabled(uploadTask != null ? uploading : false);
                } catch (RemoteException e) {
                    Logger.notice("WpbCallLogManager", "WpbCallLogListener#onStateChanged() failed", e);
                }
            }
        });
    }

    /**
     * Posting to the worker thread keeps start and stop ordered with upload requests and retry
     * handling.
     */
    @Override
    public void start() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                doStart();
            }
        });
    }

    @Override
    public void stop() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                doStop();
            }
        });
    }

    /**
     * Only sets the flag; it does not start an upload.
     */
    private void doStart() {
        Logger.debug("WpbCallLogManager", "start");
        if (!started) {
            started = true;
        } else {
            Logger.debug("WpbCallLogManager", "Already started");
        }
    }

    /**
     * Stopping also cancels a pending retry alarm but leaves a running upload alone.
     */
    private void doStop() {
        Logger.debug("WpbCallLogManager", "stop");
        if (started) {
            started = false;
        } else {
            Logger.debug("WpbCallLogManager", "Already stopped");
        }
        if (retryIntent != null) {
            Logger.debug("WpbCallLogManager", "Retry cancel");
            alarmManager.cancel(retryIntent);
            retryIntent = null;
        }
    }

    /**
     * Order matters: notifyUploadStart fills the exclusions and marks uploading before the task
     * can run.
     */
    private Future submitUpload(UploadTask task) {
        task.notifyUploadStart();
        return BackgroundExecutor.runInBackground(task);
    }

    /**
     * When the context is not a Com050BizService, the service is never treated as busy.
     */
    private boolean isServiceBusy() {
        return (service != null) ? service.isOnPushProcess() : false;
    }

    /**
     * A new request first cancels any pending retry alarm. If a request is already pending,
     * nothing more happens. If nothing is uploading, a task is created on the worker thread.
     * Otherwise the request is queued and the current task is aborted non-silently, which leads to
     * a cancel report and then to resumePendingUpload.
     */
    private void startUpload(final boolean retry, final int retryCount, final long delay) {
        Logger.debug("WpbCallLogManager", "startCallLogUpload " +
                "isUploading: " + uploading + " " +
                "isOnPushProcess: " + isServiceBusy() + " " +
                "isPendingRequest: " + pendingRequest);

        // Retry Cancel
        if (retryIntent != null) {
            Logger.debug("WpbCallLogManager", "Retry cancel");
            alarmManager.cancel(retryIntent);
            retryIntent = null;
        }

        if (!pendingRequest) {
            if (!uploading && !isServiceBusy()) {
                final UploadParams params = new UploadParams();
                params.retry = retry;
                params.retryCount = retryCount;
                params.retryDelay = delay;
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uploading) {
                            // An earlier post already submitted a task that reads the same logs.
                            return;
                        }
                        uploadTask = new UploadTask(params);
                        uploadFuture = submitUpload(uploadTask);
                    }
                });
            } else {
                pendingRequest = true;
                Logger.debug("WpbCallLogManager", "Upload pending");

                // abort takes the task's monitor, which run2 also takes. Calling it on a new
                // thread keeps the caller from waiting on it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadTask != null) {
                            uploadTask.abort(false);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Always cancels the upload-error notification; listeners get onLogRefresh only after
     * non-retry runs.
     */
    private void notifyUploadSucceed() {
        Logger.debug("WpbCallLogManager", "onUploadSucceed");
        WpbUtil.cancelCallLogUploadNotification(context);
        if (!suppressCallbacks) {
            int numListeners = listeners.beginBroadcast();
            for (int i = 0; i < numListeners; i++) {
                try {
                    listeners.getBroadcastItem(i).onLogRefresh();
                } catch (RemoteException e) {
                    Logger.notice("WpbCallLogManager", "WpbCallLogListener#onUploadSucceed() failed", e);
                }
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * If any listener's containsNumber returns true for the error's name, WpbUtil's own error
     * display is skipped. Retry runs show nothing here.
     */
    private void notifyUploadFailed(ErrorCode e) {
        Logger.debug("WpbCallLogManager", "onUploadFailed ecode=[" + e.getCode() + "]");
        if (!suppressCallbacks) {
            boolean showError = false;
            int numListeners = listeners.beginBroadcast();
            for (int i = 0; i < numListeners; i++) {
                try {
                    showError |= listeners.getBroadcastItem(i).containsNumber(e.name());
                } catch (RemoteException ex) {
                    Logger.notice("WpbCallLogManager", "WpbCallLogListener#onUploadFailed failed", ex);
                }
            }
            listeners.finishBroadcast();

            if (!showError) {
                WpbUtil.showCallLogUploadError(context, e);
            }
        }
    }

    /**
     * コールログの変更通知を行います
     * イベントは本体からのコールログ削除に伴う場合のみ発行されます
     */
    private void notifyCallLogUpdated() {
        Logger.debug("WpbCallLogManager", "onCallLogUpdated");
        // Broadcasts only when suppressCallbacks is true, that is after a retry run that removed
        // rows.
        if (suppressCallbacks) {
            int numListeners = listeners.beginBroadcast();
            for (int i = 0; i < numListeners; i++) {
                try {
                    listeners.getBroadcastItem(i).onLogUpdated();
                } catch (RemoteException e) {
                    Logger.notice("WpbCallLogManager", "WpbCallLogListener#onCallLogUpdated() failed", e);
                }
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * Requests a non-retry upload with count 0 and delay 0, so the backoff starts over.
     */
    private void requestCallLogUpload() {
        Logger.debug("WpbCallLogManager", "requestCallLogUpload");
        startUpload(false, 0, 0);
    }

    /**
     * Runs on the worker thread from the receiver. It passes on the count and the delay that was
     * used, and run2 doubles that delay on the next failure.
     */
    private void onRetryAlarm(Intent intent) {
        retryIntent = null;
        int retryCount = intent.getIntExtra("retry_count", 0);
        long delay = intent.getLongExtra("retry_timer", 0);
        startUpload(true, retryCount, delay);
    }

    /**
     * Registers the retry receiver, so destroy must be called to unregister it. started begins
     * from the sync setting, not from a start call.
     */
    public WpbCallLogManager(Context context, Handler workerHandler) {
        if (context instanceof Com050BizService) {
            this.service = ((Com050BizService) context);
        }
        this.context = context;
        this.workerHandler = workerHandler;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.listeners = new RemoteCallbackList<>();
        started = WpbUtil.isCallLogSyncEnabled(context);

        //Schedule retry alarm
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.retryScheduler = AlarmUtils.createAlarmSetter(alarmManager);
        ContextCompat.registerReceiver(context, retryReceiver, new IntentFilter(RETRY_UPLOAD_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * Updates the uploading flag and tells every listener the new state.
     */
    void notifyStateChanged(boolean isUploading) {
        Logger.debug("WpbCallLogManager", "onStateChanged:isUploading=" + isUploading);
        this.uploading = isUploading;
        int numListeners = listeners.beginBroadcast();
        for (int i = 0; i < numListeners; i++) {
            try {
                listeners.getBroadcastItem(i).onLogEnabled(isUploading);
            } catch (RemoteException e) {
                Logger.notice("WpbCallLogManager", "WpbCallLogListener#onStateChanged() failed", e);
            }
        }
        listeners.finishBroadcast();
    }

    /**
     * Runs on the main thread. The deletion notice is sent separately from success or failure, so
     * a failed run that removed rows still reports them.
     */
    void onUploaded(UploadResult result) {
        Logger.debug("WpbCallLogManager", "onUploaded: result=" + result.result.name());
        if (result.result == ErrorCode.OK) {
            WpbCallLogManager.this.notifyUploadSucceed();
        } else {
            WpbCallLogManager.this.notifyUploadFailed(result.result);
        }
        if (result.callLogsDeleted) {
            notifyCallLogUpdated();
        }
    }

    void notifyUploadCancel() {
        Logger.debug("WpbCallLogManager", "onUploadCancel");
        if (!suppressCallbacks) {
            int numListeners = listeners.beginBroadcast();
            for (int i = 0; i < numListeners; i++) {
                try {
                    listeners.getBroadcastItem(i).onLogCleared();
                } catch (RemoteException e) {
                    Logger.notice("WpbCallLogManager", "WpbCallLogListener#onUploadCancel() failed", e);
                }
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * When the sync setting differs from started, enabling starts sync and requests an upload,
     * while disabling stops it and silently aborts a running upload; shouldRetry then sees started
     * false. The new state is broadcast within the package. If the setting is unchanged, a running
     * upload is still aborted silently.
     */
    public void onWpbStateChanged() {
        if (started != WpbUtil.isCallLogSyncEnabled(context)) {
            Logger.debug("WpbCallLogManager", "Wpb state changed : [" + started + "]->[" + WpbUtil.isCallLogSyncEnabled(context) + "]");
            if (WpbUtil.isCallLogSyncEnabled(context)) {
                doStart();
                requestCallLogUpload();
            } else {
                doStop();
                if (uploading) {
                    uploadTask.abort(true);
                }
            }
            // notify state change
            Intent intent = new Intent(IntentActions.WPB_STATE_CHANGED_ACTION);
            intent.putExtra("wpb_state", started);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            if (uploading) {
                uploadTask.abort(true);
            }
        }
    }

    /**
     * Releases the receiver and listeners and cancels any alarm. It then aborts the task on a
     * separate thread and cancels the future with interruption, so onUploadResult drops any late
     * result.
     */
    public void destroy() {
        context.unregisterReceiver(this.retryReceiver);
        this.listeners.kill();
        // リトライのアラームをキャンセル
        if (retryIntent != null) {
            this.alarmManager.cancel(retryIntent);
            Logger.debug("WpbCallLogManager", "Retry cancel");
            retryIntent = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (uploadTask != null) {
                    uploadTask.abort(false);
                    uploadTask = null;
                }
            }
        }).start();
        if (uploadFuture != null) {
            uploadFuture.cancel(true);
        }
    }

    /**
     * The flag is cleared first because startUpload ignores requests while pendingRequest is true.
     */
    public void resumePendingUpload() {
        if (pendingRequest) {
            pendingRequest = false;
            startUpload(false, 0, 0);
        }
    }
}
