/*
 * Runs a repeating version check and an in-app package install, both driven by broadcasts to this
 * receiver. A start broadcast takes a wake lock, clears the stop flag and runs VersionCheckTask on
 * the thread pool. An end broadcast sets an alarm that sends start again, unless stop arrived
 * first, and then releases the lock. Stop sets the flag, cancels the pending alarm, stops the
 * service and releases the lock. The install-start broadcast copies an APK into a PackageInstaller
 * session and commits it, and the installer's status comes back as the install-result broadcast.
 */
package com.garrebex.voip.android.smartpbx.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.garrebex.voip.android.service.ServiceController;
import com.altaria.android.ims.call.util.CallUtil;
import constants.ActionConstants;
import app.log2.AlarmUtils;
import app.log2.Logger;
import app.log2.WakeLockManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Android creates a new receiver instance for each broadcast, so the flag and wake lock that must
 * last from one broadcast to the next are static.
 */
public class VersionCheckReceiver extends BroadcastReceiver {
    //バージョンチェック機能のmessageのheader
    public static final String startAction               = ActionConstants.ACTION_PREFIX + "VERSION_CHECK_START";
    public static final String stopAction                = ActionConstants.ACTION_PREFIX + "VERSION_CHECK_STOP";
    public static final String endAction                 = ActionConstants.ACTION_PREFIX + "VERSION_CHECK_END";
    public static final String vpnAction                 = ActionConstants.ACTION_PREFIX + "VERSION_CHECK_VPN";
    public static final String installStartAction        = ActionConstants.ACTION_PREFIX + "INSTALL_START";
    public static final String installResultAction       = ActionConstants.ACTION_PREFIX + "INSTALL_RESULT";

    //バージョンチェック停止フラグ
    private static boolean versionCheckStopped = false;

    /**
     * Non-null exactly while this receiver holds its partial wake lock, which lets acquire and
     * release skip a second call.
     */
    private static WakeLockManager wakeLock = null;

    /**
     * BroadcastReceive
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	// 利用できない場合は何もしない
    	if (!CallUtil.isAvailable(context)) {
    		return;
    	}
    	// versionCheckStartAction受信
        if (intent.getAction().equals(startAction)) {
        	Logger.debug("VersionCheckReceiver", "VERSION CHECK START");
        	// ウェイクロックを取得
            acquireWakeLock(context);
            // バージョンチェック再開
            versionCheckStopped = false;
            // バージョンチェック非同期処理
			new VersionCheckTask(context, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // versionCheckStopAction受信
        else if (intent.getAction().equals(stopAction)) {
        	Logger.debug("VersionCheckReceiver", "VERSION CHECK STOP");
        	// バージョンチェック停止
        	versionCheckStopped = true;
        	// 保留されているstart_actionを削除
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancel finds the scheduled alarm because buildStartPendingIntent rebuilds an equal
            // intent, with the same action, class and request code 0.
            alarmManager.cancel(buildStartPendingIntent(context));
            // サービスを停止
            ServiceController.stop();
            // ウェイクロックをリリース
            releaseWakeLock();
        }
        // versionCheckEndAction受信
        else if (intent.getAction().equals(endAction)) {
        	Logger.debug("VersionCheckReceiver", "VERSION CHECK END");
        	// バージョンチェック停止フラグが立っていなければチェック実行間隔後に次のバージョンチェックを実運できるようステータスを登録
        	if (!versionCheckStopped) {
        		// Example: if stop arrives while a check is running, the flag is already true when
        		// end arrives, so no alarm is set and the chain of checks ends here.
        		scheduleVersionCheck(context);
        	}
        	// ウェイクロックをリリース
        	releaseWakeLock();
        }
        else if(intent.getAction().equals(vpnAction)) {
        	Logger.debug("VersionCheckReceiver", "VERSION CHECK VPN");
            // Unlike the end branch, this schedules whatever the stop flag says and leaves the
            // wake lock alone.
            scheduleVersionCheck(context);//version check
        }
        else if(installStartAction.equals(intent.getAction())) {
        	// The broadcast must carry an "apk_path" extra naming a readable APK file.
        	Logger.debug("VersionCheckReceiver", "INSTALL_START");
        	startInstall(intent,context);
        }
        else if(installResultAction.equals(intent.getAction())) {
        	Logger.debug("VersionCheckReceiver", "INSTALL RESULT");
        	handleInstallResult(intent,context);
        }
    }

    private static PendingIntent buildStartPendingIntent(Context context) {
        Intent intent = new Intent(startAction);
        intent.setClass(context, VersionCheckReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent,
        // so scheduling and cancelling refer to one alarm target. It can be immutable because no
        // one adds extras to it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * バージョンチェックをスケジュールする
     * @param context コンテキスト
     */
    private static void scheduleVersionCheck(Context context) {
    	// チェック実行間隔
        long interval = CallUtil.getVersionCheckInterval(context);
        // 最小1秒とする
        if (interval < 1000) {
            // Example: a configured interval of 0 or 500 ms becomes 1000, so the next start fires
            // at least one second from now. ELAPSED_REALTIME_WAKEUP counts time during sleep and
            // wakes the device.
            interval = 1000;
        }
        AlarmUtils.createAlarmSetter((AlarmManager) (context.getSystemService(Context.ALARM_SERVICE)))
                .set2(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, buildStartPendingIntent(context));
    }

    /**
     * ウェイクロックを取得する
     * @param appContext コンテキスト
     */
    private static void acquireWakeLock(Context appContext) {
        // ウェイクロックが取得済みの場合は何もしない
        if (null != wakeLock) {
            // Repeated start broadcasts keep a single lock, so one release is enough to free it.
            return;
        }
        wakeLock = WakeLockManager.getInstance(appContext);
        // PARTIAL_WAKE_LOCK（画面はOFF、処理はON）を取得する
        wakeLock.acquire("VersionCheckReceiver", 0);
        Logger.debug("VersionCheckReceiver", "acquired PARTIAL_WAKE_LOCK");
    }

    /**
     * ウェイクロックを解放する
     */
    private static void releaseWakeLock() {
    	// ウェイクロックが取得されていない場合は何もしない
        if (null == wakeLock) {
            return;
        }
        // ウェイクロックを解放
        wakeLock.release("VersionCheckReceiver", 0);
        // Clearing the field lets the next start acquire again and turns any further release into
        // a no-op.
        wakeLock = null;
        Logger.debug("VersionCheckReceiver", "released PARTIAL_WAKE_LOCK");
    }

    private static void startInstall(Intent intent, Context context) {
        PackageInstaller.Session session = null;

        try
        {
            PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();

            //セッション作成
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            // The returned id is what openSession needs. Once the session is open, an IOException
            // from the copy or commit abandons it, so the staged data is dropped.
            int sessionId = packageInstaller.createSession(params);

            //セッションを開く
            session = packageInstaller.openSession(sessionId);

            //セッションに既存のapkファイルを転送
            writeApkToSession(intent.getStringExtra("apk_path"), session, context);

            //インストール結果通知用のpendingIntent (mutable: the installer adds the status extras)
            Intent resultIntent = new Intent(context, VersionCheckReceiver.class);
            resultIntent.setAction(VersionCheckReceiver.installResultAction);
            // Every install reuses this one PendingIntent through request code 0, and the result
            // is delivered back to this receiver under installResultAction.
            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            // インストールの実行
            session.commit(resultPendingIntent.getIntentSender());
        } catch (IOException exception)
        {
            Logger.error("VersionCheckReceiver", "startInstall: Install session failed. " + exception);
            if (session != null)
            {
                // Abandoning discards the staged APK bytes so that a failed session is never
                // committed.
                session.abandon();
            }
        } finally
        {
            if (session != null)
            {
                // Close runs on both the committed and the abandoned path. It releases this
                // process's handle, and a commit already made stays in effect.
                session.close();
            }
        }
    }

    private static void writeApkToSession(String path, PackageInstaller.Session session, Context context) throws IOException
    {
        // Each write goes to an entry named after this app's package, at offset 0, with -1 because
        // the total length is not known in advance.
        try (OutputStream packageInSession = session.openWrite(context.getPackageName(), 0, -1);
             InputStream is = new FileInputStream(path)) {
            byte[] buf = new byte[65536];
            int len;
            // read returns -1 only at end of file, so the loop copies the whole file in blocks of
            // up to 64 KiB.
            while ((len = is.read(buf)) >= 0) {
                packageInSession.write(buf, 0, len);
            }
            // fsync pushes the written bytes to storage before the session is committed.
            session.fsync(packageInSession);
        }
    }

    private static void handleInstallResult(Intent intent, Context context) {
        Bundle bundle = intent.getExtras();

        int status = bundle.getInt(PackageInstaller.EXTRA_STATUS);

        switch (status)
        {
            case PackageInstaller.STATUS_SUCCESS:
                Logger.debug("VersionCheckReceiver","appInstallResult: Install succeed");
                break;
            case PackageInstaller.STATUS_FAILURE:
            case PackageInstaller.STATUS_FAILURE_ABORTED:
            case PackageInstaller.STATUS_FAILURE_BLOCKED:
            case PackageInstaller.STATUS_FAILURE_CONFLICT:
            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
            case PackageInstaller.STATUS_FAILURE_INVALID:
            case PackageInstaller.STATUS_FAILURE_STORAGE:
                Logger.error("VersionCheckReceiver","appInstallResult: Install failed. status = " + status);
                break;
            // The installer needs the user to confirm. EXTRA_INTENT holds the intent for the
            // confirmation screen.
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                Logger.debug("VersionCheckReceiver","appInstallResult: Pending user action");
                Intent intentInstall = (Intent) bundle.get(Intent.EXTRA_INTENT);
                // NEW_TASK is required because this starts an activity from a receiver's context,
                // not from an activity.
                intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentInstall);
                break;
            default:
                // Catches any status code not listed above, so it is logged rather than ignored.
                Logger.error("VersionCheckReceiver","appInstallResult: Unrecognized status received from installer. status = " + status);
                break;
        }
    }
}
