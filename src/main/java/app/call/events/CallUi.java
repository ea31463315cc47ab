/*
 * Drives the in-call screen of an Activity: it inflates the call layout, wires the accept, reject,
 * cancel, terminate, keypad, speaker, mute, hold and bluetooth controls, and turns each tap into a
 * CallEvent for the ActionListener. The host CallContext supplies the Handler, CallInfo,
 * CallResult, call handles and current screen. updateScreen switches between four panels indexed 0
 * to 3 and refreshes the caller's name, number and photo from the contacts provider. A
 * self-reposting Runnable on the shared Handler counts the call duration once a second, and a
 * java.util.Timer schedules a one-shot local tone that is posted back to that Handler. Dialogs,
 * notifications, the lock manager and the DTMF keypad are also built here, with many decisions
 * handed to the CallServiceResolver.
 */
package app.call.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.call.CallControl;
import app.call.CallHandle;
import app.call.resolve.AppContext;
import app.call.resolve.CallServiceResolver;
import app.calling.ActivityHelper;
import app.calling.CallLogProvider;
import app.calling.ServiceLookup;
import app.contacts.ContactsAccessChecker;
import app.log2.ActivityUtils;
import app.log2.CommonDialogFragment;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.log2.PreferenceReader;
import app.log2.WakeLockManager;
import app.media.ErrorCodes;
import notification.NotificationBuilder;

import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.client.CallActivity;
import com.altaria.android.ims.call.client.TurnScreenOnActivity;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.util.SlidingDrawer;

import java.util.Timer;

public class CallUi {
    /**
     * Read by updateNotification together with the hold toggle's checked state; when true, the
     * hold icon is switched to its active drawable.
     */
    protected boolean onHold;
    /**
     * Non-null only between startSdtTimer and stopSdtTimer. SdtPlayRunnable checks it, so a tone
     * already posted to the handler is skipped once the timer has been stopped.
     */
    protected Timer sdtTimer;
    private Sensor proximitySensor;
    private boolean proximityEnabled = false;
    /**
     * Created lazily by startKeyGuard and never cleared. isKeyGuardHeld therefore reports that the
     * manager exists, not that its lock is currently acquired.
     */
    private WakeLockManager keyGuard = null;
    private int lastCallState = -1000;
    /**
     * Set by onResumeCall and cleared by onPauseCall; exposed through isResumed.
     */
    private boolean resumed = false;
    /**
     * Holds the control views found in setupViews and setupInCallButtons; the setters below treat
     * a null entry as nothing to update.
     */
    protected Views views = new Views();
    private final SensorManager sensorManager;
    /**
     * Built last in the constructor because its constructor looks up the drawer and key views in
     * the content view that setupViews has already set.
     */
    protected final Keypad keypad;
    protected Activity activity;
    protected Handler handler;
    protected CallControl callConfig;
    protected CallServiceResolver resolver;
    protected ActionListener listener;
    protected CallContext callHost;

    /**
     * Posts itself again before doing its work, so once started it keeps ticking roughly every
     * 1000 ms on the handler until stopCountUp removes it. Each tick adds one to the CallInfo
     * duration and redraws the text.
     */
    private final Runnable countUpRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1000L);
            callHost.getCallInfo().incrementDuration();
            updateDurationText();
        }
    };
    /**
     * Reset to false when the talking screen is shown and set to true by the delayed task in
     * enableTerminateAfterDelay; read through isTerminateEnabled.
     */
    private boolean terminateEnabled = false;

    /**
     * The order of steps matters. setupViews runs before resolver is assigned, so setupViews and
     * anything it calls see a null resolver. The keypad is created last because it needs the views
     * produced by setContentView.
     */
    public CallUi(Activity activity, CallContext context, ActionListener actionListener) {
        Logger.debug("", "CallUi create. version_code=[" + Build.VERSION.SDK_INT + "]");

        this.callHost = context;
        this.listener = actionListener;
        this.activity = activity;
        this.handler = context.getHandler();
        this.callConfig = context.getCallControl();

        setupViews();

        this.resolver = context.getResolver();
        this.sensorManager = null;
        this.keypad = createKeypad();
    }

    /**
     * Returns the blob in the photo column of the provider row for photoId. It returns null if the
     * query throws, no cursor comes back, or the row is missing: an empty cursor makes getBlob
     * throw, and the inner catch turns that into null. Once obtained, the cursor is closed in
     * every case.
     */
    private byte[] getPhotoData(long photoId) {
        Uri photoUri = ContentUris.withAppendedId(CallLogProvider.PHOTO_URI, photoId);
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(
                    photoUri,
                    new String[]{CallLogProvider.PHOTO_DATA}, null, null, null);
        } catch (Exception e) {
            Logger.warn("", "getPhotoDataQuery:Exception = " + e);
            return null;
        }

        if (cursor != null) {
            cursor.moveToFirst();
            try {
                return cursor.getBlob(0);
            } catch (Exception e2) {
                return null;
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    private boolean hasContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only for the three sentinel strings "-1", "-2" and "-3"; for these, updateCallInfo
     * shows the name already stored in CallInfo instead of a formatted number.
     */
    private boolean isErrorNumber(String number) {
        return "-2".equals(number) || "-3".equals(number) || "-1".equals(number);
    }

    /**
     * Sets the terminate flag after getEnablerDelay milliseconds. It does so only if, by then, the
     * host still shows screen id and views.terminateButton is still the same view object; if the
     * screen changed in the meantime, the flag stays false.
     */
    private void enableTerminateAfterDelay(final int id, final View view) {
        long delayMs = getEnablerDelay();
        Logger.debug("", "setDelayedButtonEnabler, delay=[" + delayMs + "]");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (id == callHost.getCurrentScreen() && view == views.terminateButton) {
                    Logger.info("", "enables terminate button.");
                    CallUi.this.terminateEnabled = true;
                }
            }
        }, delayMs);
    }

    /**
     * Reads the delay from the preference whose key is the string resource returned by
     * terminateDelayDefault. A zero or negative resource id, a value that does not parse
     * (Long.valueOf also throws NumberFormatException on null) or a non-positive result all fall
     * back to 1000 ms. For example, "2500" gives 2500, while "0" or "abc" give 1000.
     */
    private long getEnablerDelay() {
        int defvalKey = CallbackBridge.StringIds.terminateDelayDefault();
        if (defvalKey <= 0) {
            return 1000L;
        }

        String value = PreferenceReader.getValue(activity.getString(defvalKey));
        long delay = -1;
        try {
            delay = Long.valueOf(value);
        } catch (NumberFormatException e) {
            Logger.error("", "failed to get defval_delay_to_enable_terminate_button", e);
        }
        return delay > 0 ? delay : 1000;
    }

    /**
     * Looks up the photo id of the contact row whose contact id equals contactId and returns 0
     * when no row matches. The id is concatenated directly into the selection, and the cursor is
     * closed in the finally block.
     */
    private long getPhotoIdByContact(long contactId) {
        Cursor contactCursor = activity.getContentResolver().query(
                CallLogProvider.CONTACTS_URI,
                new String[]{CallLogProvider.PHOTO_ID},
                CallLogProvider.CONTACT_ID + "=" + contactId,
                null,
                null);
        try {
            if (contactCursor.moveToFirst()) {
                return contactCursor.getLong(contactCursor.getColumnIndex(CallLogProvider.PHOTO_ID));
            }
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
        return 0;
    }

    /**
     * Wires the buttons found inside each toolbar returned by getButtonIds. Toolbar ids of zero or
     * below are skipped, and each button kind is wired only when its bridge id is positive, so the
     * same kind of button can be wired in several toolbars.
     */
    protected void setupInCallButtons() {
        int[] toolbarIds = getButtonIds();

        for (int i = 0; i < toolbarIds.length; i++) {
            if (toolbarIds[i] > 0) {
                LinearLayout toolbar = (LinearLayout) activity.findViewById(toolbarIds[i]);

                if (CallbackBridge.ViewIds.keypadButton() > 0) {
                    ((ImageButton) toolbar.findViewById(CallbackBridge.ViewIds.keypadButton())).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.debug("", "onClick: keypad");
                            sendAction(5);
                        }
                    });
                }
                if (CallbackBridge.ViewIds.speakerButton() > 0) {
                    ((ToggleButton) toolbar.findViewById(CallbackBridge.ViewIds.speakerButton())).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.debug("", "onClick: speaker=" + ((ToggleButton) v).isChecked());
                            // Speaker and bluetooth disable themselves and become unclickable on
                            // tap, so a second tap cannot send a competing request. They stay that
                            // way until setSpeakerEnabled and setSpeakerClickable, or the
                            // bluetooth equivalents, are called.
                            v.setEnabled(false);
                            setSpeakerClickable(false);
                            sendActionWithFlag(6, ((ToggleButton) v).isChecked());
                        }
                    });
                }
                if (CallbackBridge.ViewIds.muteButton() > 0) {
                    ((ToggleButton) toolbar.findViewById(CallbackBridge.ViewIds.muteButton())).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Logger.debug("", "onClick: mute=" + isChecked);
                            // Remembers the toggle that fired, so setMuteEnabled acts on that
                            // toolbar's instance.
                            views.muteToggle = (ToggleButton) buttonView;
                            // Checked-change listeners also fire when setChecked is called from
                            // code. The action is sent only while the toggle is enabled, and the
                            // toggle is disabled before sending, so a programmatic change made
                            // while it is disabled does not echo an action back.
                            if (views.muteToggle.isEnabled()) {
                                setMuteEnabled(false);
                                sendActionWithFlag(7, isChecked);
                            }
                        }
                    });
                }
                if (CallbackBridge.ViewIds.holdButton() > 0) {
                    ((ToggleButton) toolbar.findViewById(CallbackBridge.ViewIds.holdButton())).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Logger.debug("", "onClick: hold=" + isChecked);
                            views.holdToggle = (ToggleButton) buttonView;
                            // Same guard as mute: setHoldChecked called while the hold toggle is
                            // disabled changes the check state without sending action 8.
                            if (views.holdToggle.isEnabled()) {
                                setHoldEnabled(false);
                                sendActionWithFlag(8, isChecked);
                            }
                        }
                    });
                }
                if (CallbackBridge.ViewIds.bluetoothButton() > 0) {
                    ((ToggleButton) toolbar.findViewById(CallbackBridge.ViewIds.bluetoothButton())).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.debug("", "onClick: bluetooth=" + ((ToggleButton) v).isChecked());
                            v.setEnabled(false);
                            setBluetoothClickable(false);
                            sendActionWithFlag(9, ((ToggleButton) v).isChecked());
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the four toolbar ids in screen order (0 calling, 1 incoming, 2 talking, 3 ended),
     * the same order updateScreen uses for its panels.
     */
    protected int[] getButtonIds() {
        int[] toolbarIds = new int[4];
        toolbarIds[0] = CallbackBridge.ViewIds.callingToolbar();
        toolbarIds[1] = CallbackBridge.ViewIds.incomingToolbar();
        toolbarIds[2] = CallbackBridge.ViewIds.talkingToolbar();
        toolbarIds[3] = CallbackBridge.ViewIds.endedToolbar();
        return toolbarIds;
    }

    public boolean isResumed() {
        return resumed;
    }

    /**
     * The contact is looked up by the host's CallInfo number, not by callId, which only selects
     * the CallHandle. A non-empty custom ringtone on the first matching contact is played;
     * otherwise the default ringtone URI is used. That default also applies when queryContact
     * returns null for lack of permission. The result is whatever playRingtone reports, and the
     * cursor is closed on every path.
     */
    public boolean isRingtoneAudible(int callId) {
        CallHandle callSession = callHost.getCallHandle(callId);
        Cursor cursor = queryContact(callHost.getCallInfo().getNumber());
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String ringtone = cursor.getString(cursor.getColumnIndex(CallLogProvider.CUSTOM_RINGTONE));
                if (ringtone != null && ringtone.length() != 0) {
                    return callSession.playRingtone(ringtone);
                }
                return callSession.playRingtone(RingtoneManager.getDefaultUri(1).toString());
            }
            return callSession.playRingtone(RingtoneManager.getDefaultUri(1).toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True once startKeyGuard has created the manager, whether or not its lock is currently
     * acquired.
     */
    protected boolean isKeyGuardHeld() {
        return keyGuard != null;
    }

    public void showDialog(int id) {
        CommonDialogFragment.showActivityDialog((BaseActivity) activity, id, null);
    }

    /**
     * Fills the number, name and photo views for the current call. The intent extra phone.name
     * overrides the contact's name, and phone.id supplies the photo lookup id (-1 when absent). In
     * line-prefix mode the prefix is prepended to the number. Otherwise "-1" gets a 25-unit text
     * size and other numbers get a subtitle from the resolver. The parameter is passed only to
     * updatePhoto as its screen argument.
     */
    public void updateCallInfo(int i) {
        String displayName;
        CallInfo callInfo = callHost.getCallInfo();
        String name = callHost.getIntent().getStringExtra("phone.name");
        long photoId = callHost.getIntent().getLongExtra("phone.id", -1L);

        TextView numberText = (TextView) activity.findViewById(CallbackBridge.ViewIds.numberText());
        String number = callInfo.getNumber();
        // Sentinel numbers are shown by the stored name; any other number goes through
        // ActivityHelper.formatNumber.
        if (isErrorNumber(number)) {
            displayName = callInfo.getName();
        } else {
            displayName = ActivityHelper.formatNumber(number, null);
        }

        if (getScreenHelper().showsLinePrefix()) {
            numberText.setText(getScreenHelper().getLinePrefix(getHost().getParent(), callInfo.getIncomingCallType()) + displayName);
        } else {
            numberText.setText(displayName);
            if (number.equals("-1")) {
                numberText.setTextSize(1, 25.0F);
            } else {
                resolver.setSubtitleText(numberText, number);
            }
        }

        TextView nameText = (TextView) activity.findViewById(CallbackBridge.ViewIds.nameText());
        Cursor cursor = queryContact(number);
        // When no contact matches, or permission is missing, the name is cleared and -1 is
        // reported to the resolver for both ids. When one matches, the intent name wins over the
        // contact's display name, and the chosen name is stored back into CallInfo.
        if (cursor == null || !cursor.moveToFirst()) {
            nameText.setText((CharSequence) null);
            resolver.onCallDurationUpdated(callInfo, -1L, -1L);
        } else {
            if (name != null) {
                nameText.setText(name);
                callInfo.setName(name);
            } else {
                String contactName = cursor.getString(cursor.getColumnIndex(CallLogProvider.DISPLAY_NAME));
                nameText.setText(contactName);
                callInfo.setName(contactName);
            }
            resolver.onCallDurationUpdated(callInfo, photoId, cursor.getLong(cursor.getColumnIndex(CallLogProvider.CONTACT_ID)));
        }
        // updatePhoto calls moveToFirst on this same cursor itself, so the cursor is reused there
        // before being closed here.
        updatePhoto(i, cursor, photoId);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns null without contacts permission, so every caller must handle a null cursor. The
     * selection matches either a stored number equal to the normalized input, or a stored number
     * equal to the raw input once '-', ' ', '(' and ')' are removed. For example, a stored "(03)
     * 1234-5678" becomes "0312345678" and matches that raw number. Rows are ordered by display
     * name, so moveToFirst picks the alphabetically first of several matches.
     */
    protected Cursor queryContact(String number) {
        if (!hasContactsPermission(activity)) {
            return null;
        }
        return activity.getContentResolver().query(
                CallLogProvider.CONTACTS_URI,
                new String[]{
                        CallLogProvider.CONTACT_ID,
                        CallLogProvider.PHOTO_ID,
                        CallLogProvider.DISPLAY_NAME,
                        CallLogProvider.CUSTOM_RINGTONE}, CallLogProvider.NUMBER + "=? OR REPLACE(REPLACE(REPLACE(REPLACE(" + CallLogProvider.NUMBER + ",'-',''),' ',''),'(',''),')','')=?",
                new String[]{ActivityHelper.normalizeNumber(activity, number), number},
                "display_name COLLATE LOCALIZED ASC");
    }

    /**
     * Chooses the caller picture. With no contact row, the default drawable is used. An intent
     * photo id other than -1 is looked up as a contact id through getPhotoIdByContact; otherwise
     * the row's own photo id is used. A photo id of 0 or missing photo data also falls back to the
     * default drawable. The screen argument is not read.
     */
    protected void updatePhoto(int screen, Cursor cursor, long photoId) {
        Bitmap photoBitmap;
        if (cursor == null || !cursor.moveToFirst()) {
            photoBitmap = loadBitmapResource(activity.getResources(), CallbackBridge.DrawableIds.defaultPhoto());
        } else if (photoId != -1) {
            long idByContact = getPhotoIdByContact(photoId);
            Logger.info("", "photoid:" + idByContact);
            if (idByContact != 0) {
                byte[] photoData = getPhotoData(idByContact);
                if (photoData != null) {
                    photoBitmap = decodeBitmap(photoData);
                } else {
                    photoBitmap = loadBitmapResource(activity.getResources(), CallbackBridge.DrawableIds.defaultPhoto());
                }
            } else {
                photoBitmap = loadBitmapResource(activity.getResources(), CallbackBridge.DrawableIds.defaultPhoto());
            }
        } else {
            long photoId2 = cursor.getLong(cursor.getColumnIndex(CallLogProvider.PHOTO_ID));
            Logger.info("", "photoid:" + photoId2);
            if (photoId2 != 0) {
                byte[] photoData2 = getPhotoData(photoId2);
                if (photoData2 != null) {
                    photoBitmap = decodeBitmap(photoData2);
                } else {
                    photoBitmap = loadBitmapResource(activity.getResources(), CallbackBridge.DrawableIds.defaultPhoto());
                }
            } else {
                photoBitmap = loadBitmapResource(activity.getResources(), CallbackBridge.DrawableIds.defaultPhoto());
            }
        }
        setPhotoBitmap(photoBitmap);
    }

    protected Bitmap loadBitmapResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }

    protected Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    protected void setPhotoBitmap(Bitmap bitmap) {
        ((ImageView) activity.findViewById(CallbackBridge.ViewIds.photoImage())).setImageBitmap(bitmap);
    }

    /**
     * The form the states and the layers on top call; a layer may override it.
     */
    public void showDialogById(int id) {
        showDialog(id);
    }

    /**
     * Switches the visible panel to screen, which must be 0 to 3 because it indexes the
     * four-element panel array before the switch runs. The panels are listed in the same order as
     * getButtonIds. setCurrentScreen is called last, so code running during the switch still sees
     * the previous screen.
     */
    public void updateScreen(int screen) {
        CallInfo callInfo = callHost.getCallInfo();
        CallResult callResult = callHost.getCallResult();
        int[] toolbarIds = {CallbackBridge.ViewIds.callingPanel(), CallbackBridge.ViewIds.incomingPanel(), CallbackBridge.ViewIds.talkingPanel(), CallbackBridge.ViewIds.endedPanel()};
        // The talking screen keeps the caller details already shown instead of querying contacts
        // again.
        if (screen != 2) {
            updateCallInfo(screen);
        }

        FrameLayout frameLayout = (FrameLayout) activity.findViewById(CallbackBridge.ViewIds.screenFrame());
        TextView statusText = (TextView) activity.findViewById(CallbackBridge.ViewIds.statusText());
        // All four panels are hidden only when the target panel id is positive. Otherwise the
        // current panels stay as they are, and none is brought to the front below.
        if (toolbarIds[screen] > 0) {
            for (int i2 = 0; i2 < 4; i2++) {
                View view = activity.findViewById(toolbarIds[i2]);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
        switch (screen) {
            case 0:
                Logger.info("", "update SCREEN_SP51 (" + screen + ")");
                statusText.setText(CallbackBridge.StringIds.callingText());
                resolver.onCallServiceAttached(callHost);
                refreshAudioRoute();
                // Re-enables the button that its own click handler disabled, so each entry into
                // this screen allows one more tap.
                views.cancelView.setEnabled(true);
                break;
            case 1:
                Logger.info("", "update SCREEN_SP52 (" + screen + ")");
                statusText.setText(CallbackBridge.StringIds.incomingText());
                resolver.onCallServiceDetached(callHost);
                refreshAudioRoute();
                // Accept and reject disable each other on tap; entering the incoming screen makes
                // both tappable again.
                views.acceptButton.setEnabled(true);
                views.rejectButton.setEnabled(true);
                break;
            case 2:
                Logger.info("", "update SCREEN_SP53 (" + screen + ")");
                statusText.setText("");
                resolver.onCallServiceReady(callHost);
                if (ContactsAccessChecker.isRFactorEnabled(AppContext.of(activity))) {
                    // The config value is in seconds and is multiplied into milliseconds for the
                    // resolver; for example, 5 becomes 5000.
                    int duration = callConfig.getConfigInt(65597);
                    Logger.info("", "R-factor calc interval=[" + duration + "]");
                    resolver.onServiceBound(activity, callConfig.getSoundEngine(), handler, duration * 1000);
                }
                // Without a proximity sensor, the screen-off hook is called right away with true;
                // the base hook only logs.
                if (!hasProximitySensor()) {
                    onScreenTurnsOff(true);
                }
                // The flag is cleared first and set again after the configured delay, but only if
                // the screen is still 2 when the delayed task runs. setCurrentScreen(2) at the end
                // of this method happens before that task can fire.
                terminateEnabled = false;
                enableTerminateAfterDelay(2, views.terminateButton);
                break;
            case 3:
                Logger.info("", "update SCREEN_SP54 (" + screen + ")");
                // A null message from the resolver falls back to the generic ended text.
                String callMessage = resolver.buildCallMessage(activity, callInfo.isOutgoing(), callResult.getCause(), callResult.getReason());
                if (callMessage == null) {
                    statusText.setText(CallbackBridge.StringIds.callEndedText());
                } else {
                    statusText.setText(callMessage);
                }
                // At this point getCurrentScreen still returns the screen shown before this
                // switch.
                resolver.onCallServiceState(callHost, callHost.getCurrentScreen());
                resolver.onCallServiceStopped(callHost);
                onScreenTurnsOff(false);
                setTouchEnabled(true);
                break;
            default:
                Logger.info("", "update SCREEN_??? (" + screen + ")");
                break;
        }
        // Makes the target panel visible and raises it to the top of the shared FrameLayout.
        int i3 = toolbarIds[screen];
        if (i3 > 0) {
            View view2 = activity.findViewById(i3);
            view2.setVisibility(View.VISIBLE);
            frameLayout.bringChildToFront(view2);
        }
        callHost.setCurrentScreen(screen);
    }

    protected void refreshAudioRoute() {
        resolver.onActivityShown(activity);
    }

    protected void onPrepare() {
    }

    /**
     * Adds one item whose id is also its title resource and hides it immediately; returning true
     * lets the menu be created.
     */
    public boolean createMenu(Menu menu) {
        addMenuItem(menu, CallbackBridge.StringIds.menuTitle(), CallbackBridge.DrawableIds.menuIcon());
        setMenuItemVisible(menu, CallbackBridge.StringIds.menuTitle(), false);
        return true;
    }

    /**
     * A non-positive resource id adds nothing, and setMenuItemVisible then finds no item and does
     * nothing.
     */
    protected void addMenuItem(Menu menu, int id, int icon) {
        if (id > 0) {
            menu.add(0, id, 0, id).setIcon(icon);
        }
    }

    protected void setMenuItemVisible(Menu menu, int id, boolean show) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(show);
        }
    }

    public void onConfigurationChange(boolean open, @NonNull Configuration newConfig) {
    }

    /**
     * Lets the call flow re-apply the host's current screen, then resumes the duration ticker if
     * that screen is the talking one.
     */
    public void syncCurrentScreen() {
        Logger.verbose("", "syncCurrentScreen");
        int screen = getHost().getCurrentScreen();
        getHost().getCallFlow().syncScreen(getHost(), screen);
        restoreCountUpIfActive();
    }

    /**
     * Releases only when the manager exists and its lock is currently held; the manager object is
     * kept for later startKeyGuard calls.
     */
    public void stopKeyGuard() {
        Logger.debug("", "stopKeyGuard");
        if (isKeyGuardHeld() && keyGuard.isHeld("", 1)) {
            keyGuard.release("", 1);
        }
    }

    protected void onNewIntent(Intent intent) {
    }

    /**
     * Uses restartCountUp rather than startCountUp, so the accumulated duration is kept.
     */
    protected void restoreCountUpIfActive() {
        if (getHost().getCurrentScreen() == 2) {
            restartCountUp();
        }
    }

    /**
     * Asks the resolver to show this window on the lock screen, then launches TurnScreenOnActivity
     * from the parent context only when the device is not interactive.
     */
    protected void bringToFront() {
        Logger.debug("", "toFront");
        getScreenHelper().showOnLockScreen("", activity.getWindow(), activity, false);
        Intent intent = new Intent(getHost().getParent(), TurnScreenOnActivity.class);
        intent.addFlags(268435456);
        if (!DeviceProfile.isInteractive(callHost.getParent())) {
            getHost().getParent().startActivity(intent);
        }
    }

    /**
     * With closed true, builds and shows a notification for closeType 4099, 4100 or 4101. Any
     * other type returns without touching anything, and a negative icon or title resource also
     * aborts. The notification id is the closeType itself, and any existing entry with that id is
     * cancelled first, so each type has at most one. With closed false, the notification is
     * cancelled; for 4099 the hold button and icon are also restored when SDT is disabled.
     */
    public void updateNotification(int closeType, boolean closed) {
        Intent activityIntent;
        int iconRes = -1;
        int titleRes = -1;
        if (closed) {
            switch (closeType) {
                case 4099:
                    iconRes = CallbackBridge.DrawableIds.holdNotificationIcon();
                    titleRes = CallbackBridge.StringIds.holdNotificationText();
                    // When SDT is disabled, a hold toggle that is neither checked nor backed by
                    // onHold is disabled and dropped from views. setHoldEnabled and setHoldChecked
                    // then stop affecting it until ensureHoldToggle or setHoldToggle sets it
                    // again.
                    if (!ContactsAccessChecker.isSdtEnabled(AppContext.of(activity)) && CallbackBridge.ViewIds.holdButton() > 0) {
                        ToggleButton holdToggle = ((LinearLayout) activity.findViewById(CallbackBridge.ViewIds.talkingToolbar())).
                                findViewById(CallbackBridge.ViewIds.holdButton());
                        if (holdToggle.isChecked() || onHold) {
                            if (onHold && CallbackBridge.ViewIds.holdIcon() > 0) {
                                // The icon change is posted to the handler rather than applied
                                // inline.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageView icon = ((LinearLayout) activity.findViewById(CallbackBridge.ViewIds.talkingToolbar())).
                                                findViewById(CallbackBridge.ViewIds.holdIcon());
                                        icon.setImageResource(CallbackBridge.DrawableIds.holdIconActive());
                                    }
                                });
                            }
                        } else {
                            views.holdToggle = null;
                            holdToggle.setEnabled(false);
                        }
                    }
                    break;
                case 4100:
                    iconRes = CallbackBridge.DrawableIds.notification4100Icon();
                    titleRes = CallbackBridge.StringIds.notification4100Text();
                    break;
                case 4101:
                    iconRes = CallbackBridge.DrawableIds.notification4101Icon();
                    titleRes = CallbackBridge.StringIds.notification4101Text();
                    break;
                default:
                    return;
            }

            if (iconRes < 0 || titleRes < 0) {
                return;
            }

            String appName = activity.getString(CallbackBridge.StringIds.appName());
            String titleText = activity.getString(titleRes);
            activityIntent = new Intent(activity, CallActivity.class);
            // The tap target reopens CallActivity; FLAG_IMMUTABLE stops whoever sends the
            // PendingIntent from filling in or changing the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification notification = NotificationBuilder.build(activity, iconRes, titleText, appName, titleText, pendingIntent);
            getHost().cancelNotification(closeType);
            getHost().showNotification(closeType, notification);
        } else {
            getHost().cancelNotification(closeType);

            if (!ContactsAccessChecker.isSdtEnabled(AppContext.of(activity))) {
                // Only type 4099 restores the hold button; other types end after the cancel.
                if (closeType != 4099) {
                    return;
                }
                if (CallbackBridge.ViewIds.holdButton() > 0) {
                    ToggleButton background = (ToggleButton) ((LinearLayout) activity.findViewById(CallbackBridge.ViewIds.talkingToolbar())).
                            findViewById(CallbackBridge.ViewIds.holdButton());
                    // Re-enables the hold button that the 4099 show path may have disabled.
                    if (!background.isEnabled()) {
                        background.setEnabled(true);
                    }

                    if (CallbackBridge.ViewIds.holdIcon() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView) ((LinearLayout) activity.findViewById(CallbackBridge.ViewIds.talkingToolbar()))
                                        .findViewById(CallbackBridge.ViewIds.holdIcon()))
                                        .setImageResource(CallbackBridge.DrawableIds.holdIconNormal());
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * setContentView must run first, because every later findViewById looks in this layout,
     * including those in setupCancelButton, setupTerminateButton and setupInCallButtons.
     */
    protected void setupViews() {
        Logger.debug("", "setupViews");
        activity.setContentView(CallbackBridge.LayoutIds.callScreen());
        // The accept button is looked up by the accept id. Tapping it disables both accept and
        // reject before sending action 2, so only one of the two actions can go out until
        // updateScreen shows the incoming screen again.
        ImageButton rejectView = (ImageButton) activity.findViewById(CallbackBridge.ViewIds.acceptButton());
        rejectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("", "onClick: accept");
                views.acceptButton.setEnabled(false);
                views.rejectButton.setEnabled(false);
                sendAction(2);
            }
        });
        views.acceptButton = rejectView;
        ImageButton broadcastView = (ImageButton) activity.findViewById(CallbackBridge.ViewIds.rejectButton());
        // Reject sends action 3 with the same mutual disabling.
        broadcastView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("", "onClick: reject");
                views.acceptButton.setEnabled(false);
                views.rejectButton.setEnabled(false);
                sendAction(3);
            }
        });
        views.rejectButton = broadcastView;
        setupCancelButton();
        setupTerminateButton();
        setupInCallButtons();
    }

    /**
     * Resets the CallInfo duration to 0 and shows the label and text views, then posts the ticker.
     * The first tick runs as soon as the handler processes the post and adds 1 straight away, so
     * the text goes from 0 to 1 at once and then advances once per second.
     */
    public void startCountUp() {
        Logger.info("", "startCountUp");
        if (CallbackBridge.ViewIds.durationLabel() > 0) {
            ((TextView) activity.findViewById(CallbackBridge.ViewIds.durationLabel())).setVisibility(View.VISIBLE);
        }
        if (CallbackBridge.ViewIds.durationText() > 0) {
            ((TextView) activity.findViewById(CallbackBridge.ViewIds.durationText())).setVisibility(View.VISIBLE);
        }
        callHost.getCallInfo().setDuration(0L);
        updateDurationText();
        handler.post(countUpRunnable);
    }

    /**
     * Same as startCountUp but keeps the stored duration; reached from restoreCountUpIfActive when
     * the talking screen is re-synced.
     */
    public void restartCountUp() {
        Logger.info("", "restartCountUp");
        if (CallbackBridge.ViewIds.durationLabel() > 0) {
            ((TextView) activity.findViewById(CallbackBridge.ViewIds.durationLabel())).setVisibility(View.VISIBLE);
        }
        if (CallbackBridge.ViewIds.durationText() > 0) {
            ((TextView) activity.findViewById(CallbackBridge.ViewIds.durationText())).setVisibility(View.VISIBLE);
        }
        handler.post(countUpRunnable);
    }

    /**
     * removeCallbacks drops every pending post of the ticker, which ends the self-reposting chain.
     */
    public void stopCountUp() {
        Logger.info("", "stopCountUp");
        handler.removeCallbacks(countUpRunnable);
    }

    /**
     * The text comes from ServiceLookup.lookupTitle applied to the duration counter.
     */
    protected void updateDurationText() {
        ((TextView) activity.findViewById(CallbackBridge.ViewIds.durationText())).
                setText(ServiceLookup.lookupTitle(activity, callHost.getCallInfo().getDuration()));
    }

    /**
     * Does nothing unless SDT is enabled. Any previous timer is stopped first, so at most one is
     * pending. The new java.util.Timer fires a single SdtTimerTask after the config 65585 value,
     * which Timer.schedule reads as milliseconds.
     */
    public void startSdtTimer(int id) {
        if (!ContactsAccessChecker.isSdtEnabled(AppContext.of(activity))) {
            return;
        }
        stopSdtTimer(id);
        Logger.info("", "Start SDT");
        this.sdtTimer = new Timer();
        this.sdtTimer.schedule(new SdtTimerTask(this, id), callConfig.getConfigInt(65585));
    }

    /**
     * Cancels and forgets the pending timer and stops tones on the call handle for id; when no
     * timer exists, the tones are left untouched.
     */
    public void stopSdtTimer(int id) {
        if (sdtTimer != null) {
            Logger.info("", "");
            CallHandle callSession = callHost.getCallHandle(id);
            sdtTimer.cancel();
            sdtTimer = null;
            callSession.stopTones();
        }
    }

    /**
     * The base version only logs.
     */
    public void wakeupScreen(boolean wake) {
        Logger.debug("", "wakeupScreen: " + wake);
    }

    public void refreshMenu() {
        activity.invalidateOptionsMenu();
    }

    protected boolean isTerminateEnabled() {
        return terminateEnabled;
    }

    /**
     * Points the volume keys at the voice-call stream and acquires the lock through startKeyGuard.
     */
    public void enterCallMode() {
        setVoiceCallStream();
        startKeyGuard();
    }

    public void releaseKeypad() {
        keypad.releaseTones();
    }

    public void closeKeypad() {
        keypad.closeDrawer();
    }

    protected Keypad createKeypad() {
        return new Keypad();
    }

    /**
     * When focus is lost while the device is locked and the activity is not finishing, the lock is
     * released.
     */
    protected void onFocusLost(boolean isFinishing) {
        if (DeviceProfile.isLocked(activity) && !isFinishing) {
            stopKeyGuard();
        }
    }

    public void stopKeypadIfOpen() {
        if (keypad.isDrawerOpen()) {
            keypad.closeDrawer();
        }
    }

    /**
     * Re-acquires the lock on resume only if the manager was created earlier; a first resume does
     * not create it.
     */
    protected void onResumeCall() {
        resumed = true;
        if (isKeyGuardHeld()) {
            startKeyGuard();
        }
    }

    /**
     * On pause the lock is released unless the device is locked.
     */
    protected void onPauseCall() {
        resumed = false;
        if (!DeviceProfile.isLocked(activity)) {
            stopKeyGuard();
        }
    }

    protected void allowScreenOff() {
        Logger.debug("", "allowTurnOffScreen: " + activity.getWindow().getAttributes().flags);
        getScreenHelper().clearLockScreenFlags("", activity.getWindow(), activity);
    }

    /**
     * The base version consumes no key event.
     */
    protected boolean handleKeyEvent(CallContext callContext, KeyEvent event) {
        return false;
    }

    public void setCpuWake(boolean wake) {
        Logger.debug("", "wakeupCpu: " + wake);
        if (wake) {
            callHost.getWakeLock().startWakeLock();
        } else {
            callHost.getWakeLock().stopWakeLock();
        }
    }

    /**
     * Gets the WakeLockManager instance on first use, then acquires the lock unless it is already
     * held, so repeated calls never acquire twice.
     */
    public void startKeyGuard() {
        Logger.debug("", "startKeyGuard");
        if (!isKeyGuardHeld()) {
            keyGuard = WakeLockManager.getInstance(getActivity());
        }
        if (!keyGuard.isHeld("", 1)) {
            keyGuard.acquire("", 1);
        }
    }

    public void onDialogPrepared(int id, Dialog dialog, CommonDialogFragment fragment) {
    }

    /**
     * Maps dialog ids 1 to 9 to builders; 6, 7 and 8 become cause dialogs for -3, -2 and -1. Every
     * dialog except the confirm (4) and loading (5) ones passes through clearDialogFlags. Unknown
     * ids return null.
     */
    public Dialog createDialog(int id, Bundle args, CommonDialogFragment fragment) {
        Dialog dialog;
        switch (id) {
            case 1:
                dialog = createSipErrorDialog(fragment);
                clearDialogFlags(dialog);
                break;
            case 2:
                dialog = createMessageDialog(fragment);
                clearDialogFlags(dialog);
                break;
            case 3:
                dialog = createDialNumberDialog(fragment);
                clearDialogFlags(dialog);
                break;
            case 4:
                dialog = createConfirmDialog(fragment);
                break;
            case 5:
                dialog = new LoadingDialog(activity);
                break;
            case 6:
                dialog = createCauseDialog(-3, fragment);
                clearDialogFlags(dialog);
                break;
            case 7:
                dialog = createCauseDialog(-2, fragment);
                clearDialogFlags(dialog);
                break;
            case 8:
                dialog = createCauseDialog(-1, fragment);
                clearDialogFlags(dialog);
                break;
            case 9:
                dialog = createProviderDialog(fragment);
                clearDialogFlags(dialog);
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    /**
     * The OK button and the fragment's cancel listener both call onDialogDone, so the host is told
     * once the dialog goes away by either route; the other builders below follow the same pattern.
     */
    protected Dialog createSipErrorDialog(CommonDialogFragment fragment) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("SIP Error");
        CallResult callResult = callHost.getCallResult();
        dialog.setMessage(callResult.getCause() + " " + callResult.getReason());
        dialog.setPositiveButton(CallbackBridge.StringIds.ok(), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                callHost.onDialogDone();
            }
        });
        fragment.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override // android.content.DialogInterface.OnCancelListener
            public void onCancel(DialogInterface dialogInterface) {
                callHost.onDialogDone();
            }
        });
        return dialog.create();
    }

    protected Dialog createProviderDialog(CommonDialogFragment fragment) {
        return resolver.createDialog(activity, callHost.getCallInfo(), fragment);
    }

    protected Dialog createMessageDialog(CommonDialogFragment fragment) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(activity.getString(CallbackBridge.StringIds.messageDialogText()));
        dialog.setPositiveButton(CallbackBridge.StringIds.ok(), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                callHost.onDialogDone();
            }
        });
        fragment.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override // android.content.DialogInterface.OnCancelListener
            public void onCancel(DialogInterface dialogInterface) {
                callHost.onDialogDone();
            }
        });
        return dialog.create();
    }

    protected Dialog createDialNumberDialog(CommonDialogFragment fragment) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // When the resolver is not enabled, only the explanatory message and the negative button
        // are shown.
        if (resolver.isEnabled()) {
            dialog.setMessage(activity.getString(CallbackBridge.StringIds.dialMessage()));
            dialog.setPositiveButton(activity.getString(CallbackBridge.StringIds.dialPositive()), new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialogInterface, int which) {
                    // '+' and '#' are percent-encoded before Uri.parse so that they stay in the
                    // number; '#' would otherwise start the URI fragment. For example, "+81#1"
                    // becomes "tel:%2B81%231".
                    String number = callHost.getCallInfo().getNumber().replace("+", "%2B").replace("#", "%23");
                    startDial(activity, "tel:" + number);
                    callHost.onDialogDone();
                }
            });
        } else {
            dialog.setMessage(activity.getString(CallbackBridge.StringIds.dialUnavailableMessage()));
        }
        dialog.setNegativeButton(activity.getString(CallbackBridge.StringIds.dialNegative()), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                callHost.onDialogDone();
            }
        });
        fragment.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override // android.content.DialogInterface.OnCancelListener
            public void onCancel(DialogInterface dialogInterface) {
                callHost.onDialogDone();
            }
        });
        return dialog.create();
    }

    /**
     * Expects a complete tel: URI string, as built in createDialNumberDialog, and hands an
     * ACTION_CALL intent to ActivityUtils.startActivitySafely.
     */
    protected void startDial(Activity activity, String number) {
        ActivityUtils.startActivitySafely(activity, new Intent("android.intent.action.CALL", Uri.parse(number)));
    }

    protected Dialog createConfirmDialog(CommonDialogFragment fragment) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(activity.getString(CallbackBridge.StringIds.confirmMessage()));
        dialog.setPositiveButton(activity.getString(CallbackBridge.StringIds.confirmPositive()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The positive button asks the resolver to start the call before reporting the
                // dialog done.
                resolver.onStartCall(activity);
                callHost.onDialogDone();
            }
        });
        dialog.setNegativeButton(activity.getString(CallbackBridge.StringIds.confirmNegative()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                callHost.onDialogDone();
            }
        });
        fragment.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                callHost.onDialogDone();
            }
        });
        return dialog.create();
    }

    /**
     * Builds a fresh CallResult from the config 65554 value and the given cause, and lets the
     * resolver word it as an outgoing call. Only when the resolver returns null is a local string
     * chosen: -3 gives the not-registered text, -2 the network text, and -1 or any other code the
     * SIP error text.
     */
    protected Dialog createCauseDialog(int reasonCode, CommonDialogFragment fragment) {
        CallResult callResult = new CallResult();
        callResult.setCode(callConfig.getConfigInt(65554));
        callResult.setCause(reasonCode);
        String reason = resolver.buildCallMessage(activity, true, callResult.getCause(), callResult.getReason());
        if (reason == null) {
            switch (reasonCode) {
                case -3:
                    reason = activity.getString(CallbackBridge.StringIds.causeNotRegistered());
                    break;
                case -2:
                    reason = activity.getString(CallbackBridge.StringIds.causeNetwork());
                    break;
                case -1:
                    reason = activity.getString(CallbackBridge.StringIds.causeSipError());
                    break;
                default:
                    reason = activity.getString(CallbackBridge.StringIds.causeSipError());
                    break;
            }
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(reason);
        dialog.setPositiveButton(CallbackBridge.StringIds.ok(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                callHost.onDialogDone();
            }
        });
        fragment.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                callHost.onDialogDone();
            }
        });
        return dialog.create();
    }

    /**
     * Dismissal failures are swallowed, so removing a dialog that is not showing has no visible
     * effect.
     */
    public void removeDialogById(int id) {
        try {
            CommonDialogFragment.dismissActivityDialog((BaseActivity) activity, id);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Each time the dialog is shown, window flag 128 is cleared on the dialog's own window; a null
     * dialog is skipped.
     */
    protected void clearDialogFlags(Dialog dialog) {
        if (dialog != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    ((Dialog) dialogInterface).getWindow().clearFlags(128);
                }
            });
        }
    }

    /**
     * Events are dropped when no listener is set.
     */
    protected void sendAction(int type) {
        if (listener != null) {
            listener.onAction(new CallEvent(type));
        }
    }

    /**
     * Encodes the flag as 1 for true and 2 for false; for example, checking the speaker toggle
     * sends CallEvent(6, 1).
     */
    protected void sendActionWithFlag(int type, boolean set) {
        if (listener != null) {
            listener.onAction(new CallEvent(type, set ? 1 : 2));
        }
    }

    public interface ActionListener {
        void onAction(CallEvent event);
    }

    /**
     * Supplies the bridge view ids for the twelve keys and sends each digit as DTMF on the current
     * call. The handle view, when present, opens the drawer on tap.
     */
    public class Keypad extends KeypadControl {
        public Keypad() {
            super(CallbackBridge.ViewIds.keypadDrawer(), CallbackBridge.ViewIds.keypadDigits());
            View handleView = getHandleView();
            if (handleView != null) {
                handleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHandleClick(v);
                    }
                });
            }
        }

        /**
         * Returns -1 for any character without a key, such as '+'.
         */
        @Override
        public int toneResId(char ch) {
            switch (ch) {
                case '#':
                    return CallbackBridge.ViewIds.keyPound();
                case '*':
                    return CallbackBridge.ViewIds.keyStar();
                case '0':
                    return CallbackBridge.ViewIds.key0();
                case '1':
                    return CallbackBridge.ViewIds.key1();
                case '2':
                    return CallbackBridge.ViewIds.key2();
                case '3':
                    return CallbackBridge.ViewIds.key3();
                case '4':
                    return CallbackBridge.ViewIds.key4();
                case '5':
                    return CallbackBridge.ViewIds.key5();
                case '6':
                    return CallbackBridge.ViewIds.key6();
                case '7':
                    return CallbackBridge.ViewIds.key7();
                case '8':
                    return CallbackBridge.ViewIds.key8();
                case '9':
                    return CallbackBridge.ViewIds.key9();
                default:
                    return -1;
            }
        }

        /**
         * Returns false when there is no handle for the current call id; appendDigit then neither
         * records the digit nor plays a tone.
         */
        @Override
        public boolean sendTone2(char ch) {
            CallHandle callSession = callHost.getCallHandle(callHost.getCurrentCallId());
            if (callSession != null) {
                Logger.debug("", "sendTone:" + ch);
                return callSession.sendDtmf(ch);
            }
            return false;
        }

        protected View getHandleView() {
            return activity.findViewById(CallbackBridge.ViewIds.keypadHandle());
        }

        /**
         * Gives haptic feedback, then opens the drawer; openDrawer does nothing when the drawer is
         * missing.
         */
        protected void onHandleClick(View v) {
            v.performHapticFeedback(1);
            openDrawer();
        }
    }

    /**
     * The constructor calls the abstract toneResId, so an override runs before the subclass's own
     * constructor body. This works here because Keypad's version reads only static bridge ids.
     */
    protected abstract class KeypadControl {
        private final SlidingDrawer drawer;
        private final TextView tvDigits;
        /**
         * Null when creation failed or after releaseTones; playToneCode then only logs a warning.
         */
        private ToneGenerator toneGen;

        public abstract int toneResId(char ch);

        public abstract boolean sendTone2(char ch);

        /**
         * Binds each of the twelve keys with a single character, so none gets a long-click
         * handler. A ToneGenerator on the music stream at volume 80 of 100 is created for local
         * feedback. If creating it throws, keys still send DTMF but play no local tone.
         */
        public KeypadControl(int drawerId, int digitsId) {
            this.drawer = (SlidingDrawer) activity.findViewById(drawerId);
            tvDigits = findTextView(digitsId);
            bindKey(toneResId('1'), new char[]{'1'});
            bindKey(toneResId('2'), new char[]{'2'});
            bindKey(toneResId('3'), new char[]{'3'});
            bindKey(toneResId('4'), new char[]{'4'});
            bindKey(toneResId('5'), new char[]{'5'});
            bindKey(toneResId('6'), new char[]{'6'});
            bindKey(toneResId('7'), new char[]{'7'});
            bindKey(toneResId('8'), new char[]{'8'});
            bindKey(toneResId('9'), new char[]{'9'});
            bindKey(toneResId('*'), new char[]{'*'});
            bindKey(toneResId('0'), new char[]{'0'});
            bindKey(toneResId('#'), new char[]{'#'});
            try {
                toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                Logger.info("", "construct toneGen: " + toneGen.hashCode());
            } catch (Exception e) {
                Logger.error("", "ToneGenerator create failed...", e);
            }
            // A layout without the drawer leaves it null; the open and close methods then do
            // nothing and isDrawerOpen reports false.
            if (drawer != null) {
                drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                    @Override
                    public void onDrawerOpened() {
                        Logger.info("", "KeypadControl: opened");
                        drawer.handleOpened();
                    }
                });
                drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                    @Override
                    public void onDrawerClosed() {
                        Logger.info("", "KeypadControl: closed");
                        drawer.handleClosed();
                    }
                });
            }
        }

        public boolean isDrawerOpen() {
            if (drawer != null) {
                return drawer.isOpened();
            }
            return false;
        }

        public void openDrawer() {
            if (drawer != null) {
                drawer.open();
            }
        }

        public void closeDrawer() {
            if (drawer != null) {
                drawer.close();
            }
        }

        protected TextView findTextView(int id) {
            return (TextView) activity.findViewById(id);
        }

        protected ImageButton findImageButton(int id) {
            return (ImageButton) activity.findViewById(id);
        }

        /**
         * The digits typed so far live in the text view's tag. A digit is appended only if
         * sendTone2 succeeded, and the string keeps at most 15 characters by dropping the oldest;
         * for example, "123456789012345" plus '6' becomes "234567890123456".
         */
        private void appendDigit(char digit) {
            String number = (String) tvDigits.getTag();
            if (sendTone2(digit)) {
                if (number != null && number.length() >= 15) {
                    number = number.substring(1) + String.valueOf(digit);
                } else if (TextUtils.isEmpty(number)) {
                    number = String.valueOf(digit);
                } else {
                    number = number + String.valueOf(digit);
                }
                playKeyTone(digit);
                tvDigits.setTag(number);
                tvDigits.setText(number);
            }
        }

        /**
         * Stops and releases the generator once; later calls find it null and do nothing.
         */
        public void releaseTones() {
            if (toneGen != null) {
                toneGen.stopTone();
                toneGen.release();
                Logger.info("", "release toneGen: " + toneGen.hashCode());
                toneGen = null;
            }
        }

        /**
         * Maps the key to the ToneGenerator tone code passed on to playToneCode. '#', '*', '+' and
         * the ten digits each have their own code, and any other character uses 21.
         */
        public void playKeyTone(char key) {
            int tone;
            switch (key) {
                case '#':
                    tone = 11;
                    break;
                case '*':
                    tone = 10;
                    break;
                case '+':
                    tone = 12;
                    break;
                case '0':
                    tone = 0;
                    break;
                case '1':
                    tone = 1;
                    break;
                case '2':
                    tone = 2;
                    break;
                case '3':
                    tone = 3;
                    break;
                case '4':
                    tone = 4;
                    break;
                case '5':
                    tone = 5;
                    break;
                case '6':
                    tone = 6;
                    break;
                case '7':
                    tone = 7;
                    break;
                case '8':
                    tone = 8;
                    break;
                case '9':
                    tone = 9;
                    break;
                default:
                    tone = 21;
                    break;
            }
            playToneCode(tone);
        }

        /**
         * Plays a 150 ms local tone only when the generator exists, the relevant system setting is
         * non-zero and the call has no active early media. Devices with the telephony feature read
         * one setting; others read sound_effects_enabled. A missing setting leaves the state at 0
         * and silences the tone.
         */
        private void playToneCode(int tone) {
            if (toneGen == null) {
                Logger.warn("", "ToneGenerator is null.");
                return;
            }
            boolean hasPhoneFeature = activity.getPackageManager().hasSystemFeature("android.hardware.telephony");
            int soundsEnableState = 0;
            try {
                Logger.verbose("", "FEATURE_TELEPHONY == "
                        + hasPhoneFeature
                        + " : "
                        + (hasPhoneFeature ? "Settings.System.DTMF_TONE_WHEN_DIALING" : "Settings.System.SOUND_EFFECTS_ENABLED"));
                if (hasPhoneFeature) {
                    soundsEnableState = Settings.System.getInt(activity.getContentResolver(), "");
                } else {
                    soundsEnableState = Settings.System.getInt(activity.getContentResolver(), "sound_effects_enabled");
                }
            } catch (Settings.SettingNotFoundException snfe) {
                Logger.error("", "SettingNotFoundException=[" + snfe.getMessage() + "]");
            }
            if (soundsEnableState == 0) {
                Logger.verbose("", "Settings.System.DTMF_TONE_WHEN_DIALING or SOUND_EFFECTS_ENABLED=[false]");
                return;
            }
            CallHandle callSession = callHost.getCallHandle(callHost.getCurrentCallId());
            if (callSession != null && callSession.isEarlyMediaActive()) {
                return;
            }
            toneGen.startTone(tone, 150);
        }

        /**
         * The characters are stored as the view's tag and read back on each event: index 0 on a
         * tap and index 1 on a long press. The long-press handler is added only when more than one
         * character is given.
         */
        private void bindKey(int imageButtonId, char[] digits) {
            View keyView = findImageButton(imageButtonId);
            keyView.setTag(digits);
            keyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    char defaultKey = ((char[]) ((ImageButton) v).getTag())[0];
                    v.performHapticFeedback(1);
                    appendDigit(defaultKey);
                }
            });
            if (digits.length > 1) {
                keyView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        char longKey = ((char[]) ((ImageButton) v).getTag())[1];
                        appendDigit(longKey);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Plain holder for the control views; each field stays null until setup code or a setter
     * assigns it.
     */
    public class Views {
        public View cancelView;
        public ImageButton acceptButton;
        public ImageButton rejectButton;
        public View terminateButton;
        public ImageButton keypadButton;
        public ToggleButton bluetoothToggle;
        public ToggleButton muteToggle;
        public ToggleButton holdToggle;
        public ToggleButton speakerToggle;

        protected Views() {
        }
    }

    public Activity getActivity() {
        return activity;
    }

    protected CallContext getHost() {
        return callHost;
    }

    public CallServiceResolver getScreenHelper() {
        return resolver;
    }

    /**
     * Triggers the terminate button's own click handler, which disables it and sends action 4;
     * does nothing before the button is set up.
     */
    public void clickTerminate() {
        if (views.terminateButton != null) {
            views.terminateButton.performClick();
        }
    }

    public void clickCancel() {
        if (views.cancelView != null) {
            views.cancelView.performClick();
        }
    }

    public boolean canHoldCall() {
        return resolver.canHold(activity, callHost.getCallInfo());
    }

    public boolean isAudioRouteAvailable() {
        return resolver.hasAudioRoute(activity);
    }

    /**
     * Chooses the end-of-call cause text from the result computed for callInfo. Connected calls
     * get text only for cause -3. Failed outgoing calls map SIP cause 487 to canceled, 486 or 600
     * to busy, 603 to rejected, and 400, 500 or any unlisted cause to the SIP error text; -2 and
     * -3 give the network and not-registered texts. For example, an outgoing call failing with 600
     * shows the busy text. Failed incoming calls get the SIP error text, and unknown results
     * return an empty string.
     */
    protected String getCauseLongText(CallResult callResult, CallInfo callInfo) {
        switch (callResult.computeResult(callInfo)) {
            case 1:
                Logger.verbose("", "getCauseLongText: result=[CONNECTED]");
                if (callResult.getCause() == -3) {
                    Logger.verbose("", "getCauseLongText: result=[CONNECTED], cause=[NOT_REG]");
                    return activity.getString(CallbackBridge.StringIds.causeNotRegistered());
                }
                break;
            case 2:
                Logger.verbose("", "getCauseLongText: result=[MISSED]");
                return activity.getString(CallbackBridge.StringIds.causeMissed());
            case 3:
                Logger.verbose("", "getCauseLongText: result=[CANCELED]");
                return activity.getString(CallbackBridge.StringIds.causeCanceled());
            case 4:
                if (callInfo.isOutgoing() && callResult.getCause() == 487) {
                    Logger.verbose("", "getCauseLongText: result=[FAILED], dir=[OUT], cause=[CANCELED]");
                    return activity.getString(CallbackBridge.StringIds.causeCanceled());
                } else if (callInfo.isOutgoing() && callResult.getCause() == -2) {
                    Logger.verbose("", "getCauseLongText: result=[FAILED], dir=[OUT], cause=[NETWORK]");
                    return activity.getString(CallbackBridge.StringIds.causeNetwork());
                } else if (callInfo.isOutgoing() && callResult.getCause() == -3) {
                    Logger.verbose("", "getCauseLongText: result=[FAILED], dir=[OUT], cause=[NOT_REG]");
                    return activity.getString(CallbackBridge.StringIds.causeNotRegistered());
                } else if (callInfo.isOutgoing() && (callResult.getCause() == 486 || callResult.getCause() == 600)) {
                    Logger.verbose("", "getCauseLongText: result=[FAILED], dir=[OUT], cause=[BUSY]");
                    return activity.getString(CallbackBridge.StringIds.causeBusy());
                } else if (callInfo.isOutgoing() && callResult.getCause() == 603) {
                    Logger.verbose("", "getCauseLongText: result=[FAILED], dir=[OUT], cause=[REJECT]");
                    return activity.getString(CallbackBridge.StringIds.causeRejected());
                } else if (callInfo.isOutgoing() && (callResult.getCause() == 400 || callResult.getCause() == 500)) {
                    Logger.verbose("", "getCauseLongText: result=[FAILED], dir=[OUT], cause=[SIP_ERROR]");
                    return activity.getString(CallbackBridge.StringIds.causeSipError());
                } else {
                    String causeText = ErrorCodes.describe(callResult.getCause());
                    StringBuilder sb = new StringBuilder();
                    sb.append("getCauseLongText: result=[FAILED], dir=[");
                    sb.append(callInfo.isOutgoing() ? "OUT" : "");
                    sb.append("], cause=[");
                    sb.append(causeText);
                    sb.append("]");
                    Logger.verbose("", sb.toString());
                    return activity.getString(CallbackBridge.StringIds.causeSipError());
                }
            case 5:
                Logger.verbose("", "getCauseLongText: result=[FAILED], dir=[OUT], cause=[SIP_ERROR]");
                return activity.getString(CallbackBridge.StringIds.causeSipError());
            case 6:
                Logger.verbose("", "getCauseLongText: result=[REJECTED]");
                return activity.getString(CallbackBridge.StringIds.causeCanceled());
            default:
                break;
        }
        return "";
    }

    public boolean isKeypadOpen() {
        return keypad.isDrawerOpen();
    }

    /**
     * Reports whether proximitySensor has been assigned; updateScreen uses it to decide whether to
     * call onScreenTurnsOff(true).
     */
    protected boolean hasProximitySensor() {
        return proximitySensor != null;
    }

    /**
     * Inflates the ViewStub and looks the result up with the same id, which finds it only if the
     * inflated view carries that id. Tapping disables the cancel view and sends action 1, and
     * updateScreen re-enables it on screen 0.
     */
    protected void setupCancelButton() {
        ((ViewStub) activity.findViewById(CallbackBridge.ViewIds.cancelButton())).inflate();
        View cancel = activity.findViewById(CallbackBridge.ViewIds.cancelButton());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("", "onClick: cancel");
                views.cancelView.setEnabled(false);
                sendAction(1);
            }
        });
        views.cancelView = cancel;
    }

    /**
     * Uses the same stub pattern as the cancel button. Tapping disables the button and sends
     * action 4; in this class only setTerminateEnabled turns it back on.
     */
    protected void setupTerminateButton() {
        ((ViewStub) activity.findViewById(CallbackBridge.ViewIds.terminateButton())).inflate();
        View terminate = activity.findViewById(CallbackBridge.ViewIds.terminateButton());
        terminate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("", "onClick: terminate");
                views.terminateButton.setEnabled(false);
                sendAction(4);
            }
        });
        views.terminateButton = terminate;
    }

    protected View findView(int id) {
        return activity.findViewById(id);
    }

    public void setBluetoothToggle(ToggleButton bluetooth) {
        views.bluetoothToggle = bluetooth;
    }

    /**
     * These bluetooth, hold, speaker and mute setters ignore calls while their view is null, which
     * is how a dropped hold toggle is skipped.
     */
    public void setBluetoothEnabled(boolean enabled) {
        if (views.bluetoothToggle != null) {
            views.bluetoothToggle.setEnabled(enabled);
        }
    }

    public void setBluetoothClickable(boolean clickable) {
        if (views.bluetoothToggle != null) {
            views.bluetoothToggle.setClickable(clickable);
        }
    }

    public void setBluetoothChecked(boolean checked) {
        if (views.bluetoothToggle != null) {
            views.bluetoothToggle.setChecked(checked);
        }
    }

    public void setHoldToggle(ToggleButton hold) {
        views.holdToggle = hold;
    }

    /**
     * Recovers the hold toggle from the talking toolbar after updateNotification has dropped it,
     * without replacing one that is already set.
     */
    public void ensureHoldToggle() {
        if (views.holdToggle == null && CallbackBridge.ViewIds.holdButton() > 0) {
            views.holdToggle = ((LinearLayout) activity.findViewById(CallbackBridge.ViewIds.talkingToolbar())).findViewById(CallbackBridge.ViewIds.holdButton());
        }
    }

    public void setHoldEnabled(boolean enabled) {
        if (views.holdToggle != null) {
            views.holdToggle.setEnabled(enabled);
        }
    }

    public void setHoldChecked(boolean checked) {
        if (views.holdToggle != null) {
            views.holdToggle.setChecked(checked);
        }
    }

    public void setSpeakerToggle(ToggleButton speaker) {
        views.speakerToggle = speaker;
    }

    public void setSpeakerEnabled(boolean enabled) {
        if (views.speakerToggle != null) {
            views.speakerToggle.setEnabled(enabled);
        }
    }

    protected void setTouchEnabled(boolean enabled) {
        Logger.info("", "enableTouch: enabled=[" + enabled + "]");
    }

    public void onScreenTurnsOff(boolean turnOff) {
        Logger.info("", "screenTurnsOff: turnoff=[" + turnOff + "]");
    }

    public void setSpeakerClickable(boolean clickable) {
        if (views.speakerToggle != null) {
            views.speakerToggle.setClickable(clickable);
        }
    }

    public void setSpeakerChecked(boolean checked) {
        if (views.speakerToggle != null) {
            views.speakerToggle.setChecked(checked);
        }
    }

    public void setMuteToggle(ToggleButton mute) {
        views.muteToggle = mute;
    }

    public void setMuteEnabled(boolean enabled) {
        if (views.muteToggle != null) {
            views.muteToggle.setEnabled(enabled);
        }
    }

    public void setAcceptEnabled(boolean enabled) {
        if (views.acceptButton != null) {
            views.acceptButton.setEnabled(enabled);
        }
    }

    public void setTerminateEnabled(boolean enabled) {
        if (views.terminateButton != null) {
            views.terminateButton.setEnabled(enabled);
        }
    }

    /**
     * Updates only when a cause text view id is configured.
     */
    public void updateCauseText(CallResult callResult, CallInfo callInfo) {
        if (CallbackBridge.ViewIds.causeText() > 0) {
            ((TextView) activity.findViewById(CallbackBridge.ViewIds.causeText())).setText(getCauseLongText(callResult, callInfo));
        }
    }

    public void setVoiceCallStream() {
        Logger.debug("", "setAudioStream: STREAM_VOICE_CALL");
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    public void setRingStream() {
        Logger.debug("", "setAudioStream: STREAM_RING");
        activity.setVolumeControlStream(AudioManager.STREAM_RING);
    }

    public boolean shouldShowEndDialog() {
        return resolver.needsEndDialog(activity, callHost.getCallInfo());
    }

}
