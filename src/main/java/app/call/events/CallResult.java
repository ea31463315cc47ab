package app.call.events;

import app.log2.Logger;
import com.altaria.android.ims.call.provider.CallInfo;

/**
 * Outcome of a call: the SIP cause and reason set by the states, plus a code that computeResult
 * compares against.
 */
public class CallResult {

	private int code;
	private int cause;				// SIP応答番号
	private String reason;		// SIP応答文字列
	

	/**
	 * SIP応答番号を取得します。
	 * @return SIP応答番号
	 */
	public int getCause() {
		return this.cause;
	}
	
	/**
	 * SIP応答文字列を取得します。
	 * @return SIP応答文字列
	 */
	public String getReason() {
		return this.reason;
	}

	/**
	 * 通話の方向、通話時間、SIP応答番号から、終端理由を判断します。
	 * @param callInfo 通話情報
	 * @return 終端理由の分類
	 */
	public int computeResult(CallInfo callInfo) {
		// callInfo must be non-null. Branch order matters: a positive duration wins over any
		// cause, and 487 is tested before the stored code.
		int result;
		Logger.debug("CallActivity#CallResult", "Result:reason = " + reason); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Example: with duration 0, cause 486 gives 4 and cause 500 gives 5. A failed disconnect
		// leaves cause -2, which gives 4 unless the duration is above 0.
		if (callInfo.getType()==2) {
			if (callInfo.getDuration() > 0) {
				result = 1;
			} else if (cause == 487) {
				// REQUEST_CANCELLED(487)
				Logger.debug("CallActivity#CallResult", "Result:cause = " + cause); //$NON-NLS-1$ //$NON-NLS-2$
				result = 3;
			} else if (cause == code) {
				Logger.debug("CallActivity#CallResult", "Result:cause = " + cause); //$NON-NLS-1$ //$NON-NLS-2$
				result = 4;
			} else if (cause == 486 || cause == 600) {
				// BUSY_HERE(486)
				// BUSY_EVERYWHERE(600)
				Logger.debug("CallActivity#CallResult", "Result:cause = " + cause); //$NON-NLS-1$ //$NON-NLS-2$
				result = 4;
			} else if (cause == 400 || cause == 500) {
				// BAD_REQUEST(400)
				// SERVER_ERROR(500)
				Logger.debug("CallActivity#CallResult", "Result:cause = " + cause); //$NON-NLS-1$ //$NON-NLS-2$
				result = 5;
			} else {
				Logger.debug("CallActivity#CallResult", "Result:cause = " + cause); //$NON-NLS-1$ //$NON-NLS-2$
				result = 4;
			}
		} else if (callInfo.getType()==3) {
			// Direction 3 ignores duration: 487 gives 2, 480 gives 6, anything else gives 4.
			if (cause == 487) {
				// REQUEST_CANCELLED(487)
				Logger.debug("CallActivity#CallResult", "Result:cause = " + cause); //$NON-NLS-1$ //$NON-NLS-2$
				result = 2;
			} else if (cause == 480) {
				// TEMPORARILY_NOT_AVAILABLE(480)
				Logger.debug("CallActivity#CallResult", "Result:cause = " + cause); //$NON-NLS-1$ //$NON-NLS-2$
				result = 6;
			} else {
				Logger.debug("CallActivity#CallResult", "Result:cause = " + cause); //$NON-NLS-1$ //$NON-NLS-2$
				result = 4;
			}
		} else {
			if (callInfo.getDuration() > 0) {
				result = 1;
			} else if (cause == 487) {
				// REQUEST_CANCELLED(487)
				Logger.debug("CallActivity#CallResult", "Result:cause = " + cause); //$NON-NLS-1$ //$NON-NLS-2$
				result = 2;
			} else if (cause == 480) {
				// TEMPORARILY_NOT_AVAILABLE(480)
				Logger.debug("CallActivity#CallResult", "Result:cause = " + cause); //$NON-NLS-1$ //$NON-NLS-2$
				result = 6;
			} else {
				Logger.debug("CallActivity#CallResult", "Result:cause = " + cause); //$NON-NLS-1$ //$NON-NLS-2$
				result = 4;
			}
		}
		return result;
	}
	

	/**
	 * SIP応答番号を設定します。
	 * @param cause SIP応答番号
	 */
	public void setCause(int cause) {
		this.cause = cause;
	}
	
	/**
	 * SIP応答文字列を設定します。
	 * @param string SIP応答文字列
	 */
	public void setReason(String string) {
		reason = string;
	}

	/**
	 * 終了コードを設定します。
	 * @param code 終了コード
	 */
	public void setCode(int code) {
		// computeResult compares it; the Telecom connection reads it for the end cause.
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
