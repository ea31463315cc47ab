/*
 * Handles voice-mail push notices. It checks whether a Firebase message or an Intent carries a
 * voice-mail payload, shows and clears the matching system notification, and stores the voice-mail
 * flags in default settings. showNotification copies the message's data map into the extras of an
 * intent for ConfirmPermissionActivity and adds the app_fg_voice_mail_notify key holding the
 * notification tag. cancelAppNotification and isAppFGVoiceMailNotifyIntent later read that extra
 * back from the launching intent. The only notify call posts with id 0 and tells notices apart by
 * tag, and cancelNotification clears notices by that id.
 */
package com.garrebex.voip.android.smartpbx.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.ConfirmPermissionActivity;
import com.altaria.android.ims.call.CallbackBridge;

import java.util.Map;

import app.calling.CommonUtil;
import config.ConfigKeys;
import app.log2.Logger;
import notification.NotificationBuilder;

/**
 * ボイスメールを処理するユーティリティクラス。
 *
 */
public class VoiceMailUtils {

    /**
     * プッシュ通知メッセージから通知を表示する。
     * @param context アプリケーションのコンテキスト。
     * @param remoteMessage プッシュ通知のメッセージ。
     */
    public static void showNotification(
            Context context,
            RemoteMessage remoteMessage) {
        // Both the message and its notification part are required; a data-only message is only
        // logged.
        if (remoteMessage != null && remoteMessage.getNotification() != null) {
            // The notification's title goes into the variable tag and its body into the variable
            // title, and both are passed to NotificationBuilder.build in that order.
            String tag = remoteMessage.getNotification().getTitle();
            String title = remoteMessage.getNotification().getBody();
            String titleResName = remoteMessage.getNotification().getBodyLocalizationKey();
            // If the body localization key names a string resource in this package, that text
            // replaces the body. An unknown name gives id 0, and the body is kept.
            if (titleResName != null) {
                int titleResId = context.getResources().getIdentifier(
                        titleResName,
                        "string",
                        context.getPackageName());
                if (titleResId != 0) {
                    title = context.getString(titleResId);
                }
            }
            Map<String, String> map = remoteMessage.getData();
            String tickerText = remoteMessage.getNotification().getTag();
            // The sent time in milliseconds becomes whole seconds cast to int, e.g. 1700000000123
            // becomes 1700000000. It is used as the PendingIntent request code and in the fallback
            // tag, so two messages sent in the same second share a code.
            int requestCode = (int) (remoteMessage.getSentTime() / 1000);
            if (TextUtils.isEmpty(tickerText)) {
                tickerText = "VoiceMailNotify:" + requestCode;
            }
            // Storing the tag in the extras lets the opened activity cancel exactly this notice
            // through cancelAppNotification.
            map.put("app_fg_voice_mail_notify", tickerText);
            Logger.debug("VoiceMailUtils", "showNotification tag: " + tickerText);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent =
                    createPendingIntent(context, map, requestCode);
            // Posted with id 0 under the tag, so a later notice with the same tag replaces this
            // one.
            notificationManager.notify(
                    tickerText,
                    0,
                    NotificationBuilder.build(
                            context,
                            R.drawable.ic_notify_app,
                            null,
                            tag,
                            title,
                            pendingIntent,
                            Settings.System.DEFAULT_NOTIFICATION_URI));
        } else {
            Logger.warn("VoiceMailUtils", "showNotification failed: no notification");
        }
    }

    private static PendingIntent createPendingIntent(
            Context context,
            Map<String, String> map,
            int requestCode) {
        Intent i = createMainIntent(context);
        // Each data entry becomes a string extra; this is how vmpush, caller and time reach
        // isVoiceMailNotifyIntent.
        if (map != null && map.keySet() != null) {
            for (String key : map.keySet()) {
                i.putExtra(key, map.get(key));
            }
        }
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once, and FLAG_IMMUTABLE keeps its
        // extras from being filled in by the sender. The request code keeps intents from different
        // messages apart.
        return PendingIntent.getActivity(
                context,
                requestCode,
                i,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static Intent createMainIntent(Context context) {
        Intent i = new Intent(
                Intent.ACTION_MAIN,
                null,
                context.getApplicationContext(),
                ConfirmPermissionActivity.class);
        // NEW_TASK is required when starting an activity from a non-activity context. CLEAR_TOP
        // brings an existing ConfirmPermissionActivity forward and removes activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * ボイスメール受信で表示された通知を削除する。
     *
     * @param context アプリケーション。
     */
    public static void cancelNotification(Context context) {
        Logger.debug("VoiceMailUtils", "cancelNotification");
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications returns only notices posted by this app.
        StatusBarNotification notifications[] = notificationManager.getActiveNotifications();
        if (notifications != null) {
            for (StatusBarNotification notification : notifications) {
                // Any active notice with id 0 is treated as a voice-mail notice. Its content
                // PendingIntent is cancelled first so a stale copy cannot be sent, then the notice
                // is removed by its tag.
                if (notification != null && notification.getId() == 0) {
                    if (notification.getNotification() != null) {
                        // PendingIntent を取り消す。
                        if (notification.getNotification().contentIntent != null) {
                            notification.getNotification().contentIntent.cancel();
                        }
                    }
                    notificationManager.cancel(notification.getTag(), 0);
                }
            }
        }
    }

    /**
     * アプリのフォアグランドモードで表示した通知を削除する。
     *
     * @param context アプリケーション。
     * @param intent ConfirmPermissionActivity を開始したインテント。
     */
    public static void cancelAppNotification(Context context, Intent intent) {
        // Reads back the tag that showNotification stored in the extras.
        String tag = intent.getStringExtra("app_fg_voice_mail_notify");
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Logger.debug("VoiceMailUtils", "cancelAppNotification tag: " + tag);
        notificationManager.cancel(tag, 0);
    }

    /**
     * インテントがアプリ内ボイスメールかどうかを取得する。
     *
     * @param intent アプリを起動したインテント。
     * @return アプリ内ボイスメールの場合は true。
     */
    public static boolean isAppFGVoiceMailNotifyIntent(Intent intent) {
        // Only the key's presence is checked; its value is ignored.
        boolean exist = intent != null
                && intent.hasExtra("app_fg_voice_mail_notify");
        Logger.verbose("VoiceMailUtils", "isAppFGVoiceMailNotifyIntent: " + exist);
        return exist;
    }

    public static boolean isVoiceMailPushMessage(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            Logger.warn("VoiceMailUtils", "RemoteMessage is null.");
            return false;
        }

        Map<String, String> data = remoteMessage.getData();
        if (data == null) {
            Logger.warn("VoiceMailUtils", "map is null.");
            return false;
        }

        Logger.info("VoiceMailUtils", "Message payload: " + data);

        String caller = data.get("caller");
        String time = data.get("time");
        String vmPush = data.get("vmpush");

        // vmpush must be exactly "true" and caller and time must be non-empty; e.g. vmpush "true"
        // with an empty caller gives false.
        return !TextUtils.isEmpty(vmPush) && "true".equals(vmPush)
                && !TextUtils.isEmpty(caller) && !TextUtils.isEmpty(time);
    }

    public static boolean isShowKeypad(Intent intent) {
        if (intent != null) {
            // False when the extra is absent.
            return intent.getBooleanExtra("voice_mail_notify_show_keypad", false);
        } else {
            return false;
        }
    }

    /**
     * 表示インテントにキーパッド表示のエクストラを設定する。
     *
     * @param notifyIntent 通知をタップしたインテント。
     * @param nextIntent 次のインテント。
     */
    public static void setShowKeypadExtra(Intent notifyIntent, Intent nextIntent) {
        // The flag is set when notifyIntent is a voice-mail notice or already carries the keypad
        // flag, so it is carried along a chain of intents.
        if ((isVoiceMailNotifyIntent(notifyIntent) || isShowKeypad(notifyIntent))
                && nextIntent != null) {
            nextIntent.putExtra("voice_mail_notify_show_keypad", true);
        }
    }

    /**
     * Whether the screen opened from a voice-mail notice: the notice's own intent, or the next
     * intent that setShowKeypadExtra marked for the keypad.
     */
    public static boolean isVoiceMailIntent(Intent intent) {
        return isVoiceMailNotifyIntent(intent) || isShowKeypad(intent);
    }

    /**
     * インテントがボイスメールの場合 true を返す。
     *
     * @param intent アプリを起動したインテント。
     * @return ボイスメールの場合は true。
     */
    public static boolean isVoiceMailNotifyIntent(Intent intent) {
        // Applies the same rule as isVoiceMailPushMessage, but to the extras that
        // createPendingIntent copied from the push data.
        boolean isVoiceMail =
                intent != null
                        && intent.hasExtra("vmpush")
                        && "true".equals(intent
                                .getStringExtra("vmpush"))
                        && intent.hasExtra("caller")
                        && !TextUtils.isEmpty(intent
                                .getStringExtra("caller"))
                        && intent.hasExtra("time")
                        && !TextUtils.isEmpty(intent
                                .getStringExtra("time"));

        Logger.verbose("VoiceMailUtils", "isVoiceMailNotifyIntent: " + isVoiceMail);
        return isVoiceMail;
    }

    /**
     * ボイスメールの有無を登録する。
     *
     * @param context アプリケーションのコンテキスト。
     * @param exists ボイスメールがある場合 true。
     */
    public static void setVoiceMailExists(Context context, boolean exists) {
        Logger.info("VoiceMailUtils", "setVoiceMailExists: " + exists);
        // Stored as 1 or 0; isVoiceMailExists counts only 1 as true, so any other stored value
        // reads as false.
        if (exists) {
            CommonUtil.setDefaultSettingInt(context, ConfigKeys.VOICE_MAIL_EXISTS, 1);
        } else {
            CommonUtil.setDefaultSettingInt(context, ConfigKeys.VOICE_MAIL_EXISTS, 0);
        }
    }

    /**
     * ボイスメールの有無を取得する。
     *
     * @param context アプリケーションのコンテキスト。
     * @return ボイスメールが1つでもある場合は true。
     */
    public static boolean isVoiceMailExists(Context context) {
        int value = CommonUtil.getDefaultSettingInt(context, ConfigKeys.VOICE_MAIL_EXISTS);
        return (value == 1);
    }

    /**
     * ボイスメールの機能スイッチを取得する。
     *
     * @param context アプリケーションのコンテキスト。
     * @return ボイスメールの機能スイッチが有効の場合は true
     */
    public static boolean isVoiceMailEnabled(Context context) {
        // Boolean.parseBoolean gives true only for "true", ignoring case; any other resource text
        // makes the default false.
        boolean defaultValue = Boolean.parseBoolean(
                context.getString(CallbackBridge.StringIds.voiceMailEnabledDefault()));
        return CommonUtil.getDefaultSettingBooleanOrDefault(context, ConfigKeys.VOICE_MAIL_ENABLED,
                defaultValue);
    }

    /**
     * ボイスメールの宛先を取得する。
     * <p>
     * 宛先が空、ボイスメール機能が無効、または pushflag が "on" でない場合は "nothing" を返す。
     *
     * @param context アプリケーションのコンテキスト。
     * @param pushData プッシュ通知のデータ。
     * @return 通知しない場合は "nothing"。
     */
    public static String getVoiceMailNumber(@NonNull Context context, @NonNull Bundle pushData) {
        // A boolean in pushData overrides the stored switch, and isVoiceMailEnabled is used only
        // when that key is absent. The check against "on" is case-sensitive, so a pushflag of "ON"
        // also yields "nothing".
        String voiceMailNumber = CommonUtil.getDefaultSettingStringForCall(context);
        String pushFlag = pushData.getString("pushflag");
        boolean isVoiceBox = pushData.getBoolean("extra_voice_mail_enabled",
                isVoiceMailEnabled(context));
        if (TextUtils.isEmpty(voiceMailNumber) || !isVoiceBox
                || !"on".equals(pushFlag)) {
            voiceMailNumber = "nothing";
        }
        return voiceMailNumber;
    }
}
