/*
 * Extends the base call UI with end-call buttons, a detour dialog (id 100), deferred dialogs and
 * network-quality text. Dialog requests made while the UI is not resumed go into a single pending
 * slot, which onResumeCall replays; removing a dialog that is still pending only empties the slot.
 * The detour flag tracks dialog 100 from the show request until its removal, and CallStateHandler
 * reads it when ending a call. updateNetworkMonitor starts and stops incoming and per-call network
 * monitoring by stage, and writes a warning into the status text when the state is BAD.
 */
package app.call.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowMetrics;
import android.widget.TextView;

import com.garrebex.voip.android.client.SlideEndCallButton;
import com.garrebex.voip.android.net.NetworkMonitor;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;


import app.call.events.CallContext;
import app.call.events.RecordPermissions;
import app.call.CallHandle;
import app.call.view.CallIntents;
import settings.DeviceCheck;
import app.log2.CommonDialogFragment;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.accessibility.AccessibilityChecker;
import endcall.EndCallButtonView;
import endcall.EndCallListener;

public class CallUi extends app.call.events.CallUi implements RecordPermissions {
    
    /**
     * Set once in the constructor from DeviceProfile.isDefaultRouteSpeaker and published as global
     * 14. onLayoutChanged does not update it, so isMultiWindow returns the constructor value.
     */
    private boolean multiWindow = false;
    /**
     * True from showDialogById(100), even while that dialog is only pending, until
     * removeDialogById(100).
     */
    private boolean detourActive;
    /**
     * Id of the one dialog waiting for resume; 0 means none. A second request while paused
     * replaces the first.
     */
    private int pendingDialogId = 0;

    public CallUi(Activity act, CallContext data, ActionListener listener) {
        super(act, data, listener);
        multiWindow = DeviceProfile.isDefaultRouteSpeaker(act);
        SpitzApplication.setGlobal(14, multiWindow);
    }

    /**
     * Builds the detour dialog. With a callback available it adds a dial button; otherwise it
     * shows only the message and close. Dial, close and cancel all end in onDialogDone, so the
     * host is told however the dialog goes away.
     */
    private Dialog createDetourDialog(CommonDialogFragment f) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (getScreenHelper().isEnabled()) {
            builder.setMessage(activity.getString(CallbackBridge.StringIds.detourCallbackMessage()));
            builder.setPositiveButton(activity.getString(CallbackBridge.StringIds.detourCallbackButton()),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "+" and "#" have to be escaped inside the tel: URI
                    String encodedNumber = callHost.getCallInfo().getNumber()
                            .replace("+", "%2B")
                            .replace("#", "%23");

                    startDial(activity, "tel:" + encodedNumber);
                    // The host is told only after the dial intent has been started.
                    callHost.onDialogDone();
                }
            });
        } else {
            builder.setMessage(activity.getString(CallbackBridge.StringIds.detourMessage()));
        }
        builder.setNegativeButton(activity.getString(CallbackBridge.StringIds.detourCloseButton()),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callHost.onDialogDone();
            }
        });
        // The cancel listener goes on the fragment, not the builder, so a cancel also reaches
        // onDialogDone.
        f.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callHost.onDialogDone();
            }
        });
        
        return builder.create();
    }
    
    
    /**
     * Returns the pixel height of the current window bounds on API 30 and later, or of the full
     * real display before that. It returns 0 when there is no activity, and then the check in
     * registerLayoutListener can never pass.
     */
    private int getDeviceHeight() {
        int height = 0;

        Activity activity = getActivity();
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics windowMetrics = getActivity().getWindowManager().getCurrentWindowMetrics();
                if (windowMetrics != null) {
                    height = windowMetrics.getBounds().height();
                }
            } else {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                height = metrics.heightPixels;
            }
        }

        return height;
    }

    /**
     * Picks one of two layouts by accessibility state, inflates it into the stub and attaches the
     * listener. The root of each layout must be an EndCallButtonView, and the accessible one must
     * also be a SlideEndCallButton, or the casts below throw.
     */
    private View setupEndCallButton(int viewId, int titleViewId, int baseButtonViewId, int baseTitleViewId, EndCallListener listener) {
        int buttonLayoutId;

        boolean isEnabledAccessibility = AccessibilityChecker.isEnabled(activity);

        if (isEnabledAccessibility) {
            buttonLayoutId = CallbackBridge.layoutIds.getAccessibleLayoutId();
        } else {
            buttonLayoutId = CallbackBridge.layoutIds.getDefaultLayoutId();
        }

        ViewStub viewStub = (ViewStub) activity.findViewById(viewId);
        viewStub.setLayoutResource(buttonLayoutId);
        // inflate removes the stub from the hierarchy, so the lookup below finds the new view only
        // if it carries viewId.
        viewStub.inflate();
        
        View endCallButton = activity.findViewById(viewId);

        ((EndCallButtonView) endCallButton).setOnEndCallListener(listener);

        // In accessible mode the base button is hidden, its title is shown and the new button gets
        // its title view. Each missing view is simply skipped.
        if (isEnabledAccessibility) {

            // With accessibility enabled, hide the base button and show its title instead
            View baseEndCallButton = activity.findViewById(baseButtonViewId);
            if (baseEndCallButton != null) {
                baseEndCallButton.setVisibility(View.GONE);
            }
            View sEndCallTitle = activity.findViewById(baseTitleViewId);
            if (sEndCallTitle != null) {
                sEndCallTitle.setVisibility(View.VISIBLE);
            }

            SlideEndCallButton slideEndCallButton = (SlideEndCallButton) endCallButton;
            TextView endCallTitle = activity.findViewById(titleViewId);
            if (endCallTitle != null) {
                slideEndCallButton.setTitleView(endCallTitle);
            }

        }
        
        return endCallButton;
    }

    @Override
    protected void setupCancelButton() {
        views.cancelView = setupEndCallButton(
            CallbackBridge.ViewIds.cancelButtonStub(),
            CallbackBridge.ViewIds.cancelButtonTitle(),
            CallbackBridge.ViewIds.cancelBaseButton(),
            CallbackBridge.ViewIds.cancelBaseTitle(),
            new EndCallListener() {
                @Override
                public void onEndCall() {
                    Logger.d("CallActivity#CallUi", "onClick: cancel");
                    // The button stays disabled after use; nothing in this class enables it again.
                    views.cancelView.setEnabled(false);

                    sendAction(1);
                }
            }
        );
    }

    @Override
    protected void setupTerminateButton() {
        views.terminateButton = setupEndCallButton(
            CallbackBridge.ViewIds.terminateButtonStub(),
            CallbackBridge.ViewIds.terminateButtonTitle(),
            CallbackBridge.ViewIds.terminateBaseButton(),
            CallbackBridge.ViewIds.terminateBaseTitle(),
            new EndCallListener() {
                @Override
                public void onEndCall() {
                    Logger.d("CallActivity#CallUi", "onClick: terminate");
                    views.terminateButton.setEnabled(false);

                    // Terminate sends action 4, while cancel sends action 1.
                    sendAction(4);
                }
            }
        );
    }

    @Override
    public void showDialogById(int dialogId) {
        if (dialogId == 100) {
            // Raised before the resume check, so the flag is already true while dialog 100 waits
            // in the pending slot.
            detourActive = true;
        }
        
        // While in background the dialog is kept pending until the UI resumes
        if (!isResumed()) {
            pendingDialogId = dialogId;
            Logger.w("CallActivity#CallUi", "App is in background. Pending showDialog id: " + pendingDialogId);
        } else {
            super.showDialogById(dialogId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getStringExtra("extra.action");
        // Only the accept-call action is forwarded to the host, and that happens before the base
        // class sees the intent.
        if (CallIntents.actionAcceptCall.equals(action)) {
            getHost().handleIntent(intent);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onPauseCall() {
        super.onPauseCall();
    }

    @Override
    protected void onResumeCall() {
        super.onResumeCall();
        
        // Replays the deferred dialog once, then empties the slot.
        if (pendingDialogId != 0) {
            showDialogById(pendingDialogId);
            pendingDialogId = 0;
        }
    }

    @Override
    public void clickCancel() {
        // Does nothing until setupCancelButton has created the view; clickTerminate below behaves
        // the same for its button.
        if (views.cancelView != null) {
            ((EndCallButtonView) views.cancelView).clickEndCall();
        }
    }

    @Override
    public void clickTerminate() {
        if (views.terminateButton != null) {
            ((EndCallButtonView) views.terminateButton).clickEndCall();
        }
    }

    @Override
    public boolean isRingtoneAudible(int callId) {
        // On Android 10 or later, as DeviceProfile reports it, nothing is played here and false is
        // returned.
        if (DeviceProfile.isAndroid10OrLater(getActivity())) {
            return false;
        }
        // The connection is chosen by callId, while the ringtone URI is chosen for the host's
        // current call id.
        CallHandle call = getHost().getConnection(callId);
        Uri ringtoneUri = getScreenHelper().getRingtoneUri(activity, getHost().getCallId());
        Logger.d("CallActivity#CallUi", "playRingTone: uri=[" + ringtoneUri + "]");
        // Falls back to the base class when there is no custom URI or the connection fails to play
        // it.
        if (ringtoneUri != null) {
            if (call.playRingtone(ringtoneUri.toString())) {
                return true;
            } else {
                return super.isRingtoneAudible(callId);
            }
        } else {
            return super.isRingtoneAudible(callId);
        }
    }

    @Override
    public Dialog createDialog(int dialogId, Bundle args, CommonDialogFragment f) {
        Dialog dialog;
        switch (dialogId) {
        case 100:
            dialog = createDetourDialog(f);
            // Only the detour dialog has its flags cleared; every other id is built by the base
            // class.
            clearDialogFlags(dialog);
            break;
        default:
            dialog = super.createDialog(dialogId, args, f);
        }
        return dialog;
    }

    @Override
    public void removeDialogById(int dialogId) {
        if (dialogId == 100) {
            detourActive = false;
        }
        
        // A dialog still in the pending slot was never shown, so only the slot is cleared and the
        // base class is not called. An id of 0 matches the empty slot and does nothing.
        if (dialogId == pendingDialogId) {
            pendingDialogId = 0;
        } else {
            super.removeDialogById(dialogId);
        }
    }
    
    
    protected void onMultiWindowChanged(boolean multiWindow) {
    }
    
    /**
     * Waits for the first layout of the content view whose bottom lies above the device height,
     * then removes itself and calls onLayoutChanged once. Example: with a device height of 2400, a
     * new bottom of 1200 triggers it, but 2400 does not.
     */
    protected void registerLayoutListener() {
        Logger.d("CallActivity#CallUi", "checkOnLayoutChange");
        final View content = findView(android.R.id.content);
        if (content != null) {
            content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Logger.v("CallActivity#CallUi", "onLayoutChange left: " + left + " top: " + top + " right: "
                        + right + " bottom: " + bottom + " oldLeft: " + oldLeft + " oldtop: " + oldTop + " oldright: "
                        + oldRight + " oldbottom: " + oldBottom + " deviceHeight: " + getDeviceHeight());

                    if (bottom < getDeviceHeight()) {
                        content.removeOnLayoutChangeListener(this);
                        onLayoutChanged();
                    }
                }
            });
        }
    }

    /**
     * Incoming and outgoing support each need both the permitted and the enabled check from
     * DeviceCheck to pass.
     */
    protected boolean isIncomingSupported(Context context) {
        return DeviceCheck.isIncomingPermitted(context) && DeviceCheck.isIncomingEnabled(context);

    }

    protected boolean isOutgoingSupported(Context context) {
        return DeviceCheck.isOutgoingPermitted(getActivity()) && DeviceCheck.isOutgoingEnabled(getActivity());
    }

    protected void onLayoutChanged() {
        Logger.d("CallActivity#CallUi", "doOnLayoutChange");
        Activity activity = getActivity();
        if (activity != null) {
            onMultiWindowChanged(activity.isInMultiWindowMode());
        }
    }

    protected void onNetworkQualityChanged(NetworkMonitor.ConnectionState state) {
    }

    protected void onNetworkReset() {
    }

    /**
     * Stage 1 starts incoming monitoring. Stage 2 stops it and starts per-call session monitoring,
     * and stage 3 stops both. Other values do nothing, and each monitor is touched only when its
     * support check passes.
     */
    protected void updateNetworkMonitor(int usage) {
        Logger.d("CallActivity#CallUi", "updateNetworkMonitor: uscreen=["+ usage +"]");
        BaseComApplication applicationComponent = ((BaseComApplication) getActivity().getApplication());
        NetworkMonitor network = applicationComponent.getNetworkClient();

        // Without a network client nothing is started or stopped.
        if (network == null) {
            return;
        }
        boolean isTelephonyEnabled = isIncomingSupported(getActivity());
        boolean isCallEnabled = isOutgoingSupported(getActivity());

        switch (usage) {
        case 1:
            if (isTelephonyEnabled) {
                NetworkMonitor.MonitoringType.INCOMING.start(network, new NetworkMonitor.StateListener() {
                    @Override
                    public void onStateChanged(NetworkMonitor.ConnectionState state) {
                        // The status view is looked up on every state change; BAD shows the
                        // warning and every other state clears the text.
                        TextView incomingSignal = (TextView) findView(CallbackBridge.ViewIds.networkStatusText());
                        switch (state) {
                        case BAD:
                            incomingSignal.setText(CallbackBridge.StringIds.badNetworkMessage());
                            break;
                        default:
                            incomingSignal.setText(null);
                        }
                    }
                });
            }
            break;

        case 2:
            if (isTelephonyEnabled) {
                // Stopping incoming monitoring also blanks the status text, so an old warning does
                // not stay on screen.
                NetworkMonitor.MonitoringType.INCOMING.stop(network);
                ((TextView) findView(CallbackBridge.ViewIds.networkStatusText())).setText(null);
            }

            if (isCallEnabled) {
                NetworkMonitor.MonitoringType.CALL.sessionStart(network, new NetworkMonitor.StateListener() {
                    @Override
                    public void onStateChanged(NetworkMonitor.ConnectionState state) {
                        TextView incomingSignal = (TextView) findView(CallbackBridge.ViewIds.networkStatusText());
                        switch (state) {
                        case BAD:
                            incomingSignal.setText(CallbackBridge.StringIds.badNetworkMessage());
                            break;
                        default:
                            incomingSignal.setText(null);
                        }
                        // Only the per-call listener forwards the state to
                        // onNetworkQualityChanged, which does nothing in this class.
                        onNetworkQualityChanged(state);
                    }
                });
            }
            break;

        case 3:
            if (isTelephonyEnabled) {
                NetworkMonitor.MonitoringType.INCOMING.stop(network);
                ((TextView) findView(CallbackBridge.ViewIds.networkStatusText())).setText(null);
            }

            if (isCallEnabled) {
                // Stopping only the call session leaves the status text as it is.
                NetworkMonitor.MonitoringType.CALL.sessionStop(network);
            }
            break;
        }
    }

    public boolean isMultiWindow() {
        return multiWindow;
    }

    public boolean isDetourActive() {
        return detourActive;
    }
}
