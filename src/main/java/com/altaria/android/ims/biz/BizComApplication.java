package com.altaria.android.ims.biz;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.altaria.android.ims.call.BaseComApplication;

/**
 * 業務用実装 Application
 *
 */
public abstract class BizComApplication extends BaseComApplication {

	/**
	 * The app mode (ComApplication loads and saves it; 2 is the SmartPBX mode). isCallActive
	 * only reads it.
	 */
	public static int mode;

	/**
	 * CALL_STATE_OFFHOOK 状態フラグを調べる.
	 *
	 */
	static public boolean isCallActive() {
		// True only for CALL_STATE_OFFHOOK. Idle, ringing, or any other value gives false.
		return (TelephonyManager.CALL_STATE_OFFHOOK == mode);
	}

	/**
	 * get called when user touches the screen
	 * @param activity - activity on the top which user is touching
	 * @param ev - touch event
	 */
	public void onUserTouch(final Activity activity, final MotionEvent ev) {
	}


	/**
	 * IMSサービスを停止する.
	 */
	@Override
	public void stopImsService() {
		// The session flag is cleared only after the superclass stop has returned.
		super.stopImsService();
		// 起動フラグをクリア
		BaseComApplication.setSessionActive(false);
	}

	/**
	 * アクティビティの Pause イベント.
	 */
	@Override
	public void onActivityPaused(Activity activity) {
		super.onActivityPaused(activity);
	}
	/**
	 * アクティビティの Resume イベント.
	 */
	@Override
	public void onActivityResumed(Activity activity) {
		super.onActivityResumed(activity);
	}

	/**
	 * アクティビティ生成前の処理を行う.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
