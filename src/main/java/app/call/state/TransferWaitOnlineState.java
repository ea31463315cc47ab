/*
 * Handles the stage entered when the transfer's answer carried a leading video port, inheriting
 * TransferOutgoingState otherwise. Further server responses are only logged. The transfer starts
 * through the call flow's onTransferStart only when a status change arrives with id 4.
 */
package app.call.state;

import app.call.events.CallContext;
import app.call.events.CallEventAdapter;
import app.log2.Logger;

public class TransferWaitOnlineState extends TransferOutgoingState
{
	private static TransferWaitOnlineState instance;

	public static CallEventAdapter getInstance()
	{
		if (instance == null) {
			instance = new TransferWaitOnlineState();
			Logger.info("CallActivity#State1235", "create");
		}
		return instance;
	}


	@Override
	public void onServerResponse(CallContext call, int rtpPort, int cause, String reasonPhrase){
		Logger.warn(this.getSummary(), "do nothing");
	}

	@Override
	public String getName() {
		return "1235";
	}

	@Override
	public String getDescription()
	{
		return "TransOutgoing - Waiting online";
	}

	@Override
	public String getSummary()
	{
		return "CallActivity#State1235";
	}

	/**
	 * タイムアウト処理
	 * @param call 通話情報
	 * @param param タイマーNo
	 * @param value 追加パラメータ
	 */
	@Override
	public void onStatusChanged(CallContext call, int param, int value) {
	    // Any other id does nothing in this state.
	    if (param == 4) {
			CallStateCommon callFlow = (CallStateCommon) call.getCallFlow();
			callFlow.onTransferStart((app.call.state.CallContext)call);
		}
	}
}
