/*
 * Monitoring screen that adds a clickable introduction link and an info dialog to
 * ManualMonitoringActivity. onStart fills the link view with spans from NwMonitorUrlSpanBuilder
 * and routes its touches through dispatchLinkTouch. That method catches any exception from opening
 * the link, logs it, and shows dialog 1. createDialog builds the non-cancelable info dialog for id
 * 1 and passes any other id to the base class.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.log2.CommonDialogFragment;
import app.log2.Logger;

import com.garrebex.voip.android.net.ManualMonitoringActivity;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.util.NwMonitorUrlSpanBuilder;
import com.altaria.android.ims.call.CallbackBridge;

/**
 * SmartPBX マニュアルモニタリング画面
 */
public class SpbxManualMonitoringActivity extends ManualMonitoringActivity {
    /**
     * The dialog fragment is made non-cancelable, so the message can be closed only with OK.
     */
    private Dialog createInfoDialog(CommonDialogFragment dialogFragment) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(CallbackBridge.strings.monitoringInfoMessage())
                .setPositiveButton(CallbackBridge.strings.okLabel(), null)
                .create();
        dialogFragment.setCancelable(false);
        return alertDialog;
    }

    /**
     * Returns true after a failure so the touch counts as handled even though the browser did not
     * open.
     */
    private boolean dispatchLinkTouch(View view, MotionEvent event) {
        try {
            return view.onTouchEvent(event);
        } catch (Throwable tr) {
            Logger.error("SpbxManualMonitoringActivity", "failed to start web browser. ", tr);
            CommonDialogFragment.showActivityDialog(this, 1, null);
        }
        return true;
    }

    @Override
    public Dialog createDialog(final int id, final Bundle args, final CommonDialogFragment dialogFragment) {
        return (id == 1) ? createInfoDialog(dialogFragment) : super.createDialog(id, args, dialogFragment);
    }

    /**
     * The link is set up again on every start. The lint suppression is for a touch listener that
     * does not call performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onStart() {
        super.onStart();
        TextView link = (TextView)findViewById(R.id.monitor_introduction_link);
        link.setText(NwMonitorUrlSpanBuilder.build(this));
        link.setMovementMethod(LinkMovementMethod.getInstance());
        link.setOnTouchListener((view, event) -> dispatchLinkTouch(view, event));
    }
}
