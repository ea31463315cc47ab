/*
 * Dialer screen base that keeps the entered number in the number field's tag as the raw dial
 * string and shows a formatted form as its text. Key presses, paste, delete, setNumberText and the
 * intents read in onResume all change that tag and then run the same refresh steps for the display
 * text, name label, mode switch and buttons. The call button goes through dialNumber and
 * performCall, which request the microphone or phone permission before startPendingCall picks one
 * of three call paths from the pickupPending and devicePending flags. onResume creates the tone
 * generator and registers the call-state listener, and onPause releases and removes both, so key
 * tones and monitor-driven button refreshes happen only while the fragment is resumed. Subclasses
 * supply isDialEnabled and may override the hooks placeOutgoingCall, dialPhoneCall,
 * onDialStateChanged and setupSpecialKeys.
 */
package app.call.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.client.CallActivity;

import app.calling.ActivityHelper;
import app.calling.CallingStateMonitor;
import app.calling.CallLogProvider;
import app.calling.UriNumberParser;
import app.call.resolve.AppContext;
import app.call.resolve.CallServiceResolver;
import app.log2.ActivityUtils;
import app.log2.CommonDialogFragment;
import app.log2.Logger;
import app.log2.PermissionUtils;

import base.BaseFragment;

import constants.ActionConstants;

import app.contacts.ContactsAccessChecker;

import java.util.List;

public abstract class AbstractDialerFragment extends BaseFragment implements CallIntents {
	private static final String TAG = "AbstractDialerFragment";
	public static final String DIAL_ACTION = ActionConstants.ACTION_PREFIX + "ACTION_DIAL";
	/**
	 * Resolver read from global index 2 in onCreate. Number conversion, validation, length limits
	 * and name lookup all go through it, so it has to be set before any view callback bound in
	 * onViewCreated runs.
	 */
	private CallServiceResolver dialerHelper = null;
	private ImageButton videoCallButton;
	private ImageButton callButton;
	private ImageButton deleteButton;
	private ImageButton addContactButton;
	/**
	 * The tag holds the raw dial string that getInputNumber and every handler read. The text is
	 * only the display form produced by UriNumberParser.extractNumber and setTextViewText.
	 */
	private TextView numberField;
	private TextView nameField;
	private TextView callText;
	private TextView callLabel;
	private ImageView callIcon;
	/**
	 * Number-field backgrounds for the callable and non-callable states. They stay null when the
	 * layout supplies no drawable id, and updateButtonStates then leaves the background as it is.
	 */
	private Drawable enabledBackground;
	private Drawable disabledBackground;
	/**
	 * Created in onResume, then released and nulled in onPause. startTone returns early while it
	 * is null, which includes the case where creation failed.
	 */
	private ToneGenerator toneGenerator;
	/**
	 * Read once and reset by consumeDialFlag, so a true value affects only the next onResume.
	 */
	private boolean dialFlag;
	private CallingStateMonitor callMonitor;
	/**
	 * The mode updateModeView last drew. It flips only when the resolver's shouldSkipCall result
	 * differs from it, so repeated updates with the same result cause no redraw.
	 */
	private boolean switchState;
	private static Uri pendingUri;
	/**
	 * Name and contact id that launchCall attaches to the next call. A null name or an id of -1
	 * means that extra is left out.
	 */
	private String pendingName = null;
	private long pendingContactId = -1;

	private Drawable loadDrawable(int i) {
		return getResources().getDrawable(i, getTheme());
	}

	/**
	 * Calling changes and device-phone changes both just refresh the button states. Unregistering
	 * changes are ignored.
	 */
	private final CallingStateMonitor.CallStateListener callStateListener = new CallingStateMonitor.CallStateListener() {

		@Override
		public void onUnregisteringChanged(boolean activeCalls) {
		}

		@Override
		public void onCallingChanged(boolean activeCalls) {
			Logger.d(TAG, "CallingStateMonitor.onChanged. callable=[" + activeCalls + "]");
			updateButtonStates();
		}

		@Override
		public void onDevicePhoneActiveChanged(boolean active) {
			Logger.d(TAG, "CallingStateMonitor.onCallActiveChanged. active=[" + active + "]");
			updateButtonStates();
		}
	};

	/**
	 * Number queued by dialNumber for placePendingCall, which parses it as the call URI and resets
	 * it to empty.
	 */
	private String pendingNumber = "";
	/**
	 * Lets unregisterObserver unregister only after a registration has actually happened.
	 */
	private boolean observerRegistered = false;
	/**
	 * Delivered on the main looper so it can touch views. On any call-log change it re-renders the
	 * current tag and re-resolves the name label and mode, but it does not refresh the buttons.
	 */
	private final ContentObserver contactObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			String currentDialTag = (String) numberField.getTag();

			numberField.setText(UriNumberParser.extractNumber(currentDialTag));
			dialerHelper.setTextViewText(numberField, currentDialTag);
			updateNameLabel(currentDialTag);
			updateModeView(currentDialTag);
		}
	};

	/**
	 * Registers for CallLogProvider.CONTENT_URI and its descendant URIs only when the subclass
	 * enables dialing, and records the outcome for unregisterObserver.
	 */
	private void registerObserver(ContentObserver observer) {
		if (isDialEnabled()) {
			observerRegistered = true;
			getContentResolver().registerContentObserver(CallLogProvider.CONTENT_URI, true, observer);
		} else {
			observerRegistered = false;
		}
	}

	private void setViewBackground(TextView view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/**
	 * Static, so the value is shared by all instances and outlives any single fragment.
	 */
	public static void setPendingUri(Uri uri) {
		pendingUri = uri;
	}

	/**
	 * Starts the requested call once the permission it needs is granted: the microphone for a call
	 * of the app, the phone for a call through the device (startOutgoingCall).
	 */
	protected void performCall(boolean requireConfirmation) {
		// The permission depends on the route. A device call needs CALL_PHONE; a pickup-code call
		// or a pending-number call needs RECORD_AUDIO.
		String permission = devicePending ? Manifest.permission.CALL_PHONE : Manifest.permission.RECORD_AUDIO;
		if (PermissionUtils.isGranted(getActivity(), permission)) {
			startPendingCall();
		} else {
			callPermissionLauncher.launch(permission);
		}
	}

	/**
	 * Registered as a field initializer because registerForActivityResult must be called before
	 * the fragment is created. On denial both flags are cleared so the next request starts clean,
	 * and the subclass learns of the drop through onDialStateChanged(false).
	 */
	private final ActivityResultLauncher<String> callPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
				@Override
				public void onActivityResult(Boolean granted) {
					Logger.i(TAG, "call permission granted=[" + granted + "]");
					if (granted) {
						startPendingCall();
					} else {
						pickupPending = false;
						devicePending = false;
						onDialStateChanged(false);
					}
				}
			});

	private boolean pickupPending;
	private boolean devicePending;

	/**
	 * The flags are tested in order, so a pickup request wins when both are set. Each flag is
	 * cleared before its hook runs, so the hook may set it again. With neither flag set, the call
	 * goes to pendingNumber. Example: setPickupPending(true) followed by a grant runs
	 * placeOutgoingCall and leaves pickupPending false.
	 */
	private void startPendingCall() {
		if (pickupPending) {
			pickupPending = false;
			placeOutgoingCall();
		} else if (devicePending) {
			devicePending = false;
			dialPhoneCall();
		} else {
			placePendingCall();
		}
	}

	/**
	 * Requests the call of a PBX feature code, which placeOutgoingCall builds.
	 */
	protected void setPickupPending(boolean pending) {
		// Passing false only withdraws the request; passing true starts the permission check at
		// once.
		pickupPending = pending;
		if (pending) {
			performCall(false);
		}
	}

	/**
	 * Requests a call through the device's phone, which dialPhoneCall makes.
	 */
	protected void startOutgoingCall() {
		// The flag must be set before performCall, which reads it to choose CALL_PHONE.
		devicePending = true;
		performCall(false);
	}

	/**
	 * Empty by default. It is reached through startPendingCall after a pickup request once
	 * RECORD_AUDIO is granted.
	 */
	protected void placeOutgoingCall() {
	}

	/**
	 * Empty by default. It is reached once CALL_PHONE is granted after startOutgoingCall.
	 */
	protected void dialPhoneCall() {
	}

	/**
	 * Called when a requested call is dropped, with false.
	 */
	protected void onDialStateChanged(boolean dialInProgress) {
	}

	/**
	 * Closes the dialogs this fragment shows.
	 */
	protected void closeDialog() {
		// Looks only at child fragments of type CommonDialogFragment. It dismisses them allowing
		// state loss, so the call does not throw after the state has been saved.
		for (Fragment fragment : getChildFragmentManager().getFragments()) {
			if (fragment instanceof CommonDialogFragment) {
				((CommonDialogFragment) fragment).dismissAllowingStateLoss();
			}
		}
	}

	/**
	 * A null tag means no input. Passing null to updateModeView lets the switch follow
	 * shouldSkipCall for an empty number.
	 */
	protected void clearInput() {
		numberField.setTag(null);
		numberField.setText(null);
		nameField.setText(null);
		updateModeView(null);
		updateButtonStates();
	}

	/**
	 * Built for dialog id 1. Item 0 copies the displayed text, not the raw tag. Item 1 pastes the
	 * text of the last clip item, converted to dialable form and rendered with the same refresh
	 * steps as a key press.
	 */
	protected Dialog createCopyPasteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(new String[]{getString(CallbackBridge.StringIds.copyNumber()), getString(CallbackBridge.StringIds.pasteNumber())},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

						if (which == 0) {
							ClipData clipData = ClipData.newPlainText("copy_data_tag", numberField.getText().toString());

							cm.setPrimaryClip(clipData);

						} else if (which == 1) {
							ClipData clipData = cm.getPrimaryClip();
							// The empty default covers an empty clipboard or a last item without
							// text. Paste then sets the dialable form of an empty string.
							CharSequence pasteData = "";
							if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(clipData.getItemCount() - 1).getText() != null) {
								pasteData = clipData.getItemAt(clipData.getItemCount() - 1).getText();
							}
							String currentDialTag = dialerHelper.toDialableNumber(pasteData.toString());
							numberField.setTag(currentDialTag);
							numberField.setText(UriNumberParser.extractNumber(currentDialTag));
							dialerHelper.setTextViewText(numberField, currentDialTag);
							updateNameLabel(currentDialTag);
							updateModeView(currentDialTag);
							updateButtonStates();
						}
					}
				});
		return builder.create();
	}

	/**
	 * Reads global index 2 on every call rather than using the dialerHelper field.
	 */
	protected CallServiceResolver getPhoneHelper() {
		return (CallServiceResolver) SpitzApplication.getGlobal(2);
	}

	protected CallingStateMonitor getCallMonitor() {
		return callMonitor;
	}

	protected String getInputNumber() {
		return (String) numberField.getTag();
	}

	protected abstract boolean isDialEnabled();

	/**
	 * Returns the flag and resets it, so each time it is set it reads true only once.
	 */
	protected boolean consumeDialFlag() {
		boolean flag = dialFlag;
		dialFlag = false;
		return flag;
	}

	/**
	 * A long press enters the key's second character. Only keys bound with two or more characters
	 * get this listener, so index 1 exists. Example: key 0, bound with {'0','+'}, enters '+'.
	 */
	protected void onDigitLongPress(View view) {
		char digit = ((char[]) ((ImageButton) view).getTag())[1];
		appendDigit(digit);
	}

	/**
	 * When the tag has reached the resolver's maximum length for it, this plays the error tone and
	 * leaves the input unchanged; otherwise it plays the key's tone and appends the character.
	 * Example: with a maximum of 3 and tag "123", pressing 4 only beeps.
	 */
	protected void appendDigit(char digit) {
		String currentTag = (String) numberField.getTag();

		if (currentTag != null && currentTag.length() >= dialerHelper.getMaxLength(currentTag)) {
			startTone(ToneGenerator.TONE_SUP_ERROR);
		} else {
			playKeyTone(digit);
			String currentDialTag;
			// A null or empty tag starts a new string, which avoids a "null" prefix from string
			// concatenation.
			if (TextUtils.isEmpty(currentTag)) {
				currentDialTag = String.valueOf(digit);
			} else {
				currentDialTag = currentTag + String.valueOf(digit);
			}

			// The tag is set first because the label, mode and button updates below all read it.
			numberField.setTag(currentDialTag);
			numberField.setText(UriNumberParser.extractNumber(currentDialTag));
			dialerHelper.setTextViewText(numberField, currentDialTag);
			updateNameLabel(currentDialTag);
			updateModeView(currentDialTag);
			updateButtonStates();
		}
	}

	/**
	 * Maps keypad characters to DTMF tones: '+' uses tone A, '*' the star tone and '#' the pound
	 * tone. Any other character keeps the error tone.
	 */
	protected void playKeyTone(char digit) {
		int toneId = ToneGenerator.TONE_SUP_ERROR;
		switch (digit) {
			case '0':
				toneId = ToneGenerator.TONE_DTMF_0;
				break;
			case '1':
				toneId = ToneGenerator.TONE_DTMF_1;
				break;
			case '2':
				toneId = ToneGenerator.TONE_DTMF_2;
				break;
			case '3':
				toneId = ToneGenerator.TONE_DTMF_3;
				break;
			case '4':
				toneId = ToneGenerator.TONE_DTMF_4;
				break;
			case '5':
				toneId = ToneGenerator.TONE_DTMF_5;
				break;
			case '6':
				toneId = ToneGenerator.TONE_DTMF_6;
				break;
			case '7':
				toneId = ToneGenerator.TONE_DTMF_7;
				break;
			case '8':
				toneId = ToneGenerator.TONE_DTMF_8;
				break;
			case '9':
				toneId = ToneGenerator.TONE_DTMF_9;
				break;
			case '+':
				toneId = ToneGenerator.TONE_DTMF_A;
				break;
			case '*':
				toneId = ToneGenerator.TONE_DTMF_S;
				break;
			case '#':
				toneId = ToneGenerator.TONE_DTMF_P;
				break;
		}
		startTone(toneId);
	}

	/**
	 * Plays only when the system setting allows it and the ringer is neither silent nor vibrate.
	 * Devices with telephony check DTMF_TONE_WHEN_DIALING and others SOUND_EFFECTS_ENABLED; a
	 * missing setting leaves the value at 0, which silences the tone.
	 */
	protected void startTone(int toneId) {
		if (toneGenerator == null) {
			Logger.d(TAG, "ToneGenerator = null");
			return;
		}

		boolean phone = false;
		phone = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		int value = 0;

		try {
			Logger.d(TAG, "FEATURE_TELEPHONY == " + phone + " : " + (phone ? "Settings.System.DTMF_TONE_WHEN_DIALING" : "Settings.System.SOUND_EFFECTS_ENABLED"));
			if (phone) {
				value = Settings.System.getInt(getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING);
			} else {
				value = Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED);
			}
		} catch (Settings.SettingNotFoundException e) {
			Logger.w(TAG, "SettingNotFoundException=[" + e.getMessage() + "]");
		}

		if (value == 0) {
			Logger.d(TAG, "Settings.System.DTMF_TONE_WHEN_DIALING or SOUND_EFFECTS_ENABLED=[false]");
			return;
		}

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_VIBRATE || ringerMode == AudioManager.RINGER_MODE_SILENT) {
			Logger.d(TAG, "ringerMode=[" + ringerMode + "]");
			return;
		} else {
			// Plays a 150 ms tone on the music stream the generator was created for.
			boolean invoke = toneGenerator.startTone(toneId, 150);
			Logger.d(TAG, "ToneGenerator.invoke=[" + invoke + "]");
		}
	}

	/**
	 * Sets control states from the current tag. The add-contact button follows whether the tag is
	 * non-empty. The video button is always enabled in WebRTC mode and disabled on single-SIM
	 * devices. On dual-SIM devices it is enabled only for a non-empty tag while the monitor does
	 * not report not-calling. The optional label, text and icon views are touched only when their
	 * ids are positive, matching how onViewCreated looked them up.
	 */
	protected void updateButtonStates() {
		String currentDialTag = (String) numberField.getTag();
		if (addContactButton != null) {
			if (!TextUtils.isEmpty(currentDialTag)) {
				addContactButton.setEnabled(true);
			} else {
				addContactButton.setEnabled(false);
			}
		}
		if (videoCallButton != null) {
			boolean useWebRtc = (Boolean) SpitzApplication.getGlobal(3);
			if (useWebRtc) {
				videoCallButton.setEnabled(true);
				if (CallbackBridge.ViewIds.callLabel() > 0) callLabel.setTextColor(Color.WHITE);
			} else if (dialerHelper.isDualSim(getActivity())) {
				if (TextUtils.isEmpty(currentDialTag)) {
					videoCallButton.setEnabled(false);
					if (CallbackBridge.ViewIds.callLabel() > 0) callLabel.setTextColor(Color.GRAY);
				} else if (callMonitor.isNotCalling()) {
					videoCallButton.setEnabled(false);
					if (CallbackBridge.ViewIds.callLabel() > 0) callLabel.setTextColor(Color.GRAY);
				} else {
					videoCallButton.setEnabled(true);
					if (CallbackBridge.ViewIds.callLabel() > 0) callLabel.setTextColor(Color.WHITE);
				}
			} else {
				videoCallButton.setEnabled(false);
				if (CallbackBridge.ViewIds.callLabel() > 0) callLabel.setTextColor(Color.GRAY);
			}
		}

		// Call button: an empty tag disables it. Otherwise it is enabled either when the resolver
		// reports no permission while ContactsAccessChecker allows calling, or when a call is
		// active or the number is valid. In every other case it is disabled. The number-field
		// background follows the same state.
		if (TextUtils.isEmpty(currentDialTag)) {
			callButton.setEnabled(false);
			if (CallbackBridge.ViewIds.callText() > 0)
				callText.setTextColor(Color.GRAY);
			if (CallbackBridge.ViewIds.callIcon() > 0)
				callIcon.setImageResource(CallbackBridge.DrawableIds.callIconDisabled());
			if (disabledBackground != null) {
				setViewBackground(numberField, disabledBackground);
			}
		} else if (!dialerHelper.isPermissionGranted(getActivity()) && ContactsAccessChecker.isCallAllowed(AppContext.of(getActivity()))) {
			callButton.setEnabled(true);
			if (CallbackBridge.ViewIds.callText() > 0)
				callText.setTextColor(Color.WHITE);
			if (CallbackBridge.ViewIds.callIcon() > 0)
				callIcon.setImageResource(CallbackBridge.DrawableIds.callIconEnabled());
			if (enabledBackground != null) {
				setViewBackground(numberField, enabledBackground);
			}
		} else if (callMonitor.isCalling() || dialerHelper.isValidNumber(currentDialTag)) {
			callButton.setEnabled(true);
			if (CallbackBridge.ViewIds.callText() > 0)
				callText.setTextColor(Color.WHITE);
			if (CallbackBridge.ViewIds.callIcon() > 0)
				callIcon.setImageResource(CallbackBridge.DrawableIds.callIconEnabled());
			if (enabledBackground != null) {
				setViewBackground(numberField, enabledBackground);
			}
		} else {
			callButton.setEnabled(false);
			if (CallbackBridge.ViewIds.callText() > 0)
				callText.setTextColor(Color.GRAY);
			if (CallbackBridge.ViewIds.callIcon() > 0)
				callIcon.setImageResource(CallbackBridge.DrawableIds.callIconDisabled());
			if (disabledBackground != null) {
				setViewBackground(numberField, disabledBackground);
			}
		}
	}

	/**
	 * Entry point for setting the number from outside. It converts the value to dialable form and
	 * runs the full refresh, including the buttons.
	 */
	protected void setNumberText(String number) {
		String currentDialTag = dialerHelper.toDialableNumber(number);
		numberField.setTag(currentDialTag);
		numberField.setText(UriNumberParser.extractNumber(currentDialTag));
		dialerHelper.setTextViewText(numberField, currentDialTag);
		updateNameLabel(currentDialTag);
		updateModeView(currentDialTag);
		updateButtonStates();
	}

	/**
	 * Binds the pound key with '#' only. A subclass can override this to bind it differently.
	 */
	protected void bindEmptyKey() {
		bindKeyButton(CallbackBridge.ViewIds.keyPound(), new char[]{'#'});
	}

	/**
	 * Called after every key is bound, so a subclass can give keys other characters.
	 */
	protected void setupSpecialKeys() {
	}

	/**
	 * When the name label is hidden, this does nothing and leaves pendingName and pendingContactId
	 * untouched. Otherwise it shows the resolver's name and, when there is one, looks up the
	 * contact. The pending fields keep the name and id only if the label text changed; if it did
	 * not, they reset to null and -1.
	 */
	protected void updateNameLabel(String currentDialTag) {
		if (nameField.getVisibility() != View.VISIBLE) {
			return;
		}
		String dispName = null;
		String oldName = nameField.getText().toString();
		long id = -1;

		if (isDialEnabled()) {
			if (currentDialTag != null && currentDialTag.length() != 0) {
				dispName = dialerHelper.resolveName(getActivity(), currentDialTag);

				nameField.setText(dispName);

				if (dispName != null) {
					// The result list is expected to hold the name first and the id second; the
					// casts below rely on that order.
					final List<Object> results = CallLogProvider.findContact(getActivity(), currentDialTag);
					if (!results.isEmpty()) {
						dispName = (String) results.get(0);
						id = (Long) results.get(1);
					}
				}

			} else {
				nameField.setText(null);
			}
		} else {
			nameField.setText(null);
		}
		// Example: typing a digit that turns an unknown number into a known contact changes the
		// label, so that contact's name and id are kept for launchCall.
		if (!nameField.getText().toString().equals(oldName)) {
			pendingName = dispName;
			pendingContactId = id;
		} else {
			pendingName = null;
			pendingContactId = -1;
		}
	}

	/**
	 * Does nothing without contacts access. In WebRTC mode only the switch background changes;
	 * otherwise the callText label changes too. The new look follows the old state: true draws off
	 * and false draws on, and then the state flips.
	 */
	protected void updateModeView(String currentDialTag) {
		if (ContactsAccessChecker.isGranted(AppContext.of(getHostContext()))) {
			// Only redraw when the mode for the entered number differs from the one shown
			if (switchState != dialerHelper.shouldSkipCall(getActivity(), currentDialTag)) {
				TextView skipTextView = (TextView) findView(CallbackBridge.ViewIds.callText());
				LinearLayout skipLayout = (LinearLayout) findView(CallbackBridge.ViewIds.switchLayout());
				boolean useWebRtc = (Boolean) SpitzApplication.getGlobal(3);

				if (useWebRtc) {
					if (switchState) {
						skipLayout.setBackgroundResource(CallbackBridge.DrawableIds.switchOffBackground());
					} else {
						skipLayout.setBackgroundResource(CallbackBridge.DrawableIds.switchOnBackground());
					}
				} else {
					if (switchState) {
						skipTextView.setText(getString(CallbackBridge.StringIds.switchOffLabel()));
						skipLayout.setBackgroundResource(CallbackBridge.DrawableIds.switchOffBackground());
					} else {
						skipTextView.setText(getString(CallbackBridge.StringIds.switchOnLabel()));
						skipLayout.setBackgroundResource(CallbackBridge.DrawableIds.switchOnBackground());
					}
				}

				switchState = !switchState;
			}
		}
	}

	/**
	 * The button's tag holds the key's characters. A click enters index 0 with haptic feedback,
	 * and a long-press listener is added only when a second character exists.
	 */
	protected void bindKeyButton(int viewId, char[] characters) {
		ImageButton button = (ImageButton) findView(viewId);
		button.setTag(characters);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				char digit = ((char[]) ((ImageButton) view).getTag())[0];
				view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				appendDigit(digit);
			}
		});
		if (characters.length > 1) {
			button.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					onDigitLongPress(view);
					return true;
				}
			});
		}
	}

	/**
	 * Broadcasts the phone state first. In WebRTC mode it ignores the given intent and starts
	 * CallActivity with the raw input number and the pending name and id under the trans extras.
	 * Otherwise it adds the name and id to the given intent. The input is cleared after either
	 * start.
	 */
	protected void launchCall(Intent intent) {
		getPhoneHelper().sendPhoneStateBroadcast(getActivity(), true);
		boolean useWebRtc = (Boolean) SpitzApplication.getGlobal(3);
		if (useWebRtc) {
			Intent i = new Intent(getActivity(), CallActivity.class);
			i.putExtra("phone.trans.number", "" + getInputNumber());
			// With CLEAR_TOP, an existing CallActivity in the task is reused and the activities
			// above it are finished.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (pendingName != null) {
				i.putExtra("phone.trans.name", pendingName);
			}
			if (pendingContactId != -1) {
				i.putExtra("phone.trans.id", pendingContactId);
			}
			startActivity(i);
		} else {
			if (pendingName != null) {
				intent.putExtra("phone.name", pendingName);
			}
			if (pendingContactId != -1) {
				intent.putExtra("phone.id", pendingContactId);
			}
			startActivity(intent);
		}
		clearInput();
	}

	/**
	 * Consumes pendingNumber so a later call does not redial it.
	 */
	protected void placePendingCall() {
		Uri uri = Uri.parse("" + pendingNumber);
		pendingNumber = "";
		Intent intent = new Intent(CallIntents.actionCall, uri, getActivity(), CallActivity.class);
		launchCall(intent);
	}

	public void unregisterObserver(ContentObserver observer) {
		if (observerRegistered) {
			getContentResolver().unregisterContentObserver(observer);
		}
	}

	/**
	 * Queues the number and starts the permission check. placePendingCall then runs if neither the
	 * pickup flag nor the device flag is set.
	 */
	public void dialNumber(String number) {
		pendingNumber = number;
		performCall(false);
	}

	/**
	 * Id 1, shown from the number field's long press, replaces the base dialog with the copy and
	 * paste menu. Other ids keep the base result.
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle args, CommonDialogFragment fragment) {
		Dialog dialog = super.onCreateDialog(id, args, fragment);
		if (id == 1) {
			dialog = createCopyPasteDialog();
		}
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		callMonitor = CallingStateMonitor.getInstance();
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate");

		// Set here, before onViewCreated binds the handlers that use it.
		dialerHelper = (CallServiceResolver) SpitzApplication.getGlobal(2);
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates with no parent, so the root's layout parameters from a parent are not applied;
		// the fragment manager attaches the view.
		return inflater.inflate(CallbackBridge.LayoutIds.dialerFragment(), null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the call-log observer that onViewCreated registered, if it was registered.
		unregisterObserver(contactObserver);
	}

	@Override
	public void onPause() {
		Logger.i(TAG, "onPause");
		super.onPause();
		// Removes the listener so monitor changes stop touching the views while the fragment is
		// paused.
		getPhoneHelper().onActivityFinish(getActivity());
		callMonitor.unregisterListener(callStateListener);
		// Stops and releases the tone generator to free its audio resources; onResume creates a
		// new one.
		if (toneGenerator != null) {
			toneGenerator.stopTone();
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	@Override
	public void onResume() {
		Logger.i(TAG, "onResume");

		Intent intent;
		Uri uri;

		String sender = getPhoneHelper().resolveSource(this);
		// consumeDialFlag runs first, so the flag is cleared even when the && short-circuits and
		// shouldRetry is never asked.
		boolean shouldRetry = consumeDialFlag() && getPhoneHelper().shouldRetry(getActivity(), this);
		getPhoneHelper().onMessageReceived(getActivity(), sender);
		super.onResume();
		getPhoneHelper().onScreenStateChanged(getActivity(), shouldRetry);

		try {
			// Volume 80 on the 0 to 100 scale. A failure is logged and leaves the generator null,
			// which silences key tones.
			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
		} catch (Exception e) {
			Logger.e(TAG, "ToneGenerator create failed...", e);
		}

		if (!ContactsAccessChecker.isGranted(AppContext.of(getActivity()))) {
			requestPermission(3);
		}
		intent = getLaunchIntent();
		uri = intent.getData();
		Logger.v(TAG, "onResume: intent data=[" + uri + "]");
		Logger.v(TAG, "onResume: intent [" + intent + "]");

		Intent intentCall = (Intent) SpitzApplication.getGlobal(5);
		// A pending call intent resets the contact id, so when that intent is restricted the
		// else-if branch below still runs.
		if (intentCall != null) {
			pendingContactId = -1;
		}
		// For an unrestricted call intent, the number comes from EXTRA_NUMBER and the given name
		// is shown with its label, falling back to a lookup when either is missing. Clearing
		// global 5 makes the intent apply only once.
		if (intentCall != null && !ContactsAccessChecker.isRestricted(AppContext.of(getActivity()))) {
			Logger.v(TAG, "INTENT_ACTION_DIAL");

			String dialNumber = intentCall.getStringExtra("EXTRA_NUMBER");
			pendingName = intentCall.getStringExtra("EXTRA_NAME");
			String subLabel = intentCall.getStringExtra("EXTRA_LABEL");
			pendingContactId = intentCall.getLongExtra("EXTRA_PHONEID", -1);

			String currentDialTag = dialerHelper.toDialableNumber(dialNumber);
			numberField.setTag(currentDialTag);
			numberField.setText(UriNumberParser.extractNumber(currentDialTag));
			dialerHelper.setTextViewText(numberField, currentDialTag);
			if (pendingName != null && subLabel != null) {
				nameField.setText(pendingName + "   " + subLabel);
			} else {
				updateNameLabel(currentDialTag);
			}
			updateModeView(currentDialTag);
			SpitzApplication.setGlobal(5, null);

		} else if (pendingContactId == -1) {
			if (intentCall != null) {
				uri = intentCall.getData();
				Logger.v(TAG, "onResume: uri [" + uri + "]");
				SpitzApplication.setGlobal(5, null);
			}
			if (uri != null) {
				Logger.v(TAG, "onResume: set dial=[" + uri + "]");
				String content = uri.toString();
				String normalized = UriNumberParser.normalizeNumber(content);
				String currentDialTag = dialerHelper.toDialableNumber(normalized);
				numberField.setTag(currentDialTag);
				// Clears the launch intent's data so the number is not entered again on the next
				// resume.
				intent.setData(null);
			}

			// Re-renders whatever the tag now holds, whether it was just set or kept from earlier
			// input.
			String currentDialTag = (String) numberField.getTag();
			numberField.setText(UriNumberParser.extractNumber(currentDialTag));
			dialerHelper.setTextViewText(numberField, currentDialTag);
			updateNameLabel(currentDialTag);
			updateModeView(currentDialTag);
		}

		// Registered last, once the views reflect the current input.
		updateButtonStates();
		callMonitor.registerListener(callStateListener);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		registerObserver(contactObserver);

		numberField = (TextView) findView(CallbackBridge.ViewIds.numberField());
		// Optional drawables and views are loaded only when the bridge reports a positive id.
		// Otherwise their fields stay null, and later code checks for that.
		if (CallbackBridge.DrawableIds.numberEnabledBackground() > 0) {
			enabledBackground = loadDrawable(CallbackBridge.DrawableIds.numberEnabledBackground());
		}
		numberField.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Shows dialog id 1, the copy and paste menu. Returning false leaves the long
				// press unconsumed.
				CommonDialogFragment.showFragmentDialog(AbstractDialerFragment.this, 1, null);
				return false;
			}
		});
		if (CallbackBridge.DrawableIds.numberDisabledBackground() > 0) {
			disabledBackground = loadDrawable(CallbackBridge.DrawableIds.numberDisabledBackground());
		}
		if (CallbackBridge.ViewIds.videoCallButton() > 0) {
			videoCallButton = (ImageButton) findView(CallbackBridge.ViewIds.videoCallButton());
		}
		callButton = (ImageButton) findView(CallbackBridge.ViewIds.callButton());
		deleteButton = (ImageButton) findView(CallbackBridge.ViewIds.deleteButton());
		nameField = (TextView) findView(CallbackBridge.ViewIds.nameField());
		if (CallbackBridge.ViewIds.callText() > 0) {
			callText = (TextView) findView(CallbackBridge.ViewIds.callText());
			boolean useWebRtc = (Boolean) SpitzApplication.getGlobal(3);
			if (useWebRtc) {
				callText.setText(getString(CallbackBridge.StringIds.webRtcCallText()));
			}
		}
		if (CallbackBridge.ViewIds.callLabel() > 0) {
			callLabel = (TextView) findView(CallbackBridge.ViewIds.callLabel());
			boolean useWebRtc = (Boolean) SpitzApplication.getGlobal(3);
			if (useWebRtc) {
				callLabel.setText(getString(CallbackBridge.StringIds.webRtcCallLabel()));
			}
		}

		if (CallbackBridge.ViewIds.callIcon() > 0) {
			callIcon = (ImageView) findView(CallbackBridge.ViewIds.callIcon());
		}

		ActivityHelper.init(getActivity());

		bindKeyButton(CallbackBridge.ViewIds.key1(), new char[]{'1'});
		bindKeyButton(CallbackBridge.ViewIds.key2(), new char[]{'2'});
		bindKeyButton(CallbackBridge.ViewIds.key3(), new char[]{'3'});
		bindKeyButton(CallbackBridge.ViewIds.key4(), new char[]{'4'});
		bindKeyButton(CallbackBridge.ViewIds.key5(), new char[]{'5'});
		bindKeyButton(CallbackBridge.ViewIds.key6(), new char[]{'6'});
		bindKeyButton(CallbackBridge.ViewIds.key7(), new char[]{'7'});
		bindKeyButton(CallbackBridge.ViewIds.key8(), new char[]{'8'});
		bindKeyButton(CallbackBridge.ViewIds.key9(), new char[]{'9'});
		// Key 0 carries '+' as a second character, so it is the only key bound here that gets a
		// long-press listener.
		bindKeyButton(CallbackBridge.ViewIds.key0(), new char[]{'0', '+'});
		bindKeyButton(CallbackBridge.ViewIds.keyStar(), new char[]{'*'});
		bindEmptyKey();
		// Runs after all default bindings, so a subclass override replaces them.
		setupSpecialKeys();

		final View view_final = videoCallButton;
		if (view_final != null) {
			// In WebRTC mode the click sends a cancel to CallActivity. Otherwise it dials the tag
			// through the system ACTION_CALL and clears the input.
			view_final.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					boolean useWebRtc = (Boolean) SpitzApplication.getGlobal(3);
					if (useWebRtc) {
						Intent i = new Intent(getActivity(), CallActivity.class);
						i.putExtra("phone.trans.cancel", true);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					} else {
						String number = (String) numberField.getTag();
						if (TextUtils.isEmpty(number)) {
							return;
						}
						view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
						// '+' and '#' are percent-encoded because '#' would otherwise start a URI
						// fragment. Example: "+81#" becomes tel:%2B81%23.
						Uri uri = Uri.parse("tel:" + number.replace("+", "%2B").replace("#", "%23"));
						Intent i = new Intent(Intent.ACTION_CALL, uri);
						ActivityUtils.startActivitySafely(getActivity(), i);
						clearInput();

					}
				}
			});
		}

		callButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				String number = getInputNumber();
				// Clicks with no input are ignored.
				if (TextUtils.isEmpty(number)) {
					return;
				}
				if (!dialerHelper.isEmergencyNumber(getHostContext(), number)) {
					return;
				}
				view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				dialNumber(number);
			}
		});
		// Drops the last character of the tag and re-renders. The buttons are refreshed even when
		// there was nothing to remove. Example: tag "123" becomes "12".
		deleteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				String currentTag = (String) numberField.getTag();
				String key;

				if (!TextUtils.isEmpty(currentTag)) {
					view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

					key = currentTag.substring(0, currentTag.length() - 1);
					numberField.setTag(key);
					numberField.setText(UriNumberParser.extractNumber(key));

					dialerHelper.setTextViewText(numberField, key);
					updateNameLabel(key);
					updateModeView(key);
				}
				updateButtonStates();
			}
		});

		// A long press clears all input and returns true, so no click follows.
		deleteButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (!TextUtils.isEmpty((String) numberField.getTag())) {
					clearInput();
				}
				return true;
			}
		});

		// Starts disabled until updateButtonStates sees input. A click opens the system
		// insert-or-edit contact screen prefilled with the raw tag.
		if (CallbackBridge.ViewIds.addContactButton() > 0) {
			addContactButton = (ImageButton) findView(CallbackBridge.ViewIds.addContactButton());
			addContactButton.setEnabled(false);
			addContactButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String number = (String) numberField.getTag();
					if (!TextUtils.isEmpty(number)) {
						Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
						i.setType(CallLogProvider.CONTACT_MIME_TYPE);
						i.putExtra(CallLogProvider.EXTRA_PHONE, number);
						ActivityUtils.startActivitySafely(getActivity(), i);
					}
				}
			});
		}
	}
}
