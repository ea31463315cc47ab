/*
 * Handles the stage of an outgoing transfer after the server has responded, inheriting every
 * TransferOutgoingState handler except two. Further server responses are only logged. An answer
 * first stops the leading RTP, then, like the parent, either waits in TransferWaitOnlineState when
 * a video port is set or starts the transfer at once.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.call.view.LeadingRtp;
import app.log2.Logger;

public class TransferWaitAnswerState extends TransferOutgoingState
{
	private static TransferWaitAnswerState instance;

	/**
	 * Creates and logs the single shared instance on first use.
	 */
	public static CallEventAdapter getInstance()
	{
		if (instance == null) {
			instance = new TransferWaitAnswerState();
			Logger.info("CallActivity#State1230", "create");
		}
		return instance;
	}


	@Override
	public void onStateChanged(CallContext call, int rtpPort){
		LeadingRtp leadingRtp = call.getLeadingRtp();
		call.getLeadingRtp().stopLeadingRtp();

		if (leadingRtp.getVideoPort() > 0) {
			call.setConnectionState(4, rtpPort, leadingRtp.getVideoPort());
			call.setState(TransferWaitOnlineState.getInstance());
		}else{
		    CallStateCommon stateCommon = (CallStateCommon) call.getCallFlow();
			stateCommon.onTransferStart((app.call.state.CallContext)call);
		}
	}

	@Override
	public void onServerResponse(CallContext call, int rtpPort, int cause, String reasonPhrase)
	{
		Logger.warn(this.getSummary(), "do nothing");
	}

	@Override
	public String getName() {
		return "1230";
	}

	@Override
	public String getDescription()
	{
		return "TransOutgoing - Waiting answer";
	}

	@Override
	public String getSummary()
	{
		return "CallActivity#State1230";
	}
}
