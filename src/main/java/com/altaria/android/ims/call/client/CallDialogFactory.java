/*
 * Builds a two-button confirmation AlertDialog with title, message and button texts from
 * StringIds, and reports the user's answer to the hosting Activity through DialogListener. The
 * positive button maps to onConfirm; the negative button and the fragment's cancel both map to
 * onDecline.
 */
package com.altaria.android.ims.call.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.altaria.android.ims.call.CallbackBridge.StringIds;
import app.log2.CommonDialogFragment;

/**
 * 確認ダイアログ
 */
public class CallDialogFactory {

	/**
	 * ダイアログを作成する。
	 * 肯定ボタンで DialogListener#onConfirm を、
	 * 否定ボタンとキャンセルで DialogListener#onDecline を呼び出す.
	 */
	public AlertDialog createDialog(Activity activity, CommonDialogFragment paramCommonDialogFragment) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(StringIds.dialogTitle());
		builder.setMessage(StringIds.dialogMessage());
		builder.setPositiveButton(StringIds.dialogPositive(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface param1DialogInterface, int param1Int) {
				// The Activity type is checked when the button is clicked. An Activity that is not
				// a DialogListener gets no callback, and the dialog just closes.
				if (activity instanceof DialogListener) {
					((DialogListener)activity).onConfirm();
				}
			}
		});
		builder.setNegativeButton(StringIds.dialogNegative(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface param1DialogInterface, int param1Int) {
				if (activity instanceof DialogListener)
					((DialogListener)activity).onDecline();
			}
		});
		AlertDialog alertDialog = builder.create();
		// The cancel listener goes on the passed fragment, not on the built AlertDialog. The
		// returned dialog itself carries no cancel listener from this method.
		paramCommonDialogFragment.setCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface param1DialogInterface) {
				if (activity instanceof DialogListener)
					((DialogListener)activity).onDecline();
			}
		});
		return alertDialog;
	}

	/**
	 * ダイアログイベントを受け取るインターフェイス
	 */
	public interface DialogListener {
		public void onConfirm();
		public void onDecline();
	}
}
