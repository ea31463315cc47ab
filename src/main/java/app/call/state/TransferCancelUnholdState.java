/*
 * Waits for two events after a transfer is cancelled. The first is the automatically sent DTMF
 * that matches the transfer-cancel number. The second is the session's unhold result, whether it
 * succeeded or failed. The single shared instance keeps three flags for these events and for the
 * expiry of timer 200, and getInstance resets all three. The call returns to VoiceMailCallState
 * with the hold, transfer, terminate and park buttons enabled in two cases: when both events have
 * arrived, or when unhold arrives in either order with the expired timer. Hold requests and flag
 * changes are ignored here.
 */
package app.call.state;

import android.telecom.Connection;
import android.text.TextUtils;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.settings.SettingsStore;

public class TransferCancelUnholdState extends VoiceMailCallState
{
	private static TransferCancelUnholdState instance;
	private boolean unholdReceived = false;
	private boolean delayTimerExpired = false;
	private boolean transferCancelDtmfSent = false;


	/**
	 * Acts only when both transferCancelDtmfSent and unholdReceived are set. The DTMF handler and
	 * both unhold handlers call it, so whichever event comes last triggers it. It starts timer
	 * 200, enables the buttons if a UI exists, and switches to VoiceMailCallState without waiting
	 * for that timer.
	 */
	private void checkTransferCancel(CallContext call)
	{
		Logger.debug("CallActivity#State1145", "checkTransferCancel unhold: " + unholdReceived + " transferCancelDtmfSent: " + transferCancelDtmfSent);
		if (transferCancelDtmfSent && unholdReceived) {
			call.startTimer(200, 0, 0);
			app.call.state.CallUi callUi = (app.call.state.CallUi) call.getCallUi();

			if (callUi != null) {
				// フラグのチェックを外す
				callUi.setHoldChecked(false);

				// HOLDボタンを有効にする
				callUi.setHoldEnabled(true);

				// Transボタンを有効にする
				callUi.setTransEnabled(true);

				// ターミネートボタンを有効にする
				callUi.setTerminateEnabled2(true);

				// PARKボタンを有効にする
				callUi.setParkEnabled(true);

				// Telecomの状態チェックをする。
				if (ServiceUtil.isTelecomActive(call.getParent())) {
					// Telecom's view overrides the cleared hold box. If the session connection
					// still reports STATE_HOLDING, the box is checked again.
					app.call.state.CallContext _call = (app.call.state.CallContext) call;
					if (_call.getSession().getState() == Connection.STATE_HOLDING) {
						callUi.setHoldChecked(true);
					}
				}
			}
			// 状態遷移（VoiceMail）
			call.setState(VoiceMailCallState.getInstance());

		}
	}

	public static CallEventAdapter getInstance()
	{
		if (instance == null) {
			instance = new TransferCancelUnholdState();
			Logger.info("CallActivity#State1145", "create");
		}
		// Because the instance is shared, each getInstance call discards the progress of any
		// earlier use, so entering the state through setState(getInstance()) always starts fresh.
		instance.unholdReceived = false;
		instance.delayTimerExpired = false;
		instance.transferCancelDtmfSent = false;
		return instance;
	}


	/**
	 * DTMF送信処理（自動送信時）
	 * @param call 通話情報
	 * @param dial_no ダイヤル番号
	 */
	@Override
	public void onDtmfAutoSent(CallContext call, String dial_no)
	{
		// transfer_cancel_numberを取得する
		String transfer_cancel_number = SettingsStore.decryptFieldValue(call.getParent().getString(R.string.defval_number_transfer_cancel));

        // An empty decrypted number never matches. Other digits leave the flag untouched.
        if (!TextUtils.isEmpty(transfer_cancel_number) && transfer_cancel_number.equals(dial_no)) {
            transferCancelDtmfSent = true;
            checkTransferCancel(call);
        }
	}

	@Override
    public void onHoldRequested(CallContext call, boolean iswebguide)
	{
		Logger.warn(this.getSummary(), "do nothing");
	}
	@Override
    public void onFlagChanged(CallContext call, int hold_status, boolean is_send)
	{
		Logger.warn(this.getSummary(), "do nothing");
	}

	// UNHOLD受信
	@Override
    public void onInputLevelChanged(CallContext call, int level)
	{
		Logger.info("CallActivity#State1145", "onSessionUnHold");
		app.call.state.CallUi callUi = (app.call.state.CallUi) call.getCallUi();
		callUi.updateNotification(4099, false);

		unholdReceived = true;

		Logger.info("CallActivity#State1145", "onSessionUnHold unhold=[" + unholdReceived + "], delay_timer_expired=[" + delayTimerExpired +"]");

		// Example: timer 200 fires first, setting delayTimerExpired, and then unhold arrives. The
		// buttons are enabled and the state changes here without the DTMF. If unhold arrives
		// first, only the hold box is cleared, and checkTransferCancel decides what happens next.
		if (delayTimerExpired) {
			// UNHOLDを受信した時点で既にタイマーを期限切れしている場合は、通常状態へ遷移する
			// フラグのチェックを外す
			callUi.setHoldChecked(false);

			// HOLDボタンを有効にする
			callUi.setHoldEnabled(true);

			// Transボタンを有効にする
			callUi.setTransEnabled(true);

			// ターミネートボタンを有効にする
			callUi.setTerminateEnabled2(true);

			// PARKボタンを有効にする
			callUi.setParkEnabled(true);

			// 状態遷移（Voicemail）
			call.setState(VoiceMailCallState.getInstance());
		} else {
			// HOLDボタンのチェックを外す
			callUi.setHoldChecked(false);
			checkTransferCancel(call);
		}
	}

	@Override
	public String getName()
	{
		return "1145";
	}

	@Override
    public void onPlaybackChanged(CallContext call, int level)
	{
		Logger.info("CallActivity#State1145", "onSessionUnHoldFailed");
		app.call.state.CallUi callUi = (app.call.state.CallUi) call.getCallUi();
		callUi.updateNotification(4099, false);

		unholdReceived = true;

		// Unlike a successful unhold, a failed one leaves the hold box checked when the timer has
		// already expired, and it does not consult Telecom.
		if (delayTimerExpired) {
			// HOLDフラグのチェックを入れる
			callUi.setHoldChecked(true);
			// HOLDボタンを有効にする
			callUi.setHoldEnabled(true);
			// Transボタンを有効にする
			callUi.setTransEnabled(true);

			callUi.setTerminateEnabled2(true);

			// PARKボタンを有効にする
			callUi.setParkEnabled(true);

			// 状態遷移（Voicemail）
			call.setState(VoiceMailCallState.getInstance());

		} else {
			// HOLDボタンのチェックを外す
			callUi.setHoldChecked(false);
			checkTransferCancel(call);
		}
	}

	@Override
	public String getDescription()
	{
		return "TransUnhold - Starting & Trans Button Active Delay";
	}

	@Override
	public String getSummary()
	{
		return "CallActivity#State1145";
	}

	/**
	 * タイムアウト処理
	 * @param call 通話情報
	 * @param timer_no タイマーNo
	 * @param param 追加パラメータ
	 */
	@Override
	public void onStatusChanged(CallContext call, int timer_no, int param)
	{
		Logger.info("CallActivity#State1145", "onTimeout id=[" + timer_no + "]");
		if (timer_no == 200) {
			app.call.state.CallUi callUi = (app.call.state.CallUi) call.getCallUi();

			// With no UI, the timeout returns before delayTimerExpired is set, so a later unhold
			// will not take the expired path.
			if( callUi == null )
			{
				Logger.info("CallActivity#State1145", "onTimeout :: ui is null");
				return;
			}

			// 遅延タイマーが期限切れした
			delayTimerExpired = true;
			Logger.info("CallActivity#State1145",
						"onTimeout unhold=[" + unholdReceived + "], delay_timer_expired=[" + delayTimerExpired +"]");

			// If unhold has not arrived yet, only the flag is recorded, and the unhold handlers
			// complete the transition later.
			if (unholdReceived) {
				// UNHOLDを受信済みの場合、通常状態（VoiceMail）へ遷移する
				// フラグのチェックを外す
				callUi.setHoldChecked(false);

				// HOLDボタンを有効にする
				callUi.setHoldEnabled(true);

				// Transボタンを有効にする
				callUi.setTransEnabled(true);

				// ターミネートボタンを有効にする
				callUi.setTerminateEnabled2(true);

				// PARKボタンを有効にする
				callUi.setParkEnabled(true);

				// Telecomの状態チェックをする。
				if (ServiceUtil.isTelecomActive(call.getParent()) ) {
					app.call.state.CallContext _call = (app.call.state.CallContext) call;
					if (_call.getSession().getState() == Connection.STATE_HOLDING) {
						callUi.setHoldChecked(true);
					}
				}
				// 状態遷移（VoiceMail）
				call.setState(VoiceMailCallState.getInstance());
			}
		}
	}
}
