/*
 * Runs as a one-time WorkManager job that asks the IMS service to try registering. tryRegister
 * passes through a fixed sequence of gates and returns false at the first one that fails. The
 * gates are: permission granted, push call disabled, a non-negative setting, a bound service, a
 * ready service, and the app not finishing. Only when all pass does it send the quick-start
 * intent; an unbound service instead gets a start intent and a bind. The static running flag marks
 * a doWork in progress so a subclass can avoid queueing while one runs.
 */
package com.altaria.android.ims.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.call.resolve.CallServiceResolver;

import app.ims.service.ServiceActions;
import app.ims.service.ServiceResolver;
import app.ims.service.SettingsHandler;

import app.log2.Logger;
import app.log2.SdkCompat;

import com.garrebex.voip.android.client.push.call.PushCallUtils;

/**
 * Reads the ServiceResolver from key 1 and a CallServiceResolver from key 2 through
 * SpitzApplication.getGlobal.
 */
public class TriggerRegister extends Worker implements ServiceActions {
    // doWork実行中フラグ
    public static volatile boolean running;

    public TriggerRegister(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    // アクティビティのメタデータからトリガー登録の有効/無効を取得する
    public static boolean isTriggerRegisteringEnabled(Activity activity) {
        // Starts false, so an activity whose info cannot be found counts as disabled.
        boolean enabled = false;
        try {
            // The flag comes from the activity's own manifest meta-data under the key string
            // below, not from app settings.
            Bundle metaData = SdkCompat.getActivityInfo(activity.getPackageManager(), activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
            // An activity with no meta-data at all has a null bundle.
            enabled = metaData != null && metaData.getBoolean("com.garrebex.voip.android.trigger_registring");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("TriggerRegister", "This Activity name is not found.", e);
        }

        return enabled;
    }

    /**
     * Each call enqueues a new unconstrained one-time request; nothing here stops duplicates from
     * queueing.
     */
    public static void enqueueWorker(Context context, Class<? extends Worker> cls) {
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(cls));
    }

    /**
     * The one-second sleep keeps doWork, and so the running flag, alive after the intent is sent.
     * An interrupt ends the sleep early and is ignored.
     */
    protected void handleWork() {
        tryRegister();

        try {
            Thread.sleep(1000l);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * A true result means a service start was requested, either the start-and-bind path or the
     * quick-start intent; false means a gate stopped it.
     */
    protected boolean tryRegister() {
        Context context = getApplicationContext();
        // The cast requires the application to be a SpitzApplication, or a ClassCastException is
        // thrown here.
        SpitzApplication globals = (SpitzApplication) context;
        // Keys 2 and 1 must hold these types, or the casts throw before any gate is checked.
        CallServiceResolver resolver = (CallServiceResolver) SpitzApplication.getGlobal(2);
        ServiceResolver factory = (ServiceResolver) SpitzApplication.getGlobal(1);

        // The first gate: without permission nothing else is checked.
        boolean permitted = resolver.isPermissionGranted(context);
        if (!permitted) {
            Logger.warn("TriggerRegister", "Not contracted.");
            return false;
        }

        // Push call being enabled stops the attempt, so this path runs only when push call is off.
        boolean enabled = PushCallUtils.isPushCallEnabled(context);
        if (enabled) {
            Logger.warn("TriggerRegister", "Push call is enabled.");
            return false;
        }

        // Any negative value stops the attempt; zero and above pass.
        int value = SettingsHandler.getIntSetting(context, "beagle", 1114132);
        if (value < 0) {
            Logger.warn("TriggerRegister", value + " is illegal value.");
            return false;
        }

        // When unbound, this run only starts and binds the service and returns true; registration
        // waits for a later run that finds it bound.
        boolean isBindIms = globals.isImsServiceBound();
        if (isBindIms == false) {
            Logger.warn("TriggerRegister", "ImsService is unbound.");
            Intent intent = factory.createStartIntent(context);
            // A null start intent ends the run with false and no bind.
            if (intent != null) {
                factory.startForegroundServiceCompat(context,intent);
                globals.bindIms();
                return true;
            }
            return false;
        }

        // 登録可能判定
        boolean isReady = globals.isReadyTryRegister();
        if (isReady == false) {
            Logger.warn("TriggerRegister", "ImsService is Busy, ignore Try Register");
            return false;
        }

        // 終了処理中
        boolean isAppfinishing = (boolean) SpitzApplication.getGlobal(7);
        if(isAppfinishing) {
            Logger.warn("TriggerRegister", "Application is finishing.");
            return false;
        }

        // Reached only when every gate passed.
        Intent intent = factory.createQuickStartIntent(context);
        factory.startForegroundServiceCompat(context,intent);

        return true;
    }

    @NonNull
    @Override
    public Result doWork() {
        Logger.debug("TriggerRegister", "doWork");

        // The flag is set for the whole of handleWork, including any sleep, and cleared in
        // finally, even when handleWork throws.
        running = true;
        try {
            handleWork();
        } finally {
            running = false;
        }

        // Success is reported whether or not tryRegister sent anything, so WorkManager never
        // retries this job.
        return Result.success();
    }
}
