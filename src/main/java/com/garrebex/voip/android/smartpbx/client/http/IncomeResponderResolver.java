package com.garrebex.voip.android.smartpbx.client.http;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.calling.CallNotifier;
import app.calling.CommonUtil;
import app.log2.Logger;
import app.log2.PreferenceReader;
import app.ssl.BaseHttpException;
import app.call.resolve.CallServiceResolver;
import com.garrebex.voip.android.client.push.call.PushCallHttpClient;

import config.ConfigKeys;

import com.garrebex.voip.android.client.push.call.PushCallHttpClient.PushCallResponse;
import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallLogQuery;

import push.PushCallTiming;

import locator.ServiceLocator;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeResponderResolver extends Worker {

	private static final String TAG = "IncomeResponderResolver";
	private static final String KEY_MODE_END_INCOMING_CALL = "mode_end_incoming_call";

	/**
	 * Constructor
	 */
	public IncomeResponderResolver(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	/**
	 * Add missed call notification
	 *
	 * @param notificationList Notification list
	 * @param record           Call record information
	 */
	private void addMissedCallNotification(ArrayList<CallInfo> notificationList, CallInfo record) {
		// Only incoming records of type 3 that are already resolved (0) are collected.
		if (notificationList != null
				&& record != null
				&& 3 == record.getType()
				&& record.isNew()
				&& 0 == record.getResolved()) {
			Logger.info(TAG, "addMissedCallNotificationList  call-identifier: " + record.getCallIdentifier());
			notificationList.add(record);
		}
	}

	/**
	 * Cancel request
	 *
	 * @param context Application context
	 */
	public static void cancelPendingWork(@NonNull Context context) {
		WorkManager wm = WorkManager.getInstance(context.getApplicationContext());
		// get() blocks until WorkManager returns the states, which are logged before and after the
		// cancel.
		Future<List<WorkInfo>> workInfos = wm.getWorkInfosForUniqueWork(TAG);
		try {
			List<WorkInfo> infos = workInfos.get();
			for (WorkInfo workInfo : infos) {
				if (! workInfo.getState().equals(WorkInfo.State.SUCCEEDED)) {
					Logger.debug(TAG, "workInfo id: " + workInfo.getId()
							+ " state: " + workInfo.getState());
				}
			}
		} catch (ExecutionException | InterruptedException e) {
			Logger.debug(TAG, "Failed to get workInfo: " + e.getMessage());
		}
		wm.cancelUniqueWork(TAG);
		Logger.debug(TAG, "cancelPreviousRequest");
		workInfos = wm.getWorkInfosForUniqueWork(TAG);
		try {
			List<WorkInfo> infos = workInfos.get();
			for (WorkInfo workInfo : infos) {
				if (! workInfo.getState().equals(WorkInfo.State.SUCCEEDED)) {
					Logger.debug(TAG, "workInfo id: " + workInfo.getId()
							+ " state: " + workInfo.getState());
				}
			}
		} catch (ExecutionException | InterruptedException e) {
			Logger.debug(TAG, "Failed to get workInfo: " + e.getMessage());
		}
	}

	/**
	 * Cancel request
	 */
	private void cancelRequest() {
		// Interrupting the worker thread lets the interrupt checks and the retry sleep in doWork
		// end the loop.
		Logger.debug(TAG, "cancelRequest"
				+ " sWorkThread exists: " + (sWorkThread != null)
				+ " isInterrupted: " + (null != sWorkThread && sWorkThread.isInterrupted())
				+ " httpClient exists: " + (httpClient != null));
		// Interrupt the worker thread before the http client is canceled.
		if (null != sWorkThread && !sWorkThread.isInterrupted()) {
			sWorkThread.interrupt();
		}

		if (httpClient != null) {
			httpClient.setCancelled(true);
			httpClient.cancel();
		}
	}

	/**
	 * Notify a finish call to get responder request
	 */
	private void notifyCallEnded() {
		if (endCallPending) {
			PushCallUtils.sendTimingSettings(getApplicationContext(), PushCallTiming.CALL_ENDED.name());
			endCallPending = false;
		}
	}

	/**
	 * Check a result
	 *
	 * @param responseCode     Http response code
	 * @param res              Server response body
	 * @param notificationList Notification list
	 * @param retryList        Retry list
	 * @return true whether finish requesting. Otherwise false
	 */
	private boolean checkResult(ArrayList<CallInfo> retryList, int responseCode, ServerResponse res, ArrayList<CallInfo> notificationList) {
		boolean isRetry = false;
		boolean resolveAll = true;
		// Integer division groups codes by class, e.g. 503 / 100 = 5. A class not listed, such as
		// 3xx, or any 2xx other than 200, leaves isRetry false and resolveAll true, so every
		// record is marked resolved.
		switch (responseCode / 100) {
		case HttpURLConnection.HTTP_OK / 100:
			if (HttpURLConnection.HTTP_OK == responseCode) {
				isRetry = checkHttp200Result(retryList, res, notificationList);
				resolveAll = false;
			}
			break;
		case HttpURLConnection.HTTP_BAD_REQUEST / 100:
			// No retry
			break;
		// Only 500 and 503 retry. Any other 5xx resolves all records.
		case HttpURLConnection.HTTP_INTERNAL_ERROR / 100:
			isRetry = (HttpURLConnection.HTTP_INTERNAL_ERROR == responseCode
					|| HttpURLConnection.HTTP_UNAVAILABLE == responseCode);
			break;
		}
		if (!isRetry && resolveAll) {
			markAllResolved(retryList);
		}
		Logger.debug(TAG, "checkResult retry: " + isRetry);
		// Returns true when no further attempt is needed.
		return ! isRetry;
	}

	/**
	 * Check a result
	 *
	 * @param list supply request list
	 * @param res  response
	 * @return true if a retry is needed. Otherwise false
	 */
	private boolean checkHttp200Result(@NonNull ArrayList<CallInfo> list, ServerResponse res, ArrayList<CallInfo> notificationList) {
		// Set when at least one record must be asked again. The method returns it as its retry
		// flag.
		boolean isFinished = false;
		Logger.debug(TAG, "checkResultForHTTP200 listSize: " + list.size());
		// do/while(false) lets an invalid response break out to the shared database update below.
		do {
			if (null == res
					|| res.callIdentifiers == null
					|| res.codes == null
					|| res.results == null
					|| res.responders == null) {
				/*
				 * Invalid status:
				 *  Resolve all call records.
				 */
				markAllResolved(list);
				break;
			}
			for (CallInfo item : list) {
				if (item == null) {
					// Skip null
					continue;
				}
				boolean keepForRetry = false;
				final String id = item.getCallIdentifier();
				if (!TextUtils.isEmpty(id) && res.callIdentifiers != null) {
					String code = null;
					String result = null;
					String responder = null;
					int index = -1;
					// The arrays are parallel: the first matching identifier gives the index into
					// codes, results and responders. An index past the end of a shorter array
					// gives null for that field.
					for (int i = 0; i < res.callIdentifiers.length; i++) {
						String responded = res.callIdentifiers[i];
						if (id.equals(responded)) {
							index = i;
							break;
						}
					}
					if (index > -1) {
						code = res.codes != null && index < res.codes.length ? res.codes[index] : null;
						result = res.results != null && index < res.results.length ? res.results[index] : null;
						responder = res.responders != null && index < res.responders.length ? res.responders[index] : null;
					}

					if ("200".equals(code)) {
						// Set the responder
						if ("1".equals(result)) {
							// Set responder and resolved the response data
							if (responder != null) {
								// The responder must be exactly "number/name", e.g. "100/desk"
								// sets "desk". Any other form is logged, and the record is still
								// resolved without a responder.
								String[] res2 = responder.split("/");
								if (res2.length == 2) {
									String number = res2[0];
									String selected_responder = res2[1];
									if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(selected_responder)) {
										item.setResponder(selected_responder);
									}
								} else {
									Logger.debug(TAG, "Failed to parse responder name.");
								}
							}
							item.setResolved(0);
							// This must follow setResolved(0), because the notification filter
							// accepts only resolved records.
							addMissedCallNotification(notificationList, item);
						} else if ("2".equals(result) || "3".equals(result)) {
							// Set responder
							item.setResponder(responder);
							item.setResolved(0);
							addMissedCallNotification(notificationList, item);
						} else if ("4".equals(result)) {
							// set retry
							isFinished = true;
							keepForRetry = true;
						}
					} else if ("400".equals(code)) {
						// Set resolved the api parameter error
						if ("5".equals(result)) {
							item.setResolved(0);
						}
					} else if ("404".equals(code)) {
						// Set resolved the match not found.
						if ("6".equals(result)) {
							item.setResolved(0);
						}
					} else if ("500".equals(code)) {
						// Set responder and resolved the response data
						if ("7".equals(result)) {
							item.setResponder(responder);
							item.setResolved(0);
							addMissedCallNotification(notificationList, item);
						} else if (result == null) {
							// APP treat response code 500 like retry even if response result does not exist.
							isFinished = true;
							keepForRetry = true;
						}
					}
				}
				// Only code 200 with result "4", or code 500 with no result, keeps a record
				// unresolved. Every other combination resolves it, including an unknown code and
				// an identifier missing from the response.
				if (!keepForRetry) {
					item.setResolved(0);
				}
			}
		} while (false);
		updateCallRecords(list, notificationList);
		Logger.debug(TAG, "checkResultForHTTP200 retry: " + isFinished +
				" listSize: " + list.size());
		return isFinished;
	}

	/**
	 * Create request body
	 *
	 * @param supplies supply request list
	 * @return request body string
	 */
	private String createRequestBody(ArrayList<CallInfo> supplies) {
		Context appContext = getApplicationContext();
		JSONArray callIdentifiers = new JSONArray();

		// The set drops duplicate identifiers. The order in the JSON array follows the set, not
		// the record order.
		HashSet<String> idSet = new HashSet<String>();
		for (CallInfo item : supplies) {
			if (item == null) {
				continue;
			}
			Logger.debug(TAG, "createRequestBody"
					+ " id: " + item.getId()
					+ " type: " + item.getType()
					+ " resolved: " + item.getResolved()
					+ " responder: " + item.getResponder()
					+ " incomingCallType: " + item.getIncomingCallType()
					+ " call-identifier: " + item.getCallIdentifier());
			String identifier = item.getCallIdentifier();
			if (!TextUtils.isEmpty(identifier)) {
				idSet.add(identifier);
			}
		}

		for (String id : idSet) {
			if (!TextUtils.isEmpty(id)) {
				callIdentifiers.put(id);
			}
		}

		// Check the written item to request body.
		if (callIdentifiers.length() == 0) {
			// No identifiers means there is nothing to ask, and doWork stops the loop on null.
			Logger.info(TAG, "createRequestBody: null");
			return null;
		}

		// Use call information
		String plainText = PushCallUtils.getSipInfo(appContext);
		String sipinfo = PushCallUtils.encryptString(appContext, plainText);
		String osid = PushCallUtils.getOsName(appContext);
		String uuid = PushCallUtils.getUuid(appContext);

		JSONObject requestBody = new JSONObject();
		try {
			requestBody.put("Call-Identifier", callIdentifiers);
			requestBody.put("sipinfo", sipinfo);
			requestBody.put("osid", osid);
			requestBody.put("uuid", uuid);
		} catch (JSONException e) {
			Logger.error(TAG, "createRequestBody failed", e);
			return null;
		}
		return requestBody.toString();
	}

	/**
	 * Filter the retry records
	 */
	private void filterRetryRecords(ArrayList<CallInfo> list) {
		int size = (list != null) ? list.size() : 0;
		if (list != null) {
			for (CallInfo item : (ArrayList<CallInfo>) list.clone()) {
				if (item != null &&
						item.getResolved() == -2) {
					list.remove(item);
				}
			}
		}
		Logger.debug(TAG, "filterCallLogRecordRetryFG"
				+ " size: " + size + " -> "
				+ ((list != null) ? list.size() : 0));
	}

	private String getStoredServerAddress() {
		return CommonUtil.getDefaultSettingString(getApplicationContext(), ConfigKeys.INCOME_RESPONDER_SERVER);
	}

	private String resolveServerAddress() {
		Context appContext = getApplicationContext();
		String serverAddress = getStoredServerAddress();
		// The address is built once from the account name and a stored path, then cached. If
		// saving fails, it is still used for this run.
		if (TextUtils.isEmpty(serverAddress)) {
			CallServiceResolver resolver = (CallServiceResolver) ServiceLocator.getService(2);
			String url = resolver.getAccountName(appContext);
			if (!TextUtils.isEmpty(url)) {
				url += PreferenceReader.read(appContext.getString(CallbackBridge.StringIds.getResponderPathResId()));
				serverAddress = url;
				try {
					CommonUtil.setDefaultSettingString(appContext, ConfigKeys.INCOME_RESPONDER_SERVER, serverAddress);
				} catch (Exception e) {
					Logger.error(TAG, "failed to set income responder server", e);
				}
			}
		}
		return serverAddress;
	}

	/**
	 * Load the call records that wait for the responder
	 *
	 * @param context Application context
	 * @param limit   limit count
	 * @return found item list
	 */
	private ArrayList<CallInfo> loadCallRecords(Context context, int limit) {
		ArrayList<CallInfo> retList = new ArrayList<CallInfo>();
		// The row limit is passed as a query parameter, and results come newest first.
		Uri uri = CallLogContract.Calls.CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build();

		Cursor c = context.getContentResolver().query(
				uri
				, null
				, "(type=? OR type=? OR type=?) AND (responder_resolved=? OR responder_resolved=?)"
				, new String[]{
						String.valueOf(1)
						, String.valueOf(3)
						, String.valueOf(4)
						, String.valueOf(-1)
						, String.valueOf(-2)
				}
				, "date DESC");
		if (c != null) {
			if (c.moveToFirst()) {
				CallLogQuery query = (CallLogQuery) ServiceLocator.getService(9);
				if (query != null) {
					do {
						CallInfo item = query.cursorToCallInfo(c);
						if (item != null) {
							retList.add(item);
						}
					} while (c.moveToNext());
				}
			}

			c.close();
		}

		// The pending record is added only when the query missed it and it meets the same type and
		// state filter. It is cleared either way, so only one run considers it.
		if (pendingCallRecord != null) {
			boolean isRenew = true;
			for (CallInfo item : retList) {
				if (item != null && item.getId() == pendingCallRecord.getId()) {
					isRenew = false;
					break;
				}
			}
			if (isRenew) {
				int type = pendingCallRecord.getType();
				if ((1 == type
						|| 3 == type
						|| 4 == type)) {
					int resolved = pendingCallRecord.getResolved();
					if (-2 == resolved
							|| -1 == resolved) {
						retList.add(pendingCallRecord);
					}
				}
			}
			setPendingCallRecord(null);
		}
		return retList;
	}

	/**
	 * Check the worker is running.
	 *
	 * @return true if running, else false.
	 */
	private static boolean isRequestRunning() {
		return (sWorkThread != null && !sWorkThread.isInterrupted());
	}

	/**
	 * Request getResponder request task.
	 *
	 * <pre>
	 * Enqueues the work in WorkManager.
	 * </pre>
	 *
	 * @param context           Caller context
	 * @param isEndIncomingCall isEndIncomingCall flag.
	 *                          <ul>
	 *                          <li>when it is true, the previous work is canceled
	 *                          before the new work is enqueued.</li>
	 *                          </ul>
	 */
	public static void requestGetResponder(Context context, boolean isEndIncomingCall) {
		Logger.debug(TAG, "requestGetResponder"
				+ " isEndIncomingCall: " + isEndIncomingCall);
		WorkManager wm = WorkManager.getInstance(context.getApplicationContext());

		// An end-of-call request cancels earlier work and skips the on-call and running checks
		// below.
		if (isEndIncomingCall) {
			// Cancel previous request
			cancelPendingWork(context);
		} else {
			CallServiceResolver resolver = (CallServiceResolver) ServiceLocator.getService(2);
			if (resolver != null && (resolver.isNetworkAvailable() || resolver.isCallAvailable())) {
				// call is on-going. do not execute the request for this instance
				Logger.debug(TAG, "requestGetResponder FG abort: on call.");
				return;
			}

			// check the running worker
			if (isRequestRunning()) {
				// do not execute the request for this instance
				Logger.debug(TAG, "requestGetResponder FG abort: request is on-going.");
				return;
			}
		}

		Data data = new Data.Builder().putBoolean(KEY_MODE_END_INCOMING_CALL, isEndIncomingCall).build();
		OneTimeWorkRequest request =
				new OneTimeWorkRequest.Builder(IncomeResponderResolver.class)
						.addTag(TAG)
						.setInputData(data)
						.build();
		Logger.debug(TAG, "enqueueUniqueWork id: " + request.getId());
		// With APPEND_OR_REPLACE, the new work runs after unfinished work of the same name, or
		// replaces that chain if it failed or was canceled.
		wm.enqueueUniqueWork(TAG, ExistingWorkPolicy.APPEND_OR_REPLACE, request);
	}

	public static void setPendingCallRecord(CallInfo record) {
		pendingCallRecord = record;
	}

	/**
	 * Resolve the all call records.
	 *
	 * Updates the all items RESPONDER_RESOLVED state.
	 *
	 * @param list supply request list
	 */
	private void markAllResolved(ArrayList<CallInfo> list) {
		Logger.debug(TAG, "updateAllCallRecordItemToResponderResolved"
				+ " size: " + ((list != null) ? list.size() : 0));
		// Resolve all call record

		if (list != null) {
			for (CallInfo item : list) {
				if (item != null) {
					item.setResolved(0);
				}
			}
			updateCallRecords(list, null);
		}
	}

	/**
	 * Set retry for retry items
	 *
	 * @param list target item list list
	 */
	private void updateRetryRecords(ArrayList<CallInfo> list) {
		if (list != null) {
			int count;

			CallLogQuery query = (CallLogQuery) ServiceLocator.getService(9);
			if (query != null) {
				Context appContext = getApplicationContext();
				for (CallInfo item : list) {
					count = -1;
					// Records still at -1 after all attempts become -2, both in memory and in the
					// call log.
					if (item != null && item.getResolved() == -1) {
						item.setResolved(-2);

						CallInfo target = query.getCallLog(appContext, item.getId());
						if (target != null) {
							target.setResolved(item.getResolved());
							count = query.updateCallRecord(appContext, target);
						}

						if (count > 0) {
							Logger.debug(TAG, "updateCallLogRecordToRetryFG id: " + target.getId());
						}
					}
				}
			}
		}
	}

	/**
	 * Update the call records in the database
	 *
	 * @param list supply request list
	 */
	private void updateCallRecords(ArrayList<CallInfo> list, ArrayList<CallInfo> notificationList) {
		if (list != null) {
			int count;
			// Iterate over a copy, since records are removed from the list inside the loop.
			ArrayList<CallInfo> copiedList = (ArrayList<CallInfo>) list.clone();
			Context appContext = getApplicationContext();

			CallLogQuery query = (CallLogQuery) ServiceLocator.getService(9);
			if (query != null) {
				for (CallInfo item : copiedList) {
					count = -1;
					if (item == null) {
						continue;
					}

					// A resolved record is written and removed from the list only when the update
					// touched a row. If the lookup or update fails, the record stays for the next
					// attempt. Records marked -2 are dropped from the list here.
					if (item.getResolved() == 0) {

						CallInfo target = query.getCallLog(appContext, item.getId());
						if (target != null) {
							target.setResponder(item.getResponder());
							target.setResolved(item.getResolved());
							count = query.updateCallRecord(appContext, target);

							// Replace the in-memory record with the database row, so the
							// notification shows the stored values.
							if (notificationList != null && notificationList.remove(item)) {
								Logger.debug(TAG, "updateMissedCallNotificationList id: " + target.getId());
								notificationList.add(target);
							}
						}
						if (count > 0) {
							Logger.debug(TAG, "updateCallRecordItem id: " + target.getId()
									+ " call-identifier: " + target.getCallIdentifier()
									+ " resolved: " + target.getResolved()
									+ " responder: " + target.getResponder()
									+ " incomingCallType: " + target.getIncomingCallType());
							list.remove(item);
						}
					} else if (item.getResolved() == -2) {
						list.remove(item);
					}
				}
			}
		}
	}

	/**
	 * @return result
	 */
	@NonNull
	@Override
	public Result doWork() {
		// The lock keeps workers from running doWork at the same time. sWorkThread marks the
		// running worker for isRequestRunning and cancelRequest.
		sWorkLock.lock();
		sWorkThread = Thread.currentThread();
		try {

		Context appContext = getApplicationContext();
		Data data = getInputData();
		boolean isEndIncomingCall = data.getBoolean(KEY_MODE_END_INCOMING_CALL, false);
		Logger.debug(TAG, "doWork id: " + getId()
				+ " isEndIncomingCall: " + isEndIncomingCall);

		// Initialize the values for this task
		endCallPending = isEndIncomingCall && PushCallUtils.isPushCallEnabled(appContext);

		// Check request url
		final String serverAddress = resolveServerAddress();
		if (serverAddress == null || serverAddress.isEmpty()) {
			Logger.debug(TAG, "Failed to get serverAddress");
		} else {
			// Retrieve the database content that can be supplied data
			ArrayList<CallInfo> retryList = loadCallRecords(appContext, 100);
			String requestBody;
			ArrayList<CallInfo> notificationList = new ArrayList<CallInfo>();
			boolean resolved = false;

			// Retry 3 times request to server if responder's determination has failed.
			for (int retry = 4; retry > 0; retry--) {
				// Each pass is one attempt. Retry 4 is the first send, with no delay. Retries 3, 2
				// and 1 each wait 20000 ms first, so a run that never resolves sleeps about 60
				// seconds in all.
				ServerResponse res = null;

				// The end-of-call timing goes out once, just before the first delayed retry.
				// endCallPending keeps the call after the loop from sending it again.
				if (3 == retry) {
					// apply the finish call condition before the first retry.
					notifyCallEnded();
				}

				/*
				 * This request will be terminated when the worker monitors the cancel or stop event.
				 *
				 * If the request is canceled when doWork begin processing,
				 * the worker will not schedule the retry.
				 */
				if (Thread.currentThread().isInterrupted()) {
					Logger.debug(TAG, "doWork canceled-1");
					break;
				}

				// Only retry passes drop records already marked -2. Such a record from an earlier
				// run is sent in the first attempt of a run and not again.
				if (retry <= 3) {
					// Filter the retry items.
					filterRetryRecords(retryList);
				}

				// Create request body
				requestBody = createRequestBody(retryList);

				// Check for the result of a call log referencing
				if (requestBody == null || requestBody.isEmpty()) {
					// stop retry if creating the valid request body is failed.
					break;
				}

				if (retry <= 3) {
					try {
						Logger.debug(TAG, "retry delay sleep: " + 20000);
						Thread.sleep(20000);
					} catch (InterruptedException e) {
						// Restore the interrupt flag so the check after the loop also sees the
						// cancellation.
						Thread.currentThread().interrupt();
						Logger.debug(TAG, "doWork canceled-2: retry delay is interrupted.");
						break;
					}
					Logger.debug(TAG, "retry-count: " + (4 - retry));
				}
				res = new ServerResponse();

				int responseCode = -1;
				PushCallResponse response = null;
				httpClient = new PushCallHttpClient(getApplicationContext(), serverAddress, requestBody);
				try {
					response = (PushCallResponse) httpClient.send();
				} catch (BaseHttpException e) {
					Logger.warn(TAG, "Failed to send request: " + e);
					responseCode = e.getStatusCode();
					// Connect error occurred
					if (-1 == responseCode) {
						// A connection error (status -1) skips checkResult and uses up one
						// attempt. Any other status from the exception falls through to
						// checkResult with an empty response.
						continue;
					}
				} finally {
					httpClient.cancel2();
					httpClient = null;
				}

				String body = null;
				if (response != null) {
					responseCode = response.getStatusCode();
					body = response.getBody();
				}
				if (HttpURLConnection.HTTP_OK == responseCode
						&& body != null) {
					try {
						res.parseResponse(body);
					} catch (Exception e) {
						Logger.error(TAG, "Failed to parse response body.", e);
						// A body that fails to parse, including one missing any of the four
						// arrays, uses up one attempt and changes no record.
						continue;
					}
				}
				// This is checked after the send, so a response that arrives after cancellation is
				// not applied to the records.
				if (Thread.currentThread().isInterrupted()) {
					Logger.debug(TAG, "doWork canceled-3");
					break;
				}
				resolved = checkResult(retryList, responseCode, res, notificationList);
				if (resolved) {
					break;
				}
			}
			// mark the remaining records for retry
			if (!Thread.currentThread().isInterrupted()) {
				// When canceled, records stay as loaded, and the next run picks them up again in
				// their -1 or -2 state.
				updateRetryRecords(retryList);
			}

			if (notificationList.size() > 0) {
				CallNotifier.refresh(appContext, notificationList);
			}
		}

		// finish-to-call request
		notifyCallEnded();

		} finally {
			sWorkThread = null;
			sWorkLock.unlock();
		}

		return Result.success();
	}

	@Override
	public void onStopped() {
		Logger.debug(TAG, "onStopped");
		cancelRequest();
	}

	private boolean endCallPending = false;
	private PushCallHttpClient httpClient;

	private static Thread sWorkThread;
	private final static ReentrantLock sWorkLock = new ReentrantLock();
	private static CallInfo pendingCallRecord = null;

	/**
	 * Server response class
	 */
	private static class ServerResponse {
		public String[] callIdentifiers;
		public String[] codes;
		public String[] results;
		public String[] responders;

		/**
		 * Convert to string array from value
		 *
		 * @param body JSON body
		 * @return item list
		 * @throws JSONException JSONException
		 */
		private String[] toStringArray(@NonNull JSONArray body) throws JSONException {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < body.length(); i++) {
				// JSON null becomes Java null. Other values become strings with double quotes
				// removed, so the number 200 becomes "200".
				list.add((body.isNull(i)) ? null : body.get(i).toString().replace("\"", ""));
			}
			return list.toArray(new String[] {
			});
		}

		/**
		 * Parse response data
		 *
		 * @param data Response data
		 */
		public void parseResponse(String data) throws JSONException {
			JSONObject body = new JSONObject(data);
			{
				JSONArray arr = body.getJSONArray("Call-Identifier");
				callIdentifiers = toStringArray(arr);
			}
			{
				JSONArray arr = body.getJSONArray("code");
				codes = toStringArray(arr);
			}
			{
				JSONArray arr = body.getJSONArray("result");
				results = toStringArray(arr);
			}
			{
				JSONArray arr = body.getJSONArray("responder");
				responders = toStringArray(arr);
			}
		}
	}
}
