/*
 * State 0610 is the connected call and the base class of the hold and held states, which override
 * only the events they treat differently. It toggles hold on the current leg and maps routing
 * updates onto the speaker and online flags and the call screen buttons. It ends the call on a
 * Bluetooth drop, a server response, a timer update, a connection or timeout event, or a privacy
 * event. Each end path stores a cause in the session result and runs releaseCall. releaseCall
 * reports the call info, tidies the screen, removes the online notification and cleans up the leg.
 * Only then does the path ask CallStateCommon for a code and dispatch the end.
 */
package app.call.events;

import android.app.Service;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import app.call.CallControl;
import app.call.CallHandle;
import app.call.resolve.AppContext;
import app.contacts.ContactsAccessChecker;
import app.log2.ActivityUtils;
import app.log2.Logger;
import com.altaria.android.ims.call.CallbackBridge.StringIds;

import java.io.IOException;

public class OnlineActiveState extends CallEventAdapter {
    private static OnlineActiveState instance;

    public static CallEventAdapter getInstance() {
        if (instance == null) {
            instance = new OnlineActiveState();
            Logger.info("CallActivity#State0610", "create");
        }
        return instance;
    }

    @Override
    public String getName() {
        return "0610";
    }

    @Override
    public String getDescription() {
        return "Online - Active";
    }

    @Override
    public String getSummary() {
        return "CallActivity#State0610"; //$NON-NLS-1$
    }

    @Override
    public void onHoldRequested(CallContext context, boolean enable) {
        CallHandle hold = context.getConnection(context.getStartId());
        // A leg that is already held is left alone and the state stays 0610. Otherwise the enable
        // flag goes to setHold and HoldStartingState takes over.
        if (hold.isHeld() == false) {
            hold.setHold(enable);
            context.setState(HoldStartingState.getInstance());
        } else {
            Logger.debug(getSummary(), "has been held");  //$NON-NLS-1$
        }
    }

    @Override
    public void onCallEnded(CallContext context) {
        context.getCallUi().closeKeypad();
    }

    @Override
    public void onMicPermissionChanged(CallContext context, boolean enable) {
        CallStateCommon common = context.getCallFlow();
        common.handleMicPermission(context, enable);
    }

    @Override
    public void onSpeakerChanged(CallContext context, boolean flag) {
        context.getConnection(context.getStartId()).setMute(flag);
        CallUi ui = context.getCallUi();
        ui.setMuteEnabled(true);
    }

    @Override
    public boolean onMenuItemSelected(CallContext context, MenuItem item) {
        // Every selection is reported as handled, including items other than the boot item, which
        // starts the intent built by getNotifier's createBootIntent.
        if (item.getItemId() == StringIds.getBootMenuItemId()) {
            Service parent = context.getParent();
            Intent intent = context.getNotifier().createBootIntent(parent);
            ActivityUtils.startActivitySafely(context.getParent(), intent);
        }
        return true;
    }

    @Override
    public boolean onMenuCreated(CallContext context, Menu menu) {
        setMenuItemVisible(menu, StringIds.getBootMenuItemId(), true);
        return true;
    }

    @Override
    public void onBluetoothConnectionChanged(CallContext context, boolean enable) {

        // A connect marks the call established and re-enables the Bluetooth button before the
        // superclass handling runs. The return keeps it out of the hang-up path below.
        if (enable == true) {
            context.setEstablished(enable);
            CallUi ui = context.getCallUi();
            if (ui != null) {
                ui.setBluetoothEnabled(enable);
            }
            super.onBluetoothConnectionChanged(context, enable);
            return;
        }

        // While timer 6 is pending, a Bluetooth drop is ignored and the call continues. Otherwise
        // the drop hangs up the call below.
        if (context.hasTimer(6)) {
            Logger.info(getSummary(), "Ignore Bluetooth SCO disconnected event."); //$NON-NLS-1$
            return;
        }

        int startId = context.getStartId();
        CallResult session = context.getSessionData();
        CallHandle hangup = context.getConnection(startId);
        try {
            // Cause 0 is set before stopSession, so a clean hang-up reports 0. If stopSession
            // throws, -2 and the exception message replace it, and the end is still dispatched.
            session.setCause(0);
            hangup.stopSession();
        } catch (IOException e) {
            session.setCause(-2);
            session.setReason(e.getMessage());
        }

        // リソースの解放
        releaseCall(context);

        CallStateCommon common = context.getCallFlow();
        int num = common.computeCode(context, session);
        // dispatchEnd receives the computed code as its third argument and 0 as its fourth,
        // whereas onPrivacyChanged passes the code in both.
        common.dispatchEnd(context, startId, num, 0);
    }

    @Override
    public void onServerResponse(CallContext context, int startId, int code, String reason) {

        CallResult session = context.getSessionData();
        // The server's status code and reason overwrite whatever cause and reason an earlier path
        // stored.
        session.setCause(code);
        session.setReason(reason);

        // リソースの解放
        releaseCall(context);

        CallStateCommon common = context.getCallFlow();
        int num = common.computeCode(context, session);
        common.dispatchEnd(context, startId, num, 0);
    }

    @Override
    public void onFlagChanged(CallContext context, int type, boolean flag) {
        // 条件を満たせば、保留・再開に遷移する。
        int subId = AppContext.getSubscriptionId(context.getParent());
        // The access check, a level above 4 and a true flag are all needed. For example, level 5
        // with flag true moves to HeldActiveState with the hold button checked and disabled, while
        // level 4 changes nothing.
        if (ContactsAccessChecker.isAllowed(subId)
                && ContactsAccessChecker.getAccessLevel(subId) > 4
                && flag) {
            CallUi ui = context.getCallUi();
            if (ui != null) {
                ui.setHoldChecked(true);
                ui.setHoldEnabled(false);
            }
            context.setState(HeldActiveState.getInstance());
        }
    }

    @Override
    public void onProgressChanged(CallContext context, int flag) {
        // 経路種別に応じてボタンの状態を更新する
        CallUi ui = context.getCallUi();
        // Routing 1 clears both bluetooth and speaker. 2 checks speaker, and 3 checks bluetooth
        // and sets the online flag. An unknown type only logs, but the buttons below are still
        // re-enabled.
        switch (flag) {
            case 1:
                context.setServiceBoundFlag(false);
                context.setOnlineFlag(false);
                if (ui != null) {
                    ui.setBluetoothChecked(false);
                    ui.setSpeakerChecked(false);
                }
                break;

            case 2:
                context.setServiceBoundFlag(true);
                context.setOnlineFlag(false);
                if (ui != null) {
                    ui.setBluetoothChecked(false);
                    ui.setSpeakerChecked(true);
                }
                break;

            case 3:
                context.setServiceBoundFlag(false);
                context.setOnlineFlag(true);
                if (ui != null) {
                    ui.setBluetoothChecked(true);
                    ui.setSpeakerChecked(false);
                }
                break;

            default:
                Logger.warn(getSummary(), "Unknown Routing type");  //$NON-NLS-1$
                break;
        }
        if (ui != null) {
            ui.setSpeakerClickable(true);
            ui.setSpeakerEnabled(true);
            // The Bluetooth button becomes usable only while Bluetooth audio is connected.
            if (context.isEstablishedState()) {
                ui.setBluetoothClickable(true);
                ui.setBluetoothEnabled(true);
            }
        }
    }

    @Override
    public void onTimerUpdated(CallContext context, int type, int code) {
        CallResult session = context.getSessionData();
        // Only the cause is set here, so the reason keeps whatever an earlier event stored.
        session.setCause(code);

        // リソースの解放
        releaseCall(context);

        CallStateCommon common = context.getCallFlow();
        int num = common.computeCode(context, session);
        // The retry dispatch gets the event type where the other end paths pass the start id, and
        // it gets the computed code twice.
        common.dispatchEndRetry(context, type, num, num);
    }

    @Override
    public boolean onKeyEvent(CallContext context, KeyEvent event) {
        // Back always closes an open keypad and consumes the key. Search is consumed only when
        // access is granted and the keypad is open. Every other key returns false.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                context.getCallUi().stopKeypadIfOpen();
                return true;

            case KeyEvent.KEYCODE_SEARCH:
                int subId = AppContext.getSubscriptionId(context.getParent());
                if (ContactsAccessChecker.hasAccess(subId)) {
                    if (context.getCallUi().isKeypadOpen()) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onRecordingChanged(CallContext context, boolean enable) {
        CallControl service = context.getCallControl();
        if (enable) {
            // The same routing numbers that onProgressChanged handles are used here: 2 when
            // enabled and 1 when disabled, while onEchoChanged uses 3 for enabled.
            service.setRouting(2);
        } else {
            service.setRouting(1);
        }
    }

    @Override
    public void onConnected(CallContext context) {
        int startId = context.getStartId();
        CallResult session = context.getSessionData();
        CallHandle hangup = context.getConnection(startId);
        try {
            // This follows the same hang-up sequence as a Bluetooth drop, but the end goes through
            // dispatchEndRetry with the start id.
            session.setCause(0);
            hangup.stopSession();
        } catch (IOException e) {
            session.setCause(-2);
            session.setReason(e.getMessage());
        }

        // リソースの解放
        releaseCall(context);

        CallStateCommon common = context.getCallFlow();
        int num = common.computeCode(context, session);
        common.dispatchEndRetry(context, startId, num, 0);
    }

    @Override
    public void onIntentReceived(CallContext context, Intent intent) {
        CallUi ui = context.getCallUi();
        if (ui != null) {
            ui.syncCurrentScreen();
            ui.enterCallMode();
        }
    }

    @Override
    public void onEchoChanged(CallContext context, boolean enable) {
        CallControl service = context.getCallControl();
        if (enable) {
            service.setRouting(3);
        } else {
            service.setRouting(1);
        }
    }

    @Override
    public void onPrivacyChanged(CallContext context) {
        int startId = context.getStartId();
        CallResult session = context.getSessionData();
        CallHandle hangup = context.getConnection(startId);
        try {
            // Cause -3 stands unless stopSession throws, in which case -2 replaces it.
            session.setCause(-3);
            hangup.stopSession();
        } catch (IOException e) {
            session.setCause(-2);
            session.setReason(e.getMessage());
        }

        // リソースの解放
        releaseCall(context);

        CallStateCommon common = context.getCallFlow();
        int num = common.computeCode(context, session);
        common.dispatchEnd(context, startId, num, num);
    }

    /**
     * オプションメニュー項目の表示設定を更新します。
     * @param menu メニューアイテム
     * @param itemId メニュー項目ID
     * @param enabled true:表示、false:非表示
     */
    protected void setMenuItemVisible(Menu menu, int itemId, boolean enabled) {
        // A menu without the item is left unchanged.
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(enabled);
        }
    }

    @Override
    public void onTimeout(CallContext context) {
        // A timeout ends the call exactly as onConnected does: a local hang-up with cause 0 and a
        // retry dispatch.
        onConnected(context);
    }

    /**
     * 通話の後処理を行います。
     * @param context 通話コンテキスト
     */
    protected void releaseCall(CallContext context) {
        CallUi ui = context.getCallUi();
        // The call info is reported before the UI draws the cause text and before cleanupSession
        // and clearCall tear the leg down. The UI steps are skipped without a screen, but the
        // notification removal and cleanup always run.
        context.sendCallEvent(context.getCallInfo());
        if (ui != null) {
            ui.updateCauseText(context.getSessionData(), context.getCallInfo());
            ui.stopKeyGuard();
            ui.stopCountUp();
            ui.stopKeypadIfOpen();
            ui.wakeupScreen(false);
            ui.setCpuWake(false);
        }

        // オンライン通知消去
        context.removeOnlineNotification();

        // 通話の破棄
        context.getConnection(context.getStartId()).cleanupSession();
        CallStateCommon common = context.getCallFlow();
        // clearCall runs last, after the leg's cleanupSession.
        common.clearCall(context);
    }

}
