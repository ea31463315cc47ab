/*
 * Base VoIP service that adds restart handling on top of the parent IMS service. Removing the app
 * task sets an alarm to restart the service and then finishes it; this waits while dialogs are
 * active and is skipped entirely before onCreateProcess finishes. A restart request marked as
 * restarted is accepted once per guard window read from settings, and later framework notices pair
 * each accepted forced restart with a toast. Push-started commands enable the settings cache, and
 * halting IMS evicts stale entries and disables it again.
 */
package com.garrebex.voip.android.smartpbx.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.google.android.gms.security.ProviderInstaller;
import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.MainActivityStarter;
import com.garrebex.voip.android.smartpbx.client.http.IncomeResponderResolver;
import com.garrebex.voip.android.smartpbx.setting.OtherSettingActivity;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.core.service.BasicIpphonePugService;
import com.altaria.android.ims.settings.SettingsStore;

import app.analytics2.FirebaseEventLogger;
import platform.PlatformServices;
import app.call.view.CallIntents;
import app.calling.CommonUtil;
import config.ConfigKeys;
import core.CoreEnabler;
import framework.ConfigProvider;
import framework.DialogStateNotice;
import framework.FirmwareUpdateNotice;
import framework.FrameworkStateFormatter;
import app.ims.service.ConnectionNotice;
import app.ims.service.ServiceActions;
import app.contacts.groups.IntentActions.RestartCause;
import locator.ServiceLocator;
import app.call.resources.ImsServiceResolver;
import app.log2.DeviceProfile;
import app.log2.Logger;

public class IpphoneService extends BasicIpphonePugService {

    static {
        // Runs once when the class loads, so logging is configured before any instance logs.
        Logger.setPrefix("050Service");
        Logger.setLevel(10);
    }

    /**
     * Accepted forced restarts still waiting for their completion notice; each completed one shows
     * a toast and decrements this count.
     */
    private int forceRestartCount = 0;
    /**
     * True during the guard window after an accepted forced restart; further restarted requests
     * inside the window are dropped.
     */
    private boolean forceGuard = false;
    /**
     * Set by notice type 11 while a forced restart is counted, and consumed by notice type 0, 2 or
     * 3.
     */
    private boolean forceStarting = false;
    /**
     * When true, onDestroy sets a restart alarm 500 ms out and clears the flag.
     */
    private boolean restartRequested;
    private Intent restartIntent;
    private Handler mainHandler2 = new Handler(Looper.getMainLooper());
    private Runnable clearForceGuard = new Runnable() {
        @Override
        public void run() {
            forceGuard = false;
        }
    };
    /**
     * Set when the task was removed while dialogs were active; onDialogState runs the removal once
     * they end.
     */
    private boolean taskRemovedPending = false;
    /**
     * Set at the end of onCreateProcess; before that, task removal returns early and task-removed
     * quick-down intents are sent back for redelivery.
     */
    private boolean onCreateProcessDone = false;

    /**
     * Marks the restart intent as a task-removed restart and sets an alarm 10 seconds out, then
     * finishes the service. Both callers check or clear taskRemovedPending first, so
     * restartRequested is normally set here and onDestroy then sets a 500 ms alarm with the same
     * PendingIntent, which replaces this 10 second one.
     */
    private void handleTaskRemovedAction() {
        Logger.info("IpphoneService", "doTaskRemovedAction");

        if (!taskRemovedPending) {
            restartRequested = true;
        }
        restartIntent = getIntentFactory().createStartIntent(this);
        restartIntent.putExtra("EXTAR_TASK_REMOVED_RESTART", true);
        restartIntent.putExtra("cause", "boot_only");
        scheduleRestart(10 * 1000);
        taskRemovedPending = false;

        setToastEnabled(false);
        finishService();
        Logger.info("IpphoneService", "doTaskRemovedAction end finish");
    }

    private int getRestartDelay() {
        // The guard time setting is in seconds; e.g. a value of 30 gives 30000 ms.
        return 1000 * CommonUtil.getDefaultSettingInt(this, ConfigKeys.FORCE_GUARD_TIME);
    }

    private String buildVersionInfo() {
        return getString(R.string.app_voip)
                + ": versionName=[" + DeviceProfile.getVersionName(this) + "]"
                + ", versionCode=[" + DeviceProfile.getVersionCode(this) + "]"
                + ", sdk=[" + DeviceProfile.getSdkVersion() + "]"
                + ", model=[" + DeviceProfile.getModel() + "]";
    }

    private void installSecurityProvider() {
        try {
            Logger.info("IpphoneService", "installing security provider");
            ProviderInstaller.installIfNeeded(this);
        } catch (Exception e) {
            Logger.warnException("IpphoneService", "failed to install security provider", e);
        }
    }

    private boolean isCacheEnabled() {
        return PlatformServices.isCacheEnabled();
    }

    private void setCacheEnabled(boolean enabled) {
        if (Logger.isVerboseEnabled()) {
    	    Logger.verbose("IpphoneService", "setCacheEnabled, enable=[" + enabled + "]");
        }

        PlatformServices.setCacheEnabled(enabled);
    }

    /**
     * Request code 1 with FLAG_UPDATE_CURRENT yields one shared PendingIntent, so each call
     * updates its extras and replaces any earlier alarm. restartIntent must already be built; only
     * handleTaskRemovedAction builds it, in the same call that sets restartRequested.
     * ELAPSED_REALTIME does not wake the device; the alarm fires at the next wake after the delay.
     */
    private void scheduleRestart(int delay) {
        Logger.info("IpphoneService", "setRestartServiceAlarm delay=" + delay);
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, restartIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, pendingIntent);
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void bootIms() {
	    super.bootIms();

	    Logger.info("IpphoneService", "bootIms: Ready to start");
        // Tells receivers in this package that IMS has booted, after the parent boot has run.
        Intent intent = new Intent(MainActivityStarter.READY_ACTION);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    protected void notifyPushCallEnded() {
        // nop
    }

    @Override
    public synchronized void notifyBeagle(ConnectionNotice event) {
        super.notifyBeagle(event);
    }

    @Override
    public void onFrameworkNotice(FirmwareUpdateNotice event) {
        int eventType = event.getType();
        Logger.info("IpphoneService", "onFrameworkNotice: EventType=[" + FirmwareUpdateNotice.EventType.nameOf(event.getType()) + "]");
        Logger.debug("IpphoneService", "onFrameworkNotice: ForceRestartCount=[" + forceRestartCount + "]");
        Logger.debug("IpphoneService", "onFrameworkNotice: ForceStarting=[" + forceStarting + "]");

        switch (eventType) {
        case 0:
        case 2:
        case 3:
            // A forced restart completes only after notice 11 has marked it as starting; the toast
            // is posted to the main looper so Toast runs there.
            if (forceRestartCount > 0 && forceStarting) {
                forceRestartCount--;
                forceStarting = false;
                mainHandler2.post(new Runnable () {
                    @Override
                    public void run () {
                        showToast(R.string.toast_force_restarted);
                    }
                });
            }
            break;
        case 11:
            if (forceRestartCount > 0) {
                forceStarting = true;
            }
            break;
        default:
            break;
        }
        super.onFrameworkNotice(event);
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        String action = null;

        if (intent != null) {
            action = intent.getAction();
        }

        // Incoming-call notification broadcasts and their cancellations stop here and never reach
        // the parent.
        if (CallIntents.actionIncomingNotification.equals(action)) {
            // Intentionally ignored
            return;
        }

        if (CallIntents.actionCancelIncomingNotification.equals(action)) {
            // Intentionally ignored
            return;
        }

        super.onReceiveBroadcast(context, intent);
    }

    @Override
    public void onCreateProcess() {
        Logger.verbose("IpphoneService", "onCreateProcess: start");
        super.onCreateProcess();

        onCreateProcessDone = true;

        Logger.verbose("IpphoneService", "onCreateProcess: end");
    }

    @Override
    public void onCreate() {
        Logger.info("050Service", buildVersionInfo());
        Logger.verbose("IpphoneService", "onCreate");

        ServiceLocator.register(1, new ImsServiceResolver(this));

        // Failures are only logged, so startup continues with the existing provider.
        installSecurityProvider();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.verbose("IpphoneService", "onDestory");

        // 仕掛掛け中のリスタート処理を無効化
        forceRestartCount = 0;
        forceGuard = false;
        forceStarting = false;
        // Drops any pending guard reset, since the flags were just cleared.
        mainHandler2.removeCallbacks(clearForceGuard);

        // if a restart was requested, schedule it
        if (restartRequested) {
            scheduleRestart(500);
            restartRequested = false;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A push start enables the cache and evicts stale entries; haltIms undoes this.
            if("push".equals(intent.getStringExtra("cause"))) {
                setCacheEnabled(true);
                SettingsStore.evictStaleCache();
            }
            else if(intent.hasExtra("EXTAR_TASK_REMOVED_RESTART")) {
                // While a restart is still requested, a task-removed restart intent re-arms the
                // alarm and skips the parent; START_REDELIVER_INTENT asks the system to deliver
                // the intent again if the process is killed.
                if (restartRequested) {
                    scheduleRestart(10 * 1000);
                    return Service.START_REDELIVER_INTENT;
                }
            } else if (ServiceActions.quickDownService.equals(intent.getAction())) {
                boolean isTaskRemoved = intent.getBooleanExtra("EXTRA_TASK_REMOVED", false);
                // A task-removed quick-down that arrives before onCreateProcess finishes is not
                // handled now, and redelivery is requested.
                if (isTaskRemoved && !onCreateProcessDone) {
                    Logger.warn("IpphoneService", "onStartCommand: Ignore quick down intent (TaskRemoved). Because onCreateProcess is on-going.");
                    return Service.START_REDELIVER_INTENT;
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Recorded before the early returns below, so onDialogState can still finish the removal
        // later.
        taskRemovedPending = hasActiveDialogs();

        Logger.info("IpphoneService", "onTaskRemoved: rootIntent=" + rootIntent + " onCreateProcessDone: " + onCreateProcessDone + " isPendingTaskRemovedAction: " + taskRemovedPending);

        if (!onCreateProcessDone) {
            // onCreateProcess has not finished yet
            return;
        }

        if (taskRemovedPending) {
            return;
        }

        handleTaskRemovedAction();
    }

    @Override
    public void onDialogState(DialogStateNotice event) {
        super.onDialogState(event);

        // Runs the deferred removal 2 seconds after the last dialog ends; the flag is cleared
        // first so later dialog notices do not post it again.
        if (!hasActiveDialogs() && taskRemovedPending) {
            taskRemovedPending = false;

            // delay handling the task removed action
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleTaskRemovedAction();
                }
            }, 2000);
        }
    }

    @Override
    public void onImsSettingsInitialized(boolean available) {
        super.onImsSettingsInitialized(available);

        BaseComApplication app = (BaseComApplication) getApplicationContext();
        // Firebase is set up before the remote config is fetched.
        app.getPushHandler().setupFirebase();
        ((BaseComApplication)getApplication()).getPushHandler().fetchAndApplyRemoteConfigForService(this, available);
        OtherSettingActivity.checkValidServiceSettings(this);

        FirebaseEventLogger.setUserPropIncomingCall(this, PushCallUtils.isPushCallEnabled(this));
    }

    @Override
    protected void haltIms() {
        super.haltIms();

        // Undoes the push-start cache setup from onStartCommand.
        if (isCacheEnabled()) {
            SettingsStore.evictStaleCache();
            setCacheEnabled(false);
        }
    }

    @Override
    public void onPushCallDialogEnded() {
        IncomeResponderResolver.requestGetResponder(this, true);
    }

    @Override
    protected void handleStartAction(Intent intent) {
        if (ServiceActions.restartService.equals(intent.getAction())) {
            boolean restarted = intent.getBooleanExtra("restart", false);
            RestartCause cause = null;
            String causeName = intent.getStringExtra("restart_cause");
            if (causeName != null) {
                // valueOf throws IllegalArgumentException for a cause name that is not a
                // RestartCause constant.
                cause = RestartCause.valueOf(causeName);
            }
            Logger.debug("IpphoneService", "handleStart: Restarted=[" + restarted + "]");
            Logger.debug("IpphoneService", "handleStart: Cause=[" + cause + "]");
            Logger.debug("IpphoneService", "handleStart: ForceGuard=[" + forceGuard + "]");

            // A push-call restart restarts only the core enabler, and only in framework state 2 or
            // 3, and never reaches the parent. Other restarted requests pass once per guard
            // window: with a guard time of 30, a second request 10 s after the first is dropped,
            // while one 31 s after it is accepted.
            if (restarted) {
                if (RestartCause.PUSH_CALL_IF_SEND_DONE == cause) {
                    ConfigProvider framework = getFramework();
                    int state = framework.getState();
                    Logger.debug("IpphoneService", "handleStart: framework state=[" + FrameworkStateFormatter.format(state) + "]");
                    if (state == 2 ||
                        state == 3) {
                    	// restart only internal core service
                        Logger.debug("IpphoneService", "restart core");
                    	CoreEnabler coreService = (CoreEnabler) getFramework().getEnabler("framework.core");
                        if (coreService != null) {
                            coreService.restart();
                        }
                    }
                    else {
                        Logger.debug("IpphoneService", "skip restart core");
                    }
                    return;
                } else if (!forceGuard){
                    forceRestartCount++;
                    forceGuard = true;
                    mainHandler2.postDelayed(clearForceGuard, getRestartDelay()); // clear flag later
                } else{
                    return;
                }
            }
        }

        // Requests without the restarted extra, and all other actions, always reach the parent.
        super.handleStartAction(intent);
    }
}
