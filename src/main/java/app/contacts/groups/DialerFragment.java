/*
 * A dial-pad fragment that keeps the typed digits in the dial field's tag and shows a normalized
 * copy as its text, enables its call buttons from that entry and the call state, and places calls.
 * The dial and 0035 buttons store a number and a result mode in dialedNumber and launchForResult
 * through dialNumber, and dialPhoneCall reads them back to fire ACTION_CALL. The 0035 path first
 * rewrites the number with toMobileNumber, and on return onCallResult binds a call-log service
 * once. The PBX feature buttons store a string resource id that placeOutgoingCall decrypts and
 * sends to CallActivity through launchCall. onResume registers a receiver and starts a push-call
 * monitor whose state feeds isCallReady and updateButtonStates, and onPause undoes both.
 */
package app.contacts.groups;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.provider.CallLogStore;
import com.garrebex.voip.android.smartpbx.util.VoiceMailUtils;
import com.garrebex.voip.android.smartpbx.server.CallLogManager;
import com.garrebex.voip.android.smartpbx.server.WpbException;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.client.CallActivity;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsStore;

import app.analytics2.FirebaseEventLogger;
import app.calling.CallingStateMonitor;
import app.calling.CommonUtil;
import app.calling.UriNumberParser;
import app.call.events.LoadingDialog;
import app.call.resolve.CallServiceResolver;
import app.call.resources.ImsServiceResolver;
import app.call.state.GroupCallActions;
import app.call.view.AbstractDialerFragment;
import app.call.view.CallIntents;
import app.call.view.ContactTabFragment;
import config.ConfigAccessor;
import config.ConfigKeys;
import app.log2.CommonDialogFragment;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.log2.WakeLockManager;
import app.ssl.NetworkMonitor;
import app.telecom.ServiceUtil;

public class DialerFragment extends AbstractDialerFragment {

    /**
     * Set by dialNumber. When true, dialPhoneCall starts the call through callLauncher so the
     * result reaches onCallResult, and it stores a call record. When false it uses plain
     * startActivity.
     */
    private boolean launchForResult;
    /**
     * Taken from getPhoneHelper in onCreate. It supplies the entry length limit, the dual-SIM
     * check, number validation, normalization, formatting and the restricted-number test.
     */
    private CallServiceResolver dialHelper;
    /**
     * Assigned in onViewCreated, so updateButtonStates and isCallReady must not run before the
     * view exists.
     */
    private CallingStateMonitor callController;
    // Request code 100 is used for calls started through the launcher
    private ActivityResultLauncher<Intent> callLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResult) {
            // The fixed code 100 is what lets this result pass the request-code check in
            // onCallResult.
            onCallResult(100, activityResult.getResultCode(), activityResult.getData());
        }
    });
    /**
     * Sent as the "voice_mail_call_mode" extra by placeOutgoingCall. selectVoiceMailMode sets it
     * for the voicemail button, and clearAutoDtmf resets it to NONE after a launch, on a
     * dial-state change, or when a feature code cannot be dialed.
     */
    GroupCallActions.DtmfSendingMode voiceMailCallMode;
    /**
     * Non-null only between onServiceConnected and the unbind that it posts, or until a disconnect
     * clears it.
     */
    private CallLogManager callLogService;
    /**
     * Created lazily on the first resume with push call enabled, then reused. It is started on
     * each resume and stopped on each pause.
     */
    private NetworkMonitor pushCallStateMonitor;
    /**
     * Last state reported by the monitor. It stays null until the first report, so isCallConnected
     * returns false until then.
     */
    private NetworkMonitor.ConnectionState pushCallState;
    private Handler mainHandler;
    /**
     * Built only outside Spitz mode, so it stays null otherwise. onPause checks for null before
     * removing it from the handler.
     */
    private Runnable pbxButtonEnableRunnable;
    private View layout0035;
    private ImageButton btn0035;

    /**
     * Cached result of resolveDialMode, written by refreshModeViews. onResume compares a fresh
     * result against it to decide whether the layouts need refreshing.
     */
    private String dialMode;
    private TextView text0035;
    private TextView textTel;
    private TextView dialField;
    private TextView contactNameView;

    private ImageButton btnTel;
    private View telLayout;
    private boolean resumed;
    private ImageButton btnPickup;
    private ImageButton btnPark1;
    private ImageButton btnPark2;
    private ImageButton btnPark3;
    private ImageButton btnCallMsg;
    private TextView textPickup;
    private TextView textPark1;
    private TextView textPark2;
    private TextView textPark3;
    private TextView textCallMsg;
    /**
     * Caller number and name read in onResume from the intent in application global slot 5 while
     * call-log sync is on. updateNameLabel shows the name when the typed text equals this number
     * and clears both on any mismatch.
     */
    private String incomingNumber;
    private String incomingName;
    /**
     * Computed in updateButtonStates and forced to false by placeOutgoingCall. dialFeatureCode
     * only accepts a feature press while it is true.
     */
    private boolean pbxButtonsEnabled;
    /**
     * True from the start of launchCall until the superclass launch returns. While it is true, the
     * PBX buttons stay disabled.
     */
    private boolean dialingInProgress;
    /**
     * Captured in onDestroyView and written back in onViewCreated, so the typed number survives
     * the view being rebuilt while this fragment instance lives. onCreate resets it.
     */
    private String savedDialedNumber;
    private SensorManager sensorManager;
    private boolean spitzEnabled;
    /**
     * Result of the helper's permission check, refreshed on each resume. In push-call mode
     * isCallReady returns false while it is false.
     */
    private boolean wpbAvailable = false;
    private boolean readyFlag = false;
    /**
     * Stays null until startKeyGuard first runs. stopKeyGuard releases the lock but keeps the
     * instance, so isKeyGuardActive stays true afterwards.
     */
    private WakeLockManager keyGuard = null;

    /**
     * String resource id of the feature code to dial, set by dialFeatureCode. Its value is 0 until
     * a PBX button has been accepted.
     */
    private int    numberResId = 0;
    /**
     * Starts empty rather than null, so the replace calls in dialPhoneCall never meet a null
     * value.
     */
    private String dialedNumber = "";

    private boolean launchForResultDummyGuard;

    /**
     * One-shot binding started by onCallResult. On connect it asks the service to clear the call
     * log, shows error EC9099 if the remote call fails, and then posts its own unbind.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.debug("DialerFragment", "onServiceConnected");
            callLogService = CallLogManager.Stub.asInterface(iBinder);
            try {
                callLogService.clearCallLog();
            } catch (RemoteException e) {
                Logger.error("DialerFragment", "requestCallLogUpload failed", e);
                WpbUtil.showCallLogUploadError(getActivity(), WpbException.ErrorCode.EC9099);
            }

            // The unbind runs after this callback returns. The null check stops a second unbind
            // when onServiceDisconnected has already unbound and cleared the field.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callLogService != null) {
                        unbindService(serviceConnection);
                        callLogService = null;
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.warn("DialerFragment", "onServiceDisconnected");
            // Dropping the reference here makes the posted runnable skip its unbind.
            callLogService = null;

            unbindService(this);
        }
    };

    /**
     * Registered in onResume and unregistered in onPause. The dial-state action refreshes the
     * buttons, and the voicemail notification action re-checks whether voicemail exists and
     * updates the badge.
     */
    private BroadcastReceiver voiceMailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("DialerFragment", "onReceiver intent=" + intent.toString());
            if (IntentActions.ACTION_DIAL_STATE.equals(intent.getAction())) {
                updateButtonStates();
            } else if ("action.app_voice_mail_notification".equals(intent.getAction())) {
                setVoiceMailBadgeVisible(VoiceMailUtils.isVoiceMailExists((getActivity())));
            }
        }
    };

    /**
     * Accepts a PBX feature press only outside test mode and while the PBX buttons are enabled. In
     * that case it stores the resource id that placeOutgoingCall will read and marks a pickup as
     * pending. Otherwise it resets the DTMF mode, so a mode chosen by selectVoiceMailMode does not
     * carry over to a later call.
     */
    private void dialFeatureCode(int numberResId) {
        if (!ComApplication.isTestMode() && pbxButtonsEnabled) {
            this.numberResId = numberResId;
            setPickupPending(true);
        } else {
            clearAutoDtmf();
        }
    }

    /**
     * Stores the number and result mode that dialPhoneCall reads later, then hands off to the
     * inherited outgoing-call flow.
     */
    private void dialNumber(String number, boolean launchForResult) {
        this.dialedNumber = number;
        this.launchForResult = launchForResult;
        startOutgoingCall();
    }

    /**
     * Acts only outside Spitz mode. INVISIBLE hides the PBX block but keeps its space in the
     * layout.
     */
    private void updateSmartPbxLayout() {
        if(!spitzEnabled){
            final boolean hasPbxLayout = CommonUtil.getSettingBoolean(getActivity(), ConfigAccessor.SETTINGS_NAME, ConfigKeys.KEY_PBX_LAYOUT);
            findView(R.id.sp21_layout_smartpbx).setVisibility(hasPbxLayout ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Resets the voicemail call mode to NONE, so the next feature-code call carries no auto-DTMF
     * request.
     */
    private void clearAutoDtmf() {
        GroupCallActions.DtmfSendingMode autoDtmf = GroupCallActions.DtmfSendingMode.NONE;
        if (autoDtmf != null) {
            Logger.info("DialerFragment", "clearAutoDtmfForVoiceMailCall");

            voiceMailCallMode = autoDtmf;
        }
    }

    /**
     * Dialog id 13, which launchCall shows when a number formats to empty during an active call.
     */
    private Dialog createInvalidCallDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.sp50_trans_invalid_call));
        builder.setPositiveButton(CallbackBridge.StringIds.invalidCallOkLabel(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                closeDialog();
            }
        });
        return builder.create();
    }

    /**
     * Decides in order. If the Boolean in global slot 3 is true, the result is "celular".
     * Otherwise the 0035 mode setting is read: "0035bm_and_cellular" returns whatever string the
     * cellular-mode setting holds, "0035bm" returns itself, any other value returns "none", and
     * any exception returns the default string resource.
     */
    private String resolveDialMode() {
        if ((Boolean) SpitzApplication.getGlobal(3)) {
            return "celular";
        } else {
            try {
                ImsSettingsItem settings = SettingsStore.getItem(getActivity(),
                        ConfigAccessor.SETTINGS_NAME, ConfigKeys.KEY_0035_MODE);
                if ("0035bm_and_cellular".equals(settings.getStringValue())) {
                    ImsSettingsItem settingsCellularMode = SettingsStore.getItem(getActivity(),
                            ConfigAccessor.SETTINGS_NAME, ConfigKeys.KEY_0035_CELLULAR_MODE);
                    return settingsCellularMode.getStringValue();
                } else if ("0035bm".equals(settings.getStringValue())) {
                    return "0035bm";
                } else {
                    return "none";
                }
            } catch (Exception e) {
                return getString(R.string.defval_0035_call);
            }
        }
    }

    /**
     * Any failure to read the setting counts as disabled. The result picks which prefix
     * toMobileNumber uses for its generic branches.
     */
    private boolean isMobileModeEnabled() {
        try {
            ImsSettingsItem settings = SettingsStore.getItem(getActivity(), ConfigAccessor.SETTINGS_NAME,
                    ConfigKeys.KEY_0035_ENABLED);
            return settings.getBoolValue();
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isCallConnected() {
        return pushCallState == NetworkMonitor.ConnectionState.CONNECTED;
    }

    /**
     * Acts only on code 100 and only while call-log sync is enabled. It binds with flags 0,
     * without BIND_AUTO_CREATE, so the connection completes only if the service is already
     * running.
     */
    private void onCallResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 100) {
            if (WpbUtil.isCallLogSyncEnabled(getActivity())) {
                bindService(((ImsServiceResolver) SpitzApplication.getGlobal(1)).createConnectIntent(getActivity()), serviceConnection, 0);
            }
        }
    }

    /**
     * The tag holds the raw digits and the text holds the normalized display copy, so both are
     * rewritten together. A null tag counts as empty. When the entry is already at the helper's
     * maximum length, it plays an error tone and changes nothing. For example, a long press on the
     * star key with "0312" entered gives "+0312".
     */
    private void prependDigit(char digit) {
        String oldText = (String) dialField.getTag();
        if (oldText != null && oldText.length() >= dialHelper.getMaxLength(oldText)) {
            startTone(ToneGenerator.TONE_SUP_ERROR);
        } else {
            playKeyTone(digit);
            String newText;
            if (TextUtils.isEmpty(oldText)) {
                newText = String.valueOf(digit);
            } else {
                newText = String.valueOf(digit) + oldText;
            }
            dialField.setTag(newText);
            dialField.setText(UriNumberParser.normalizeNumber(newText));
            dialHelper.setTextViewText(dialField, newText);
            updateNameLabel(newText);
            updateModeView(newText);
            updateButtonStates();
        }
    }

    /**
     * In test mode it leaves the buttons alone and reschedules itself every 500 ms through
     * pbxButtonEnableRunnable. It removes any pending copy first, so only one is ever queued. The
     * buttons are applied once test mode ends, and onPause cancels the loop. The button fields
     * exist only outside Spitz mode, which is why updateButtonStates calls this only then.
     */
    private void updatePbxButtons() {
        if (ComApplication.isTestMode()) {
            this.mainHandler.removeCallbacks(this.pbxButtonEnableRunnable);
            this.mainHandler.postDelayed(this.pbxButtonEnableRunnable, 500);
            return;
        }
        Logger.debug("DialerFragment", "setPBXButtonsEnabler :" + this.pbxButtonsEnabled);
        this.btnPickup.setEnabled(this.pbxButtonsEnabled);
        this.btnPark1.setEnabled(this.pbxButtonsEnabled);
        this.btnPark2.setEnabled(this.pbxButtonsEnabled);
        this.btnPark3.setEnabled(this.pbxButtonsEnabled);
        this.btnCallMsg.setEnabled(this.pbxButtonsEnabled);
        this.textPickup.setEnabled(this.pbxButtonsEnabled);
        this.textPark1.setEnabled(this.pbxButtonsEnabled);
        this.textPark2.setEnabled(this.pbxButtonsEnabled);
        this.textPark3.setEnabled(this.pbxButtonsEnabled);
        this.textCallMsg.setEnabled(this.pbxButtonsEnabled);
    }

    /**
     * Shows at most one of the two layouts. "none" hides both, "0035bm" shows only the 0035
     * layout, and every other mode, such as "celular" or a cellular-mode setting value, shows only
     * the tel layout.
     */
    private void refreshModeViews() {
        dialMode = resolveDialMode();

        if ("none".equals(dialMode)) {
            this.telLayout.setVisibility(View.INVISIBLE);
            this.layout0035.setVisibility(View.INVISIBLE);
            return;
        }

        if ("0035bm".equals(dialMode)) {
            this.telLayout.setVisibility(View.INVISIBLE);
            this.layout0035.setVisibility(View.VISIBLE);
            return;
        }

        this.telLayout.setVisibility(View.VISIBLE);
        this.layout0035.setVisibility(View.INVISIBLE);
    }

    /**
     * Parses the view's current text as HTML, so markup in the string resource renders instead of
     * showing as literal tags.
     */
    private void applyHtmlText(TextView textView) {
        textView.setText(Html.fromHtml(textView.getText().toString(), Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Does nothing when the fragment has no view or the layout has no badge, so receiver callbacks
     * after the view is gone are harmless.
     */
    private void setVoiceMailBadgeVisible(boolean visible) {
        View view = getView();
        if (view == null) {
            return;
        }
        View badge = view.findViewById(R.id.sp21_icon_callmsg_badge);
        if (badge != null) {
            Logger.info("DialerFragment", "setVoiceMailBadgeVisible: " + visible);
            badge.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A four-character auto-DTMF setting selects call plus auto DTMF, and an empty value or any
     * other length selects call only. For example, "1234" gives auto DTMF and "12345" gives call
     * only.
     */
    private void selectVoiceMailMode() {
        String autoDtmf = CommonUtil.getDefaultSettingString(getActivity(), ConfigKeys.KEY_AUTO_DTMF);

        if (!TextUtils.isEmpty(autoDtmf) && autoDtmf.length() == 4) {
            voiceMailCallMode = GroupCallActions.DtmfSendingMode.CALL_AND_AUTO_DTMF_SENDING;
        } else {
            voiceMailCallMode = GroupCallActions.DtmfSendingMode.CALL_ONLY;
        }
    }

    /**
     * Not cancelable, so the user must dismiss it explicitly. It is hosted by the child fragment
     * manager under a fixed tag.
     */
    private void showInflateErrorDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(CallbackBridge.StringIds.inflateErrorMessage()));
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setArguments(bundle);
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), "dialog_inflate_error");
    }

    /**
     * Gets the manager on first use and acquires the lock for this tag and id only when it is not
     * already held, so repeated resumes do not acquire it twice.
     */
    private void startKeyGuard() {
        Logger.debug("DialerFragment", "startKeyGuard");
        if (!isKeyGuardActive()) {
            this.keyGuard = WakeLockManager.getInstance(getActivity());
        }
        if (!this.keyGuard.isHeld("DialerFragment", 1)) {
            this.keyGuard.acquire("DialerFragment", 1);
        }
    }

    /**
     * Releases only when a manager exists and it holds the lock. The manager reference is kept, so
     * onResume can reacquire the lock later.
     */
    private void stopKeyGuard() {
        Logger.debug("DialerFragment", "stopKeyGuard");
        if (isKeyGuardActive()) {
            if (keyGuard.isHeld("DialerFragment", 1)) {
                this.keyGuard.release("DialerFragment", 1);
            }
        }
    }

    // Rewrites a dialed number into its 0035-prefixed form
    private String toMobileNumber(String number, boolean is0035) {
        String prefix = is0035 ? "186003543" : "184003543";
        String num;
        // Branches on how many '+' characters the number contains. Because replaceFirst takes a
        // regex, '*' and '+' are escaped in the patterns.
        switch (number.length() - number.replace("+", "").length()) {
            // With no '+', longer prefixes are tested before shorter ones. This makes "186010" win
            // over "186", and it maps an already rewritten "186003543" to itself instead of
            // prefixing it again. The "186" and "*31#" branches always yield "186003543", and the
            // "184" and "#31#" branches always yield "184003543". Only the 010, 0033010, 003543
            // and fallback branches follow is0035. For example, with is0035 true, "0101234"
            // becomes "1860035431234".
            case 0:
                if (number.startsWith("186010")) {
                    num = number.replaceFirst("186010", "186003543");
                } else if (number.startsWith("1860033010")) {
                    num = number.replaceFirst("1860033010", "186003543");
                } else if (number.startsWith("186003543")) {
                    num = number.replaceFirst("186003543", "186003543");
                } else if (number.startsWith("186")) {
                    num = number.replaceFirst("186", "186003543");

                } else if (number.startsWith("184010")) {
                    num = number.replaceFirst("184010", "184003543");
                } else if (number.startsWith("1840033010")) {
                    num = number.replaceFirst("1840033010", "184003543");
                } else if (number.startsWith("184003543")) {
                    num = number.replaceFirst("184003543", "184003543");
                } else if (number.startsWith("184")) {
                    num = number.replaceFirst("184", "184003543");

                } else if (number.startsWith("*31#010")) {
                    num = number.replaceFirst("\\*31#010", "186003543");
                } else if (number.startsWith("*31#0033010")) {
                    num = number.replaceFirst("\\*31#0033010", "186003543");
                } else if (number.startsWith("*31#003543")) {
                    num = number.replaceFirst("\\*31#003543", "186003543");
                } else if (number.startsWith("*31#")) {
                    num = number.replaceFirst("\\*31#", "186003543");

                } else if (number.startsWith("#31#010")) {
                    num = number.replaceFirst("#31#010", "184003543");
                } else if (number.startsWith("#31#0033010")) {
                    num = number.replaceFirst("#31#0033010", "184003543");
                } else if (number.startsWith("#31#003543")) {
                    num = number.replaceFirst("#31#003543", "184003543");
                } else if (number.startsWith("#31#")) {
                    num = number.replaceFirst("#31#", "184003543");

                } else if (number.startsWith("010")) {
                    num = number.replaceFirst("010", prefix);
                } else if (number.startsWith("0033010")) {
                    num = number.replaceFirst("0033010", prefix);
                } else if (number.startsWith("003543")) {
                    num = number.replaceFirst("003543", prefix);

                } else {
                    // Example with is0035 true: "09012345678" matches no prefix and becomes
                    // "18600354309012345678".
                    num = prefix + number;
                }
                return num;
            // With exactly one '+', a lone "+" yields just the prefix, and "+81" is replaced by
            // the prefix plus "0". For example, with is0035 true, "+81312345678" becomes
            // "1860035430312345678". A '+' after "186", "184", "*31#" or "#31#" is folded into
            // that fixed prefix.
            case 1:
                if (number.equals("+")) {
                    return prefix;
                }
                if (number.startsWith("+81")) {
                    num = number.replaceFirst("\\+81", prefix + "0");
                } else if (number.startsWith("+")) {
                    num = number.replaceFirst("\\+", prefix);

                } else if (number.startsWith("186+81")) {
                    num = number.replaceFirst("186\\+81", "1860035430");
                } else if (number.startsWith("184+81")) {
                    num = number.replaceFirst("184\\+81", "1840035430");

                } else if (number.startsWith("*31#+81")) {
                    num = number.replaceFirst("\\*31#\\+81", "1860035430");
                } else if (number.startsWith("#31#+81")) {
                    num = number.replaceFirst("#31#\\+81", "1840035430");

                } else if (number.startsWith("186+")) {
                    num = number.replaceFirst("186\\+", "186003543");
                } else if (number.startsWith("184+")) {
                    num = number.replaceFirst("184\\+", "184003543");

                } else if (number.startsWith("*31#+")) {
                    num = number.replaceFirst("\\*31#\\+", "186003543");
                } else if (number.startsWith("#31#+")) {
                    num = number.replaceFirst("#31#\\+", "184003543");

                } else {
                    num = prefix + number;
                }
                return num;
            // Two or more '+' characters get no rewriting and are simply prefixed.
            default:
                return prefix + number;
        }
    }

    /**
     * Dialog id 17, which launchCall shows when telecom is enabled but this app is not the default
     * dialer.
     */
    protected Dialog createOutgoingFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.telecom_outgoing_failed));
        builder.setPositiveButton(CallbackBridge.StringIds.outgoingFailedOkLabel(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                closeDialog();
            }
        });
        return builder.create();
    }

    /**
     * Dialog id 14, which launchCall shows when the helper reports the number as restricted.
     */
    protected Dialog createDetourDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.sp50_trans_detour_msg_smartpbx));
        builder.setPositiveButton(R.string.sp50_trans_detour_btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                closeDialog();
            }
        });
        return builder.create();
    }

    /**
     * Each key's tag is a char array of its primary and secondary characters. A long press on a
     * key whose primary is '0' appends the secondary character. On the star key it prepends the
     * secondary character, which setupSpecialKeys sets to '+'. Long presses on all other keys are
     * only logged.
     */
    @Override
    protected void onDigitLongPress(View view) {
        ImageButton button = (ImageButton) view;
        char c0 = ((char[]) button.getTag())[0];
        char c1 = ((char[]) button.getTag())[1];
        if (c0 == '0') {
            Logger.debug("DialerFragment", "onLongPressDialKeyClick c0=[" + c0 + "], c1=[" + c1 + "]");
            appendDigit(c1);
        } else if (c0 == '*') {
            Logger.debug("DialerFragment", "onLongPressDialKeyClick c0=[" + c0 + "], c1=[" + c1 + "]");
            prependDigit(c1);
        } else {
            Logger.debug("DialerFragment", "onLongPressDialKeyClick nothing c0=[" + c0 + "], c1=[" + c1 + "]");
        }
    }

    protected boolean isKeyGuardActive() {
        return keyGuard != null;
    }

    /**
     * The name of a typed number is looked up in the contacts while the app may read them.
     */
    @Override
    protected boolean isDialEnabled() {
        return ContactTabFragment.hasContactsPermission(getActivity());
    }

    /**
     * Works on the raw tag value. The 0035 button is enabled only on a dual-SIM device with a
     * non-empty entry while the device phone is not active.
     */
    @Override
    protected void updateButtonStates() {
        super.updateButtonStates();

        String number = (String) dialField.getTag();

        // 0035 button
        if (btn0035 != null) {
            if (dialHelper.isDualSim(getActivity())) {
                if (TextUtils.isEmpty(number)) {
                    btn0035.setEnabled(false);
                    text0035.setTextColor(Color.GRAY);
                } else if (callController.isDevicePhoneActive()) {
                    btn0035.setEnabled(false);
                    text0035.setTextColor(Color.GRAY);
                } else {
                    btn0035.setEnabled(true);
                    text0035.setTextColor(Color.WHITE);
                }
            } else {
                btn0035.setEnabled(false);
                text0035.setTextColor(Color.GRAY);
            }
        }

        // Standard dial button
        if (TextUtils.isEmpty(number)) {
            btnTel.setEnabled(false);
            textTel.setTextColor(Color.GRAY);
        } else if (!isCallReady() && !getPhoneHelper().isValidNumber(number)) {
            btnTel.setEnabled(false);
            textTel.setTextColor(Color.GRAY);
        } else {
            btnTel.setEnabled(true);
            textTel.setTextColor(Color.WHITE);
        }

        // SmartPBX buttons; the plus key is hidden in Spitz mode while a call is active
        boolean hidePlus = true;
        if (ComApplication.isCallActive()) {
            if (!spitzEnabled) {
                // PBX buttons are recomputed only during an active call outside Spitz mode. Their
                // enabled state needs a ready call with no launch in progress.
                pbxButtonsEnabled = isCallReady() && !dialingInProgress;
                updatePbxButtons();
                hidePlus = false;
            }
        } else {
            hidePlus = false;
        }

        // The plus key is also hidden whenever call-log sync is enabled, whatever the call state.
        boolean isWPBFeatureEnabled = WpbUtil.isCallLogSyncEnabled(getActivity()) || hidePlus;
        findView(R.id.sp21_btn_plus).setVisibility(isWPBFeatureEnabled ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setupSpecialKeys() {
        // The star key carries '+' as its second character, which a long press enters through
        // prependDigit.
        bindKeyButton(CallbackBridge.ViewIds.starKey(), new char[]{'*', '+'});
    }

    @Override
    protected void updateNameLabel(String text) {
        // With contacts permission, the superclass lookup runs first, and the incoming name fills
        // the label only when sync is on and the lookup left the label empty. Without permission,
        // the label is cleared and the incoming name is used whatever the sync setting. In both
        // branches, the first text that differs from the incoming number discards the stored
        // caller. For example, typing "0" toward "0311112222" clears it at once.
        if (isDialEnabled()) {
            super.updateNameLabel(text);

            // WPB: if the dialed number is the incoming number, show its name
            if (WpbUtil.isCallLogSyncEnabled(getActivity()) && TextUtils.isEmpty(contactNameView.getText())) {
                if (TextUtils.equals(text, incomingNumber)) {
                    contactNameView.setText(incomingName);
                } else {
                    incomingNumber = null;
                    incomingName = null;
                }
            }
        } else {
            contactNameView.setText(null);

            if (TextUtils.equals(text, incomingNumber)) {
                contactNameView.setText(incomingName);
            } else {
                incomingNumber = null;
                incomingName = null;
            }
        }
    }

    @Override
    protected void launchCall(Intent intent) {
        // The default-dialer check comes before dialingInProgress is set, so a refusal with dialog
        // 17 leaves the flag untouched.
        if (ServiceUtil.isTelecomEnabled(getActivity())) {
            if (!ServiceUtil.isDefaultDialer(getActivity())) {
                CommonDialogFragment.showFragmentDialog(this, 17, null);
                return;
            }
        }
        dialingInProgress = true;

        // WPB: If intent == incoming call, set callerinfo
        if (WpbUtil.isCallLogSyncEnabled(getActivity()) && incomingName != null) {
            intent.putExtra("wpb_name", incomingName);
        }

        // These checks run only during an active call while global slot 3 is true. The number from
        // the intent is normalized, then tested for restriction (dialog 14), then formatted. An
        // empty result shows dialog 13, and the superclass launch is skipped.
        if (ComApplication.isCallActive() && (Boolean) SpitzApplication.getGlobal(3)) {
            String number = intent.getData().toString();
            number = dialHelper.normalizeNumber(number);

            if (dialHelper.isRestricted(getActivity(), number)) {
                Logger.warn("DialerFragment", "Detour number");
                CommonDialogFragment.showFragmentDialog(this, 14, null);
                return;
            }
            number = dialHelper.formatNumber(number);

            if (TextUtils.isEmpty(number)) {
                CommonDialogFragment.showFragmentDialog(this, 13, null);
                return;
            }
        }

        super.launchCall(intent);

        // After the launch, the mode views are refreshed, the in-progress flag is cleared so PBX
        // buttons may re-enable, and the DTMF mode is reset for the next call.
        refreshModeViews();
        dialingInProgress = false;
        clearAutoDtmf();
    }

    @Override
    protected void onDialStateChanged(boolean dialInProgress) {
        super.onDialStateChanged(dialInProgress);
        clearAutoDtmf();
    }

    @Override
    protected void placeOutgoingCall() {
        // The PBX buttons are disabled up front. updateButtonStates re-enables them only once the
        // call is ready and no dialing is in progress.
        pbxButtonsEnabled = false;
        String dialNumber = SettingsStore.decryptFieldValue(getString(numberResId));
        Uri callUri = Uri.parse("tel:" + dialNumber);
        Intent intent = new Intent(CallIntents.actionCall, callUri, getActivity(), CallActivity.class);
        intent.putExtra("no_record_outgoing", true);
        intent.putExtra("voice_mail_call_mode", voiceMailCallMode);
        launchCall(intent);
    }

    @Override
    protected void dialPhoneCall() {
        // In a tel: URI a raw '#' would start the fragment and be cut from the number, so '#' and
        // '+' are percent-encoded first. For example, "*31#0312" becomes "*31%230312".
        dialedNumber = dialedNumber.replace("+", "%2B");
        dialedNumber = dialedNumber.replace("#", "%23");

        Uri callUri = Uri.parse("tel:" + dialedNumber);

        PackageManager pm = getPackageManager();
        // A call is attempted only on devices with telephony. In result mode, a CallInfo of type 5
        // is stored with the raw typed digits from the tag, not the rewritten number.
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            Intent intent = new Intent(Intent.ACTION_CALL, callUri);
            try {
                if (launchForResult) {
                    callLauncher.launch(intent);
                    CallInfo callInfo = new CallInfo(5);
                    callInfo.setDate(System.currentTimeMillis());
                    callInfo.setNumber((String) dialField.getTag());
                    CallLogStore.insertWModeRecord(getHostContext(), callInfo);
                } else {
                    startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Logger.error("DialerActivity", "ActivityNotFoundException=[" + e.getMessage() + "]");
            }
        } else {
            Logger.error("DialerActivity", "pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) == false");
        }
        // The entry is cleared even when no call could be started, because of a missing telephony
        // feature or no matching activity.
        dialField.setTag(null);
        dialField.setText(null);
        contactNameView.setText(null);
        updateModeView(null);
        updateButtonStates();
        refreshModeViews();
    }

    @Override
    public Dialog createDialog(int id, Bundle args, CommonDialogFragment dialogFragment) {
        // Maps this fragment's dialog ids to their builders and passes every other id to the
        // superclass.
        switch (id) {
            case 13:
                return createInvalidCallDialog();
            case 14:
                return createDetourDialog();
            case 15:
                return new LoadingDialog(getActivity());
            case 17:
                return createOutgoingFailedDialog();
            default:
                return super.createDialog(id, args, dialogFragment);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        // The handler runs on the main looper, so the posted unbind and the PBX-button timer run
        // on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        dialHelper = getPhoneHelper();
        savedDialedNumber = null;
    }

    @Override
    public void onDestroyView() {
        Logger.info("DialerFragment", "onDestroyView[" + getTag() + "]");
        // Saved here and restored in onViewCreated, so the typed number survives the view being
        // rebuilt.
        savedDialedNumber = getInputNumber();

        // In Spitz mode with the proximity call method, the lock is held through pauses and
        // released only when the view is destroyed.
        if (ComApplication.isSpitzEnabled()) {
            if (DeviceProfile.isProximityMethodCall(getActivity())) {
                stopKeyGuard();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.info("DialerFragment", "onPause[" + getTag() + "]");
        resumed = false;
        super.onPause();

        // Unregisters what onResume registered. Without the proximity method, the lock is released
        // on every pause.
        unregisterReceiver(voiceMailReceiver);
        if (ComApplication.isSpitzEnabled()) {
            if (!DeviceProfile.isProximityMethodCall(getActivity())) {
                stopKeyGuard();
            }
        }
        if (this.pbxButtonEnableRunnable != null) {
            Logger.debug("DialerFragment", "handler remove pbxButtonEnableRunnable");
            this.mainHandler.removeCallbacks(this.pbxButtonEnableRunnable);
        }
        // Push call may have been switched on or off while this screen was showing (remote config,
        // a push-call setting run), so any existing monitor is stopped here.
        if (pushCallStateMonitor != null) {
            pushCallStateMonitor.stopMonitoring();
        }
        // Resets the transfer-dialing flag that onResume set from spitzEnabled.
        if (BaseComApplication.isOnTransferDialing()) {
            BaseComApplication.setOnTransferDialing(false);
        }
    }

    @Override
    public void onResume() {
        Logger.info("DialerFragment", "onResume[" + getTag() + "]");
        resumed = true;
        updateSmartPbxLayout();

        // WPB: read caller info from the application global
        if (WpbUtil.isCallLogSyncEnabled(getActivity())) {
            Intent intent = (Intent) SpitzApplication.getGlobal(5);
            if (intent != null) {
                incomingNumber = intent.getStringExtra("EXTRA_NUMBER");
                incomingName = intent.getStringExtra("EXTRA_NAME");
            }
        }

        wpbAvailable = dialHelper.isPermissionGranted(getActivity());
        super.onResume();

        String newMode = resolveDialMode();
        // The layouts are rebuilt only when a settings change has altered the resolved mode since
        // the last refresh.
        if (!dialMode.equals(newMode)) {
            refreshModeViews();
        }

        IntentFilter intentFilter = new IntentFilter(IntentActions.ACTION_DIAL_STATE);
        intentFilter.addAction("action.app_voice_mail_notification");
        // The receiver is not exported, so only broadcasts from this app reach it.
        ContextCompat.registerReceiver(getContext(),
                this.voiceMailReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The lock is reacquired only if startKeyGuard has run before, as the manager is created
        // there.
        if (ComApplication.isSpitzEnabled() && isKeyGuardActive()) {
            startKeyGuard();
        }
        if (PushCallUtils.isPushCallEnabled(getActivity())) {
            // Both callbacks store the state and re-evaluate the buttons, so readiness follows
            // connectivity changes while resumed.
            if (pushCallStateMonitor == null) {
                pushCallStateMonitor = new NetworkMonitor(getActivity(), new NetworkMonitor.NetworkStateListener() {
                    @Override
                    public void onStateChanged(NetworkMonitor.ConnectionState state) {
                        pushCallState = state;
                        updateButtonStates();
                    }

                    @Override
                    public void onInitialState(NetworkMonitor.ConnectionState state) {
                        pushCallState = state;
                        updateButtonStates();
                    }
                });
            }
            pushCallStateMonitor.startMonitoring();
        }
        BaseComApplication.setOnTransferDialing(spitzEnabled);
        // Global slot 2 holds a one-shot flag. It is cleared before the dialog is shown, so the
        // inflate error appears only once.
        app.call.resources.CallServiceResolver inflateErrorState = (app.call.resources.CallServiceResolver) SpitzApplication.getGlobal(2);
        if (inflateErrorState.getActive()) {
            inflateErrorState.setActive(false);
            showInflateErrorDialog();
        }

        // Do we have voice mail?
        boolean hasMail = VoiceMailUtils.isVoiceMailExists(getActivity());
        setVoiceMailBadgeVisible(hasMail);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        callController = getCallMonitor();
        dialField = (TextView) findView(R.id.sp21_dial_field);
        contactNameView = (TextView) findView(R.id.sp21_contactname);
        telLayout = findView(R.id.sp21_tel);
        layout0035 = findView(R.id.sp21_0035);
        // Cached once here. Later checks use this field, although some places still query global
        // slot 3 or ComApplication directly.
        spitzEnabled = (Boolean) SpitzApplication.getGlobal(3);

        if (!((Boolean) SpitzApplication.getGlobal(3))) {
            // This local variable shadows the btnTel field, which is assigned later from the
            // call-button view id.
            ImageButton btnTel = (ImageButton) findView(R.id.sp21_btn_tel);
            btnTel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String number = (String) dialField.getTag();
                    if (TextUtils.isEmpty(number)) {
                        return;
                    }
                    view.performHapticFeedback(1);
                    dialNumber(number, false);
                    FirebaseEventLogger.logOutgoingStartFromContext(getHostContext(), "outgo_private");
                }
            });
            btnTel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on the private-call button swaps in the 0035 layout without
                    // changing dialMode, so the next refreshModeViews call restores the layout for
                    // the resolved mode.
                    DialerFragment.this.layout0035.setVisibility(View.VISIBLE);
                    DialerFragment.this.telLayout.setVisibility(View.GONE);
                    return true;
                }
            });
            applyHtmlText((TextView) findView(CallbackBridge.ViewIds.privateCallLabel()));
        }
        this.btn0035 = (ImageButton) findView(R.id.sp21_btn_0035);
        this.btn0035.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String number = (String) dialField.getTag();
                if (TextUtils.isEmpty(number)) {
                    return;
                }
                view.performHapticFeedback(1);
                // Rewrites the typed digits with the prefix chosen by the mobile-mode setting and
                // dials them in result mode, so the call is recorded and onCallResult runs.
                String mobileNumber = toMobileNumber(number, isMobileModeEnabled());
                if (mobileNumber != null) {
                    dialNumber(mobileNumber, true);
                    FirebaseEventLogger.logOutgoingStartFromContext(getHostContext(), "outgo_mobile_mode");
                }
            }
        });
        this.btn0035.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Swaps back to the tel layout only in combined mode, or when the setting cannot
                // be read. Returning false leaves the long press unconsumed.
                try {
                    ImsSettingsItem settings = SettingsStore.getItem(getHostContext(), ConfigAccessor.SETTINGS_NAME,
                            ConfigKeys.KEY_0035_MODE);
                    if ("0035bm_and_cellular".equals(settings.getStringValue())) {
                        DialerFragment.this.telLayout.setVisibility(View.VISIBLE);
                        DialerFragment.this.layout0035.setVisibility(View.GONE);
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    DialerFragment.this.telLayout.setVisibility(View.VISIBLE);
                    DialerFragment.this.layout0035.setVisibility(View.GONE);
                    return true;
                }
            }
        });
        this.text0035 = (TextView) findView(R.id.sp21_text_0035);
        applyHtmlText(this.text0035);
        // The PBX buttons and their enabler are created only outside Spitz mode. Otherwise these
        // fields stay null.
        if (!spitzEnabled) {
            this.textPickup = (TextView) findView(R.id.sp21_text_pickup);
            this.btnPickup = (ImageButton) findView(R.id.sp21_btn_pickup);
            this.btnPickup.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            view.performHapticFeedback(1);
                            dialFeatureCode(R.string.defval_number_pickup);
                            FirebaseEventLogger.logOutgoingStartFromContext(getHostContext(), "outgo_pickup");
                        }
                    }
            );
            this.textPark1 = (TextView) findView(R.id.sp21_text_park1);
            this.btnPark1 = (ImageButton) findView(R.id.sp21_btn_park1);
            this.btnPark1.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            view.performHapticFeedback(1);
                            dialFeatureCode(R.string.defval_number_park1);
                            FirebaseEventLogger.logOutgoingStartFromContext(getHostContext(), "outgo_park_1");
                        }
                    }
            );
            this.textPark2 = (TextView) findView(R.id.sp21_text_park2);
            this.btnPark2 = (ImageButton) findView(R.id.sp21_btn_park2);
            this.btnPark2.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            view.performHapticFeedback(1);
                            dialFeatureCode(R.string.defval_number_park2);
                            FirebaseEventLogger.logOutgoingStartFromContext(getHostContext(), "outgo_park_2");
                        }
                    }
            );
            this.textPark3 = (TextView) findView(R.id.sp21_text_park3);
            this.btnPark3 = (ImageButton) findView(R.id.sp21_btn_park3);
            this.btnPark3.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            view.performHapticFeedback(1);
                            dialFeatureCode(R.string.defval_number_park3);
                            FirebaseEventLogger.logOutgoingStartFromContext(getHostContext(), "outgo_park_3");
                        }
                    }
            );
            this.textCallMsg = (TextView) findView(R.id.sp21_text_callmsg);
            this.btnCallMsg = (ImageButton) findView(R.id.sp21_btn_callmsg);
            // The voicemail button sets the DTMF mode before dialFeatureCode. If the press is
            // rejected, dialFeatureCode resets that mode again.
            this.btnCallMsg.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            view.performHapticFeedback(1);
                            selectVoiceMailMode();
                            dialFeatureCode(R.string.defval_number_callmsg);
                            FirebaseEventLogger.logOutgoingStartFromContext(getHostContext(), "outgo_voicemail");
                        }
                    }
            );

            this.pbxButtonEnableRunnable = new Runnable() {
                public void run() {
                    updatePbxButtons();
                }
            };
        }

        // Bound outside the Spitz check, so updateButtonStates can use these views in both modes.
        this.btnTel = (ImageButton) findView(CallbackBridge.ViewIds.callButton());
        this.textTel = (TextView) findView(CallbackBridge.ViewIds.callButtonLabel());

        refreshModeViews();
        // In Spitz mode the volume keys get a fixed stream, and the lock is taken as soon as the
        // view exists.
        if (ComApplication.isSpitzEnabled()) {
            getActivity().setVolumeControlStream(0);
            sensorManager = null;
            startKeyGuard();
        }

        if (!spitzEnabled) {
            // Test mode is reset on each view creation outside Spitz mode, which lets
            // updatePbxButtons apply button states directly.
            ComApplication.setTestMode(false);
            updateSmartPbxLayout();
        }
        // Puts back the number that onDestroyView captured when the previous view was torn down.
        if (!TextUtils.isEmpty(savedDialedNumber)) {
            setNumberText(savedDialedNumber);
        }
        Logger.debug("DialerFragment", "onViewCreated");
    }

    /**
     * With push call enabled, readiness needs a connected monitor state, the granted permission
     * and an idle phone, checked in that order. Without push call, it follows the call monitor's
     * isCalling result.
     */
    public boolean isCallReady() {
        if (PushCallUtils.isPushCallEnabled(getActivity())) {
            if(!isCallConnected()) {
                return false;
            }
            if(!wpbAvailable){
                return false;
            }
            return callController.isPhoneIdle();
        }
        return callController.isCalling();
    }
}
