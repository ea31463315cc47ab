/*
 * Starts the IMS service as a foreground service on boot or after this app's package is replaced,
 * but only when the auto-start flag is set. On shutdown it asks the service to quit after a delay.
 * The service resolver is fetched once per receiver instance and builds every intent used here.
 */
package com.altaria.android.ims.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ims.service.ServiceActions;
import app.ims.service.ServiceResolver;
import app.ims.service.SettingsHandler;
import locator.ServiceLocator;
import logging.AppLog;

/**
 * BOOT_COMPLETEDブロードキャストを受信し、IMSサービスの起動を要求するレシーバクラス。
 */
public class ImsServiceStarter extends BroadcastReceiver implements ServiceActions {
    /**
     * Fetched from the locator when the receiver is constructed, before onReceive runs.
     */
    ServiceResolver serviceController = (ServiceResolver) ServiceLocator.get(1);

    /**
     * If reading the auto-start flag throws, the start is skipped and only a warning is logged.
     */
    protected void startIfEnabled(Context context) {
        SettingsHandler settings = new SettingsHandler(context);
        boolean autoStart=false;
        try {
            autoStart = settings.isEnabledFor("framework.core",
                    131076);
        } catch (Exception e) {
            AppLog.warn("ImsServiceStarter", "Settings has not been initialized");
            return;
        }
        startServiceIfNeeded(context, autoStart);
    }

    /**
     * The start intent carries cause auto, so the service can tell this start apart from others.
     */
    protected void startServiceIfNeeded(Context context, boolean autoStart) {
        if (autoStart) {
            AppLog.info("ImsServiceStarter", "start IMS service");
            Intent intent = serviceController.createStartIntent(context);
            intent.putExtra("cause", "auto");
            serviceController.startForegroundServiceCompat(context,intent);
        } else {
            AppLog.info("ImsServiceStarter", "skip start IMS service on boot");
        }
    }



    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            AppLog.debug("ImsServiceStarter", "Received android.intent.action.BOOT_COMPLETED");
            startIfEnabled(context);
        } else if ("android.intent.action.MY_PACKAGE_REPLACED".equals(action)) {
            AppLog.info("ImsServiceStarter", "Received android.intent.action.MY_PACKAGE_REPLACED");
            startIfEnabled(context);
            serviceController.onCleanup(context);
        } else if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {
            // A package-replaced broadcast covers every package, so it is acted on only when its
            // data matches this app's package URI.
            String ownid = "package:"+context.getPackageName();
            AppLog.info("ImsServiceStarter", "PackageName:"+ownid);
            AppLog.info("ImsServiceStarter", "DataString:"+intent.getDataString());
            if( ownid.equals(intent.getDataString())){
                startIfEnabled(context);
                serviceController.onCleanup(context);
            }
        } else if ("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
            AppLog.info("ImsServiceStarter", "quit IMS service");
            // If background running is not supported the quit request is not sent.
            boolean supports=serviceController.supportsBackground(context);
            if(!supports) {
                AppLog.warn("ImsServiceStarter", "IMS service is stopped");
                return;
            }
            Intent quit = serviceController.createQuickDownIntent(context);
            // The quit intent carries a delay value of 300 for the service to use.
            quit.putExtra("delay", 300L);
            serviceController.startForegroundServiceCompat(context, quit);
        }
    }
}
