/*
 * Runs the in-call screen of a call and its transfer, park and recall flows, on top of a base call
 * screen class. updateScreen maps each screen state number to a set of visible panels and enabled
 * buttons, and updateCallInfo fills in caller names, including names fetched in the background
 * into slot 0. Button presses and intents become numbered actions, passed to the listener as
 * CallOpcode objects. Transfer, park and voice-mail steps are sent as DTMF strings by DtmfSendTask
 * on a background executor, and each task reports back through the host handler. The controls are
 * found in setupInCallButtons and the progress and name views in setupCancelButton, so both must
 * run before the methods that use them.
 */
package app.call.state;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garrebex.voip.android.net.NetworkMonitor;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.util.NwMonitorUrlSpanBuilder;
import com.garrebex.voip.android.smartpbx.util.VoiceMailUtils;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;
import com.altaria.android.ims.biz.BizMainActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.client.CallActivity;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.settings.SettingsStore;

import app.contacts.ContactsAccessChecker;
import app.call.CallControl;
import app.call.CallHandle;
import app.call.CallTransferControl;
import app.call.events.CallContext;
import app.call.events.CallResult;

import app.call.resolve.AppContext;

import app.calling.ActivityHelper;
import app.calling.CallLogProvider;
import app.calling.CommonUtil;
import app.calling.ServiceLookup;
import app.calling.UriNumberParser;
import config.ConfigAccessor;
import config.ConfigKeys;
import app.ims.service.SettingsHandler;
import app.log2.BackgroundExecutor;
import app.log2.CommonDialogFragment;
import app.log2.Logger;
import app.log2.PreferenceReader;
import app.pbx.PbxServiceNumbers;
import app.uri.CallTarget;
import app.sip.SipTarget;
import app.telecom.ServiceUtil;
import app.telecom.SpbxTelecomConnection;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

/**
 * Implements CompoundButton.OnCheckedChangeListener for the mute and hold toggles and
 * View.OnClickListener for every other call button.
 */
public class CallUi extends app.call.ui.CallUi implements CallService2, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "CallActivity#CallUi";

    /**
     * Each DtmfSendTask holds this lock for its whole run, start delay included, so two tasks
     * never send digits at the same time; a second task waits until the first is done.
     */
    private Object dtmfLock = new Object();
    private ViewPager buttonPager;
    private PageIndicatorListener pageIndicator;
    private ViewGroup controlView;
    private ViewGroup dtmfPadView;
    private ImageButton keypadButton;
    private ToggleButton speakerButton;
    private ToggleButton muteButton;
    private ToggleButton holdButton;
    private ToggleButton bluetoothButton;
    private ImageButton transButton;
    private ImageButton transCancelButton;
    private ImageButton parkButton;
    private ProgressBar progressBar;
    /**
     * The task started last. cancelDtmfSend clears it, and so does the task's own result while the
     * field still refers to that task.
     */
    private DtmfSendTask dtmfSendTask;
    /**
     * Future of the task handed to the executor last, kept so cancelDtmfSend can interrupt a
     * sender that is sleeping.
     */
    private Future dtmfFuture;

    /**
     * Reposts itself before doing its work, so it keeps ticking about once a second until
     * stopTimerUpdates removes it; each tick adds one to the call duration and redraws the elapsed
     * time.
     */
    private Runnable timerTicker = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1000L);

            CallInfo info = getHost().getCallInfo();
            info.incrementDuration();
            updateWpbDisplay();
        }
    };

    public CallUi(Activity activity, CallContext context, app.call.events.CallUi.ActionListener listener) {
        super(activity, context, listener);

        // With a call active, the activity title is switched to the active-call label.
        if (ComApplication.isCallActive()) {
            activity.setTitle(R.string.sp50_label_smartpbx);
        }
    }

    /**
     * Called on the host handler's thread with true only when every digit of every string was
     * sent.
     */
    private interface SendResultListener {
        void onResult(boolean success);
    }

    /**
     * Sends one or more DTMF strings on a background thread. The constructors fix the start delay,
     * the pause between digits (read from the DTMF_TONE_INTERVAL setting and stored as
     * repeatCount) and the pause between strings. setDtmfs must be called before the task runs,
     * and startDtmfSendTask does this.
     */
    private class DtmfSendTask implements BackgroundExecutor.Task2 {
        String[] dtmfs;
        int startDelay = 0;
        int repeatCount = 0;
        int intervalDelay = 0;

        /**
         * Set from the UI side by cancel. It is checked before each digit and again just before
         * the result is delivered, so a cancelled task sends no more digits and never calls its
         * listener.
         */
        boolean cancelled = false;
        SendResultListener resultListener;

        /**
         * Sends with no start delay.
         */
        private DtmfSendTask(SendResultListener listener, int intervalDelay) {
            this.resultListener = listener;

            repeatCount = getDtmfRepeatCount();
            this.intervalDelay = intervalDelay;
        }

        /**
         * Waits startDelay milliseconds before looking up the connection and sending.
         */
        private DtmfSendTask(SendResultListener listener, int startDelay, int intervalDelay) {
            this.resultListener = listener;
            this.startDelay = startDelay;
            repeatCount = getDtmfRepeatCount();
            this.intervalDelay = intervalDelay;
        }

        @Override
        public void run2() {
            synchronized (dtmfLock) {
                Logger.info(TAG, "startDtmfSendTask");

                // The start delay is a plain sleep; an interrupt here is only logged, and sending
                // still goes ahead.
                if (startDelay > 0) {
                    try {
                        Logger.info(TAG, "Sleep to send start time: " + startDelay);
                        Thread.sleep(startDelay);
                    } catch (InterruptedException e) {
                        Logger.error(TAG, "Failed to sleep.", e);
                    }
                }

                final boolean success;
                // The connection is looked up after the delay. A call that ended in the meantime
                // gives null, and the task reports false without sending anything.
                CallHandle conn = callHost.getConnection(callHost.getStartId());
                if (conn != null) {
                    success = sendDtmfSequence(conn, repeatCount, intervalDelay, dtmfs);
                } else {
                    success = false;
                }

                // The result is posted, not delivered here, so the listener and onSendResult run
                // on the host handler's thread, where they touch views and dtmfSendTask; the
                // cancelled check is made there, at delivery time.
                getHost().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            onSendResult(success);
                        }
                    }
                });
            }
        }

        // Sends each DTMF string, pausing between strings and once more after the last one.
        private boolean sendDtmfSequence(CallHandle conn, long intervalTime, long betweenDtmfTime, String... dtmfs) {
            // intervalTime here is the task's repeatCount and is used both between digits and
            // after the last string; betweenDtmfTime is used only between strings. For strings
            // "12" and "34" with repeatCount 100 and intervalDelay 500: send 1, wait 100, send 2,
            // wait 500, send 3, wait 100, send 4, wait 100, return true. An empty array sends
            // nothing and returns true.
            for (int i = 0; i < dtmfs.length; i++) {
            	// A string that fails or is cancelled ends the whole sequence with false; digits
            	// already sent stay sent.
            	if (!sendDtmfTone(conn, dtmfs[i], intervalTime)) {
            		return false;
            	}
            	
            	// Only the last string reaches this branch, so the closing wait uses the per-digit
            	// pause, not the pause between strings.
            	if (i >= dtmfs.length - 1) {
            		try {
	            		Logger.info(TAG, "Sleep..... " + intervalTime + "[msec].");
            			Thread.sleep(intervalTime);
            		}
            		catch (InterruptedException e) {
                		Logger.error(TAG, "Failed to sleep.", e);
            			// An interrupt, such as one from cancelDtmfSend through the future, ends
            			// the sequence with false.
            			return false;
            		}

                    Logger.trace(TAG, "Sent all dtmfs.");
                    return true;
            	}

            	try {
            		Logger.info(TAG, "Sleep..... " + betweenDtmfTime + "[msec].");
            		Thread.sleep(betweenDtmfTime);
            	}
            	catch (InterruptedException e) {
            		Logger.error(TAG, "Failed to sleep.", e);
            		return false;
            	}
            }

            return true;
        }

        /**
         * Sends one character at a time and waits betweenDigitTime between characters but not
         * after the last one, returning true once the last is sent. An empty string sends nothing
         * and returns true.
         */
        private boolean sendDtmfTone(CallHandle conn, String dtmf, long betweenDigitTime) {
            for (int i = 0; i < dtmf.length(); i++) {
                // Checked before each digit, so a cancel takes effect at the next digit. A pause
                // that has already begun ends early only through an interrupt.
                if (cancelled) {
                    Logger.trace(TAG, "Task is canceled.");
                    return false;
                }

                if (!conn.sendDtmf(dtmf.charAt(i))) {
                	Logger.warn(TAG, "Failed to sendTone().");
                    return false;
                }
                
            	if (i >= dtmf.length() - 1) {
                    Logger.info(TAG, "Sent dtmf. dtmf=[" + dtmf + "]");
                    return true;
            	}

            	try {
            		Logger.info(TAG, "Sleep..... " + betweenDigitTime + "[msec].");
            		Thread.sleep(betweenDigitTime);
            	}
            	catch (InterruptedException e) {
            		Logger.error(TAG, "Failed to sleep.", e);
            		return false;
            	}
            }

            return true;
        }

        /**
         * Runs on the host handler. It clears dtmfSendTask, when it still refers to this task,
         * before the listener runs, so a listener that starts a new task keeps that task stored.
         */
        private void onSendResult(Boolean success) {
            Logger.info(TAG, "DtmfSendTask: Post " + success);

            if (dtmfSendTask == this) {
                dtmfSendTask = null;
            }

            if (resultListener != null) {
                resultListener.onResult(success);
            }
        }

        protected void cancel() {
            cancelled = true;
        }

        protected void setDtmfs(String[] dtmfs) {
            this.dtmfs = dtmfs;
        }
    }
    
    /**
     * Reads the DTMF_TONE_INTERVAL setting. DtmfSendTask stores it as repeatCount and uses it as
     * the pause in milliseconds between digits and after the last string.
     */
    private int getDtmfRepeatCount() {
    	return CommonUtil.getDefaultSettingInt(getActivity(), ConfigKeys.DTMF_TONE_INTERVAL);
    }
    
    /**
     * Stores the strings on the task, then hands the task to the executor. The returned future
     * replaces any earlier one, so cancelDtmfSend can interrupt only the newest task.
     */
    private void startDtmfSendTask(DtmfSendTask task, String... dtmfs) {
        task.setDtmfs(dtmfs);
        dtmfFuture = BackgroundExecutor.runInBackground(task);
    }
    
    /**
     * Reads a preference whose key comes from the callback bridge. A value that is not a decimal
     * int makes Integer.valueOf throw NumberFormatException. A value of zero or less makes the
     * onTransDtmf result skip the transfer timer.
     */
    private int getTransButtonActiveDelay() {
        String delayText = PreferenceReader.readString(callHost.getParent().getString(CallbackBridge.StringIds.transButtonActiveDelayKey()));
        int delayValue = Integer.valueOf(delayText);
        Logger.info(TAG, "getTransButtonActiveDelayTimerValue = [" + delayValue + "]");
        
        return delayValue;
    }

    /**
     * Transfer in progress: keypad, mute and transfer stay usable, while hold and park are off.
     * transCancelButton keeps whatever state it had.
     */
    private void setControlsTransferring(CallContext context) {
        keypadButton.setEnabled(true);
        muteButton.setEnabled(true);
        holdButton.setEnabled(false);
        transButton.setEnabled(true);
        parkButton.setEnabled(false);

        updateSoundOutputControls();
    }

    /**
     * Connected but not yet active: keypad and mute are the only call buttons enabled.
     */
    private void setControlsConnected(CallContext context) {
        keypadButton.setEnabled(true);
        muteButton.setEnabled(true);
        holdButton.setEnabled(false);
        transButton.setEnabled(false);
        transCancelButton.setEnabled(false);
        parkButton.setEnabled(false);

        updateSoundOutputControls();
    }

    /**
     * Held: mute is disabled before it is unchecked, so onCheckedChanged sees a disabled button
     * and sends no mute action.
     */
    private void setControlsHeld(CallContext context) {
        keypadButton.setEnabled(true);
        muteButton.setEnabled(false);
        muteButton.setChecked(false);
        holdButton.setEnabled(false);
        transButton.setEnabled(false);
        parkButton.setEnabled(false);

        updateSoundOutputControls();
    }

    /**
     * Active: mute is disabled while its checked state is copied from the context and enabled only
     * afterwards, so mirroring the state sends no mute action through onCheckedChanged. After that
     * every call button is enabled.
     */
    private void setControlsActive(CallContext context) {
        keypadButton.setEnabled(true);
        muteButton.setEnabled(false);
        muteButton.setChecked(context.isMuted());
        muteButton.setEnabled(true);
        holdButton.setEnabled(true);
        transButton.setEnabled(true);
        transCancelButton.setEnabled(true);
        parkButton.setEnabled(true);

        setTouchEnabled(true);

        updateSoundOutputControls();
    }

    /**
     * Call ended: every button is disabled. Mute and hold are disabled before they are unchecked,
     * so resetting them sends no action.
     */
    private void disableControlsOnEnd(CallContext context) {
        keypadButton.setEnabled(false);
        speakerButton.setEnabled(false);
        muteButton.setEnabled(false);
        muteButton.setChecked(false);
        holdButton.setEnabled(false);
        holdButton.setChecked(false);
        transButton.setEnabled(false);
        transCancelButton.setEnabled(false);
        parkButton.setEnabled(false);
        bluetoothButton.setEnabled(false);
        bluetoothButton.setChecked(false);
    }

    /**
     * Before a call is placed, every call button, speaker and Bluetooth included, is disabled;
     * checked states are left as they are.
     */
    private void setControlsNotCalled(CallContext context) {
        keypadButton.setEnabled(false);
        speakerButton.setEnabled(false);
        muteButton.setEnabled(false);
        holdButton.setEnabled(false);
        transButton.setEnabled(false);
        transCancelButton.setEnabled(false);
        parkButton.setEnabled(false);
        bluetoothButton.setEnabled(false);
    }

    /**
     * Unchecks all four toggles and disables park; the enabled state of the other buttons is left
     * alone.
     */
    private void clearToggleStates(CallContext context) {
        speakerButton.setChecked(false);
        muteButton.setChecked(false);
        holdButton.setChecked(false);
        bluetoothButton.setChecked(false);
        parkButton.setEnabled(false);
    }

    /**
     * Disables the same buttons as setControlsNotCalled; updateScreen uses it for screen 6, before
     * the toggles are cleared.
     */
    protected void disableAllControlsAlt(CallContext context) {
        keypadButton.setEnabled(false);
        speakerButton.setEnabled(false);
        muteButton.setEnabled(false);
        holdButton.setEnabled(false);
        transButton.setEnabled(false);
        transCancelButton.setEnabled(false);
        parkButton.setEnabled(false);
        bluetoothButton.setEnabled(false);
    }

    /**
     * Pressing OK and cancelling both report to the host that the bad-quality dialog is done.
     */
    private void onBadQualityOk(DialogInterface dialog, int which) {
        callHost.onDialogDone();
    }

    private void onBadQualityCancel(DialogInterface dialog) {
        callHost.onDialogDone();
    }

    /**
     * Shows the transfer information layout; hideRecallViews hides it again.
     */
    private void showTransInfo() {
        findView(CallbackBridge.ViewIds.transInfoLayout()).setVisibility(View.VISIBLE);
    }

    /**
     * Makes the view visible and raises it above its siblings in the screen frame, so the chosen
     * panel covers the others without hiding them.
     */
    private void bringViewToFront(int id) {
        FrameLayout frame = (FrameLayout)findView(CallbackBridge.ViewIds.screenFrame());
        View view = findView(id);
        view.setVisibility(View.VISIBLE);
        frame.bringChildToFront(view);
    }

    /**
     * Passes the touch on to the link text. If following the link throws, the error is logged and
     * dialog 16, the browser error, is shown. The event counts as handled either way.
     */
    private boolean handleLinkTouch(View view, MotionEvent motionEvent) {
        try {
            return view.onTouchEvent(motionEvent);
        } catch (Throwable thr) {
            Logger.error(TAG, "failed to start web browser. ", thr);
            CommonDialogFragment.showActivityDialog((FragmentActivity)activity, 16, null);
        }

        return true;
    }

    /**
     * Runs when the dialog is shown, so the link view is found through the dialog itself.
     * LinkMovementMethod makes the spans built by NwMonitorUrlSpanBuilder clickable.
     */
    private void setupNetworkMonitorLink(DialogInterface dialog) {
        TextView linkText = (TextView)((Dialog) dialog).findViewById(R.id.dlg_network_monitor_link);
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        linkText.setOnTouchListener((view, motionEvent) -> handleLinkTouch(view, motionEvent));
    }

    // Shrinks the name text until it fits the view width, down to 10px.
    private void fitWpbNameTextSize() {
        // The work waits for the next layout pass, so getWidth returns the laid-out width. The
        // listener removes itself first, so it runs once for each call to this method.
        wpbNameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                wpbNameView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Paint paint = new Paint();
                int width = wpbNameView.getWidth();
                float textSize = wpbNameView.getTextSize();
                paint.setTextSize(textSize);
                // Example: width 100 with the text measuring 120 at size 14, 110 at 13 and 95 at
                // 12; the loop steps from 14 to 13 to 12 and stops because 95 fits. If the text
                // still does not fit at size 10 or below, the size is set to 10 and the loop ends,
                // which is also what happens when the width is 0.
                for (float measureText = paint.measureText(wpbNameView.getText().toString()); width < measureText;
                        measureText = paint.measureText(wpbNameView.getText().toString())) {
                    if (10.0F >= textSize) {
                        textSize = 10.0F;
                        break;
                    }
                    textSize -= 1.0F;
                    paint.setTextSize(textSize);
                }
                // 0: size in pixels
                wpbNameView.setTextSize(0, textSize);
            }
        });
    }

    /**
     * Hides the three transfer panels, the recall accept and cancel views and the transfer info,
     * and shows both control areas again. updateScreen calls it first, so every state starts from
     * this base.
     */
    private void hideRecallViews() {
        findView(R.id.sp51T).setVisibility(View.GONE);
        findView(R.id.sp53T).setVisibility(View.GONE);
        findView(R.id.sp54T).setVisibility(View.GONE);
        findView(R.id.sp54T_recall_accept).setVisibility(View.GONE);
        findView(R.id.sp54T_recall_cancel).setVisibility(View.GONE);
        findView(CallbackBridge.ViewIds.transInfoLayout()).setVisibility(View.GONE);
        findView(R.id.sp50_control).setVisibility(View.VISIBLE);
        findView(R.id.sp50_layout_control).setVisibility(View.VISIBLE);
    }

    @Override
    protected void setupInCallButtons() {
        // Both pages are inflated once, without a parent. ButtonPagerAdapter adds and removes
        // these same two instances.
        controlView = (ViewGroup)View.inflate(activity, R.layout.sub_sp50_control, null);
        dtmfPadView = (ViewGroup)View.inflate(activity, R.layout.sub_sp50_dtmf, null);

        keypadButton = (ImageButton)controlView.findViewById(R.id.sp50_btn_keypad);
        speakerButton = (ToggleButton)controlView.findViewById(R.id.sp50_btn_speaker);
        muteButton = (ToggleButton)controlView.findViewById(R.id.sp50_btn_mute);
        holdButton = (ToggleButton)controlView.findViewById(R.id.sp50_btn_hold);
        bluetoothButton = (ToggleButton)controlView.findViewById(R.id.sp50_btn_bluetooth);
        transButton = (ImageButton)controlView.findViewById(R.id.sp50_btn_trans);
        transCancelButton = (ImageButton)controlView.findViewById(R.id.sp50_btn_trans_cancel);
        parkButton = (ImageButton)controlView.findViewById(R.id.sp50_btn_park);

        // Mute and hold use checked-change listeners, so setChecked called from code also reaches
        // onCheckedChanged. The other buttons react only to clicks.
        keypadButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        muteButton.setOnCheckedChangeListener(this);
        holdButton.setOnCheckedChangeListener(this);
        bluetoothButton.setOnClickListener(this);
        transButton.setOnClickListener(this);
        transCancelButton.setOnClickListener(this);
        parkButton.setOnClickListener(this);

        // The four toggles are also handed to the base class.
        super.setSpeakerToggle(speakerButton);
        super.setMuteToggle(muteButton);
        super.setHoldToggle(holdButton);
        super.setBluetoothToggle(bluetoothButton);

        ButtonPagerAdapter adapter = new ButtonPagerAdapter();
        // With a call active, the transfer button gets the plain button background, and the
        // transfer-cancel and park buttons are shown.
        if (ComApplication.isCallActive()) {
            transButton.setBackgroundResource(R.drawable.d_sp50_button_bg);
            controlView.findViewById(R.id.sp50_layout_trans_cancel).setVisibility(View.VISIBLE);
            controlView.findViewById(R.id.sp50_layout_park).setVisibility(View.VISIBLE);
        }
        
        buttonPager = (ViewPager)findView(R.id.sp50_button_pager);
        buttonPager.setAdapter(adapter);

        // One indicator button is made for each page, so three with this adapter.
        pageIndicator = new PageIndicatorListener(adapter.getCount());
        buttonPager.addOnPageChangeListener(pageIndicator);
        buttonPager.setCurrentItem(1); // Select in-call control
    }

    /**
     * Outside multi-window mode, the speaker toggle follows isSpeakerOn, and the Bluetooth toggle
     * is enabled when isEstablishedState is true and checked when isOnline is true. In
     * multi-window mode an action is also sent: 11 with true when both are true, 10 with true
     * otherwise. When isEstablishedState is false, the speaker is shown checked whatever
     * isSpeakerOn says.
     */
    private void updateSoundOutputControls() {
        Logger.info(TAG, "setupControlSoundOutputViews :: isBluetoothConnected=[" 
        		+ callHost.isEstablishedState() + "], isBluetoothOn=[" + callHost.isOnline() + "]");

        if (!isMultiWindow()) {
            speakerButton.setEnabled(true);
            speakerButton.setChecked(callHost.isSpeakerOn());
            bluetoothButton.setEnabled(callHost.isEstablishedState());
            bluetoothButton.setChecked(callHost.isOnline());
        } else {
            if (callHost.isEstablishedState() && callHost.isOnline()) {
                Logger.info(TAG, "setupControlSoundOutputViews: Bluetooth Connected & Bluetooth ON");

                speakerButton.setEnabled(true);
                speakerButton.setChecked(callHost.isSpeakerOn());
                bluetoothButton.setEnabled(callHost.isEstablishedState());
                bluetoothButton.setChecked(callHost.isOnline());
                sendActionWithFlag(11, true);
            } else if (callHost.isEstablishedState() && !callHost.isOnline()) {
                Logger.info(TAG, "setupControlSoundOutputViews: Bluetooth Connected & Bluetooth OFF");

                speakerButton.setEnabled(true);
                speakerButton.setChecked(callHost.isSpeakerOn());
                bluetoothButton.setEnabled(callHost.isEstablishedState());
                bluetoothButton.setChecked(callHost.isOnline());
                sendActionWithFlag(10, true);
            } else {
                Logger.info(TAG, "setupControlSoundOutputViews: Bluetooth Disconnected");

                speakerButton.setEnabled(true);
                speakerButton.setChecked(true);
                bluetoothButton.setEnabled(callHost.isEstablishedState());
                bluetoothButton.setChecked(callHost.isOnline());
                sendActionWithFlag(10, true);
            }
        }
    }

    /**
     * Starts host timer 200 with the delay from getTransButtonActiveDelay. Only the onTransDtmf
     * result calls it, and only when that delay is above zero.
     */
    private void startTransferTimer() {
        int delayTime = getTransButtonActiveDelay();

        callHost.startTimer(200, 0, delayTime);
    }

    /**
     * Reads the DTMF_SEQUENCE_INTERVAL setting. onTransDtmf uses it as the pause between the
     * transfer prefix string and the target number.
     */
    private int getTransferDelay() {
        return CommonUtil.getDefaultSettingInt(getActivity(), ConfigKeys.DTMF_SEQUENCE_INTERVAL);
    }

    /**
     * The delay is kept encrypted in a string resource. Integer.parseInt throws
     * NumberFormatException if the decrypted text is not a decimal int. The result becomes the
     * voice-mail task's start delay in milliseconds.
     */
    private int getVoiceMailDtmfDelay() {
        String delayText = SettingsStore.decryptFieldValue(activity.getString(R.string.defval_dtmf_dealy_to_send_voice_mail));
        int delayValue = Integer.parseInt(delayText);
        return delayValue;
    }

    /**
     * The decrypted suffix is added after each of the two parts of the voice-mail DTMF string.
     */
    private String getDtmfSuffix() {
        return SettingsStore.decryptFieldValue(activity.getString(R.string.defval_dtmf_suffix));
    }

    /**
     * Builds dialog 15 from a message, a network-monitor link view and an OK button. Cancelable is
     * set on the fragment, not the builder, and the link's touch handling is set up in the show
     * listener, once the dialog exists.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    protected Dialog createBadQualityDialog(CommonDialogFragment dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String message = activity.getString(R.string.sp50_dlg_bad_call_quality_msg);
        View view = LayoutInflater.from(activity).inflate(R.layout.dlg_bad_call_quality, null);

        TextView linkText = (TextView) view.findViewById(R.id.dlg_network_monitor_link);
        linkText.setText(NwMonitorUrlSpanBuilder.build(activity));

        builder.setMessage(message);

        builder.setPositiveButton(R.string.sp50_dlg_bad_call_quality_btn_ok, (DialogInterface.OnClickListener) (di, which) -> onBadQualityOk(di, which));
        builder.setView(view);
        dialog.setCancelable(true);
        dialog.setCancelListener((DialogInterface.OnCancelListener) (di) -> onBadQualityCancel(di));

        AlertDialog dlg = builder.create();
        dlg.setOnShowListener((DialogInterface.OnShowListener) (di) -> setupNetworkMonitorLink(di));

        return dlg;
    }

    /**
     * Shows the elapsed-time label and value when their ids are set (above zero), resets the
     * duration to zero and starts timerTicker. The first tick runs as soon as the handler reaches
     * it, so the display moves from 0 to 1 almost at once and then advances about once a second.
     */
    protected void showTransferView() {
        if (CallbackBridge.ViewIds.elapsedTimeLabel() > 0) {
            TextView textView = (TextView)findView(CallbackBridge.ViewIds.elapsedTimeLabel());
            textView.setVisibility(View.VISIBLE);
        }

        if (CallbackBridge.ViewIds.elapsedTime() > 0) {
            TextView textView = (TextView)findView(CallbackBridge.ViewIds.elapsedTime());
            textView.setVisibility(View.VISIBLE);
        }

        CallInfo info = getHost().getCallInfo();
        info.setDuration(0L);

        updateWpbDisplay();
        handler.post(timerTicker);
    }

    @Override
    protected void onNetworkQualityChanged(NetworkMonitor.ConnectionState state) {
        super.onNetworkQualityChanged(state);

        // A bad connection ends the call locally, after the base class has handled the change.
        if (state == NetworkMonitor.ConnectionState.BAD) {
            getHost().hangUpLocally();
        }
    }

    /**
     * Removes every pending post of timerTicker; because each tick reposts itself, this stops the
     * ticking.
     */
    protected void stopTimerUpdates() {
        handler.removeCallbacks(timerTicker);
    }

    @Override
    protected int[] getButtonIds() {
        return new int[] { R.id.sp50_control };
    }

    /**
     * Closes the invalid-call and detour dialogs (11 and 12), restores the call views and returns
     * to the call screen. Below API 29, CallActivity is started with FLAG_ACTIVITY_CLEAR_TOP,
     * which closes the activities above an existing instance. From API 29 on, the stored main
     * activity is finished instead, if setMainActivity gave one.
     */
    protected void finishCallAndReturn() {
        removeDialogById(11);
        removeDialogById(12);
        showCallControls();

        if (Build.VERSION.SDK_INT < 29) {
            Intent intent = new Intent(activity, CallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            BizMainActivity mainActivity = this.mainActivity;
            if (mainActivity != null) {
                mainActivity.finish();
            }
        }
    }

    @Override
    public Dialog createDialog(int dialogId, Bundle data, CommonDialogFragment dialog) {
        switch (dialogId) {
            case 10:
                return createTransferDialog();
            case 11:
                return createInvalidCallDialog(dialog);
            case 12:
                return createDetourDialog2(dialog);
            case 15:
                return createBadQualityDialog(dialog);
            case 16:
                return createBrowserErrorDialog(dialog);
        }

        return super.createDialog(dialogId, data, dialog);
    }

    /**
     * Reads the INCOMING_SUPPORTED flag through the activity; the context argument is not used.
     */
    @Override
    protected boolean isIncomingSupported(Context context) {
        return new SettingsHandler(activity).isEnabledFor(ConfigAccessor.DEFAULT_SECTION, ConfigKeys.INCOMING_SUPPORTED);
    }

    /**
     * Makes the elapsed time, status, caller photo, number and both control areas visible. The
     * caller name is made visible only when the service-name view exists and is empty, so this
     * method does not show the name while a service label is showing.
     */
    private void showCallControls() {
        View statusControl = findView(CallbackBridge.ViewIds.elapsedTimeLabel());
        statusControl.setVisibility(View.VISIBLE);
        statusControl = findView(CallbackBridge.ViewIds.elapsedTime());
        statusControl.setVisibility(View.VISIBLE);
        statusControl = getStatusView();
        statusControl.setVisibility(View.VISIBLE);
        statusControl = findView(CallbackBridge.ViewIds.callerPhoto());
        statusControl.setVisibility(View.VISIBLE);
        statusControl = findView(CallbackBridge.ViewIds.callerNumber());
        statusControl.setVisibility(View.VISIBLE);

        TextView nameView = (TextView)activity.findViewById(CallbackBridge.ViewIds.serviceName());
        if (nameView != null) {
            if (TextUtils.isEmpty(nameView.getText())) {
                findView(CallbackBridge.ViewIds.callerName()).setVisibility(View.VISIBLE);
            }
        }

        View controlLayout = findView(R.id.sp50_control);
        controlLayout.setVisibility(View.VISIBLE);
        controlLayout = findView(R.id.sp50_layout_control);
        controlLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the name and id extras on the host intent with the transfer party's, so later reads
     * of the intent see that party.
     */
    protected void updateCallInfoFromIntent() {
        Intent intent = callHost.getIntent();
        intent.removeExtra("phone.name");
        intent.removeExtra("phone.id");
        intent.putExtra("phone.name", transferName);
        intent.putExtra("phone.id", transferId);
    }

    /**
     * Formats the duration counter through ServiceLookup.lookupTitle into the elapsed-time view.
     */
    protected void updateWpbDisplay() {
        CallInfo info = getHost().getCallInfo();

        TextView viewElapsed = (TextView)findView(CallbackBridge.ViewIds.elapsedTime());
        viewElapsed.setText(ServiceLookup.lookupTitle(activity, info.getDuration()));
    }

    /**
     * Sends the decrypted transfer-cancel number as one DTMF string, with no pause between
     * strings. When the task reports back, message 1026 carrying that number goes to the handler
     * whether sending succeeded or not. Nothing happens when there is no connection.
     */
    protected void sendTransferCancelDtmf() {
        Logger.info(TAG, "transCancelSmartPBX");

        CallHandle conn = callHost.getConnection(callHost.getStartId());
        if (conn != null) {
            String[] dtmfs = new String[1];
            final String cancelNumber = dtmfs[0] =
                    SettingsStore.decryptFieldValue(activity.getString(R.string.defval_number_transfer_cancel));

            startDtmfSendTask(dtmfSendTask = new DtmfSendTask(new SendResultListener() {
                @Override
                public void onResult(boolean success) {
                    Logger.info(TAG, "onDtmfSend = [" + success + "]");

                    handler.sendMessage(handler.obtainMessage(1026, cancelNumber));
                }
            }, 0), dtmfs);
        }
    }

    /**
     * Stops the transfer through the CallTransferControl form of the control; unlike the three
     * methods below, exceptions are not caught here.
     */
    protected void finishCallRecord() {
        ((CallTransferControl)callConfig.getCallTransferControl()).stopTransfer();
    }

    /**
     * Cancels the transfer. Any exception, a failed cast included, is dropped, so the caller gets
     * no sign of failure.
     */
    protected void requestTransferCancel() {
        CallControl.TransferControl control = this.callConfig.getCallTransferControl();
        try {
            ((CallTransferControl)control).cancelTransfer();
        } catch (Exception e) {
            // > ignore.
        }
    }

    /**
     * Takes the first call off hold through unholdCall; any exception is dropped.
     */
    protected void stopRecordingAndEnd() {
        CallControl.TransferControl control = this.callConfig.getCallTransferControl();
        try {
            ((CallTransferControl)control).unholdCall();
        } catch (Exception e) {
            // > ignore.
        }
    }

    /**
     * Carries out the transfer through executeTransfer; any exception is dropped.
     */
    protected void requestTransferComplete() {
        CallControl.TransferControl control = this.callConfig.getCallTransferControl();
        try {
            ((CallTransferControl)control).executeTransfer();
        } catch (Exception e) {
            // > ignore.
        }
    }

    /**
     * Registers the host's transfer listener before asking the control to hold the first call.
     * Exceptions here reach the caller.
     */
    protected void holdCall1() {
        // The call's transfer listener hears the hold done (306) and every later step.
        CallControl.TransferControl control = this.callConfig.getCallTransferControl();
        control.setTransferListener(((CallServiceHandler.ServiceListeners)callHost.getListener()).transferListener);
        ((CallTransferControl)control).holdCall1();
    }

    /**
     * Sets the listener first, then gives the control both recall timers, read in seconds and
     * passed in milliseconds (30 becomes 30000), and takes the call off hold. An exception at any
     * step skips every step after it.
     */
    protected void startRecallTimer() {
        CallControl.TransferControl control = this.callConfig.getCallTransferControl();
        control.setTransferListener(((CallServiceHandler.ServiceListeners)callHost.getListener()).transferListener);
        try {
            SettingsHandler settings = new SettingsHandler(activity);
            String section = ConfigAccessor.DEFAULT_SECTION;
            int firstTimer = settings.getInt(section, ConfigKeys.RECALL_TIMER_FIRST);
            int secondTimer = settings.getInt(section, ConfigKeys.RECALL_TIMER_SECOND);
            ((CallTransferControl)control).setTimerTr(firstTimer * 1000);
            ((CallTransferControl)control).setTimerTn(secondTimer * 1000);
            ((CallTransferControl)control).unholdCall();
        } catch (Exception e) {
            // > ignore.
        }
    }

    /**
     * Hides the status, caller details and control areas with INVISIBLE, so they keep their space
     * in the layout. The menu is refreshed right after the status view is hidden.
     */
    private void hideCallControls() {
        View statusControl = (View)getStatusView();
        statusControl.setVisibility(View.INVISIBLE);
        refreshMenu();
        statusControl = findView(CallbackBridge.ViewIds.callerPhoto());
        statusControl.setVisibility(View.INVISIBLE);
        statusControl = findView(CallbackBridge.ViewIds.callerNumber());
        statusControl.setVisibility(View.INVISIBLE);
        statusControl = findView(CallbackBridge.ViewIds.callerName());
        statusControl.setVisibility(View.INVISIBLE);
        statusControl = findView(R.id.sp50_control);
        statusControl.setVisibility(View.INVISIBLE);
        statusControl = findView(R.id.sp50_layout_control);
        statusControl.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the formatted number, then looks the number up in contacts. With a matching row, the
     * name shown and stored is transferName when set, else the contact's name, and the contact's
     * photo id goes to the screen helper along with transferId. With no row or no cursor, the
     * helper gets -1 for both. The cursor stays open until updatePhoto has used it and is closed
     * last.
     */
    protected void updateCallerInfo(int status) {
        Cursor phoneCursor = null;
        CallInfo info = getHost().getCallInfo();

        TextView textView = (TextView)findView(CallbackBridge.ViewIds.callerNumber());
        String phoneNumber = info.getNumber();
        String phoneText = ActivityHelper.formatNumber(phoneNumber, null);

        textView.setText(phoneText);
        textView = (TextView)findView(CallbackBridge.ViewIds.callerName());

        phoneCursor = queryContact(phoneNumber);
        if (phoneCursor != null) {
            if (phoneCursor.moveToFirst()) {
                if (transferName != null) {
                    textView.setText(transferName);
                    info.setName(transferName);
                } else {
                    int nameIndex = phoneCursor.getColumnIndex(CallLogProvider.COLUMN_NAME);
                    String name = phoneCursor.getString(nameIndex);

                    textView.setText(name);
                    info.setName(name);
                }

                int photoIndex = phoneCursor.getColumnIndex(CallLogProvider.COLUMN_PHOTO_ID);
                long photoId = phoneCursor.getLong(photoIndex);
                getScreenHelper().onCallDurationUpdated(info, photoId, transferId);
            } else {
                getScreenHelper().onCallDurationUpdated(info, -1L, -1L);
            }
        } else {
            getScreenHelper().onCallDurationUpdated(info, -1L, -1L);
        }

        updatePhoto(status, phoneCursor, transferId);
        if (phoneCursor != null) {
            phoneCursor.close();
        }
    }
    
    @Override
    protected void updatePhoto(int status, Cursor phoneCursor, long phoneId) {
        if (WpbUtil.isWebPhonebookEnabled(activity)) {
			switch (status) {
			case 2:
                CallerInfoFetcher handle = getHost().getStream(0);
                if (handle != null && handle.getPhoto() != null) {
                	int uiState = callHost.getCurrentScreen();
                	if (uiState == 4 || uiState == 5 || uiState == 7 || uiState == 9) {
                		setPhotoBitmap(handle.getPhoto());
                		return;
                	}
                }
                break;
			case 3:
				return;
			}
		} 
		super.updatePhoto(status, phoneCursor, phoneId);

	}

    /**
     * Keypad whose keys and close handle live in the DTMF pad page; closing goes back to the
     * controls page at index 1.
     */
    private class TransViewHelper extends app.call.events.CallUi.Keypad {
        @Override
        protected TextView findTextView(int id) {
            return (TextView)dtmfPadView.findViewById(id);
        }

        @Override
        protected ImageButton findImageButton(int id) {
            return (ImageButton)dtmfPadView.findViewById(id);
        }

        @Override
        protected View getHandleView() {
            return dtmfPadView.findViewById(CallbackBridge.ViewIds.keypadClose());
        }

        @Override
        protected void onHandleClick(View closeButton) {
            buttonPager.setCurrentItem(1);
        }
    }

    /**
     * Adds one small button per pager page to the sp50_page_indicator layout. Tapping a button
     * selects its page, and each page change marks only the current button as selected.
     */
    private class PageIndicatorListener extends ViewPager.SimpleOnPageChangeListener {
        private final ArrayList<ImageButton> indicatorButtons = new ArrayList<ImageButton>();
        private final Drawable selectedDrawable;
        private final Drawable defaultDrawable;

        public PageIndicatorListener(int pageCount) {
            Context context = callHost.getParent();
            Resources resources = context.getResources();

            int width = (int)resources.getDimension(R.dimen.sp50_page_indicator_width);
            int height = (int)resources.getDimension(R.dimen.sp50_page_indicator_height);

            defaultDrawable =
                    ResourcesCompat.getDrawable(resources, R.drawable.d_sp50_page_indicator_default, null);
            selectedDrawable =
                    ResourcesCompat.getDrawable(resources, R.drawable.d_sp50_page_indicator_selected, null);

            LinearLayout indicatorLayout = (LinearLayout)findView(R.id.sp50_page_indicator);
            for (int i = 0; i < pageCount; i++) {
                ImageButton imageButton = new ImageButton(context);
                imageButton.setBackground(null);
                imageButton.setImageResource(R.drawable.d_sp50_page_indicator_default);

                // Copied into an effectively final local, so each lambda keeps its own index.
                int position = i;
                imageButton.setOnClickListener((View.OnClickListener)(view) -> selectPage(position, view));

                indicatorLayout.addView(imageButton, new LinearLayout.LayoutParams(width, height));
                indicatorButtons.add(imageButton);
            }
        }

        private void selectPage(int position, View view) {
            buttonPager.setCurrentItem(position);
        }

        /**
         * Example: with three buttons and position 2, buttons 0 and 1 get the default drawable and
         * button 2 gets the selected one.
         */
        private void updateIndicator(int position) {
            for (int i = 0; i < indicatorButtons.size(); i++) {
                ImageButton imageButton = indicatorButtons.get(i);
                if (i == position) {
                    imageButton.setImageDrawable(selectedDrawable);
                } else {
                    imageButton.setImageDrawable(defaultDrawable);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            Logger.info(TAG, "onPageSelected, position=[" + position + "]");

            updateIndicator(position);
        }
    }

    /**
     * Three fixed pages: 0 is an empty view with visibility GONE, 1 is the in-call controls and 2
     * is the DTMF pad. Pages 1 and 2 reuse the single inflated views, so destroyItem must remove
     * them before the pager adds them again, because a view cannot have two parents.
     */
    private class ButtonPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() { return 3; }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page view is also its own key object, so identity decides the match.
            return (view == object);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup group, int position) {
            Object obj;

            switch (position) {
                case 0:
                    View view = new View(activity);
                    view.setVisibility(View.GONE);
                    group.addView(view);
                    obj = view;
                    break;
                case 1:
                    group.addView(controlView);
                    obj = controlView;
                    break;
                case 2:
                    group.addView(dtmfPadView);
                    obj = dtmfPadView;
                    break;
                default:
                    // Only positions 0 to 2 exist, since getCount returns 3.
                    throw new IllegalArgumentException("Illegal position, position=[" + position + "]");
            }

            return obj;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup group, int position, @NonNull Object object) {
            group.removeView((View)object);
        }
    }
	
	/**
	 * Name taken from the wpb_name intent extra or from a ringing video call's status text.
	 * updateCallInfo writes it back into the title on later status updates.
	 */
	private String wpbName;
	/**
	 * Name of the transfer party, set from intent extras. When set, it takes precedence over a
	 * contact's name.
	 */
	private String transferName;
	/**
	 * Number stored by requestTransfer; the transfer dialog's positive button places the transfer
	 * call to it.
	 */
	private String transferNumber;
	/**
	 * Transfer party id from the intent; -1 when none is given.
	 */
	private Long transferId = -1L;
	/**
	 * Parsed form of transferNumber. onDialogPrepared casts it to SipTarget to build the dialog
	 * text.
	 */
	private CallTarget transferPhone;
	
	/**
	 * Null until setMainActivity sets it; finishCallAndReturn finishes it from API 29 on.
	 */
	private MainActivity mainActivity = null;
	
	private TextView transWpbNameView;
	
	private TextView wpbNameView;
	
	private ProgressBar transProgressBar;
                
	/**
	 * Dialog 12, whose text depends on whether a call is active. Pressing its button and
	 * cancelling both lead to onTransDetourCancel, which returns to the main activity.
	 */
	protected Dialog createDetourDialog2(CommonDialogFragment dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity
                .getString(ComApplication.isCallActive() ? R.string.sp50_trans_detour_msg_smartpbx : R.string.sp50_trans_detour_msg));
        builder.setPositiveButton(R.string.sp50_trans_detour_btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onTransDetourCancel();
                    }
                });
        dialog.setCancelable(true);
        dialog.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onTransDetourCancel();
            }
        });
        return builder.create();
    }

    /**
     * Dialog 11, with the same two ways out as dialog 12.
     */
    protected Dialog createInvalidCallDialog(CommonDialogFragment dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.sp50_trans_invalid_call));
        builder.setPositiveButton(CallbackBridge.StringIds.ok(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onTransDetourCancel();
                    }
                });
        dialog.setCancelable(true);
        dialog.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onTransDetourCancel();
            }
        });
        return builder.create();
    }

    /**
     * Dialog 16. The fragment is not cancelable, and the OK button has no listener, so pressing it
     * only closes the dialog.
     */
    protected Dialog createBrowserErrorDialog(CommonDialogFragment dialog) {
        AlertDialog dlg = new AlertDialog.Builder(activity).setMessage(CallbackBridge.StringIds.browserLaunchFailed())
                .setPositiveButton(CallbackBridge.StringIds.ok(), null).create();
        dialog.setCancelable(false);
        return dlg;
    }
    
	/**
	 * Both the detour and the invalid-call dialogs end here.
	 */
	protected void onTransDetourCancel() {
        launchMainWithUri(Uri.parse("_"));
	}

    /**
     * The class is set explicitly, so the intent goes to MainActivity whatever its action and
     * data.
     */
    protected void launchMainWithUri(Uri uri) {
        Intent intent = new Intent("android.intent.action.MAIN", uri);
        intent.setClass(activity, MainActivity.class);
        activity.startActivity(intent);
    }

	/**
	 * Copies the current caller's photo, number and name into the transfer views, so the first
	 * party stays on screen while the main views change to the transfer party. With the web
	 * phonebook on, the transfer name takes the name fetched into slot 0, or empty text, and the
	 * main name is cleared. The transfer progress bar takes the main bar's visibility before the
	 * main bar is hidden; in the other order it would copy the hidden state.
	 */
	protected void copyTransferInfo() {
        ImageView transCallerPhoto = (ImageView)findView(CallbackBridge.ViewIds.transCallerPhoto());
        ImageView callerPhoto = (ImageView)findView(CallbackBridge.ViewIds.callerPhoto());
        TextView transName = (TextView)findView(CallbackBridge.ViewIds.transCallerNumber());
        TextView currentName = (TextView)findView(CallbackBridge.ViewIds.callerNumber());
        TextView transWpbName = (TextView)findView(CallbackBridge.ViewIds.transCallerName());
        TextView currentWpbName = (TextView)findView(CallbackBridge.ViewIds.callerName());

        transCallerPhoto.setImageDrawable(callerPhoto.getDrawable());
        transName.setText(currentName.getText());
        transWpbName.setText(currentWpbName.getText());

        if (WpbUtil.isWebPhonebookEnabled(activity)) {
            CallerInfoFetcher wpbHandle = getHost().getStream(0);
            if (wpbHandle != null && wpbHandle.getName() != null) {
                transWpbNameView.setText(wpbHandle.getName());
            } else {
                transWpbNameView.setText("");
            }

            clearWpbName();
            transProgressBar.setVisibility(progressBar.getVisibility());
            setTransProgressVisible(false);
        }
    }

    protected void resumeTransferDialing() {
        launchTransferDialing();
    }
    
    /**
     * Opens MainActivity with the transfer_dialing extra set to true.
     */
    protected void launchTransferDialing() {
        Intent intent = new Intent("android.intent.action.MAIN", Uri.parse("_"));
        intent.setClass(activity, MainActivity.class);
        intent.putExtra("transfer_dialing", true);
        this.activity.startActivity(intent);
    }

    /**
     * Dialog 10, the transfer confirmation; onDialogPrepared fills in its message. On yes, the
     * call flow is asked to place the transfer call to transferNumber. If it accepts, the second
     * call is set up with the media target and the flag from isAnonymousCall. If it refuses, the
     * same fallback as the no button runs.
     */
    protected Dialog createTransferDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.sp50_dlg_trans_title);
        builder.setMessage("");
        builder.setPositiveButton(R.string.sp50_dlg_trans_pbtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CallControl.TransferControl control = callConfig.getCallTransferControl();

                if (((CallStateCommon)callHost.getCallFlow()).transOutgoingCall(getHost(), transferNumber)) {
                	CallTarget target = getHost().getMediaState();
                    boolean hasHold = ((CallStateCommon)callHost.getCallFlow()).isAnonymousCall(getHost(), target);
                    try {
                        ((CallTransferControl)control).establishCall2(target, hasHold, callHost.getListener().callListener);
                    } catch (Exception e) {
                        // > ignore.
                    }
                    
                    // Message 1001 is sent whether or not establishCall2 threw.
                    handler.sendEmptyMessage(1001);
                } else {
                	// A call in HoldActiveState is taken off hold and moved to
                	// Call1RecallingState; a call in any other state is left alone.
                	if (callHost.getState() instanceof HoldActiveState) {
                        stopRecordingAndEnd();
                		callHost.setState(Call1RecallingState.getInstance());
                	}
                }
            }
        });
        builder.setNegativeButton(R.string.sp50_dlg_trans_nbtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if (callHost.getState() instanceof HoldActiveState) {
                    stopRecordingAndEnd();
            		callHost.setState(Call1RecallingState.getInstance());
            	}
            }
        });

        return builder.create();
    }

    @Override
    protected void setupTerminateButton() {
        super.setupTerminateButton();
        // While isTerminateEnabled is false, the listener returns true without passing the event
        // on, so the button shows no press and fires no click. Otherwise the button handles the
        // touch as usual.
        views.terminateButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean touchable = isTerminateEnabled();
                Logger.info(TAG, "onTouch: terminate, isTerminateButtonTouchable=[" + touchable + "]");
                if (!touchable) {
                    return true;
                }
                return view.onTouchEvent(motionEvent);
            }
        });
    }

    @Override
    protected void setupCancelButton() {
        // After the base setup, each transfer-panel button disables itself before sending its
        // action, so a quick second tap sends nothing more; updateScreen enables it again when its
        // panel is shown. Both terminate buttons send action 4, recall accept sends 8 with false,
        // and recall cancel sends 1.
        super.setupCancelButton();
        ((ImageButton)findView(R.id.sp51T_btn_terminate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info(TAG, "onClick: transTerminate");
                findView(R.id.sp51T_btn_terminate).setEnabled(false);
                sendAction(4);
            }
        });
        ((ImageButton)findView(R.id.sp53T_btn_terminate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info(TAG, "onClick: transTerminate");
                findView(R.id.sp53T_btn_terminate).setEnabled(false);
                sendAction(4);
            }
        });
        ((ImageButton)findView(R.id.sp54Trecall_btn_accept)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info(TAG, "onClick: recallAccept");
                findView(R.id.sp54Trecall_btn_accept).setEnabled(false);
                sendActionWithFlag(8, false);
            }
        });
        ((ImageButton)findView(R.id.sp54Trecall_btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info(TAG, "onClick: recallCancel");
                findView(R.id.sp54Trecall_btn_cancel).setEnabled(false);
                sendAction(1);
            }
        });
        // progressBar, transProgressBar and both name views are null until this runs.
        progressBar = (ProgressBar)findView(R.id.sp50_progressbar);
        transProgressBar = (ProgressBar)findView(R.id.sp50_trans_progressbar);
        wpbNameView = (TextView)findView(R.id.sp50_wpb_name);
        transWpbNameView = (TextView)findView(R.id.sp50_trans_wpb_name);
    }

    @Override
    protected app.call.state.CallContext getHost() {
        // callHost must be a app.call.state.CallContext, or the cast throws ClassCastException.
        return (app.call.state.CallContext)callHost;
    }
        
    @Override
    public void updateScreen(int state) {
        int uiState = callHost.getCurrentScreen();

        TextView textView = getStatusView();
        TextView transNameView = (TextView)findView(CallbackBridge.ViewIds.callerName());
        CallInfo info = getHost().getCallInfo();
        CallResult result = getHost().getCallResult();

        hideRecallViews();
        if (uiState == 1) {
            hideRecallViews();
        }
        // The caller name is cleared unless the previous screen was -1 or 1.
        if (uiState != -1 && uiState != 1) {
            transNameView.setText("");
        }
        // Redrawing from screen 5 puts the transfer menu label back to its normal text, undoing
        // the text that state 5 sets.
        if (uiState == 5) {
            ((TextView) findView(R.id.sp50_txt_trans)).setText(R.string.sp50_menu_trans);
        }

        // State 20 is handled outside the switch. It shows caller info, the calling text and the
        // status layout, disables every call button, and enables only the cancel view.
        if (state != 20) {
            switch (state) {
                case 0:
                    super.updateScreen(state);
                    setControlsConnected(callHost);
                    break;
                case 1:
                    // Screen 1 hides the control area with GONE after the base class has drawn the
                    // screen.
                    callHost.setCurrentScreen(state);
                    super.updateScreen(state);
                    findView(R.id.sp50_control).setVisibility(View.GONE);
                    break;
                case 2:
                    // Coming from screen 1, the screen is reset to -1 instead of refreshing call
                    // info; coming from -1, neither happens.
                    if (uiState != -1) {
                        if (uiState != 1) {
                            updateCallInfo(state);
                        } else {
                            callHost.setCurrentScreen(-1);
                        }
                    }
                    super.updateScreen(state);
                    setControlsActive(callHost);
                    break;
                case 3:
                    super.updateScreen(state);
                    disableControlsOnEnd(callHost);
                    if (uiState == 1) {
                        findView(R.id.sp50_control).setVisibility(View.GONE);
                    }
                    // A disabled sp54T terminate button also disables the sp53 terminate button.
                    if (!findView(R.id.sp54T_btn_terminate).isEnabled()) {
                        findView(R.id.sp53_btn_terminate).setEnabled(false);
                    }
                    refreshMenu();
                    break;
                case 4:
                    // Screen 4: the first caller's details move to the transfer panel through
                    // copyTransferInfo before updateCallerInfo rewrites the main views. The
                    // controls are then set as held, and panel sp51T is raised with its terminate
                    // button enabled.
                    callHost.setCurrentScreen(state);
                    showCallControls();
                    copyTransferInfo();
                    transNameView.setText("");
                    updateCallerInfo(state);

                    textView.setText(CallbackBridge.StringIds.transCallingState());
                    setControlsHeld(callHost);
                    refreshMenu();
                    bringViewToFront(R.id.sp51T);
                    showTransInfo();

                    findView(R.id.sp51T_btn_terminate).setEnabled(true);
                    return;
                case 5:
                    // Screen 5 raises panel sp53T, sets the transferring controls and re-enables
                    // its terminate button.
                    callHost.setCurrentScreen(state);
                    updateCallerInfo(state);
                    bringViewToFront(R.id.sp53T);
                    showTransInfo();
                    setControlsTransferring(callHost);
                    findView(R.id.sp53T_btn_terminate).setEnabled(true);
                    ((TextView) findView(R.id.sp50_txt_trans)).setText(R.string.sp53T_menu_trans);
                    return;
                case 6:
                    // Screen 6 disables every call button before clearing the toggles, so
                    // unchecking mute and hold sends no action.
                    callHost.setCurrentScreen(state);
                    updateCallerInfo(state);

                    textView.setText(CallbackBridge.StringIds.transConnectedState());
                    refreshMenu();
                    bringViewToFront(R.id.sp54T);
                    showTransInfo();
                    disableAllControlsAlt(callHost);
                    clearToggleStates(callHost);
                    if (!findView(R.id.sp53T_btn_terminate).isEnabled()) {
                        findView(R.id.sp54T_btn_terminate).setEnabled(false);
                    }
                    return;
                case 7: {
                    callHost.setCurrentScreen(state);
                    String text = getScreenHelper().getFailureMessage(activity,
                            info.getType(), result.getCause(), result.getReason());
                    // A null failure message falls back to the fixed recall text.
                    if (text == null) {
                        textView.setText(R.string.sp54T_recall1_state);
                    } else {
                        textView.setText(text);
                    }
                    updateCallerInfo(state);
                    refreshMenu();
                    bringViewToFront(R.id.sp54T_recall_accept);
                    clearToggleStates(callHost);
                    findView(R.id.sp54Trecall_btn_accept).setEnabled(true);
                    return;
                }
                case 8:
                    // Screens 8 and 9 clear the name and refresh the info through updateCallInfo.
                    // Screen 8 raises the recall accept view and screen 9 the recall cancel view,
                    // each with its button enabled again.
                    callHost.setCurrentScreen(state);
                    transNameView.setText("");
                    updateCallInfo(state);
                    refreshMenu();
                    bringViewToFront(R.id.sp54T_recall_accept);
                    clearToggleStates(callHost);
                    findView(R.id.sp54Trecall_btn_accept).setEnabled(true);
                    return;
                case 9:
                    callHost.setCurrentScreen(state);
                    transNameView.setText("");
                    updateCallInfo(state);
                    refreshMenu();
                    bringViewToFront(R.id.sp54T_recall_cancel);
                    clearToggleStates(callHost);
                    findView(R.id.sp54Trecall_btn_cancel).setEnabled(true);
                    return;
                case 10: {
                    String text = getScreenHelper().getFailureMessage(activity,
                            info.getType(), result.getCause(), result.getReason());
                    // Screen 10 uses the failure message or a fixed text in the same way, does not
                    // store the state, and hides the control area with INVISIBLE.
                    if (text == null) {
                        textView.setText(R.string.sp51T_call2failed_state);
                    } else {
                        textView.setText(text);
                    }

                    updateCallerInfo(state);
                    refreshMenu();
                    showTransInfo();

                    findView(R.id.sp50_control).setVisibility(View.INVISIBLE);
                    return;
                }
                default:
                    break;
            }
        } else {
            callHost.setCurrentScreen(state);
            updateCallInfo(state);

            textView.setText(CallbackBridge.StringIds.transCallingState());
            getScreenHelper().onCallServiceState(callHost, state);
            refreshMenu();
            bringViewToFront(CallbackBridge.ViewIds.statusLayout());
            setControlsNotCalled(callHost);
            views.cancelView.setEnabled(true);
        }

        updateNetworkMonitor(state);
        registerLayoutListener();
    }
    
    /**
     * Stops any running animation on the name and empties it.
     */
    public void clearWpbName() {
        wpbNameView.clearAnimation();
        wpbNameView.setText("");
    }

    @Override
    public void updateCallInfo(int status) {
        if (status == 100) {
            clearWpbName();
            super.updateCallInfo(1);
        } else {
            super.updateCallInfo(status);
        }
        
        CallInfo info = getHost().getCallInfo();
        if (WpbUtil.isWebPhonebookEnabled(activity) && TextUtils.isEmpty(info.getDisplayName())) {
            TextView titleName = (TextView)activity.findViewById(R.id.sp50_name);
            switch (status) {
                case 0:
                    // Status 0 takes the name from the wpb_name intent extra when call-log sync is
                    // on, and then turns the speaker off.
                    if (WpbUtil.isCallLogSyncEnabled(activity)) {
                        wpbName = callHost.getIntent().getStringExtra("wpb_name");
                        if (wpbName != null) {
                            titleName.setText(wpbName);
                        }
                    }
                    getHost().setSpeakerOn(false);
                    break;
                case 1:
                    // A ringing video call uses the host's status text and avatar as its name and
                    // photo, and starts no lookup.
                    if (getHost().isVideoCall() && getHost().isRinging()) {
                        wpbName = getHost().getStatusText();
                        CallStateCommon stateCommon = (CallStateCommon) callHost.getCallFlow();
                        stateCommon.showCallerName(getHost(), getHost().getStatusText());
                        stateCommon.showCallerPhoto(getHost(), getHost().getAvatar());
                        break;
                    }
                    // A conference call with sync on forgets the stored name and clears the title
                    // before the new lookup starts.
                    if (getHost().isConferenceCall() && WpbUtil.isCallLogSyncEnabled(activity)) {
                        wpbName = null;
                        titleName.setText(null);
                    }
                    // A lookup still running in slot 0 is cancelled and the slot reset. A fresh
                    // lookup then starts in slot 0 with the progress bar shown.
                    CallerInfoFetcher wpbHandle = getHost().getStream(0);
                    if (wpbHandle != null) {
                        wpbHandle.cancel();
                        getHost().setPriority(0);
                        Logger.info(TAG, "showStaticInfo:SCREEN_SP52:: wpbHandle.cancel");
                    }

                    setTransProgressVisible(true);
                    getHost().createStream(0, info, false).start();
                    break;
                case 2:
                    // Status 2 restores the stored name. On screens 4, 5, 7 and 9 it also shows
                    // the fetched name and gives the main progress bar the transfer bar's
                    // visibility.
                    if (WpbUtil.isCallLogSyncEnabled(activity)) {
                        if (wpbName != null) {
                            titleName.setText(wpbName);
                        }
                    }
                    int uiState = callHost.getCurrentScreen();
                    if (uiState == 4 || uiState == 5 || uiState == 7 || uiState == 9) {
                        CallerInfoFetcher wpbCall = getHost().getStream(0);
                        if (wpbCall != null && wpbCall.getName() != null) {
                            ((CallStateCommon)callHost.getCallFlow()).showCallerName(this.getHost(), wpbCall.getName());
                        }
                        progressBar.setVisibility(transProgressBar.getVisibility());
                    }
                    break;
                case 3:
                    if (WpbUtil.isCallLogSyncEnabled(activity)) {
                        if (wpbName != null) {
                            titleName.setText(wpbName);
                        }
                    }
                    break;
            }
        }

        // With a call active, the no_record_outgoing extra mutes the call on every update.
        if (ComApplication.isCallActive()) {
            if (callHost.getIntent().getBooleanExtra("no_record_outgoing", false)) {
                getHost().setMuted(true);
            }

            // Status 1 clears the service label. On hold, number and name are cleared; status 0
            // then labels the dialled number as pickup, park reply or call message, checked in
            // that order with the first match winning, and status 3 unmutes.
            if (status == 1) {
                TextView nameView = (TextView)activity.findViewById(CallbackBridge.ViewIds.serviceName());
                nameView.setText(null);
            } else if (getHost().isOnHold()) {
                TextView infoView = (TextView)activity.findViewById(CallbackBridge.ViewIds.callerNumber());
                infoView.setText(null);

                infoView = (TextView)activity.findViewById(CallbackBridge.ViewIds.callerName());
                infoView.setText(null);

                if (status == 0) {
                    String dialedNumber = info.getNumber();
                    TextView nameView = (TextView)activity.findViewById(CallbackBridge.ViewIds.serviceName());
                    if (PbxServiceNumbers.isPickupService(activity, dialedNumber)) {
                        nameView.setText(R.string.sp50_name_pickup);
                    } else if (PbxServiceNumbers.isParkService(activity, dialedNumber)) {
                        nameView.setText(R.string.sp50_name_park_reply);
                    } else if (PbxServiceNumbers.isMessageService(activity, dialedNumber)) {
                        nameView.setText(R.string.sp50_name_callmsg);
                    }
                } else if (status == 3) {
                    getHost().setMuted(false);
                }
            }
        }
    }

    @Override
    public void onDialogPrepared(int dialogId, Dialog dialog, CommonDialogFragment dialogFragment) {
        switch (dialogId) {
            case 10:
                String v = ((SipTarget)transferPhone).getNumber();
                Cursor cursor = queryContact(v);
                String name = null;
                if (cursor != null && cursor.moveToFirst()) {
                    // Display transfer name.
                    name = (transferName != null ? transferName
                            : cursor.getString(cursor.getColumnIndex(CallLogProvider.COLUMN_NAME)));
                } else {
                    // display phone number.
                    name = UriNumberParser.normalizeNumber(v);
                }
                if (cursor != null) {
                    cursor.close();
                }
                
                ((AlertDialog)dialog).setMessage(MessageFormat.format(
                        activity.getString(R.string.sp50_dlg_trans_msg), name));
                break;
        }

        super.onDialogPrepared(dialogId, dialog, dialogFragment);
    }

    public TextView getStatusView() {
        return (TextView)findView(CallbackBridge.ViewIds.callStatus());
    }

    @Override
    protected app.call.events.CallUi.Keypad createKeypad() {
        return new TransViewHelper();
    }
    
    /**
     * Wraps the action number in a CallOpcode for the listener.
     */
    @Override
    protected void sendAction(int action) {
        listener.onAction(new CallOpcode(action));
    }

    /**
     * The flag is encoded as 1 for true and 2 for false, so sendActionWithFlag(7, true) gives
     * CallOpcode(7, 1).
     */
    @Override
    protected void sendActionWithFlag(int action, boolean flag) {
        listener.onAction(new CallOpcode(action, flag ? 1 : 2));
    }

    @Override
    protected void onResumeCall() {
        super.onResumeCall();
    }

    /**
     * Clearing the adapter first makes the pager hand back its pages through destroyItem, which
     * detaches controlView and dtmfPadView before the base preparation runs.
     */
    @Override
    protected void onPrepare() {
        buttonPager.setAdapter(null);
        super.onPrepare();
    }

    @Override
    public void onConfigurationChange(boolean isInMultiWindowMode, @NonNull Configuration newConfig) {
        Logger.info(TAG, "onMultiWindowModeChanged isInMultiWindowMode: " + isInMultiWindowMode);
        if (Build.VERSION.SDK_INT <= 29 && !isInMultiWindowMode) {
            onLayoutChanged();
            return;
        }
        registerLayoutListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Both branches end with the base handler.
        boolean cancelRequested = intent.getBooleanExtra("phone.trans.cancel", false);
        String transNumber = intent.getStringExtra("phone.trans.number");
        if (ComApplication.isCallActive()) {
            // With a call active, a cancel request acts only in TransHoldActiveState. The call is
            // taken off hold, its telecom call released, and the state moved to
            // TransUnholdStartingState.
            if (cancelRequested) {
                if (callHost.getState() instanceof TransHoldActiveState) {
                    callHost.getConnection(callHost.getStartId()).setHold(false);
                    if (ServiceUtil.isTelecomEnabled(callHost.getParent())) {
                        ServiceUtil.releaseTelecomCall(getHost().getSession());
                    }
                    callHost.setState(TransUnholdStartingState.getInstance());
                }
            } else if (!TextUtils.isEmpty(transNumber)) {
                // The number is sent only when normalizing and making it dialable leave non-empty
                // text.
                String normalized = getScreenHelper().normalizeNumber(transNumber);
                String dialNumber = getScreenHelper().toDialableNumber(normalized);
                if (!TextUtils.isEmpty(dialNumber)) {
                    onTransDtmf(dialNumber);
                }
            }
        } else {
            // Without an active call, a transfer number starts a transfer call. The name and id
            // extras are stored first, so later screens can show them. If the transfer is refused,
            // the call controls are hidden.
            if (transNumber != null) {
                transferName = intent.getStringExtra("phone.trans.name");
                transferId = intent.getLongExtra("phone.trans.id", -1L);
                CallControl.TransferControl control = callConfig.getCallTransferControl();
                if (((CallStateCommon)callHost.getCallFlow()).transOutgoingCall(getHost(), transNumber)) {
                    CallTarget target = getHost().getMediaState();
                    boolean hasHold = ((CallStateCommon)callHost.getCallFlow()).isAnonymousCall(getHost(), target);
                    try {
                        ((CallTransferControl)control).establishCall2(target, hasHold, callHost.getListener().callListener);
                    } catch (Exception e) {
                        // > ignore.
                    }
                    handler.sendEmptyMessage(1001);
                } else {
                    hideCallControls();
                }
            }
            // A cancel request brings the controls back and sends action 100, the same action the
            // transfer button sends without an active call.
            if (intent.getBooleanExtra("phone.trans.cancel", false)) {
                showCallControls();
                sendAction(100);
            }
            // The scheme flag reopens MainActivity with the intent's data, and only while the call
            // is in HoldActiveState.
            if (intent.getBooleanExtra("phone.trans.scheme", false) && callHost.getState() instanceof HoldActiveState) {
                launchMainWithUri(intent.getData());
            }
        }
        super.onNewIntent(intent);
    }

    private void startSdtTimer0Guard() {
    }

    @Override
    public void startSdtTimer(int callId) {
        if (!ContactsAccessChecker.isGranted(AppContext.getContext(activity))) {
            return;
        }

        stopSdtTimer(callId);
        Logger.debug(TAG, "Start SDT");
        sdtTimer = new Timer();

        this.sdtTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the work is posted to the handler.
                // sdtTimer is checked there, so if it has become null by then, nothing plays.
                handler.post((Runnable)() -> {
                    Logger.debug(TAG, "Play SDT: run");
                    if (sdtTimer != null) {
                        Logger.debug(TAG, "Play SDT");

                        CallHandle callHandle = callHost.getConnection(callId);
                        // With the speaker on, routing 2 is set before the tone plays, and with
                        // telecom enabled the telecom route is set to 2 as well.
                        if (callHost.isSpeakerOn()) {
                            callConfig.setRouting(2);
                            if (ServiceUtil.isTelecomEnabled(callHost.getParent())) {
                                SpbxTelecomConnection session = ((app.call.state.CallContext)callHost).getSession();
                                ServiceUtil.setTelecomRoute(callHost.getParent(), session, 2);
                            }
                        }

                        // No tone plays while early media is active or when there is no call
                        // handle.
                        if (callHandle != null && !callHandle.isEarlyMediaActive()) {
                            callHandle.playLocalTone();
                        }
                    }
                    Logger.debug(TAG, "Play SDT: end");
                });
            }
        }, callConfig.getConfigInt(65585));
    }

    /**
     * Joins prefix, suffix, second part and suffix into one string, so prefix P, suffix S and part
     * D give PSDS. The string is sent after the decrypted start delay, with no pause between
     * strings. Only a successful send clears the voice-mail flag and its notification.
     */
    protected void checkVoiceMailIntentTrigger() {
        Logger.info(TAG, "sendAutoDtmfForVoiceMail start");
        
        CallHandle conn = callHost.getConnection(callHost.getStartId());
        if (conn != null) {
            String suffix = getDtmfSuffix();
            String prefix = CommonUtil.getDefaultSettingString(callHost.getParent(), ConfigKeys.VOICE_MAIL_DTMF_FIRST);
            String dtmf = CommonUtil.getDefaultSettingString(callHost.getParent(), ConfigKeys.VOICE_MAIL_DTMF_SECOND);
            startDtmfSendTask(dtmfSendTask = new DtmfSendTask(new SendResultListener() {
                @Override
                public void onResult(boolean success) {
                    Logger.info(TAG, "sendAutoDtmfForVoiceMail done: " + success);
                    if (success) {
                        VoiceMailUtils.setVoiceMailExists(callHost.getParent(), false);
                        VoiceMailUtils.cancelNotification(callHost.getParent());
                    }
                }
            }, this.getVoiceMailDtmfDelay(), 0), (prefix + suffix + dtmf + suffix));
        }
    }

    /**
     * Sends two strings: the decrypted transfer prefix, then the target number, with the
     * DTMF_SEQUENCE_INTERVAL pause between them.
     */
    private void onTransDtmf(String dtmf) {
        Logger.info(TAG, "transSendDtmf: " + dtmf);
        
        CallHandle conn = callHost.getConnection(callHost.getStartId());
        if (conn != null) {
            int delayTime = getTransferDelay();
        	
            String[] dtmfs = { SettingsStore.decryptFieldValue(activity.getString(R.string.defval_number_transfer)), dtmf };
            startDtmfSendTask(dtmfSendTask = new DtmfSendTask(new SendResultListener() {
                @Override
                public void onResult(boolean success) {
                    Logger.info(TAG, "onDtmfSend = [" + success + "]");

                    // The result acts only while the call is still in TransHoldDtmfState, which is
                    // set just after the task starts; a state change before the result arrives
                    // makes it a no-op. The call is then taken off hold even when sending failed.
                    if (!(callHost.getState() instanceof TransHoldDtmfState)) {
                        return;
                    }

                    CallHandle conn = callHost.getConnection(callHost.getStartId());
                    conn.setHold(false);

                    if (ServiceUtil.isTelecomEnabled(callHost.getParent())) {
                        SpbxTelecomConnection session = getHost().getSession();
                        ServiceUtil.releaseTelecomCall(session);
                    }

                    // A delay of zero or less goes straight to TransUnholdStartingState. A
                    // positive delay starts the transfer timer and waits in
                    // TransferCancelUnholdState.
                    if (getTransButtonActiveDelay() <= 0) {
                        callHost.setState(TransUnholdStartingState.getInstance());
                    } else {
                        startTransferTimer();
                        callHost.setState(TransferCancelUnholdState.getInstance());
                    }
                }
            }, delayTime), dtmfs);

            // Set on this thread after the task is handed off; the result comes later through the
            // host handler.
            callHost.setState(TransHoldDtmfState.getInstance());
        }
    }

    /**
     * Sends the decrypted park number as one string. When the task reports back, successful or
     * not, the caller name is hidden and the park label is shown in the service-name view.
     */
    protected void startParkHold() {
        Logger.info(TAG, "parkHold");

        CallHandle conn = callHost.getConnection(callHost.getStartId());
        if (conn != null) {
            String number = SettingsStore.decryptFieldValue(activity.getString(R.string.defval_number_park));

            startDtmfSendTask(dtmfSendTask = new DtmfSendTask(new SendResultListener() {
                @Override
                public void onResult(boolean success) {
                    TextView tview1 = (TextView)activity.findViewById(CallbackBridge.ViewIds.callerName());
                    tview1.setVisibility(View.INVISIBLE);
                    TextView tview2 = (TextView)activity.findViewById(CallbackBridge.ViewIds.serviceName());
                    tview2.setText(activity.getString(R.string.sp50_disp_park));
                }
            }, 0), number);
        }
    }

    /**
     * Marks the task cancelled, so it stops at its next digit and drops its result. Then the
     * future is cancelled with interruption, which can cut a pause short; the send loops turn that
     * InterruptedException into false.
     */
    protected void cancelDtmfSend() {
        if (dtmfSendTask != null) {
            Logger.info(TAG, "cancelDtmfSendTask");

            dtmfSendTask.cancel();
            dtmfSendTask = null;
        }

        Future future = dtmfFuture;
        if (future != null) {
            future.cancel(true);
            dtmfFuture = null;
        }
    }

    /**
     * Enables or disables only the park button.
     */
    public void setTransEnabledLight(boolean enabled) {
        parkButton.setEnabled(enabled);
    }

    public void setTransProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onPauseCall() {
        super.onPauseCall();
    }

    /**
     * Enables or disables only the transfer button.
     */
    public void setTransEnabledNoMute(boolean enabled) {
        transButton.setEnabled(enabled);
    }

    public void setTransCancelEnabled(boolean enabled) {
        transCancelButton.setEnabled(enabled);
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setTransCallerPhoto(Bitmap bitmap) {
        ((ImageView)findView(CallbackBridge.ViewIds.transCallerPhoto())).setImageBitmap(bitmap);
    }

    public void setTransProgressBarVisible(boolean visible) {
        transProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setTransTerminateEnabled(boolean enabled) {
        findView(R.id.sp53T_btn_terminate).setEnabled(enabled);
    }

    public void setTransWpbName(String name) {
        transWpbNameView.setText(name);
    }

    public void setWpbName(String name) {
        wpbNameView.setText(name);
    }

    @Override
    protected void refreshAudioRoute() {
        super.refreshAudioRoute();
    }

    @Override
    protected void allowScreenOff() {
        super.allowScreenOff();
    }

    /**
     * Sets the transfer name and fades it in with the web-phonebook animation.
     */
    public void showTransWpbName(String name) {
        transWpbNameView.setText(name);
        transWpbNameView.startAnimation(WpbUtil.createFadeAnimation(activity));
    }

    /**
     * Sets the name, shrinks it to fit after the next layout, and fades it in.
     */
    public void showWpbName(String name) {
        wpbNameView.setText(name);
        fitWpbNameTextSize();
        wpbNameView.startAnimation(WpbUtil.createFadeAnimation(activity));
    }

    /**
     * Stores the number and its parsed target, then shows dialog 10. If parsing throws, no dialog
     * is shown; transferNumber keeps the new number while transferPhone keeps its earlier value.
     */
    protected void requestTransfer(String number) {
        transferNumber = number;
        try {
            transferPhone = CallTarget.parse(number);
        } catch (Exception e) {
            // > ignore.
            return;
        }
        showDialog(10);
    }

    @Override
    public void setPhotoBitmap(Bitmap bitmap) {
        super.setPhotoBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sp50_btn_bluetooth: {
                ToggleButton button = (ToggleButton)v;
                Logger.info(TAG, "onClick: bluetooth=" + button.isChecked());

                // Bluetooth clicks are ignored while telecom is enabled and the session state is
                // 5; the toggle, already flipped by the click, is flipped back.
                if (ServiceUtil.isTelecomEnabled(callHost.getParent())
                        && getHost().getSession().getState() == 5) {
                    Logger.info(TAG, "onClick: ignore bluetooth button");
                    bluetoothButton.setChecked(!button.isChecked());
                    return;
                }

                // The pressed button is disabled and the speaker made unclickable, so no second
                // output change can start at once. Multi-window mode sends action 11 with the new
                // checked state; otherwise action 9 is sent.
                v.setEnabled(false);
                speakerButton.setClickable(false);
                if (isMultiWindow()) {
                    sendActionWithFlag(11, button.isChecked());
                } else {
                    sendActionWithFlag(9, button.isChecked());
                }
                break;
            }

            case R.id.sp50_btn_keypad:
                Logger.info(TAG, "onClick: keypad");
                buttonPager.setCurrentItem(2);
                break;

            case R.id.sp50_btn_park:
                // Park and transfer-cancel send their action only while enabled.
                if (parkButton.isEnabled()) {
                    sendAction(103);
                }
                break;

            case R.id.sp50_btn_speaker: {
                ToggleButton button = (ToggleButton)v;
                Logger.info(TAG, "onClick: speaker=" + button.isChecked());

                // Speaker clicks are ignored in the same telecom session state, and the toggle is
                // flipped back the same way.
                if (ServiceUtil.isTelecomEnabled(callHost.getParent())
                        && getHost().getSession().getState() == 5) {
                    Logger.info(TAG, "onClick: ignore speaker=" + button.isChecked());
                    speakerButton.setChecked(!button.isChecked());
                    return;
                }

                v.setEnabled(false);
                bluetoothButton.setClickable(false);

                // In multi-window mode the speaker sends action 10 with true, whatever the toggle
                // shows; otherwise it sends action 6 with its checked state.
                if (isMultiWindow()) {
                    sendActionWithFlag(10, true);
                } else {
                    sendActionWithFlag(6, button.isChecked());
                }
                break;
            }

            case R.id.sp50_btn_trans:
                // With a call active, the transfer button sends 104 without checking whether it is
                // enabled; otherwise it must be enabled and sends 100. Either way, hold, transfer
                // and park are disabled first, and Android delivers no clicks to disabled buttons.
                if (ComApplication.isCallActive()) {
                    setHoldEnabled(false);
                    setTransEnabledNoMute(false);
                    setTransEnabledLight(false);
                    sendAction(104);
                } else if (this.transButton.isEnabled()) {
                    setHoldEnabled(false);
                    setTransEnabledNoMute(false);
                    setTransEnabledLight(false);
                    sendAction(100);
                }
                break;

            case R.id.sp50_btn_trans_cancel:
                if (transCancelButton.isEnabled()) {
                    sendAction(105);
                }
                break;

            default:
                break;
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sp50_btn_hold:
                Logger.info(TAG, "onChecked: hold " + isChecked);

                if (holdButton.isEnabled()) {
                    setHoldEnabled(false);
                    setTransEnabledNoMute(false);
                    setTransEnabledLight(false);

                    // Unchecking hold with telecom enabled releases the telecom call and marks the
                    // session active before the unhold action is sent.
                    if (ServiceUtil.isTelecomEnabled(callHost.getParent()) && !isChecked) {
                        SpbxTelecomConnection session = getHost().getSession();
                        ServiceUtil.releaseTelecomCall(session);
                        getHost().getSession().setActive();
                    }

                    sendActionWithFlag(8, isChecked);
                }
                break;
            case R.id.sp50_btn_mute:
                Logger.info(TAG, "onChecked: mute " + isChecked);

                if (muteButton.isEnabled()) {
                    // Mute disables itself until a later control update enables it again, then
                    // sends action 7 with the new state.
                    setMuteEnabled(false);
                    sendActionWithFlag(7, isChecked);
                }

                break;
        }
    }
                
    @Override
    protected void onMultiWindowChanged(boolean isMultiWindow) {
        Logger.info(TAG, "adjustLayoutOnMultiWindowModeChange");

        View content = findView(android.R.id.content);
        View controlView = findView(R.id.sp50_layout_control);
        View callContent = findView(R.id.sp50_call_content);
        ViewGroup.LayoutParams callContentParams = null;
        if (callContent != null) {
            callContentParams = callContent.getLayoutParams();
        }

        if ((content != null) && (controlView != null) && (callContent != null)
                && (callContentParams != null)) {
            if (isMultiWindow) {
                callContentParams.height = 0;
                callContent.setLayoutParams(callContentParams);
            } else {
                callContentParams.height = (content.getHeight() - controlView.getHeight());
                callContent.setLayoutParams(callContentParams);
            }
        }

    }

    // The forms below are the names the states call; each hands on to the member it names.

    public void setParkEnabled(boolean enabled) {
        setTransEnabledLight(enabled);
    }

    public void setTransEnabled(boolean enabled) {
        setTransEnabledNoMute(enabled);
    }

    public void setTerminateEnabled2(boolean enabled) {
        setTransTerminateEnabled(enabled);
    }

    public void setProgressVisible(boolean visible) {
        setTransProgressVisible(visible);
    }

    public void stopCallRecording() {
        // Stops the elapsed-time ticker.
        stopTimerUpdates();
    }

    public void startCallRecording() {
        // Cancels the transfer through requestTransferCancel.
        requestTransferCancel();
    }

    public void startTimerUpdates() {
        // Only shows the transfer info layout.
        showTransInfo();
    }

    public void startRecalling() {
        startRecallTimer();
    }

    public void stopCallMonitor() {
        requestTransferComplete();
    }

    public void setTransferNumber(String number) {
        requestTransfer(number);
    }

    public void applyDelayConfig() {
        // Sets the transfer listener and asks the control to hold the first call.
        holdCall1();
    }

    public void resetHold() {
        setHoldChecked(false);
    }

    public void sendVoiceMailDtmf() {
        checkVoiceMailIntentTrigger();
    }

    public void saveTransferExtras() {
        updateCallInfoFromIntent();
    }

    public void clearTransferInfo() {
        hideRecallViews();
    }

    public void clearTransferState() {
        hideRecallViews();
    }

    public void hideAllButtons() {
        hideCallControls();
    }

    public void showCallButtons() {
        showCallControls();
    }

    public void setKeypadEnabled(boolean enabled) {
        keypadButton.setEnabled(enabled);
    }

    public void setDtmfEnabled(boolean enabled) {
        // Only false has an effect: it closes the keypad if it is open. True does nothing.
        if (!enabled) {
            stopKeypadIfOpen();
        }
    }

    /**
     * Shows or hides the incoming-call panel.
     */
    public void setRingingViewVisible(boolean visible) {
        // An id of zero or less means the panel is not configured, and nothing changes.
        if (CallbackBridge.ViewIds.incomingPanel() > 0) {
            findView(CallbackBridge.ViewIds.incomingPanel()).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTransName(String name) {
        setTransWpbName(name);
    }

    public void showTransName(String name) {
        showTransWpbName(name);
    }

    public void showWpbNameAnimated(String name) {
        showWpbName(name);
    }

    public void setAvatarImage(Bitmap bitmap) {
        setTransCallerPhoto(bitmap);
    }
}
