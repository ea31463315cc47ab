/*
 * WorkManager job that requests the FCM token, registers it if it changed, and sends the push
 * timing settings given at enqueue time. enqueueWork keeps one job under a fixed unique name,
 * replacing any earlier one. doWork blocks on a latch until the asynchronous token callback
 * finishes or WorkManager stops the job, then returns retry if sending failed or the wait was
 * interrupted, otherwise success.
 */
package com.garrebex.voip.android.smartpbx.service;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garrebex.voip.android.client.push.call.PushCallUtils;

import registration.RegistrationIdStore;

import app.log2.Logger;

public class FCMPPushCallService extends Worker {
	private static final String TAG = "FCMPPushCallService";
	/** Counted down when the token's listener has run, or when WorkManager stops this work. */
	private final CountDownLatch done = new CountDownLatch(1);

	public FCMPPushCallService(@NonNull Context context,
							   @NonNull WorkerParameters params) {
		super(context, params);
	}

	public static void enqueueWork(Context ctx, String timing) {
		WorkManager workManager = WorkManager.getInstance(ctx.getApplicationContext());
		final String ARG_TIMING = "push_call_timing";
		Data inputData = new Data.Builder().putString(ARG_TIMING, timing).build();
		OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(FCMPPushCallService.class)
				.setInputData(inputData)
				.addTag(TAG)
				.build();
		// REPLACE cancels a queued or running job of the same name; a running one gets onStopped,
		// which frees its waiting thread.
		workManager.enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, work);
	}

	@Override
	@NonNull
	public Result doWork() {
		Data inputData = getInputData();
		if (inputData == null) {
			Logger.warn(TAG, "Error on handleWork: intent is null.");
			return Result.failure();
		}

		final String ARG_TIMING = "push_call_timing";
		String timing = inputData.getString(ARG_TIMING);

		Logger.info(TAG, "doWork timing=[" + timing + "]");
		// Set on the callback's thread and read after the latch, so an atomic flag carries the
		// outcome across threads.
		final AtomicBoolean failed = new AtomicBoolean(false);
		PushCallUtils.requestFcmToken(new OnCompleteListener<String>() {
			@Override
			public void onComplete(@NonNull Task<String> task) {
				try {
					// The stored id is the fallback when the token task fails, so registration and
					// settings still go out with the last known token.
					String token = RegistrationIdStore.getRegistrationId(getApplicationContext());
					try {
						token = task.getResult();
					} catch (Exception e) {
						Logger.warn(TAG, "Failed to getToken: " + e.getMessage());
					}

					// regist new token
					PushCallUtils.checkRegistrationIdChanged(getApplicationContext(), token);

					// send timing settings
					PushCallUtils.sendTimingSettings(getApplicationContext(), timing);
				} catch (RuntimeException e) {
					Logger.warn(TAG, "Failed to send push settings: " + e.getMessage());
					failed.set(true);
				} finally {
					done.countDown();
				}
			}
		});

		try {
			// No timeout: only the callback or onStopped releases this wait.
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return Result.retry();
		}

		// Retry only when the callback caught a RuntimeException; any other completion reports
		// success.
		return failed.get() ? Result.retry() : Result.success();
	}

	/** A replaced or cancelled run no longer holds WorkManager's thread while its token is awaited. */
	@Override
	public void onStopped() {
		done.countDown();
	}
}
