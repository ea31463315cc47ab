/*
 * Main tabbed activity for the business build: it routes incoming intents to the dialer, the call
 * log or an account-setup activity, and runs first-start checks in onResume. onCreate sorts the
 * launch intent into pendingDialUri or pushUri, keeps a copy of dial intents in global slot 5 for
 * the dialer, and registers a back handler that swallows the key while the lock-screen global is
 * set. onResume handles pushUri first, then the VoIP, push-call and AGC checks, then replays any
 * deferred refreshAgcState. isReadyForNavigation stays false while any of these pending values is
 * set. The static alive flag follows the instance that most recently ran onCreate.
 */
package com.altaria.android.ims.biz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import com.altaria.android.ims.call.client.MainActivity;
import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.altaria.android.ims.biz.client.MainActivityFromUri;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;

import app.call.resolve.CallServiceResolver;
import app.call.view.AbstractDialerFragment;
import app.call.view.CallIntents;
import app.calling.SettingsAccessor;
import app.calling.UriNumberParser;
import constants.ActionConstants;
import locator.ServiceLocator;
import config.ConfigAccessor;
import app.contacts.ContactsAccessChecker;
import app.analytics2.VoipUtils;
import app.device.ActivityActions;
import app.device.DeviceModeChecker;
import account.PhoneAccountHelper;
import app.ims.service.ServiceResolver;
import app.log2.ActivityUtils;
import app.log2.CommonDialogFragment;
import app.log2.Logger;
import app.log2.PreferenceReader;
import push.PushCallTiming;

public abstract class BizMainActivity extends MainActivity {
	/**
	 * Action that onNewIntent answers by finishing this instance and starting a new one one second
	 * later.
	 */
	public static final String rebootAction = ActionConstants.ACTION_PREFIX + "REBOOT";
	/**
	 * The instance that last called updateAliveState(true). It is compared by identity, so tearing
	 * down an older instance does not clear alive for a newer one.
	 */
	private static Object aliveActivity = null;
	/**
	 * Set in onCreate. It is cleared by finish, a finishing onPause or onDestroy, but only for the
	 * instance held in aliveActivity.
	 */
	public static boolean alive = false;

	// 起動コンポーネント
	private CallServiceResolver imsNavigator;

	/**
	 * Set in onResume and cleared in onPause and onSaveInstanceState. It decides whether
	 * refreshAgcState shows its dialog now or defers it, and whether the back key is handled.
	 */
	private boolean isForeground = false;
	// ダイアログ表示保留フラグ
	private boolean pendingCheck = false;
	/**
	 * Dial target from the launch intent, cleared by selectInitialTab once it picks the Dialer
	 * tab. For LAUNCH_ACTION and DIAL_ACTION it is the bare "tel:" URI, so only the fact that it
	 * is non-null matters.
	 */
	private Uri pendingDialUri = null;
	/**
	 * Account-setting URI that onResume passes once to the initial-setting activity and then
	 * clears.
	 */
	private Uri pushUri = null;
	/**
	 * Stops the heads-up push-call activity from being started twice. It survives recreation
	 * through the bundle key "restore_push_call_activity_started".
	 */
	private boolean pushCallActivityStarted = false;

	/**
	 * 初期タブを強制的にダイヤラーにするかどうかを返す.
	 * サブクラスで上書きする.
	 */
	protected boolean shouldForceDefaultTab() {
		// A subclass returning true makes selectInitialTab pick tab 1 instead of the saved tab
		// whenever the current tab differs from the saved one.
		return false;
	}

	/**
	 * 端末の状態に応じたお知らせダイアログを表示する.
	 * フォアグラウンドでない場合は次の onResume まで保留する.
	 */
	public void refreshAgcState() {
		// Dialogs 2 and 3 never stay up together: the one that does not match the device mode is
		// dismissed before the other is shown. While in the background, pendingCheck makes
		// onResume call this again.
		if (isForeground == true) {
			// 保留フラグクリア
			pendingCheck = false;
			if (DeviceModeChecker.isModeActive(this)) {
				// ダイアログクリア
				CommonDialogFragment.dismissActivityDialog(this, 2);
				// ダイアログ表示
				CommonDialogFragment.showActivityDialog(this, 3, null);
			} else {
				// ダイアログクリア
				CommonDialogFragment.dismissActivityDialog(this, 3);
				// ダイアログ表示
				CommonDialogFragment.showActivityDialog(this, 2, null);
			}
		} else {
			// 保留フラグセット
			pendingCheck = true;
		}
	}


	/**
	 * 保留中の処理が無い場合のみ true を返す.
	 */
	@Override
	protected boolean isReadyForNavigation() {
		// Navigation waits until a deferred dialog check, a dial URI and an account-setting URI
		// have all been consumed.
		return super.isReadyForNavigation() && (pendingCheck == false) && (pendingDialUri == null) && (pushUri == null);
	}

	/**
	 * 起動コンポーネント取得.
	 */
	protected CallServiceResolver getImsComponent() {
		// Reads global slot 2, the same slot onCreate caches in imsNavigator, afresh on each call.
		return (CallServiceResolver)SpitzApplication.getGlobal(2);
	}

	/**
     * ユーザ操作検知時の処理を行う.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch goes to the application before normal dispatch. The cast needs the
		// application to be a BizComApplication subclass.
		BizComApplication app = (BizComApplication)getApplication();

		app.onUserTouch(this, ev);

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * MainActivity 終了時に行う処理
	 */
	@Override
	public void finish() {
		Logger.info("MainActivity", "finish called");

		// updateAliveState(false) also runs from onPause and onDestroy. Calls after the first
		// change nothing, because alive is already false.
		super.finish();
		updateAliveState(false);
	}

	/**
	 * ダイアログ作成.
	 *
	 * @param id      ダイアログID.
	 * @param args     引数.
	 * @param info  ダイアログ情報.
	 */
	@Override
	public Dialog createDialog(int id, Bundle args, CommonDialogFragment info) {
		Dialog dialog = null;

		// Ids 1 to 3 are built here and any other id goes to the parent. Ids 2 and 3 are the pair
		// that refreshAgcState switches between. Id 1 is shown by onResume when VoIP is not ready.
		switch (id) {
		case 3:
		        return createNoticeDialog();
		case 2:
			return createInfoDialog();
		case 1:
			return createSettingsDialog();
		default:
			dialog = super.createDialog(id, args, info);
			break;
		}

		return dialog;
	}

	/**
	 * IMSサービス初期化.
	 */
	@Override
	protected void initImsService() {
		Logger.debug("MainActivity", "initService");
		// Uses service slot 1. Start is requested only when supportsBackground returns false, and
		// is skipped if createStartIntent returns null.
		ServiceResolver service = (ServiceResolver)ServiceLocator.getService(1);

		// IMSサービスが起動していない場合起動する
		if (!service.supportsBackground(BizMainActivity.this)) {
			Logger.debug("MainActivity", "IMS service is stopped. start service.");
			Intent intent = service.createStartIntent(this);
			if (intent != null) {
				service.startForegroundServiceCompat(this, intent);
			}
		}
	}

		/**
		 * オンクリエート.
		 *
		 * @param savedInstanceState 一時保存データ.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			Logger.debug("MainActivity", "onCreate");

			// Registered before super.onCreate. In the foreground without the lock-screen global,
			// the callback disables itself and re-dispatches so the press falls through to the
			// next handler. Otherwise the press is only logged.
			this.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {

					//	ロックスクリーン表示中はバックキーを無視する
					Logger.debug("MainActivity", "handleOnBackPressed: isForeground : " + isForeground);
					if (isForeground && (!(boolean) SpitzApplication.getGlobal(3))) {
						setEnabled(false);
						getOnBackPressedDispatcher().onBackPressed();
					} else {
						Logger.debug("MainActivity", "Ignore back key");
					}
				}
			});
			// Registers this instance as the live one before any intent handling.
			updateAliveState(true);

		// Launch and dial actions store a copy of the intent in global slot 5 and set a non-null
		// pendingDialUri so that selectInitialTab opens the Dialer tab.
		if (ActivityActions.LAUNCH_ACTION.equals(getIntent().getAction())) {
			SpitzApplication.setGlobal(5, getIntent().clone());
			pendingDialUri = Uri.parse("tel:");
		} else if (AbstractDialerFragment.DIAL_ACTION.equals(getIntent().getAction())) {
			SpitzApplication.setGlobal(5, getIntent().clone());
			pendingDialUri = Uri.parse("tel:");
		} else {
			Uri intentUri = getIntent().getData();
			// Account-setting URIs go to pushUri for onResume and leave the intent, so the dialer
			// does not read them as a number. Any other data, including null, becomes pendingDialUri.
			if (MainActivityFromUri.isInitUri(intentUri)) {
				pushUri = intentUri;
				getIntent().setData(null);
			} else {
				pendingDialUri = intentUri;
			}
		}
		// The Dialer fragment is handed the pending URI only if it already exists.
		AbstractDialerFragment me = (AbstractDialerFragment)getSupportFragmentManager().findFragmentByTag("Dialer");
		if (me != null) {
			AbstractDialerFragment.setPendingUri(pendingDialUri);
		}

		imsNavigator = (CallServiceResolver)SpitzApplication.getGlobal(2);

			super.onCreate(savedInstanceState);


			// When the mode value matches the off-hook state and the lock-screen global is true,
			// the window is set to show over the lock screen.
			if (BizComApplication.isCallActive() && ((Boolean)SpitzApplication.getGlobal(3)) == true) {
				imsNavigator.showOnLockScreen("MainActivity", getWindow(), this, false);
			}

		// Restoring the flag keeps the push-call activity from starting again after recreation.
		if (savedInstanceState != null) {
			pushCallActivityStarted = savedInstanceState.getBoolean("restore_push_call_activity_started");
		}
	}

	/**
	 * オプションメニュー作成時に行う処理を行う.
	 *
	 * @param menu メニュー
	 *
	 * @return true:表示可能 false:表示不可能
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// ロック画面起動中は無効
		if ((Boolean)SpitzApplication.getGlobal(3) == true) {
			// Returning false hides the whole menu while the lock-screen global is set.
			return false;
		}
		// 現在表示されてるフラグメントを取得
		Fragment fragment = getCurrentFragment();
		// The current fragment must implement MenuProvider. Its items come first, then
		// record-settings item 100, added only when the localized flag string parses as enabled.
		if (fragment != null) {
			((MenuProvider)fragment).onCreateMenu(menu, getMenuInflater());
		}
		String str = getLocalizedString(CallbackBridge.StringIds.recordSettingFlag());
		if (ConfigAccessor.FeatureFlagCheck.parse(str).isEnabled()) {
			menu.add(0, 100, 0,
					CallbackBridge.StringIds.recordSettingMenuTitle()).setIcon(
							android.R.drawable.ic_menu_manage);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		updateAliveState(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Logger.info("MainActivity", "onNewIntent: " + intent.toUri(0).toString());

		String action = intent.getAction();
		// Actions not listed below are ignored. Dial and launch actions store the intent in global
		// 5 and select tab 1. Log actions use global 6 and the Calllog tab.
		if (MainActivity.exitAction.equals(action)) {
			// finish in case of clicking notification
			finish();
		} else if (rebootAction.equals(action)) {
			// The restart is posted to the main looper before finish runs, so the new instance
			// starts 1000 ms after this one begins finishing.
			final Handler handler = new Handler(Looper.getMainLooper());
			// recreate activity with delay
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent restartIntent = new Intent(Intent.ACTION_MAIN, null, BizMainActivity.this, BizMainActivity.class);
					restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(restartIntent);
				}
			}, 1000);

			finish();
		} else if (AbstractDialerFragment.DIAL_ACTION.equals(action)) {
			SpitzApplication.setGlobal(5, intent.clone());
			selectTab(1);
		}  else if (CallIntents.actionLog.equals(action)) {
			SpitzApplication.setGlobal(6, intent.clone());
			selectTabByTag("Calllog");
		} else if (Intent.ACTION_MAIN.equals(action)) {
			// An account-setting URI is deferred to onResume. Any other non-null URI is reduced to
			// a number and sent to the dialer as EXTRA_NUMBER in a new DIAL_ACTION intent. A null
			// URI does nothing.
			Uri uri = intent.getData();
			if (MainActivityFromUri.isInitUri(uri)) {
				pushUri = uri;
			} else if (uri != null) {
				Logger.info("MainActivity", "External number: " + uri.toString());
				String number = UriNumberParser.extractNumber(uri.toString());
				Intent dialerIntent = new Intent(AbstractDialerFragment.DIAL_ACTION);
				dialerIntent.putExtra("EXTRA_NUMBER", number);
				SpitzApplication.setGlobal(5, dialerIntent);
				selectTab(1);
			}
		} else if (ActivityActions.LAUNCH_ACTION.equals(action)) {
			SpitzApplication.setGlobal(5, intent.clone());
			selectTab(1);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The current fragment handles the item first. Ids 12 and 100 are handled here only if it
		// returns false.
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			if (((MenuProvider)fragment).onMenuItemSelected(item)) {
				return true;
			}
		}

		switch (item.getItemId()) {
		case 12:
			Intent pullDownIntent = new Intent(BizMainActivity.this, getImsComponent().getLockScreenClass());
			startActivity(pullDownIntent);
			return true;
		case 100:
			Intent recordIntent = new Intent(BizMainActivity.this, getImsComponent().getRecordActivityClass());
			startActivity(recordIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		Logger.debug("MainActivity", "onPause isFinishing: " + isFinishing());
		// アクティビティ生存フラグクリア
		isForeground = false;

		super.onPause();

		// The tab index is written with a synchronous commit. selectInitialTab reads it on the
		// next start and falls back to 1 if it is absent.
		SharedPreferences prefs = this.getSharedPreferences(
				"sp01", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_selected_tab", getCurrentTab());
		editor.commit();

		// A finishing pause clears alive here because onDestroy can arrive much later.
		if (isFinishing()) {
			updateAliveState(false);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 現在表示されてるフラグメントを取得
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			((MenuProvider)fragment).onPrepareMenu(menu);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		Logger.debug("MainActivity", "onResume");

		// アクティビティ生存フラグセット
		isForeground = true;

		// The activity's own intent is checked on every resume, so a log intent selects the
		// Calllog tab again each time the activity returns to the foreground.
		Intent intent = getIntent();
		String action = intent.getAction();
		if (CallIntents.actionLog.equals(action)) {
			SpitzApplication.setGlobal(6, intent.clone());
			// 発信履歴表示
			selectTabByTag("Calllog");
		}

		super.onResume();

		// An account-setting URI comes first: dialog 1 is dismissed, the setup activity is
		// started, and the remaining checks are skipped on this resume.
		if (pushUri != null) {
			CommonDialogFragment.dismissActivityDialog(this, 1);
			Logger.info("MainActivity", "intent uri: " + pushUri.toString() + " scheme: " + pushUri.getScheme() + " host: " + pushUri.getHost());
			startInitialSettingAccount();
			pushUri = null;
			return;
		}

		// The checks stop at the first match. If VoIP is not ready, dialog 1 is shown. If
		// push-call setup is unconfirmed outside the device mode, the heads-up activity is started
		// once and the method returns, which skips the deferred check too. Otherwise AGC is
		// applied unless its stored flag says it is done.
		if (ContactsAccessChecker.isAccessible(VoipUtils.getStoredInt(this))) {
			if (!VoipUtils.isVoipReadyWithFallback(this, true)) {
				CommonDialogFragment.showActivityDialog(this, 1, null);
			} else if (!PushCallUtils.isConfirmDone(this) && !DeviceModeChecker.isModeActive(this)) {
                if (!pushCallActivityStarted) {
					Logger.debug("MainActivity", "startPushCallActivity");
                    ActivityUtils.startActivitySafely(this,
                            new Intent(this, getImsComponent().getHeadsUpClass())
                                    .putExtra("push_call_timing", PushCallTiming.FIRST_BOOT.name()));
                    pushCallActivityStarted = true;
                }
                return;
			}
			boolean isInstall = isAgcConfirmed();
			Logger.warn("MainActivity", "isAgcInstalled[" + isInstall + "]");
			// AGC確認が未完了の場合、設定を行う
			if (!isInstall) {
				applyAgcSetting();
			}
		}

		// Replays a refreshAgcState call that arrived while in the background. The early returns
		// above do not reach it.
		if (pendingCheck) {
			refreshAgcState();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.debug("MainActivity", "onSaveInstanceState");

		// アクティビティ生存フラグクリア
		isForeground = false;
		// isForeground is already cleared above, so a refreshAgcState call after state is saved is
		// deferred instead of showing a dialog.
		outState.putBoolean("restore_push_call_activity_started", pushCallActivityStarted);
		super.onSaveInstanceState(outState);
	}

	/**
	 * ロック画面を起動する.
	 */
	@Override
	protected void openHomeTab() {
		Intent intent = new Intent(BizMainActivity.this, getImsComponent().getLockScreenClass());
		startActivity(intent);
	}

	/**
	 * 初期タブ選択.
	 */
	@Override
	protected void selectInitialTab() {
		SharedPreferences prefs = this.getSharedPreferences("sp01", MODE_PRIVATE);
		// The default comes from a localized string. After this branch runs, the inverse of that
		// default is written so it runs only once. Example: default "true" means the flag is true
		// on first start, tab 1 is chosen and false is stored. This branch returns without calling
		// completeInitialTabSelection.
		boolean firstBootAfterDeleteWebPhoneBook = prefs.getBoolean(
				"first_boot_after_delete_web_phone_book",
				Boolean.parseBoolean(getLocalizedString(CallbackBridge.StringIds.firstBootAfterDeleteDefault())));
		// Web電話帳削除後の初回起動時
		if (firstBootAfterDeleteWebPhoneBook) {
			Logger.debug("MainActivity", "First boot after delete web phone book flag is true");
			selectTab(1);
			SharedPreferences.Editor editor = this.getSharedPreferences(
					"sp01", MODE_PRIVATE).edit();
			editor.putBoolean("first_boot_after_delete_web_phone_book",
					!Boolean.parseBoolean(getLocalizedString(CallbackBridge.StringIds.firstBootAfterDeleteDefault())));
			editor.commit();
			return;
		} else if (pendingDialUri != null) {
			selectTabByTag("Dialer");
			pendingDialUri = null;
		} else {
			int tabPos = getCurrentTab();
			// Example: current tab 0 and saved tab 2 set restoringLastTab and select tab 2, or tab
			// 1 if shouldForceDefaultTab is true. Current 2 and saved 2 change nothing.
			int lastTabPos = prefs.getInt("last_selected_tab", 1);

			// 前回と異なるタブの場合(選択されているタブが既にlasttabと同じ場合は処理を行わない)
			if(tabPos != lastTabPos) {
				restoringLastTab = true;
				if(shouldForceDefaultTab()) {
					selectTab(1);
				} else {
					selectTab(lastTabPos);
				}
			}
		}

		completeInitialTabSelection();
	}

	private void updateAliveState(boolean isActive) {
		if (isActive) {
			aliveActivity = BizMainActivity.this;
			alive = true;
		} else {
			// Only the registered instance may clear alive. Any other instance only logs both hash
			// codes.
			if (aliveActivity == BizMainActivity.this) {
				alive = false;
			} else {
				Logger.warn("MainActivity", "BizMainActivity is alive. new: " + aliveActivity.hashCode() + " old: " + hashCode());
			}
		}
	}

	private Dialog createSettingsDialog() {
		return new AlertDialog.Builder(this)
			.setTitle(CallbackBridge.StringIds.settingsDialogTitle())
			.setMessage(CallbackBridge.StringIds.settingsDialogMessage())
			.setNeutralButton(CallbackBridge.StringIds.settingsDialogButton(),  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // The settings dialog's single button opens the account settings screen that
                // PhoneAccountHelper builds.
                Intent intent = PhoneAccountHelper.createSettingsIntent(BizMainActivity.this, false);
				startActivity(intent);
			}
		}).create();
	}

	/**
	 * インフォメーションダイアログ作成.
	 *
	 */
	private Dialog createInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// OK: dismiss
		builder.setMessage(CallbackBridge.StringIds.infoDialogMessage())
		.setPositiveButton(CallbackBridge.StringIds.okLabel(),
				null);

		return builder.create();
	}

	/**
	 * お知らせダイアログ作成.
	 *
	 */
	private Dialog createNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// OK: dismiss
		builder.setMessage(CallbackBridge.StringIds.noticeDialogMessage())
			.setPositiveButton(CallbackBridge.StringIds.okLabel(),
					null);

		return builder.create();
	}

	private String getLocalizedString(int resId) {
		// The resource id is turned into a string, and the string passes through
		// PreferenceReader.read before it is used.
		return PreferenceReader.read(getString(resId));
	}

	private boolean isAgcConfirmed() {
		return getSharedPreferences("agc", MODE_PRIVATE).getBoolean("is_agc_confirm_done", false);
	}

	private void setAgcConfirmed(Boolean isDone) {
		SharedPreferences.Editor edit = getSharedPreferences("agc", MODE_PRIVATE).edit();
		edit.putBoolean("is_agc_confirm_done", isDone);
		edit.commit();
	}

	/**
	 * The confirmation flag is stored first, so this runs only while the "agc" preference lacks
	 * it. Setting 1114129 is written as 0 when the current value of 65583 differs from its stored
	 * value, and as 1 when they match.
	 */
	private void applyAgcSetting() {
		setAgcConfirmed(true);

		SettingsAccessor sf = new SettingsAccessor(this, "spitz.call", 2);
		int current = sf.getInt(65583);
		int sendval = sf.getStoredInt(65583);
		if (current != sendval) {
			sf.updateInt(1114129, 0);
		} else {
			sf.updateInt(1114129, 1);
		}
		Logger.debug("MainActivity", "AGCSetting sendval = " + sendval + " useagc = " + (current == sendval));
	}

	private void startInitialSettingAccount() {
		Logger.debug("MainActivity", "startInitialSettingAccountActivity");
		final Class<?> activityClass = this.getImsComponent().getInitialSettingAccountClass();
		// Reads pushUri when called, so onResume calls this before it clears pushUri.
		final Intent intent = new Intent(this, activityClass).setData(pushUri);
		this.startActivity(intent);
	}
}
