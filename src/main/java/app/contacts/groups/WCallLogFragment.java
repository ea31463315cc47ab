/*
 * Shows the call history either as the inherited local call-log list or as a ListHistoryFragment
 * web list. The choice follows WpbUtil.isCallLogSyncEnabled, which is cached in wpbUnavailable;
 * true means the web list is shown. onResume picks the list, binds the CallLogManager and
 * UserBizInterface services and registers a state-change receiver, and onPause undoes each of
 * these. While the web list is active and local logs exist, the bound service is asked to
 * clearCallLog. Callbacks through uploadListener are posted to the UI thread to reload the web
 * list or show an error dialog.
 */
package app.contacts.groups;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.CallLogDeleteActivity;
import com.garrebex.voip.android.smartpbx.client.CallLogItemActivity;
import com.garrebex.voip.android.smartpbx.provider.CallLogStore;
import com.garrebex.voip.android.smartpbx.service.UserBizInterface;
import com.garrebex.voip.android.smartpbx.server.CallLogManager;
import com.garrebex.voip.android.smartpbx.server.ListHistoryFragment;
import com.garrebex.voip.android.smartpbx.server.WpbCallLogListener;
import com.garrebex.voip.android.smartpbx.server.WpbException;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.provider.CallInfo;

import java.util.List;

import app.call.events.LoadingDialog;
import app.call.resources.ImsServiceResolver;
import locator.ServiceLocator;
import logging.AppLog;
import app.log2.CommonDialogFragment;
import app.log2.DeviceProfile;
import app.log2.WakeLockManager;

/**
 * 通話履歴表示画面（Webディレクトリ連携）
 */
public class WCallLogFragment extends app.calllog.CallLogFragment {

    private static final String TAG = "WCallLogFragment";

    private SensorManager sensorManager;
    /**
     * Created lazily by startKeyGuard; while it is null, onResume does not acquire the wake lock.
     */
    private WakeLockManager keyGuard;

    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or onPause; every
     * clearCallLog caller checks it first.
     */
    private CallLogManager callLogService;
    /**
     * Written only on the UI thread by onLogEnabled, and read in onServiceDisconnected to decide
     * whether a dropped connection is reported as an error.
     */
    private boolean uploadInProgress = false;
    private boolean uploadPending = false;
    /**
     * Holds the value of isCallLogSyncEnabled, so true means the web list is active: tabs, menu
     * group and the receiver all branch on it.
     */
    private boolean wpbUnavailable;

    private UserBizInterface bizUserService;
    /**
     * True from onResume until onPause; showUploadErrorDialog does nothing while it is false.
     */
    private boolean resumed;

    /**
     * CallLogManagerサービス接続
     */
    private ServiceConnection callLogConnection = new ServiceConnection() {
        // Registers uploadListener first, then clears local logs if the web list is active. If
        // clearing fails, it falls back to the fixed EC9099 error and a reload.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.debug(TAG, "onServiceConnected");
            callLogService = CallLogManager.Stub.asInterface(service);
            try {
                //　リスナーを登録
                callLogService.registerCallback(uploadListener);
            } catch (RemoteException e) {
                AppLog.warn(TAG, "registerListener failed", e);
            }

            // The clear waits for this bind because onResume installs the web list before the
            // service connection exists.
            if (wpbUnavailable) {
                if (hasCallLogs()) {
                    //　通話履歴が存在する場合
                    try {
                        callLogService.clearCallLog();
                    } catch (RemoteException re) {
                        AppLog.error(TAG, "CallLogUpload failed...", re);
                        //　通信エラーの表示
                        reportUploadError();
                        //　WebPhonebookの通話履歴の画面を更新
                        refreshWpbFragment();
                    }
                } else {
                    // 通話履歴が存在しない場合は、WebPhonebookの通話履歴の画面を更新
                    refreshWpbFragment();
                }
            }
        }

        // unbindService in onPause does not trigger this callback, so it runs only when the
        // service drops on its own. Nulling the field sends onCheckedChanged to its error path.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.notice(TAG, "onServiceDisconnected");
            callLogService = null;
            if ( uploadInProgress ) {
                //　アップロード処理途中の場合、エラーダイアログを表示
                reportUploadError();
            }
        }
    };

    /*
     * アップロード処理からのコールバック
     */
    private WpbCallLogListener.Stub uploadListener = new WpbCallLogListener.Stub() {

        @Override
        public void onLogCleared() throws RemoteException {
            AppLog.debug(TAG, "onUploadCancel");
            //　キャンセル時は何もしない
        }

        // Posted because binder callbacks may arrive off the UI thread and refreshWpbFragment
        // touches fragments.
        @Override
        public void onLogRefresh() throws RemoteException {
            AppLog.debug(TAG, "onUploadSucceed");

            postToUiThread(new Runnable() {
                @Override
                public void run() {

                    refreshWpbFragment();
                }
            });
        }

        // The return value tells the caller whether a "dialog_error" dialog was already present
        // (true: only reload) or a new one was requested (false). x must be an exact ErrorCode
        // constant name, for example "EC9099" gives ErrorCode.EC9099. Any other text makes valueOf
        // throw inside the posted runnable.
        @Override
        public boolean containsNumber(final String x) {
            AppLog.debug(TAG, "onUploadFailed");
            //　エラーダイアログが表示済みかの判定
            final Fragment dialog = getChildFragmentManager().findFragmentByTag("dialog_error");
            if (dialog != null && dialog instanceof DialogFragment) {
                postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //　WebPhonebookの通話履歴の画面を更新
                        refreshWpbFragment();
                    }
                });
                return true;
            } else {
                // showUploadErrorDialog skips the dialog while paused, so false can be returned
                // with no dialog shown.
                postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //　エラーダイアログの表示
                        showUploadErrorDialog(WpbException.ErrorCode.valueOf(x));
                        //　WebPhonebookの通話履歴の更新
                        refreshWpbFragment();
                    }
                });
                return false;
            }
        }

        @Override
        public void getNumbers(List<String> n) throws RemoteException {
            //　何もしない
        }


        // Posting keeps every write to uploadInProgress on the UI thread, where
        // onServiceDisconnected also runs.
        @Override
        public void onLogEnabled(final boolean enabled) throws RemoteException {
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadInProgress = enabled;
                }
            });
        }

        @Override
        public void onLogUpdated() throws RemoteException {
            AppLog.debug(TAG, "onCallLogUpdated");
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    //　WebPhonebookの通話履歴画面を更新
                    refreshWpbFragment();
                }
            });
        }
    };

    /*
     * リスト画面の再表示
     */
    private void showWpbFragment(boolean forced) {

        // When the web service is not configured, nothing is replaced and the current list stays,
        // even with wpbUnavailable set.
        if (!WpbUtil.isWebDService(getActivity())) {
            AppLog.info(TAG, "changeWpbFragment not WebPhonebook");
            return;
        }

        // Tab ids come from onCheckedChanged: the called button saves 1 and the other saves 2. So
        // a saved 2 gives is_outgoing true.
        int tabId = loadLastSelectedTab();
        // A fresh fragment is built on every call and replaces the previous one; forced=true makes
        // it open in its loading state.
        Fragment list = new ListHistoryFragment();
        Bundle args = new Bundle();
        //　発信履歴を選択しているかの判定
        args.putBoolean("is_outgoing", tabId == 2);
        //　読み込み中として表示するかの判定
        args.putBoolean("is_loading", forced);
        list.setArguments(args);
        //　リスト画面の再表示
        replaceListFragment(list);
        // The web list has no CallLogListFragment to report its view ready, so it is reported
        // here: the tab buttons get their saved state and their listener (onCheckedChanged).
        onViewReady();
    }

    /**
     * 通話履歴の存在チェック
     * @return boolean 通話履歴の存在確認結果
     */
    private boolean hasCallLogs() {
        //　通話履歴のリストを取得
        CallLogStore cls = (CallLogStore) ServiceLocator.get(9);
        // Merges the regular and getWModeCallLogs results; for example 0 regular plus 3 W-mode
        // entries gives size 3, so true.
        List<CallInfo> calls = cls.getAllCallLogs(getActivity());
        calls.addAll(cls.getWModeCallLogs(getActivity()));
        return calls.size() > 0;
    }

    /**
     * WebPhonebookリスト画面の更新
     */
    private void refreshWpbFragment() {

        // If the container holds the local list or nothing, the reload is skipped, so web
        // callbacks have no effect then.
        Fragment list = getChildFragmentManager().findFragmentById(R.id.sp31_fragment);
        if (list != null && list instanceof ListHistoryFragment) {
            ListHistoryFragment history = (ListHistoryFragment) list;
            history.startLoading();
        }
    }

    /**
     * 通信エラーの表示と通知
     */
    private void reportUploadError() {
        //　エラーダイアログコード
        WpbException.ErrorCode errorCode = WpbException.ErrorCode.EC9099;
        // The dialog depends on resumed, but WpbUtil.showCallLogUploadError is called in every
        // case, so the error is still reported while paused.
        showUploadErrorDialog(errorCode);
        WpbUtil.showCallLogUploadError(getActivity(), errorCode);
    }

    /**
     * エラーダイアログを表示
     * @param errorCode エラーダイアログコード
     */
    private void showUploadErrorDialog(WpbException.ErrorCode errorCode) {
        // While paused the dialog for this error is dropped and not queued for later.
        if (!resumed) {
            return;
        }
        Bundle args = new Bundle();
        //　エラーダイアログの説明を取得
        String message = WpbUtil.getCallLogErrorMessage(getActivity(), errorCode, true);

        AppLog.debug(TAG, "showUploadError = (" + WpbUtil.getHttpErrorMessage(getActivity(), errorCode) + ")" + WpbUtil.getPhonebookServiceCode(getActivity()));
        args.putString("message", message);
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setArguments(args);
        // The "dialog_error" tag is what containsNumber looks up to avoid stacking a second
        // dialog.
        dialog.show(getChildFragmentManager(), "dialog_error");
    }

    /*
     * 連携状態監視
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug(TAG, "onReceive intent=" + intent.toString());
            //　ブロードキャストのアクションの判定
            if (IntentActions.ACTION_WPB_STATE_CHANGED.equals(intent.getAction())) {
                // Only a real change of the setting switches lists. Turning it on clears logs when
                // they exist and the service is bound, and otherwise shows the loading list.
                // Turning it off installs the local list, and an unchanged enabled state reloads
                // in loading mode.
                boolean last = wpbUnavailable;
                //　連携状態の取得
                wpbUnavailable = WpbUtil.isCallLogSyncEnabled(context);
                //　連携状態の変更の判定
                if (wpbUnavailable != last) {
                    if (wpbUnavailable) {
                        if (hasCallLogs() && callLogService != null) {
                            //　通話履歴が存在する場合
                            //　WebPhonebookの履歴リスト画面に切り替え
                            showWpbFragment(false);
                            try {
                                callLogService.clearCallLog();
                            } catch (RemoteException re) {
                                AppLog.error(TAG, "CallLogUpload failed...(" + WpbUtil.getPhonebookServiceCode(context) + ")", re);
                            }
                        } else {
                            //　通話履歴が存在しない場合
                            showWpbFragment(true);
                        }

                    } else {
                        //　通常の通話履歴のリスト画面に切り替え
                        replaceListFragment(new com.garrebex.voip.android.smartpbx.client.CallLogListFragment());
                    }
                } else if (wpbUnavailable){
                    //　リスト画面の更新
                    showWpbFragment(true);
                }
            }
        }
    };

    @Override
    protected com.garrebex.voip.android.smartpbx.client.CallLogListFragment createListFragment() {
        // Returning no list leaves the base class with nothing to install; onResume chooses the
        // list instead.
        return null;
    }

    @Override
    protected Intent newItemIntent() {
        return new Intent(getActivity(), CallLogItemActivity.class);
    }

    @Override
    protected Intent createDeleteIntent() {
        return new Intent(getActivity(), CallLogDeleteActivity.class);
    }

    @Override
    protected void applyTab(int tabId)
    {
        // With the web list active, tab switching is handled entirely by onCheckedChanged, so the
        // base class is bypassed.
        if ( !wpbUnavailable ) {
            super.applyTab(tabId);
        }
    }

    protected boolean hasKeyGuard() {
        // True once startKeyGuard has run at least once; it says nothing about whether the lock is
        // currently held.
        return keyGuard != null;
    }

    /**
     * 接続
     */
    public synchronized void connectBizUser() {
        // Two-step: the first call only binds, and the connection callback calls this method
        // again, which then reaches invoke(). Bind flag 0 omits BIND_AUTO_CREATE, so the bind
        // connects only if the service is already running.
        if (bizUserService == null) {
            AppLog.debug(TAG, "IUserBizInterface : sendBroadcastConnectionMode : iBizUser isn null");
            bindService(((ImsServiceResolver) SpitzApplication.getGlobal(1)).createSyncIntent(getActivity()), bizUserConnection, 0);
        } else {
            try {
                bizUserService.invoke();
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }
    }

    /**
     * 接続コールバック
     */
    private final ServiceConnection bizUserConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            AppLog.debug(TAG, "IUserBizInterface : onServiceConnected");
            bizUserService = UserBizInterface.UserBizStub.asInterface(iBinder);
            // Re-entering connectBizUser with the field now set makes it call invoke() instead of
            // binding again.
            connectBizUser();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AppLog.debug(TAG, "IUserBizInterface : onServiceDisconnected");
            // Cleared so the next connectBizUser binds again.
            bizUserService = null;
        }
    };

    @Override
    public Dialog onCreateDialog(int id, Bundle args, CommonDialogFragment fragment) {
        // Id 1 gets a LoadingDialog; every other id goes to the base class.
        return id != 1 ? super.onCreateDialog(id, args, fragment) : new LoadingDialog(getActivity());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (wpbUnavailable) {
            // Any button other than the called one maps to tab 2.
            int tabId = checkedId == R.id.sp31_btn_calllog_called ? 1 : 2;
            saveLastSelectedTab( tabId );

            // With logs and a bound service, the web list opens without the loading flag after
            // clearCallLog. A remote failure or a missing service shows the EC9099 error and the
            // loading list, and with no logs it opens in loading mode.
            if (hasCallLogs()) {
                if (callLogService != null) {
                    try {
                        callLogService.clearCallLog();
                        //　WebDirectの履歴一覧を表示
                        showWpbFragment(false);
                    } catch (RemoteException re) {
                        AppLog.error(TAG, "CallLogUpload failed...(" + WpbUtil.getPhonebookServiceCode(getActivity()) + ")", re);
                        reportUploadError();
                        showWpbFragment(true);
                    }
                } else {
                    reportUploadError();
                    showWpbFragment(true);
                }
            } else {
                showWpbFragment(true);
            }
        } else {
            super.onCheckedChanged(group, checkedId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as the opposite of the setting: createListFragment gives no list, so the first
        // onResume sees a change and installs the list that fits the setting.
        wpbUnavailable = !WpbUtil.isCallLogSyncEnabled(getActivity());
    }

    @Override
    public void onCreateMenu( @NonNull Menu menu, @NonNull MenuInflater inflater )
    {
        // Group 2 is visible only while the local list is active.
        menu.setGroupVisible(2, !wpbUnavailable);
        super.onCreateMenu( menu, inflater );
    }

    @Override
    public void onPause() {
        // Cleared before teardown so errors raised while unbinding produce no dialog.
        resumed = false;
        super.onPause();

        // Unregisters the listener before dropping the reference; unbindService gives no
        // disconnect callback, so the field is nulled here.
        if ( callLogService != null ) {
            try {
                //　リスナーの登録解除
                callLogService.unregisterCallback(uploadListener);
            } catch (RemoteException e) {
                AppLog.warn(TAG, "unregisterListener failed", e);
            }
            callLogService = null;
        }

        unbindService(callLogConnection);

        bizUserService = null;
        unbindService(bizUserConnection);

        unregisterReceiver(connectivityReceiver);

        // The wake lock is released here only in the case where onViewCreated acquired it, that
        // is, without the proximity method.
        if ( ComApplication.isSpitzEnabled() ) {
            if ( !DeviceProfile.isProximityMethodCall(getActivity()) ) {
                stopKeyGuard();
            }
        }

    }

    /**
     * ListHistoryFragmentの画面を表示
     */
    @Override
    public void onResume() {

        // The list is chosen before super.onResume, comparing the cached flag with the current
        // setting; the first resume always differs because of onCreate.
        resumed = true;
        if (wpbUnavailable != WpbUtil.isCallLogSyncEnabled(getActivity())) {
            wpbUnavailable = WpbUtil.isCallLogSyncEnabled(getActivity());
            if (wpbUnavailable) {
                showWpbFragment(false);
            } else {
                replaceListFragment(new com.garrebex.voip.android.smartpbx.client.CallLogListFragment());
            }
        } else if (wpbUnavailable){
            showWpbFragment(false);
        }

        super.onResume();

        ImsServiceResolver resolver = (ImsServiceResolver) SpitzApplication.getGlobal(1);

        // Flag 0 means the bind connects only to an already running service, so callLogService may
        // stay null.
        bindService(resolver.createConnectIntent(getActivity()), callLogConnection, 0);

        //　連携状態監視の登録
        ContextCompat.registerReceiver(getContext(), connectivityReceiver, new IntentFilter(IntentActions.ACTION_WPB_STATE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);

        //　WebDirectとの接続
        bindService(resolver.createSyncIntent(getActivity()), bizUserConnection, 0);

        if ( ComApplication.isSpitzEnabled() ) {
            // The lock is re-acquired only if onViewCreated already created the manager.
            if (hasKeyGuard()) {
                startKeyGuard();
            }
        }
    }

    private void startKeyGuard() {
        AppLog.debug(TAG, "startKeyGuard");
        if (!hasKeyGuard()) {
            keyGuard = WakeLockManager.getInstance(getActivity());
        }

        // Acquires only when not already held, so repeated resumes hold the lock once.
        if (!keyGuard.isHeld(TAG, 1)) {
            keyGuard.acquire(TAG, 1);
        }
    }

    private void stopKeyGuard() {
        AppLog.debug(TAG, "stopKeyGuard");
        if (hasKeyGuard()) {
            // Releases only a lock this tag holds, so calling it when nothing was acquired does
            // nothing.
            if (keyGuard.isHeld(TAG, 1)) {
                keyGuard.release(TAG, 1);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        if ( ComApplication.isSpitzEnabled() ) {
            // Stream 0 is AudioManager.STREAM_VOICE_CALL, so the volume keys adjust call volume on
            // this screen.
            getActivity().setVolumeControlStream(0);

            sensorManager = null;

            if ( !DeviceProfile.isProximityMethodCall(getActivity()) ) {
                startKeyGuard();
            }
        }
    }
}
