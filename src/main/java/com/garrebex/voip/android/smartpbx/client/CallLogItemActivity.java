/*
 * Call log detail screen that adds, on top of the core one: dialog ids 1 (loading) and 2 (browser
 * launch failure), a subtitle for zero-duration "01" incoming calls, a group call icon for type 5,
 * and a bad network quality section with a monitor link. It writes contact data for type 5 records
 * into the WModeContract call log. When Spitz is enabled it sets orientation, sends volume keys to
 * the voice call stream, attaches its window to the call manager, and holds WakeLockManager lock 1
 * under its own tag. The lock is released on pause, or on focus loss, depending on
 * DeviceProfile.isProximityMethodCall.
 */
package com.garrebex.voip.android.smartpbx.client;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calling.CommonUtil;
import app.calling.UriNumberParser;
import app.log2.CommonDialogFragment;
import app.log2.CursorUtils;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.log2.WakeLockManager;
import app.call.events.LoadingDialog;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.provider.WModeContract;
import com.garrebex.voip.android.smartpbx.util.NwMonitorUrlSpanBuilder;
import com.garrebex.voip.android.smartpbx.server.WpbActivityLifecycleCallbacks;
import com.altaria.android.ims.call.CallbackBridge.DrawableIds;
import com.altaria.android.ims.call.CallbackBridge.StringIds;
import com.altaria.android.ims.call.CallbackBridge.ViewIds;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.provider.CallInfo;

public class CallLogItemActivity extends com.altaria.android.ims.call.client.CallLogItemActivity implements WpbActivityLifecycleCallbacks.WpbActivity {

    private SensorManager sensorManager;
    private boolean onPauseForkeyGuard = false;
    /**
     * Obtained in startKeyGuard on first use; null means the lock was never requested, which is
     * what isKeyGuardActive reports.
     */
    private WakeLockManager keyGuard =  null;

    /**
     * Builds the dialog for id 2 with a single OK button; the hosting fragment is made
     * non-cancelable so that back press or an outside touch cannot dismiss it.
     */
    private Dialog createMessageDialog(CommonDialogFragment commonDialogFragment) {
        Dialog messageDialog = new AlertDialog.Builder(this)
                .setMessage(StringIds.browserLaunchFailedMessage())
                .setPositiveButton(StringIds.okLabel(), null)
                .create();
        commonDialogFragment.setCancelable(false);
        return messageDialog;
    }

    /**
     * Touch handler for the monitor link: the view's own handling can open a browser through
     * LinkMovementMethod, and any Throwable from it is logged and turned into dialog 2, returning
     * true so the event counts as consumed.
     */
    private boolean handleLinkTouch(View view, MotionEvent motionEvent) {
        try {
            return view.onTouchEvent(motionEvent);
        } catch (Throwable th) {
            Logger.warn("CallLogItemActivity", "failed to start web browser. ", th);
            CommonDialogFragment.showActivityDialog(this, 2, null);
            return true;
        }
    }

    /**
     * Obtains the WakeLockManager on first use, then acquires lock 1 under this tag only if it is
     * not held, so onCreate followed by onResume never acquires twice.
     */
    private void startKeyGuard() {
        Logger.debug("CallLogItemActivity", "startKeyGuard");

        if (! isKeyGuardActive()) {
            this.keyGuard = WakeLockManager.getInstance(this);

        }
        if (! this.keyGuard.isHeld("CallLogItemActivity", 1)) {
            this.keyGuard.acquire("CallLogItemActivity", 1);
        }
    }

    /**
     * Releases lock 1 only when a manager exists and the lock is held; calling it before
     * startKeyGuard, or twice, does nothing.
     */
    private void stopKeyGuard() {
        Logger.debug("CallLogItemActivity", "stopKeyGuard");

        if (isKeyGuardActive()) {
             if (this.keyGuard.isHeld("CallLogItemActivity", 1)) {
                 this.keyGuard.release("CallLogItemActivity", 1);
            }
        }
    }

    protected boolean isKeyGuardActive() {
         return this.keyGuard != null;
    }

    /**
     * Id 1 shows a LoadingDialog and id 2 the browser failure message; other ids go to the parent.
     */
    @Override
    public Dialog createDialog(int id, Bundle arg, CommonDialogFragment fragment) {
        Dialog message;
        switch (id) {
            case 1:
                message = new LoadingDialog(this);
                break;
            case 2:
                message = createMessageDialog(fragment);
                break;
            default:
                message = super.createDialog(id, arg, fragment);
                break;
        }
        return message;
    }

    /**
     * Returns text only for calls whose incoming call type is "01", whose duration is 0 and whose
     * number differs from the default call setting number; otherwise returns null, which
     * updateCallTypeIcons treats as no subtitle.
     */
    @Override
    protected String getSubtitle() {

        boolean isSamePhone = false;
        String fromNumber = CommonUtil.getDefaultSettingStringForCall(this);
        if (fromNumber != null && fromNumber.equals(this.callItem.getNumber())) {
            isSamePhone = true;
        }

        String subtitle = null;

        if ("01".equals(this.callItem.getIncomingCallType()) &&
            (this.callItem.getDuration() == 0) && !isSamePhone) {
            String number = this.callItem.getNumber();
            // The stored number may hold fixed strings instead of a number: "non-response" and
            // "hangup" map to the no-response text, while "failure" or an empty number map to a
            // single space.
            if ("non-response".equals(number) || "hangup".equals(number)) {
                subtitle = getString(StringIds.noResponseSubtitle());
            } else if ("failure".equals(number) || TextUtils.isEmpty(number)) {
                subtitle = " ";
            } else {
                // Looks up the contact by number, with readContactInfo(null) giving the fallback
                // when no row matches. The cursor is closed in both cases, and a contact without a
                // name shows the normalized number instead.
                ContactInfo info = null;
                Cursor lookup = queryContactsByNumber(number);
                if (lookup != null && lookup.moveToFirst()) {
                    info = readContactInfo(lookup);
                } else{
                    info = readContactInfo(null);
                }
                CursorUtils.closeQuietly(lookup);
                String name = info.name;
                if (TextUtils.isEmpty(name)) {
                    name = UriNumberParser.normalizeNumber(number);
                }
                subtitle = getString(StringIds.contactSubtitle(), name);
            }
        }
        return subtitle;
    }

    /**
     * Spitz setup: orientation is left free in multi-window mode and fixed to portrait otherwise.
     * The wake lock is taken only when isProximityMethodCall is false; otherwise keyGuard stays
     * null, so onResume does not take it either.
     */
    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);
        if (ComApplication.isSpitzEnabled()) {
            if (isInMultiWindowMode()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            getCallManager().attachWindow("CallLogItemActivity", getWindow(), this, false);
            sensorManager = null;
            if (!DeviceProfile.isProximityMethodCall(this)) {
                 startKeyGuard();
            }
        }
    }

    /**
     * Applies the same orientation rule as onCreate, reading isInMultiWindowMode() rather than the
     * parameter.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (ComApplication.isSpitzEnabled()) {
            if (isInMultiWindowMode()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Releases the lock on pause for devices not using the proximity method. onResume takes it
     * again because keyGuard stays non-null after the first start.
     */
    @Override
    protected void onPause(){
        super.onPause();
        if (ComApplication.isSpitzEnabled() && !DeviceProfile.isProximityMethodCall(this)) {
            stopKeyGuard();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ComApplication.isSpitzEnabled()) {
            if (isKeyGuardActive()) {
                startKeyGuard();
            }
        }
    }

    /**
     * For proximity-method devices the lock is released on focus loss; regaining focus does not
     * take it again here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.info("CallLogItemActivity", "onWindowFocusChanged[" + getTaskId() + "], hasFocus: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if (ComApplication.isSpitzEnabled() && DeviceProfile.isProximityMethodCall(this) && !hasFocus) {
            stopKeyGuard();
        }
    }

    /**
     * Type 5 swaps in the group call icon and hides the subtitle layout. Type 4 shows the subtitle
     * layout, with its icon and secondary text hidden, when getSubtitle returns text. Other types
     * keep the parent's icons.
     */
    @Override
    protected void updateCallTypeIcons() {
        super.updateCallTypeIcons();
        int type = this.callItem.getType();
        if (type != 4) {
            if (type == 5) {
                ImageView imageView = (ImageView) findViewById(ViewIds.callTypeImage());
                LinearLayout llView = (LinearLayout) findViewById(ViewIds.subtitleLayout());
                imageView.setImageResource(DrawableIds.groupCallIcon());
                llView.setVisibility(View.GONE);
            }
        } else {
            // サブタイトルが存在する場合のみレイアウトを表示する
            String subTitle = getSubtitle();
            if ((subTitle != null) && (subTitle.length() != 0)) {
                ImageView typeIcon = (ImageView) findViewById(ViewIds.subtitleTypeIcon());
                TextView secondaryText = (TextView) findViewById(ViewIds.subtitleSecondaryText());
                LinearLayout dispLayout = (LinearLayout) findViewById(ViewIds.subtitleLayout());
                dispLayout.setVisibility(View.VISIBLE);
                typeIcon.setVisibility(View.GONE);
                secondaryText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void bindCallDetails() {
        // The quality section is filled only when a positive bad network detection time is
        // recorded.
        super.bindCallDetails();

        int badCallNetworkTime = this.callItem.getBadNetworkDetectionTime();

        if(badCallNetworkTime > 0) {

            TextView badCallQualityTime = (TextView) findViewById(R.id.sp32_bad_call_quality_time);
            if(badCallQualityTime != null) {
                String defaultTime = getString(R.string.sp31_bad_call_quality_time_default);
                String[] entries = getResources().getStringArray(R.array.bad_network_detection_time_entries);
                String[] values = getResources().getStringArray(R.array.bad_network_detection_time_values);
                // Each entry is an inclusive "min,max" pair, and the first range that holds the
                // detection time picks the text at the same index in values. Example: with entries
                // "0,30" and "31,60" and a time of 45, values[1] is picked. Entries without
                // exactly two parts are ignored, malformed numbers are logged and skipped, and
                // with no match the default text stays.
                for (int i=0; i<entries.length; i++) {
                    String entry = entries[i];
                    String[] minPlusMax = entry.split(",");
                    if(minPlusMax.length == 2) {
                        try {
                            int min = Integer.parseInt(minPlusMax[0]);
                            int max = Integer.parseInt(minPlusMax[1]);
                            if(min <= badCallNetworkTime &&
                                badCallNetworkTime <= max
                                    && i <= values.length) {
                                defaultTime = values[i];
                                break;
                            }
                        } catch(NumberFormatException ex) {
                            Logger.warn("CallLogItemActivity", "", ex);
                        }
                    }
                }
                badCallQualityTime.setText(getString(R.string.sp31_bad_call_quality_time, defaultTime));
            }
            TextView monitor_introduction_link = (TextView) findViewById(R.id.sp32_monitor_introduction_link);
            if(monitor_introduction_link != null) {
                // The link text comes from NwMonitorUrlSpanBuilder, and LinkMovementMethod makes
                // its spans clickable. The touch listener wraps this so that a failing browser
                // launch shows dialog 2 instead of propagating.
                monitor_introduction_link.setText(NwMonitorUrlSpanBuilder.build(this));
                monitor_introduction_link.setMovementMethod(LinkMovementMethod.getInstance());
                monitor_introduction_link.setOnTouchListener((view, event)
                        -> handleLinkTouch(view, event));
            }
        }
    }

    /**
     * Type 5 records are updated by _id in the WModeContract call log with name, number type,
     * label and phone id, and disk I/O, full and corrupt database errors are logged rather than
     * thrown. Other types use the parent's update.
     */
    @Override
    protected void updateCallRecord(CallInfo callItem, ContactInfo contact) {
        if (callItem.getType() == 5) {
            ContentValues values = new ContentValues(4);
            values.put("name", contact.name);
            values.put("numbertype", contact.numberType);
            values.put("numberlabel", contact.numberLabel);
            values.put("phone_id", contact.phoneId);

            try {
                getContentResolver().update(WModeContract.CallLogs.callLogsUri, values, "_id=?", new String[]{String.valueOf(callItem.getId())});
            } catch (SQLiteDiskIOException e) {
                Logger.warn("CallLogItemActivity", "Exception while updating call info", e);
            } catch (SQLiteFullException e) {
                Logger.warn("CallLogItemActivity", "Exception while updating call info", e);
            } catch (SQLiteDatabaseCorruptException e) {
                Logger.warn("CallLogItemActivity", "Exception while updating call info", e);
            }

        } else {
            super.updateCallRecord(callItem, contact);
        }
    }

    /**
     * After the parent's update, the contact name, number type and label are copied to every
     * WModeContract call log row with this phone_id; the three SQLite errors are logged, not
     * rethrown.
     */
    @Override
    protected void updateContactByPhoneId(ContactInfo contact) {
        super.updateContactByPhoneId(contact);
        ContentValues values = new ContentValues(3);
        values.put("name", contact.name);
        values.put("numbertype", contact.numberType);
        values.put("numberlabel", contact.numberLabel);

        try {
            getContentResolver().update(WModeContract.CallLogs.callLogsUri, values, "phone_id=?", new String[]{String.valueOf(contact.phoneId)});
        } catch (SQLiteDiskIOException e) {
            Logger.warn("CallLogItemActivity", "Exception while updating call info", e);
        } catch (SQLiteFullException e) {
            Logger.warn("CallLogItemActivity", "Exception while updating call info", e);
        } catch (SQLiteDatabaseCorruptException e) {
            Logger.warn("CallLogItemActivity", "Exception while updating call info", e);
        }
    }
}
