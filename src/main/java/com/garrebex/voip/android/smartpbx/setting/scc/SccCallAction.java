/*
 * Each constant turns fixed digits plus optional arguments into a dial string and places it as a
 * call through SimpleCallActivity in SCC mode, carrying the constant's display-name string
 * resource. Callers use start, startWithNumber or startWithCondition. These pack the arguments
 * into a Bundle under "number", "condition" and "timeout" and pass it to the constant's execute,
 * which reads those keys and ends in startCall. The condition value is a bitmask:
 * startWithCondition always sets bit 1 and adds 2 for busy, 4 for no answer and 8 for timeout.
 */
package com.garrebex.voip.android.smartpbx.setting.scc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.setting.SimpleCallActivity;

import app.call.view.CallIntents;

import app.log2.Logger;

public enum SccCallAction
{
	TRANS_CHECK {
		@Override
		int getDisplayNameResId() { return R.string.scc02_trans_disp_name; }

		@Override
		void execute(Context context, Bundle args)
		{
			startCall(context, "1428");
		}
	},
	TRANS_NUMBER {
		@Override
		int getDisplayNameResId() { return R.string.scc04_trans_disp_name; }

		@Override
		void execute(Context context, Bundle args)
		{
			String number = args.getString("number");
			// The number is appended as given after the fixed digits, with no validation.
			startCall(context, "1422" + number);
		}
	},
	TRANS_CONDITION {
		@Override
		int getDisplayNameResId() { return R.string.scc05_trans_disp_name; }

		@Override
		void execute(Context context, Bundle args)
		{
			int condition = args.getInt("condition", 0);
			// Without bit 1 the fixed string is dialled. This is the case when the Bundle has no
			// condition, as with start(), which makes getInt return 0.
			if ((condition & 1) != 1) {
				startCall(context, "14211");
				return;
			}

			// The timeout is range-checked only when bit 8 is set, and must be 5 to 30 inclusive.
			// A missing key yields -1, which fails the check.
			int second = args.getInt("timeout", -1);
			if (((condition & 8) == 8) &&
					((second < 5) || (second > 30))) {
				throw new IllegalArgumentException();
			}

			// XOR clears bit 1, which is known to be set here, leaving only the 2/4/8 combination.
			// For example, busy plus timeout gives 1|2|8 = 11, then 11^1 = 10, so "14217" is
			// dialled with the seconds appended. No flags gives 0, and any other bit gives an
			// unlisted value; both reach the default and throw.
			switch (condition ^ 1) {
			case 2:
				startCall(context, "14212");
				break;
			case 4:
				startCall(context, "14213");
				break;
			case 6:
				startCall(context, "14214");
				break;
			case 8:
				startCall(context, "14215" + second);
				break;
			case 10:
				startCall(context, "14217" + second);
				break;
			case 12:
				startCall(context, "14218" + second);
				break;
			case 14:
				startCall(context, "14216" + second);
				break;
			default:
				throw new IllegalArgumentException();
			}
		}
	},
	TRANS_STOP {
		@Override
		int getDisplayNameResId() { return R.string.scc07_trans_disp_name; }

		@Override
		void execute(Context context, Bundle args)
		{
			startCall(context, "1420");
		}
	},
	ANSWER_CHECK {
		@Override
		int getDisplayNameResId() { return R.string.scc02_answer_disp_name; }

		@Override
		void execute(Context context, Bundle args)
		{
			startCall(context, "1418");
		}
	},
	ANSWER_CONDITION {
		@Override
		int getDisplayNameResId() { return R.string.scc06_answer_disp_name; }

		@Override
		void execute(Context context, Bundle args)
		{
			// Same decoding as TRANS_CONDITION, with a different set of fixed digit strings.
			int condition = args.getInt("condition", 0);
			if ((condition & 1) != 1) {
				startCall(context, "14111");
				return;
			}

			int second = args.getInt("timeout", -1);
			if (((condition & 8) == 8) &&
					((second < 5) || (second > 30))) {
				throw new IllegalArgumentException();
			}

			switch (condition ^ 1) {
			case 2:
				startCall(context, "14112");
				break;
			case 4:
				startCall(context, "14113");
				break;
			case 6:
				startCall(context, "14114");
				break;
			case 8:
				startCall(context, "14115" + second);
				break;
			case 10:
				startCall(context, "14117" + second);
				break;
			case 12:
				startCall(context, "14118" + second);
				break;
			case 14:
				startCall(context, "14116" + second);
				break;
			default:
				throw new IllegalArgumentException();
			}
		}
	},
	ANSWER_STOP {
		@Override
		int getDisplayNameResId() { return R.string.scc07_answer_disp_name; }

		@Override
		void execute(Context context, Bundle args)
		{
			startCall(context, "1410");
		}
	};

	private static final String KEY_NUMBER = "number";
	private static final String KEY_CONDITION = "condition";
	private static final String KEY_TIMEOUT = "timeout";

	/**
	 * An empty Bundle makes the CONDITION constants take the no-bit-1 path.
	 */
	void start(Context context) { execute(context, new Bundle()); }
	void startWithNumber(Context context, String number) {
		Bundle args = new Bundle();
		args.putString(KEY_NUMBER, number);
		execute(context, args);
	}
	/**
	 * The condition starts at 1 so execute takes the flag path. The seconds are always stored but
	 * are checked only when the timeout flag is set.
	 */
	void startWithCondition(Context context, boolean busy, boolean noAnswer, boolean timeout, int second) {
		Bundle args = new Bundle();
		int condition = 1;
		if (busy) condition |= 2;
		if (noAnswer) condition |= 4;
		if (timeout) condition |= 8;
		args.putInt(KEY_CONDITION, condition);
		args.putInt(KEY_TIMEOUT, second);
		execute(context, args);
	}

	abstract void execute(Context context, Bundle args);
	abstract int getDisplayNameResId();

	/**
	 * Builds a tel: URI aimed explicitly at SimpleCallActivity. The mode name and this constant's
	 * display-name resource go in as extras, and the activity is started from the given context.
	 */
	void startCall(Context context, String number)
	{
		Logger.debug("SccCall", "number=[" + number + "]");
		Intent intent = new Intent(CallIntents.actionCall, Uri.parse("tel:" + number), context, SimpleCallActivity.class);
		intent.putExtra("mode", SimpleCallActivity.CallMode.SCC.name());
		intent.putExtra("name_resource", getDisplayNameResId());
		context.startActivity(intent);
	}
}
