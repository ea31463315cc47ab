/*
 * Adds Telecom audio routing to the DetourState230 call state, but only for recording and echo
 * changes. After the superclass handles the event, and only when Telecom is active for the call's
 * parent, the session connection gets route 2 or 1 for recording on or off, and route 3 or 1 for
 * echo on or off. Every other event is left to the superclass.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.ui.DetourState230;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;

public class ActiveHoldState extends DetourState230 {
    private static ActiveHoldState instance;

	/**
	 * Creates and logs the single shared instance on first use.
	 */
	public static CallEventAdapter getInstance()
	{
		if (instance == null) {
			instance = new ActiveHoldState();
			Logger.info("CallActivity#State0230", "create");
		}
		return instance;
	}

    /**
     * 録音
     * @param call 通話情報
     * @param send 送信可能か
     */
	@Override
	public void onRecordingChanged(CallContext call, boolean send)
    {
        super.onRecordingChanged(call, send);

        if (ServiceUtil.isTelecomActive(call.getParent())) {
            SpbxTelecomConnection con = ((app.call.state.CallContext) call).getSession();
            if (send) {
                ServiceUtil.applyAudioRoute(call.getParent(), con, 2);
            } else {
                ServiceUtil.applyAudioRoute(call.getParent(), con, 1);
            }
        }
    }

	/**
	 * エコー
	 * @param call 通話情報
	 * @param echo エコーフラグ
	 */
	@Override
	public void onEchoChanged(CallContext call, boolean echo)
    {
	    super.onEchoChanged(call, echo);

	    if (ServiceUtil.isTelecomActive(call.getParent())) {
			SpbxTelecomConnection con = ((app.call.state.CallContext) call).getSession();
			if (echo) {
				ServiceUtil.applyAudioRoute(call.getParent(), con, 3);
			} else {
				ServiceUtil.applyAudioRoute(call.getParent(), con, 1);
			}
		}
	}
}
