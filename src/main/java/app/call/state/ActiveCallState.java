/*
 * Keeps the Telecom audio route in step with the call's recording and echo flags, on top of the
 * DetourState220 call state. Each override first runs the superclass handler. Then, only when
 * ServiceUtil reports Telecom active for the call's parent, it casts the call to this package's
 * CallContext to reach its SpbxTelecomConnection and passes route 1, 2 or 3 to
 * ServiceUtil.applyAudioRoute.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.ui.DetourState220;
import app.log2.Logger;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;

public class ActiveCallState extends DetourState220 {
    private static ActiveCallState instance;

	/**
	 * Creates the one shared instance on the first call and logs it. Later calls return the same
	 * object, so this state holds no per-call fields.
	 */
	public static CallEventAdapter getInstance()
	{
		if (instance == null) {
			instance = new ActiveCallState();
			Logger.info("CallActivity#State0220", "create");
		}
		return instance;
	}

	@Override
	public void onStateChanged(CallContext call, int rtpPort)
    {
        super.onStateChanged(call, rtpPort);

        // A state change and a server response reapply route 2 only while recording. When not
        // recording, they leave whatever route the superclass set.
        if (ServiceUtil.isTelecomActive(call.getParent())) {
            SpbxTelecomConnection con = ((app.call.state.CallContext) call).getSession();
            if (call.isRecording()) {
                ServiceUtil.applyAudioRoute(call.getParent(), con, 2);
            }
        }
    }

    @Override
    public void onServerResponse(CallContext call, int rtpPort, int cause, String reasonPhrase) {
        super.onServerResponse(call, rtpPort,cause, reasonPhrase);

        if (ServiceUtil.isTelecomActive(call.getParent())) {
            SpbxTelecomConnection con = ((app.call.state.CallContext) call).getSession();
            if (call.isRecording()) {
                ServiceUtil.applyAudioRoute(call.getParent(), con, 2);
            }
        }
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
            // Recording on selects route 2, and recording off falls back to route 1.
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
			// Echo on selects route 3, and echo off returns to route 1, the same route used when
			// recording stops.
			if (echo) {
				ServiceUtil.applyAudioRoute(call.getParent(), con, 3);
			} else {
				ServiceUtil.applyAudioRoute(call.getParent(), con, 1);
			}
		}
	}
}
