/*
 * Runs a phone service that offers a second binder, chosen by the IPugService action, whose calls
 * start, pause, resume, query and stop one LogcatRecorder shared by the process, and report each
 * state change to one registered listener. Process creation installs CrashHandler with a folder,
 * prefix, suffix and file limit, and starts recording at once when PugStateHelper reports
 * auto-record enabled. Each non-alarm start re-reads the file limit and re-registers a
 * ContentObserver that keeps CrashHandler in step with preference changes. Destroying the service
 * stops and discards the recorder.
 */
package com.altaria.android.ims.core.service;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import constants.ActionConstants;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.settings.SettingsStore;
import config.ConfigAccessor;
import config.ConfigKeys;
import app.crash.CrashHandler;
import framework.DialogStateNotice;
import app.support.AppEnvironment;
import logging.AppLog;
import platform.PlatformServices;
import pugstate.PugStateHelper;
import app.logcat.LogcatRecorder;
import app.ims.service.ServiceActions;
import app.ims.service.SettingsHandler;

public class BasicIpphonePugService extends BasicIpphoneService {
    /**
     * Static so every binder in the process drives one recorder; it is read and cleared under the
     * class lock in getRecorder and onDestroy, so after destroy the next binder call builds a new
     * one.
     */
    private static LogcatRecorder recorder = null;
    private ChangeObserver changeObserver;
    private PugStateHelper pugStateHelper;
    private Handler handler = null;
    private SettingsHandler settingsManager = new SettingsHandler(this);
    private IBinder binder = null;

    private class ChangeObserver extends ContentObserver {
        public ChangeObserver(Handler handler) {
            super(handler);
        }

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            // Exceptions are swallowed, so an unreadable setting leaves the current CrashHandler
            // limit in place instead of failing the observer callback.
            try {
                BasicIpphonePugService.this.applySettings();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each recorder call that changes state reports to the listener after it returns; isReady and
     * isRunning report nothing.
     */
    public class PugServiceBinder extends PugService.Stub {
        /**
         * Only one listener is kept; setListener replaces it, and a null listener turns the
         * notifications off.
         */
        private PugServiceListener listener;

        // The recorder is shared by all binders and created on first use
        private LogcatRecorder getRecorder() {
            // Locks on the class rather than the binder because the recorder is static and
            // onDestroy clears it under the same lock.
            synchronized (BasicIpphonePugService.class) {
                if (BasicIpphonePugService.recorder == null) {
                    AppEnvironment environment = new AppEnvironment(BasicIpphonePugService.this);
                    BasicIpphonePugService.recorder = new LogcatRecorder(environment, BasicIpphonePugService.this, BasicIpphonePugService.this.handler);
                }
                return BasicIpphonePugService.recorder;
            }
        }

        @Override
        public void setListener(PugServiceListener listener) {
            this.listener = listener;
            AppLog.debug("BasicIpphonePugService", "setListener=[" + listener + "]");
        }

        @Override
        public boolean isStarted() throws RemoteException {
            boolean started = getRecorder().resumeRecord();
            AppLog.debug("BasicIpphonePugService", "resumeRecord=[" + started + "]");
            PugServiceListener listener = this.listener;
            if (listener != null) {
                listener.onStateChanged(started);
            }
            return started;
        }

        @Override
        public boolean isBound() throws RemoteException {
            boolean started = getRecorder().pauseRecord();
            AppLog.debug("BasicIpphonePugService", "pauseRecord=[" + started + "]");
            PugServiceListener listener = this.listener;
            if (listener != null) {
                // The listener gets the negation of the pause result, so a pause that returns true
                // is reported as false.
                listener.onStateChanged(!started);
            }
            return started;
        }

        @Override
        public boolean isReady() {
            boolean isReady = getRecorder().isExternalStorageMounted();
            AppLog.debug("BasicIpphonePugService", "isReady=[" + isReady + "]");
            return isReady;
        }

        @Override
        public boolean isRunning() {
            boolean isRunning = getRecorder().isRecording();
            AppLog.debug("BasicIpphonePugService", "isRecording=[" + isRunning + "]");
            return isRunning;
        }

        @Override
        public boolean isConnected() throws RemoteException {
            boolean success = getRecorder().startRecord();
            AppLog.debug("BasicIpphonePugService", "startRecord=[" + success + "]");
            PugServiceListener listener = this.listener;
            if (listener != null) {
                listener.onStateChanged(success);
            }
            return success;
        }

        @Override
        public void disconnect() throws RemoteException {
            AppLog.debug("BasicIpphonePugService", "stopRecord");
            // stopRecord returns nothing, so the listener is told false in every case.
            getRecorder().stopRecord();
            PugServiceListener listener = this.listener;
            if (listener != null) {
                listener.onStateChanged(false);
            }
        }
    }

    /**
     * Builds and installs the CrashHandler configuration once per process creation; applySettings
     * later changes only its file limit.
     */
    private void configureRecording() {
        CrashHandler.CrashConfigBuilder config = new CrashHandler.CrashConfigBuilder();
        // The limit comes in two steps: a resource value with 10 passed as fallback, then the
        // preference if readInt does not throw. For example, resource fallback 10 and preference 5
        // gives 5; a throwing preference read keeps 10.
        int maxFiles = this.settingsManager.parseIntOr(CallbackBridge.StringIds.maxFilesId(), 10);
        int maxFiles2 = maxFiles;
        try {
            int maxFiles3 = this.settingsManager.readInt(ConfigAccessor.prefsGroup, ConfigKeys.maxFilesSetting);
            maxFiles2 = maxFiles3;
        } catch (Exception e) {
        }
        config.setFolder(this.settingsManager.readResourceString(CallbackBridge.StringIds.folderId())).setPrefix(this.settingsManager.readResourceString(CallbackBridge.StringIds.prefixId())).setSuffix(this.settingsManager.readResourceString(CallbackBridge.StringIds.suffixId())).setMaxFiles(maxFiles2);
        CrashHandler.install(this, config.build());
    }

    private void applySettings() {
        // With the platform cache on, the cached entry is dropped first so the readInt below sees
        // the current preference rather than a stored copy.
        if (PlatformServices.isCacheEnabled()) {
            SettingsStore.removeCachedItem(ConfigAccessor.prefsGroup, ConfigKeys.maxFilesSetting);
        }
        // No exception is caught here; the observer's onChange absorbs failures, but
        // onStartProcess passes them on.
        CrashHandler.setMaxFiles(this.settingsManager.readInt(ConfigAccessor.prefsGroup, ConfigKeys.maxFilesSetting));
    }

    public Handler getHandler() {
        // Returns the inherited mainHandler, not this class's handler field.
        return this.mainHandler;
    }

    protected boolean isPugReady() {
        // PugStateHelper is created in onCreateProcess, so this is only usable after that point.
        return this.pugStateHelper.isAutoRecordEnabled();
    }

    @Override
    public void onCreateProcess() {
        AppLog.debug("BasicIpphonePugService", "onCreateProcess: start");
        super.onCreateProcess();
        configureRecording();
        this.changeObserver = new ChangeObserver(this.handler);
        this.pugStateHelper = new PugStateHelper(this);
        // Auto-start needs both the auto-record flag and the binder made in onCreate; the call
        // goes straight to the local binder object rather than through IPC.
        if (isPugReady() && this.binder != null) {
            try {
                ((PugServiceBinder) this.binder).isConnected();
            } catch (RemoteException e) {
                AppLog.info("BasicIpphonePugService", "Failed to PugServiceBinder.startRecord. " + e.getMessage());
            }
            // The started flag is set whenever auto-start was tried, whatever startRecord returned
            // or whether it threw.
            this.pugStateHelper.setRecordStarted(true);
        }
        AppLog.debug("BasicIpphonePugService", "onCreateProcess: end");
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (AppLog.getLevel() <= 2) {
            if (intent != null) {
                AppLog.debug("BasicIpphonePugService", "onBind: action=[" + intent.getAction() + "]");
            } else {
                AppLog.debug("BasicIpphonePugService", "onBind");
            }
        }
        // Only an exact action match returns the recorder binder; every other action falls through
        // to the base service's binder.
        if ((ActionConstants.ACTION_PREFIX + "IPugService").equals(intent.getAction())) {
            return this.binder;
        }
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        AppLog.debug("BasicIpphonePugService", "onCreate");
        super.onCreate();
        this.binder = new PugServiceBinder();
    }

    @Override
    public void onDestroy() {
        AppLog.debug("BasicIpphonePugService", "onDestory");
        // The observer exists only once onCreateProcess has run, hence the null check.
        ChangeObserver changeObserver = this.changeObserver;
        if (changeObserver != null) {
            this.settingsManager.unregisterObserver(changeObserver);
        }
        // Stopping and clearing the static recorder under the class lock means a later getRecorder
        // builds a fresh recorder instead of reusing one tied to this destroyed service.
        synchronized (BasicIpphonePugService.class) {
            if (recorder != null) {
                recorder.stopRecord();
                recorder = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            AppLog.info("BasicIpphonePugService", "onStartCommand: action=[" + intent.getAction() + "], flags=[" + flags + "], startId=[" + startId + "]");
        } else {
            AppLog.info("BasicIpphonePugService", "onStartCommand: intent=null, flags=[" + flags + "], startId=[" + startId + "]");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (AppLog.getLevel() <= 2) {
            if (intent != null) {
                AppLog.debug("BasicIpphonePugService", "onUnbind: action=[" + intent.getAction() + "]");
            } else {
                AppLog.debug("BasicIpphonePugService", "onUnbind");
            }
        }
        // When the IPugService client unbinds, resumeRecord is called on any existing recorder;
        // returning false tells Android not to call onRebind for a later bind.
        if ((ActionConstants.ACTION_PREFIX + "IPugService").equals(intent.getAction())) {
            if (recorder != null) {
                recorder.resumeRecord();
            }
            return false;
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDialogState(DialogStateNotice notice) {
        AppLog.debug("BasicIpphonePugService", "onDialogState: notice=[" + notice + "]");
        super.onDialogState(notice);
    }

    @Override
    public int onStartProcess(Intent intent, int flags, int startId) {
        String action;
        AppLog.info("BasicIpphonePugService", "onStartProcess: start");
        if (AppLog.getLevel() <= 2) {
            if (intent != null) {
                AppLog.debug("BasicIpphonePugService", "onStartProcess: action=[" + intent.getAction() + "], flags=[" + flags + "], startId=[" + startId + "]");
            } else {
                AppLog.debug("BasicIpphonePugService", "onStartProcess: intent=[null], flags=[" + flags + "], startId=[" + startId + "]");
            }
        }
        // A null intent, which Android can pass when restarting the service, is handled as the
        // startService action.
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = ServiceActions.startService;
        }
        String action2 = action;
        // Alarm starts skip the settings refresh and observer registration and go straight to the
        // base handling.
        if (ServiceActions.alarm.equals(action2)) {
            return super.onStartProcess(intent, flags, startId);
        }
        // The media controller's settings are reapplied before this class's own crash-file limit.
        this.mediaController.applySettings();
        applySettings();
        // Unregistering first keeps the observer from being registered twice when start commands
        // repeat.
        this.settingsManager.unregisterObserver(this.changeObserver);
        this.settingsManager.registerObserver(this.changeObserver);
        return super.onStartProcess(intent, flags, startId);
    }
}
