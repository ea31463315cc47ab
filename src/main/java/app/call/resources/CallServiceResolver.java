/*
 * Supplies this app's call-service behavior on top of the base CallServiceResolver. It picks the
 * activity, service and fragment classes to launch, and rewrites and length-checks dialed numbers
 * that carry the 184/186 or *31#/#31# prefixes or a leading plus. It also resolves caller names,
 * stores call records, tunes codec settings and posts notifications. The number checks (isBlocked,
 * isRestricted, isNumberInList, isNumberFilteredOut) first normalize input with convertNumber or
 * formatNumber, strip the prefixes, and then ask DetourNumberChecker. An incoming INVITE goes
 * through handleIncomingCall, which calls startCall to fill a CallInfo from SIP headers, then
 * inserts it or merges it into a matching push-call record. Carrier and plan strings persist in
 * SettingsStore under SETTINGS_GROUP.
 */
package app.call.resources;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garrebex.voip.android.smartpbx.client.ContactListActivity;

import config.ConfigAccessor;
import config.ConfigKeys;

import app.analytics2.VoipUtils;
import app.call.CallControl;
import app.call.events.CallContext;
import app.call.state.CallServiceHandler;
import app.call.view.AbstractDialerFragment;
import app.call.view.CostSavingDialog;
import app.calling.ActivityHelper;
import app.calling.CallChargeCalculator;
import app.calling.CallLogProvider;
import app.calling.CallNotifier;
import app.calling.CallerDisplayResolver;
import app.calling.CommonUtil;
import app.calling.CursorIdReader;
import app.contacts.groups.WCallLogFragment;
import app.contacts.groups.DialerFragment;
import ui.ContactGroupsFragment;
import app.ims.service.SettingsHandler;
import app.log2.BackgroundExecutor;
import app.log2.BackgroundExecutor.Task2;
import app.log2.CommonDialogFragment;
import app.log2.DeviceProfile;
import app.log2.Logger;
import app.media.MediaSession;
import app.network.NetworkInfo;
import app.network.NetworkUtil;

import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.ConfirmPermissionActivity;
import com.garrebex.voip.android.smartpbx.client.FavoritesListActivity;
import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.client.http.IncomeResponderResolver;
import com.garrebex.voip.android.smartpbx.service.SpbxCallService;
import com.garrebex.voip.android.smartpbx.setting.RingtoneSettingActivity;
import com.garrebex.voip.android.smartpbx.setting.SettingActivity;
import com.garrebex.voip.android.smartpbx.setting.SimpleCallActivity;
import com.garrebex.voip.android.smartpbx.setting.WebViewActivity;
import com.garrebex.voip.android.smartpbx.setting.WebPhoneBookActivity;
import com.garrebex.voip.android.smartpbx.util.DetourNumberChecker;
import com.garrebex.voip.android.smartpbx.util.VoiceMailUtils;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher.CallerInfoListener;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.CallbackBridge.StringIds;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.admin.Com9901BActivity;
import com.altaria.android.ims.call.admin.Com9902SActivity;
import com.altaria.android.ims.call.client.CallActivity;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallInfoProvider;
import com.altaria.android.ims.call.setting.PushCallActivity;
import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsStore;

import h5.PuidLoadException;

import notification.NotificationBuilder;

import app.sip.InviteRequest;
import sip.SipRequest;

import app.uri.CallTarget;
import p5.SipUri;
import app.sip.uri.TelUri;

import locator.ServiceLocator;

import framework.ConfigException;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the base resolver hooks one by one; the only per-instance state is the lazily built
 * CallLogProvider and the active flag, so one instance can be shared across calls.
 */
@SuppressWarnings({"PMD.CallSuperFirst", "PMD.CallSuperLast"})
public class CallServiceResolver extends app.call.resolve.CallServiceResolver implements ConfigAccessor {
    private static final String TAG = "CallServiceResolver";

    // Only read and written through getActive and setActive; nothing else in this class consults
    // it.
    private boolean active = false;

    // Created on first use in resolveDisplayName from the context passed there, then reused for
    // later type-label lookups.
    private CallLogProvider settingsHelper;

    // Indexed by text length minus one in setTextViewText, so lengths 1 to 36 map to entries 0 to
    // 35; for example a 12-character text reads index 11 and gets 26dp, and longer text gets a
    // smaller size.
    private static final float[] TEXT_SIZES_DEFAULT = {
            36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36,
            26, 26, 26, 26,
            21, 21, 21, 21,
            18, 18, 18, 18,
            17, 17, 17, 17,
            14, 14, 14, 14,
            13, 13, 13, 13,
            12,
    };

    // modify size for 201K
    private static final float[] TEXT_SIZES_MODEL_201K = {
            34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34,
            26, 26, 26, 26,
            21, 21, 21, 21,
            18, 18, 18, 18,
            16, 16, 16, 16,
            14, 14, 14, 14,
            13, 13, 13, 13,
            12,
    };
    // Builds an intent for the contacts default-list action; it carries both the default and tab
    // categories so it matches a tabbed list screen.
    @Override
    public Intent createBootIntent(final Context context) {
        final Intent intent = new Intent("com.android.contacts.action.LIST_DEFAULT");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_TAB);
        return intent;
    }

    // Returns "name   label" when the number matches exactly one contact entry, or a formatted
    // group string when several match; returns null when the lookup yields no name.
    @Override
    public String resolveDisplayName(final Context context, final String number) {
        // Lazy creation; the first call's context is kept for the lifetime of this resolver.
        if (settingsHelper == null) {
            settingsHelper = new CallLogProvider(context);
        }

        // [0] name, [1] phone type, [2] phone label, [3] member count
        final Object[] data = CallLogProvider.lookupContact(context, number);
        // An empty name is treated the same as no match, so callers fall back to showing the raw
        // number.
        final String contactName = (String) data[0];
        if (contactName == null || contactName.length() == 0) {
            return null;
        }
        // The member count arrives as an Object and is parsed through its string form.
        final int groupCount = Integer.parseInt(data[3].toString());
        // Type id 0 means a custom label, taken directly from slot 2; any other id is turned into
        // the standard label text by CallLogProvider.
        if (groupCount == 1) {
            final int typeId = Integer.parseInt(data[1].toString());
            final String label = (typeId == 0) ? data[2].toString() :
                    settingsHelper.getTypeLabel(typeId);
            return contactName + "   " + label;
        } else {
            // Passes the count minus one, so three matches format as the name plus 2 others.
            final String group = MessageFormat.format(
                    context.getString(StringIds.groupMemberFormat()), contactName, groupCount - 1);
            return group;
        }
    }

    // The class getters below only tell the base framework which screen class to start for each
    // situation.
    @Override
    public Class<?> getHeadsUpClass() {
        return PushCallActivity.class;
    }

    @Override
    public Class<?> getForegroundClass() {
        return Com9902SActivity.class;
    }

    @Override
    public Class<?> getCallActivityClass() {
        return CallActivity.class;
    }

    @Override
    public Class<?> getRecordActivityClass() {
        return Com9901BActivity.class;
    }

    // Turns a dialed string into the form sent to the network: a leading +81 becomes a domestic 0,
    // any other plus becomes 010, and *31#/#31# are rewritten to 186/184. Null means the input
    // cannot be dialed; input must be non-null.
    @SuppressWarnings({"PMD.CyclomaticComplexity"})
    @Override
    public String convertNumber(final String number) {
        // The limit depends on the prefix (see getMaxLength), so "1840312345678" is checked
        // against 35 rather than 32.
        if (number.length() > getMaxLength(number)) {
            Logger.warn(TAG, "Phone number is too long.");
            return null;
        }

        // Only inputs with exactly one plus are rewritten; a second plus anywhere falls through to
        // the null at the end of this branch.
        if (number.indexOf("+") != -1) {
            // Searches again after the first plus; -1 here means the plus is unique.
            final int index = number.indexOf("+", number.indexOf("+") + 1);
            if (index == -1) {
                if (number.equals("+")) {
                    return null;
                } else if (number.equals("186+")) {
                    return null;
                } else if (number.equals("184+")) {
                    return null;
                } else if (number.equals("*31#+")) {
                    return null;
                } else if (number.equals("#31#+")) {
                    return null;
                } else if (number.indexOf("+#") != -1) {
                    return null;
                } else if (number.indexOf("+*") != -1) {
                    return null;
                } else if (number.startsWith("+81")) {
                    return "0" + number.substring(3);
                } else if (number.startsWith("+")) {
                    return "010" + number.substring(1);
                } else if (number.startsWith("186+81")) {
                    return "1860" + number.substring(6);
                } else if (number.startsWith("184+81")) {
                    return "1840" + number.substring(6);
                } else if (number.startsWith("*31#+81")) {
                    return "1860" + number.substring(7);
                } else if (number.startsWith("#31#+81")) {
                    return "1840" + number.substring(7);
                } else if (number.startsWith("186+")) {
                    return "186010" + number.substring(4);
                } else if (number.startsWith("184+")) {
                    return "184010" + number.substring(4);
                } else if (number.startsWith("*31#+")) {
                    return "186010" + number.substring(5);
                } else if (number.startsWith("#31#+")) {
                    return "184010" + number.substring(5);
                } else {
                    return null;
                }
            }
            // Reached when a second plus exists, e.g. "+81+3".
            return null;
        } else {
            // Without a plus, a bare prefix alone is rejected, numbers already starting with 186
            // or 184 pass through unchanged, and *31#/#31# become 186/184, so "#31#0312345678"
            // becomes "1840312345678".
            if (number.equals("186")) {
                return null;
            } else if (number.equals("184")) {
                return null;
            } else if (number.equals("*31#")) {
                return null;
            } else if (number.equals("#31#")) {
                return null;
            } else if (number.startsWith("186")) {
            } else if (number.startsWith("184")) {
            } else if (number.startsWith("*31#")) {
                return "186" + number.substring(4);
            } else if (number.startsWith("#31#")) {
                return "184" + number.substring(4);
            }
        }
        // Plain numbers and 186/184-prefixed numbers fall through here unchanged.
        return number;
    }

    // The dialog receives every charge record for the call's number, so the cost comparison is
    // computed from the stored tariff data.
    @Override
    public Dialog createDialog(final Activity activity, final CallInfo ci, final CommonDialogFragment fragment) {
        final ArrayList<HashMap<String, Object>> recordList = CallChargeCalculator.getInstance
                (activity).getChargeRecords(ci.getNumber(), null);
        return new CostSavingDialog(activity, ci.getDate(), recordList, ci.getDuration(), fragment);
    }

    // Both cursor hooks delegate to shared helpers; the validity check and the id list are
    // computed outside this class.
    @Override
    public boolean isCursorValid(Context context, Cursor cursor) {
        return DetourNumberChecker.getInstance(context).isCursorValid(cursor);
    }
    @Override
    public ArrayList<Long> getCursorIds(Context context, Cursor cursor) {
        return CursorIdReader.read(cursor);
    }

    // Starts from the base intent and only retargets it to this app's call service, keeping the
    // base action and extras.
    @Override
    public Intent createEmptyIntent(Context context) {
        Intent intent = super.createEmptyIntent(context);
        intent.setClass(context,SpbxCallService.class);
        return intent;
    }

    @Override
    public Class<?> getDialerClass() {
        return FavoritesListActivity.class;
    }

    @Override
    public ArrayList<Long> getCursorIdList(Context context, Cursor cursor) {
        return DetourNumberChecker.getInstance(context).readCursorIds(cursor);
    }

    // Same plus handling and length check as convertNumber, but *31# and #31# are kept in the
    // result, so "*31#+81312345678" becomes "*31#0312345678". Numbers without a plus come back
    // unchanged unless they are a bare prefix.
    @SuppressWarnings({"PMD.CyclomaticComplexity"})
    @Override
    public String formatNumber(final String number) {
        if (number.length() > getMaxLength(number)) {
            Logger.warn(TAG, "Phone number is too long.");
            return null;
        }

        // This first assignment is overwritten below whenever a plus exists; only the second
        // search decides the branch.
        int index = number.indexOf("+");
        if (number.indexOf("+") != -1) {
            index = number.indexOf("+", number.indexOf("+") + 1);
            if (index == -1) {
                if (number.equals("+")) {
                    return null;
                } else if (number.equals("186+")) {
                    return null;
                } else if (number.equals("184+")) {
                    return null;
                } else if (number.equals("*31#+")) {
                    return null;
                } else if (number.equals("#31#+")) {
                    return null;
                } else if (number.indexOf("+#") != -1) {
                    return null;
                } else if (number.indexOf("+*") != -1) {
                    return null;
                } else if (number.startsWith("+81")) {
                    return "0" + number.substring(3);
                } else if (number.startsWith("+")) {
                    return "010" + number.substring(1);
                } else if (number.startsWith("186+81")) {
                    return "1860" + number.substring(6);
                } else if (number.startsWith("184+81")) {
                    return "1840" + number.substring(6);
                } else if (number.startsWith("*31#+81")) {
                    return "*31#0" + number.substring(7);
                } else if (number.startsWith("#31#+81")) {
                    return "#31#0" + number.substring(7);
                } else if (number.startsWith("186+")) {
                    return "186010" + number.substring(4);
                } else if (number.startsWith("184+")) {
                    return "184010" + number.substring(4);
                } else if (number.startsWith("*31#+")) {
                    return "*31#010" + number.substring(5);
                } else if (number.startsWith("#31#+")) {
                    return "#31#010" + number.substring(5);
                } else {
                    return null;
                }
            }
            return null;
        } else {
            // Every prefixed form without a plus ends at the return below unchanged; only the four
            // bare prefixes are rejected.
            if (number.equals("186")) {
                return null;
            } else if (number.equals("184")) {
                return null;
            } else if (number.equals("*31#")) {
                return null;
            } else if (number.equals("#31#")) {
                return null;
            } else if (number.startsWith("186")) {
            } else if (number.startsWith("184")) {
            } else if (number.startsWith("*31#")) {
            } else if (number.startsWith("#31#")) {
            }
        }
        return number;
    }

    @Override
    public InetAddress getLocalAddress(final Context context) {
        return null;
    }

    // Decides the result from the 184/186 prefix: 184 gives true, 186 gives false, and any other
    // number keeps the incoming isOfficerCode. Numbers of three characters or fewer are never
    // examined.
    @Override
    public boolean handleCallResult(final CallTarget dest, final boolean isOfficerCode) {
        boolean rc = isOfficerCode;
        final String number = dest.getDialNumber();
        // The length check skips a bare "184" or "186", which would otherwise become an empty dial
        // number.
        if (number != null && number.length() > 3) {
            if (number.startsWith("184")) {
                rc = true;
                // The prefix is removed from the target only while no call is active; during a
                // call the number is left intact but the flag is still set, e.g. "1840312345678"
                // gives true either way.
                if (isNormalMode()) {
                    dest.setDialNumber(number.substring(3));
                }
            } else if (number.startsWith("186")) {
                rc = false;
                if (isNormalMode()) {
                    dest.setDialNumber(number.substring(3));
                }
            }
        }
        return rc;
    }

    @Override
    public Class<?> getMissedCallClass() {
        return MainActivity.class;
    }

    // The number is passed through ActivityHelper before being put behind the tel: scheme.
    @Override
    public Uri buildUri(final String number, final Context context) {
        return Uri.parse("tel:" + ActivityHelper.toTelNumber(number));
    }

    // Length limits by prefix: 35 for 184/186, 36 for *31#, #31# and 1422, 32 otherwise. It is
    // applied to the raw input before any rewriting.
    @Override
    public int getMaxLength(final String number) {
        if (number.startsWith("184") || number.startsWith("186")) {
            return 35;
        }

        if (number.startsWith("*31#") || number.startsWith("#31#")) {
            return 36;
        }

        if (number.startsWith("1422")) {
            return 36;
        }

        return 32;
    }

    // Accepts a URI string and returns the telephone number only for tel URIs; SIP or other URIs
    // and unparseable input give null.
    @Override
    public String normalizeNumber(final String data) {
        final CallTarget to;
        try {
            to = CallTarget.parse(data);
        } catch (final IllegalArgumentException e) {
            Logger.error(TAG, "failed to parse URI. data=[" + data + "]", e);
            return null;
        } catch (final PuidLoadException e) {
            Logger.error(TAG, "failed to parse URI. data=[" + data + "]", e);
            return null;
        }

        // The cast is valid only because isTel() is checked first.
        return to.isTel() ? ((TelUri) to).getTelNumber() : null;
    }

    @Override
    public String getDefaultNumber(Context context) {
        return CommonUtil.getDefaultSettingStringForCall(context);
    }

    // Reads the stored cost-saving carrier, the same value onDisplayNameChanged writes; a new
    // SettingsHandler is made per call.
    @Override
    public String getUserAgent(Context context) {
        SettingsHandler helper = new SettingsHandler(context);
        String accessor = helper.readString(SETTINGS_GROUP,ConfigKeys.COST_SAVING_CARRIER);
        Logger.verbose(TAG,"cost saving carrier=[" + accessor + "]");
        return accessor;
    }

    // Reads the stored cost-saving plan, the same value onCallNotified writes.
    @Override
    public String getRingtone(Context context) {
        SettingsHandler helper = new SettingsHandler(context);
        String plan = helper.readString(SETTINGS_GROUP,ConfigKeys.COST_SAVING_PLAN);
        Logger.verbose(TAG,"cost saving carrier plan=[" + plan + "]");
        return plan;
    }

    // Writes the plan only when it differs from the stored value, which avoids needless settings
    // updates; plan must be non-null because equals is called on it.
    @Override
    public void onCallNotified(final Context context, final String plan) {
        final ImsSettingsItem newItem =
                SettingsStore.getItem(context, SETTINGS_GROUP, ConfigKeys.COST_SAVING_PLAN);
        final String storedPlan = newItem.getStringValue();
        // The stored value may be null; it is then treated as different and replaced.
        if (!plan.equals(storedPlan)) {
            newItem.setStringValue(plan);
            SettingsStore.updateItem(context, newItem);
            Logger.info(TAG, "Plan is updated. [" + storedPlan + "]-->[" + plan + "]");
        } else {
            Logger.info(TAG, "Plan is NOT updated. [" + plan + "]");
        }
    }

    // Mirrors onCallNotified for the carrier key: it compares, writes only on change and logs both
    // values.
    @Override
    public void onDisplayNameChanged(final Context context, final String carrier) {
        final ImsSettingsItem newItem =
                SettingsStore.getItem(context, SETTINGS_GROUP, ConfigKeys.COST_SAVING_CARRIER);
        final String storedCarrier = newItem.getStringValue();
        if (!carrier.equals(storedCarrier)) {
            newItem.setStringValue(carrier);
            SettingsStore.updateItem(context, newItem);
            Logger.info(TAG, "Carrier is updated. [" + storedCarrier + "]-->[" + carrier + "]");
        } else {
            Logger.info(TAG, "Carrier is NOT updated. [" + carrier + "]");
        }
    }

    // Normalizes with convertNumber, which already turned *31#/#31# into 186/184, so stripping
    // three characters removes every privacy prefix before the detour check.
    @Override
    public boolean isBlocked(final Context context, final String data) {
        // A null result (invalid or too long input) is still passed on to needsDetour below.
        String number = convertNumber(data);
        if (number != null) {
            // For example "*31#0312345678" becomes "1860312345678" and then "0312345678".
            if (number.startsWith("184") || number.startsWith("186")) {
                number = number.substring(3);
            }
        }
        return DetourNumberChecker.getInstance(context).needsDetour(number);
    }

    // Opens the policy page in the in-app web view; the URL is kept encoded in a string resource
    // and decoded through SettingsStore before use.
    @Override
    public Intent createSettingsIntent(final Context context) {
        final Intent settingsIntent = new Intent(context, WebViewActivity.class);
        final String encodedUrl = context.getString(StringIds.policyUrl());
        // Decryption happens on every call, so the plain URL never sits in resources.
        final String url = SettingsStore.decryptFieldValue(encodedUrl);
        settingsIntent.putExtra("target_url", url);
        settingsIntent.putExtra("target_url_title", context.getString(StringIds.policyTitle()));
        settingsIntent.putExtra("method", 1);
        return settingsIntent;
    }

    // Launcher-style intent to the permission screen; the new-task flag is needed because the
    // context may not be an activity, and the reset flag brings an existing task to its root.
    @Override
    public Intent createNotificationIntent(final Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN, null, context.getApplicationContext(),
                ConfirmPermissionActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    // Only code "01" produces a label; any other code, or a null context or code, yields the empty
    // string, never null.
    @Override
    public String getPrefix(Context context, String code) {
        String prefix = "";
        if (context != null && code != null) {
            if ("01".equals(code)) {
                prefix = context.getString(StringIds.generalLabel());
            }
        }
        return prefix;
    }

    @Override
    public Class<?> getWebPhoneBookActivityClass() {
        return WebPhoneBookActivity.class;
    }

    @Override
    public Class<?> getLockScreenClass() {
        return SettingActivity.class;
    }

    // Delegates entirely to the shared checker, with the number as given and no prefix handling.
    @Override
    public boolean shouldSkipCall(Context context, String number) {
        return DetourNumberChecker.getInstance(context).isDetourExcluded(number);
    }
    // Runs on the background executor from handleIncomingCall so that listeners learn a record was
    // added or changed.
    private static void updateCallRecord(final Context context, final CallInfo ci) {
        CallNotifier.notifyChanged(context);
    }

    @Override
    public ArrayList<String[]> getAccountList(Context context) {
        return CallChargeCalculator.getInstance(context).getAllRecords();
    }
    @Override
    public ArrayList<String[]> getContactList(Context context, String label) {
        return CallChargeCalculator.getInstance(context).getNumberRecords(label);
    }

    // The charge is computed by the shared calculator from the given tariff map, duration and
    // start time.
    @Override
    public BigDecimal calculateCharge(Context context, HashMap<String, Object> map, long duration, long startTime) {
        return CallChargeCalculator.getInstance(context).calculateCharge(map, duration, startTime);
    }

    @Override
    public HashMap<String, Object> getCallDetails(Context context, String number, String code) {
        return CallChargeCalculator.getInstance(context).findChargeRecord(number, code);
    }

    // Disabled on special devices and enabled on all others.
    @Override
    public boolean isEnabled() {
        return !DeviceProfile.isSpecialDevice();
    }

    // Only turns test mode on; it is turned off again in onBootCompleted, not when the detail
    // screen hides.
    @Override
    public void onScreenToggled(Context context, boolean detailShowing) {
        if (detailShowing) {
            ComApplication.setTestMode(true);
        }
    }

    @Override
    public Calendar getCalendarEvent(Context context, Calendar calendar) {
        return calendar;
    }

    // Refreshes the caller name and/or the responder name of a finished call in the background and
    // notifies listeners once at least one name is found. It does nothing unless call-log sync is
    // enabled and ci is present.
    @Override
    @SuppressWarnings({"PMD.CyclomaticComplexity"})
    public void onCallStateChanged(final Context context, final CallInfo ci,
                                   final boolean updateName, final boolean updateResponder) {
        // With neither update requested there is nothing to fetch, so no background task is
        // started.
        if (!updateName && !updateResponder) {
            return;
        }

        // WpbUtil's call-log-sync check gates the whole lookup; it is the same check isRoaming
        // returns.
        final boolean availableWifi = WpbUtil.isCallLogSyncEnabled(context);
        if (ci == null || !availableWifi) {
            return;
        }

        // The fetchers report through callbacks, so the task blocks on a lock after each start to
        // run the two lookups strictly one after the other.
        BackgroundExecutor.runInBackground(new Task2() {
            // One-element arrays let the anonymous listeners write shared flags from their
            // callbacks.
            final boolean[] found = new boolean[] { false };
            final Object lock = new Object();
            // Set by signal() and cleared by await(), so each await returns only after its own
            // fetch reports.
            final boolean[] signalled = new boolean[] { false };

            private void signal() {
                synchronized (lock) {
                    signalled[0] = true;
                    lock.notifyAll();
                }
            }

            // Loops on the flag to survive spurious wakeups; an interrupt is logged and ends the
            // wait early, and the task then moves on.
            private void await() {
                synchronized (lock) {
                    try {
                        while (!signalled[0]) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        Logger.verbose(TAG, "Failed to wait");
                    }
                    // Clearing the flag here is what makes the second await wait for the responder
                    // fetch instead of returning at once.
                    signalled[0] = false;
                }
            }

            @Override
            public void run2() {
                // Success writes the name directly into ci; failure only signals, so ci keeps its
                // old name.
                if (updateName) {
                    CallerInfoFetcher caller = new CallerInfoFetcher(context, ci, new CallerInfoListener() {
                        @Override
                        public void onStepCompleted(CallerInfoFetcher fetcher, int callState) {
                            String name = fetcher != null ? fetcher.getName() : null;
                            if (!TextUtils.isEmpty(name)) {
                                ci.setDisplayName(name);
                                found[0] = true;
                            }
                            Logger.debug(TAG, "onGetData name: " + name);
                            signal();
                        }

                        @Override
                        public void onStepFailed(CallerInfoFetcher fetcher, int callState) {
                            signal();
                        }
                    }, true);
                    caller.setPhotoDisabled(false);
                    caller.start();
                    // Blocks until the name fetcher's success or failure callback runs.
                    await();
                }

                // Responder names go into a separate holder, not into ci, and reach listeners only
                // through notifyCallInfo.
                String responderName[] = new String[] { null };
                if (updateResponder) {
                    // A fresh CallInfo with just the type and number is used, so the responder
                    // fetch cannot overwrite fields of ci.
                    CallInfo respInfo = new CallInfo(ci.getType());
                    respInfo.setNumber(ci.getNumber());
                    CallerInfoFetcher responder = new CallerInfoFetcher(context, respInfo, new CallerInfoListener() {
                        @Override
                        public void onStepCompleted(CallerInfoFetcher fetcher, int callState) {
                            String name = fetcher != null ? fetcher.getName() : null;
                            if (!TextUtils.isEmpty(name)) {
                                responderName[0] = name;
                                found[0] = true;
                            }
                            Logger.debug(TAG, "onGetData responder name: " + name);
                            signal();
                        }

                        @Override
                        public void onStepFailed(CallerInfoFetcher fetcher, int callState) {
                            signal();
                        }
                    }, true);
                    responder.setPhotoDisabled(false);
                    responder.start();
                    // Waits for the responder fetch the same way the name fetch was awaited.
                    await();
                }

                // Listeners are notified only when either fetch returned a non-empty name;
                // responderName may still be null.
                if (found[0]) {
                    CallNotifier.notifyCallInfo(context, ci, false, false, responderName[0]);
                }
            }
        });
    }

    // Normal mode means no call is currently active in the application.
    private boolean isNormalMode() {
        return !ComApplication.isCallActive();
    }

    // Maps the SIM operator code to a carrier name through CallChargeCalculator and compares it
    // with one fixed name; a missing TelephonyManager counts as false.
    private boolean isSoftbank(final Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        final String operator = CallChargeCalculator.getInstance
                (context).getCarrierName(tm.getSimOperator());
        Logger.debug(TAG, "isSoftbank,operator=[" + ("CSCarrier2".equals(operator)) + "]");
        return "CSCarrier2".equals(operator);
    }

    // Scales the font by text length using the table for the current device model; null or empty
    // text leaves the size unchanged.
    @Override
    public void setTextViewText(TextView textView, String text) {
        if (text != null && text.length() > 0) {
            // With length 5 the entry at index 4 is read, giving 36dp on the default table.
            int length = text.length();
            if (!Build.MODEL.equals("201K")) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES_DEFAULT[length - 1]);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES_MODEL_201K[length - 1]);
            }
        }
    }

    // Chooses 36dp for up to 11 characters and 28dp above that; above 16 characters it also wraps
    // the text the view already shows after 16 digits.
    @Override
    public void setSubtitleText(TextView subtitleView, String number) {
        if (number != null && number.length() > 0) {
            // The length test uses number, but the line break is inserted into the view's current
            // text, which may contain hyphens and spaces.
            if (number.length() > 16) {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28.0F);
                // countDigitRemoved is the number of separators seen so far; each round widens the
                // window by the digits still missing.
                String text = subtitleView.getText().toString();
                // break the line after 16 digits, not counting separators
                int patternLength = 16;
                int countDigit = 0;
                int countDigitRemoved = 0;
                // Example "090-1234-5678-9012-34": window 16 holds 13 digits, window 19 holds 15,
                // window 20 holds 16, so the break goes after "9012-3".
                while (true) {
                    int index = patternLength;
                    if (index > text.length()) {
                        index = text.length();
                    }
                    String target = text.substring(0, index);
                    target = target.replace("-", "").replace(" ", "");
                    int tempCountDigit = target.length();
                    int patternLengthAdded = index - countDigitRemoved;
                    // A match means the window holds exactly the target digit count plus the
                    // separators already counted, so the break falls right after the sixteenth
                    // digit.
                    if (tempCountDigit == patternLengthAdded) {
                        StringBuilder sb = new StringBuilder(text);
                        sb.insert(index, '\n');
                        subtitleView.setText(sb);
                        return;
                    }
                    // Records how many separators are in the window, then widens it by the digits
                    // still missing.
                    countDigit = tempCountDigit;
                    countDigitRemoved = index - countDigit;
                    patternLength += patternLengthAdded - countDigit;
                }
            } else if (number.length() > 11) {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28.0F);
            } else {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36.0F);
            }
        }
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    // After registration it picks codec settings by network type: on mobile it applies narrowband
    // settings with a resource-defined bitrate, and on Wi-Fi it applies the other set. Each branch
    // runs only if its setting switch is on.
    @Override
    public void onRegistered(Context context, CallControl control) {
        SettingsHandler settings = new SettingsHandler(context);

        // Without network info no codec change is made, not even the debug log.
        NetworkInfo network = NetworkUtil.getNetworkInfo(context);
        if (network == null) {
            return;
        }

        if (Logger.isDebugEnabled()) {
            boolean mobileEnabled = settings.isEnabledFor(SETTINGS_GROUP, ConfigKeys.CODEC_MOBILE);
            boolean wifiEnabled = settings.isEnabledFor(SETTINGS_GROUP, ConfigKeys.CODEC_WIFI);
            Logger.debug(TAG, "updating codec settings,apn=[" + network.getApnName() +
                    "],mobile=[" + mobileEnabled + "],wifi=[" + wifiEnabled + "]");
        }
        // Types 0 and 5 take the mobile path and type 1 the Wi-Fi path; any other type leaves the
        // codec settings as they are.
        switch (network.getType()) {
            // mobile networks
            case 0:
            case 5:
                if (settings.isEnabledFor(SETTINGS_GROUP, ConfigKeys.CODEC_MOBILE)) {
                    try {
                        // The bitrate string is stored encoded, decoded, then parsed; the resource
                        // depends on the carrier check.
                        final int rate = Integer.parseInt(SettingsStore.decryptFieldValue(context.getString(isSoftbank(context) ?
                                StringIds.silkBitrateSoftbank() : StringIds.silkBitrateDefault())));
                        applySilkNarrowband(control, rate);
                    } catch (Exception e) {
                        Logger.error(TAG, "failed to get silk codec bitrate.", e);
                        // Any failure in resource lookup, decoding or parsing falls back to 6000
                        // so the mobile profile is still applied.
                        applySilkNarrowband(control, 6000);
                    }
                }
                break;

            // wifi
            case 1:
                // Wi-Fi settings are applied only if the user enabled the Wi-Fi codec option.
                if (settings.isEnabledFor(SETTINGS_GROUP, ConfigKeys.CODEC_WIFI)) {
                    applySilkG711(control);
                }
                break;

            default:
                break;
        }
    }

    // Writes one integer and four booleans as one group; a ConfigException stops the writes that
    // remain and is only logged.
    private void applySilkNarrowband(CallControl control, int bitrate) {
        try {
            control.setConfigInt(1114132, bitrate);
            control.setConfigBool(131082, false);
            control.setConfigBool(131086, false);
            control.setConfigBool(131099, true);
            control.setConfigBool(131123, false);
        } catch (final ConfigException e) {
            Logger.error(TAG, "failed to update silk nb settings", e);
        }
    }

    // Sets the four flags for the Wi-Fi profile; as with the narrowband group, a failure partway
    // leaves the earlier writes in place.
    private void applySilkG711(CallControl control) {
        try {
            control.setConfigBool(131083, true);
            control.setConfigBool(131087, false);
            control.setConfigBool(131111, false);
            control.setConfigBool(131124, false);
        } catch (final ConfigException e) {
            Logger.error(TAG, "failed to update silk g711 settings", e);
        }
    }

    // Lowers the higher of the two max-average-bitrate values to match the lower one; if either
    // side lacks the attribute, nothing changes.
    @Override
    public void onStatusChanged(MediaSession local, MediaSession remote) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, "updating media info");
        }
        // Attribute 6 is cast to FmtpAttribute below, so both sides must expose it in that form.
        MediaSession.Attribute localAttribute = local.getAttribute(6);
        if (localAttribute == null) {
            return;
        }
        MediaSession.Attribute remoteAttribute = remote.getAttribute(6);
        if (remoteAttribute == null) {
            return;
        }
        // For example local 20000 and remote 12000 make local 12000; equal values are left alone.
        MediaSession.FmtpAttribute localFmtp = (MediaSession.FmtpAttribute) localAttribute;
        MediaSession.FmtpAttribute remoteFmtp = (MediaSession.FmtpAttribute) remoteAttribute;
        int localMarbr = localFmtp.getMaxAverageBitrate();
        int remoteMarbr = remoteFmtp.getMaxAverageBitrate();
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, "local_marbr=[" + localMarbr + "],remote_marbr=[" + remoteMarbr + "]");
        }
        // both sides use the lower max average bitrate
        if (localMarbr < remoteMarbr) {
            remoteFmtp.setMaxAverageBitrate(localMarbr);
        } else if (remoteMarbr < localMarbr) {
            localFmtp.setMaxAverageBitrate(remoteMarbr);
        }
    }

    @Override
    public boolean isDualSim(Context context) {
        return true;
    }

    @Override
    public Class<?> getAlertActivityClass() {
        return WCallLogFragment.class;
    }
    @Override
    public Class<?> getWidgetClass() {
        return ContactGroupsFragment.class;
    }

    // Returns true as soon as either global activity flag or SimpleCallActivity's call flag is
    // set, and false only when all three are clear.
    @Override
    public boolean isNetworkAvailable() {
        boolean available = true;
        Boolean isShowing = (Boolean) SpitzApplication.getGlobal(15);
        if (isShowing) {
            Logger.warn(TAG, "HeadsUpNotification is active");
            return available;
        }

        isShowing = (Boolean) SpitzApplication.getGlobal(3);
        if (isShowing) {
            Logger.warn(TAG, "CallActivity is active");
            return available;
        }

        if (SimpleCallActivity.callActive) {
            Logger.warn(TAG, "SimpleCallActivity is active");
            return available;
        }
        // Reached only when none of the three activity indicators is set.
        available = false;
        return available;
    }

    // Formats milliseconds as hh:mm:ss; 3725000 ms gives "01:02:05". Hours are not wrapped, so 100
    // hours prints three digits.
    @Override
    public String getCallTitle(Activity activity, long duration) {
        return String.format("%02d:%02d:%02d",
                (duration / 1000) / 3600,
                ((duration / 1000) / 60) % 60,
                (duration / 1000) % 60);
    }
    @Override
    public boolean isPermissionGranted(Context context) {
        return VoipUtils.isVoipReady(context);
    }

    // Uses formatNumber, which keeps *31#/#31#, so both layers are stripped in order: 186 first,
    // then the star or hash code, e.g. "186*31#0312345678" becomes "0312345678".
    @Override
    public boolean isRestricted(Context context, String data) {
        // 184/186 + #31# + *31#
        String number = formatNumber(data);
        if (number != null) {
            // Strips the outer 184/186 first, since the *31#/#31# check below looks only at the
            // start of what is left.
            if (number.startsWith("184") || number.startsWith("186")) {
                number = number.substring(3);
            }
            // A second prefix is removed only after the first, so "*31#186..." keeps its 186.
            if (number.startsWith("#31#") || number.startsWith("*31#")) {
                number = number.substring(4);
            }
            return DetourNumberChecker.getInstance(context).needsDetour(number);
        }
        // A null from formatNumber still reaches needsDetour.
        return DetourNumberChecker.getInstance(context).needsDetour(number);
    }

    // Same normalization as isBlocked, but asks whether the number is on the free-dial list.
    public boolean isNumberInList(Context context, String data) {
        String number = convertNumber(data);
        if (number != null) {
            if (number.startsWith("184") || number.startsWith("186")) {
                number = number.substring(3);
            }
        }
        return DetourNumberChecker.getInstance(context).isFreeNavi(number);
    }

    // Same normalization as isBlocked, but asks whether the number is a phone extension.
    public boolean isNumberFilteredOut(Context context, String data) {
        String number = convertNumber(data);
        if (number != null) {
            if (number.startsWith("184") || number.startsWith("186")) {
                number = number.substring(3);
            }
        }
        return DetourNumberChecker.getInstance(context).isPhoneExtension(number);
    }

    @Override
    public Class<?> getSettingsClass() {
        return ConfirmPermissionActivity.class;
    }

    @Override
    public void onCallServiceAttached(CallContext callContext) {

    }

    @Override
    public void onCallServiceDetached(CallContext callContext) {

    }

    // Cuts the number at the first separator of each kind in turn (comma, percent-encoded comma,
    // percent-encoded full-width comma, full-width comma) and hands the remaining prefix to the
    // base method. "0312345678,123" gives "0312345678".
    @Override
    public String toDialableNumber(String number) {
        String data1 = null;
        int index = number.indexOf(",");
        // Each stage only ever shortens, so the final text is everything before the earliest
        // separator of any kind.
        if (index != -1) {
            data1 = number.substring(0, index);
        }
        if (data1 == null) {
            data1 = number;
        }

        String data2 = null;
        String replaceString2 = "%2C";
        // Percent-encoded comma, as it appears in URI-escaped input.
        index = data1.indexOf(replaceString2);
        if (index != -1) {
            data2 = data1.substring(0, index);
        }
        if (data2 == null) {
            data2 = data1;
        }

        String data3 = null;
        String replaceString3 = "%EF%BC%8C";
        // Percent-encoded UTF-8 bytes of the full-width comma.
        index = data2.indexOf(replaceString3);
        if (index != -1) {
            data3 = data2.substring(0, index);
        }
        if (data3 == null) {
            data3 = data2;
        }

        String data = null;
        String replaceString = "\uff0c";
        // Full-width comma as a Java escape, covering input typed with a full-width keyboard.
        index = data3.indexOf(replaceString);
        if (index != -1) {
            data = data3.substring(0, index);
        }
        if (data == null) {
            data = data3;
        }

        // The base class applies its own dialable-number rules to the shortened text.
        return super.toDialableNumber(data);
    }

    @Override
    public boolean isValidNumber(String number) {
        return false;
    }

    @Override
    public void onCallServiceReady(CallContext callContext) {

    }

    @Override
    public void onCallServiceStopped(CallContext callContext) {

    }

    // True only for a non-null number that is neither on the free-dial list nor an extension; both
    // checks normalize the number the same way.
    @Override
    public boolean isMuted(Context context, CallInfo info) {
        return info.getNumber() != null && !isNumberInList(context,info.getNumber()) && !isNumberFilteredOut(context, info.getNumber());
    }

    @Override
    public void onCallServiceState(CallContext callContext, int type) {

    }

    // The pending intent targets the default intent of the resolver stored as global 1;
    // FLAG_IMMUTABLE is required on recent Android versions, and FLAG_UPDATE_CURRENT replaces
    // extras of an existing intent.
    @Override
    public Notification createForegroundNotification(Context context) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ((ImsServiceResolver) SpitzApplication.getGlobal(1)).createDefaultIntent(), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return NotificationBuilder.buildNotification(context, R.drawable.ic_notify_app, null, context.getString(R.string.app_voip), null, pendingIntent);
    }

    // Returns the same call-log-sync check that gates onCallStateChanged.
    @Override
    public boolean isRoaming(Context context) {
        return WpbUtil.isCallLogSyncEnabled(context);
    }

    // True exactly while a call is active in the application.
    @Override
    public boolean isMergeSupported() {
        boolean rst = false;
        if (ComApplication.isCallActive()) {
            rst = true;
        }
        return rst;
    }

    @Override
    public boolean isEmergencyNumber(Context context, String number) {
        return true;
    }

    @Override
    public SipUri resolvePhoneAccount(String displayName, SipUri from, SipUri to) {
        SipUri sipUri = to.clone();
        sipUri.setUserPart(displayName);
        return sipUri;
    }

    // Handles an incoming INVITE: it resolves the caller into a new CallInfo, merges it into a
    // matching push-call record or stores it as a new record, then refreshes listeners, requests
    // responder numbers and logs the incoming count.
    @Override
    public void handleIncomingCall(Context context, CallControl source, InviteRequest invite, SipRequest request) {
        // Type 3 marks the record as an incoming call in this CallInfo scheme.
        CallInfo callInfo = new CallInfo(3);

        callInfo.setDate(System.currentTimeMillis());
        // startCall must run first: it fills the number that the push-call lookup below searches
        // by.
        startCall(context,source,invite,callInfo,request);

        CallInfo pcCallInfoProvider = null;
        // With push calls enabled, the latest push record for the same number is updated in place
        // instead of adding a second row.
        if(PushCallUtils.isPushCallEnabled(context)) {
            // 通常の電話着信push着信の場合、同じ番号の push call 情報を確認
            pcCallInfoProvider = PushCallUtils.getLatestPushCallRecord(context, callInfo.getNumber());
            if (pcCallInfoProvider != null) {
                // Only the display name, incoming type and call identifier are copied; the push
                // record keeps its own date and other fields.
                pcCallInfoProvider.setDisplayName(callInfo.getDisplayName());
                pcCallInfoProvider.setIncomingCallType(callInfo.getIncomingCallType());
                pcCallInfoProvider.setCallIdentifier(callInfo.getCallIdentifier());

                CallInfoProvider provider = (CallInfoProvider) ServiceLocator.getService(8);
                provider.update(context, pcCallInfoProvider);
            } else {
                Logger.warn(TAG, "Failed to update push call record: Cannot find " + callInfo.getNumber() + " in DB.");
            }
        }

        // A new row is inserted when push calls are disabled or no matching push record was found,
        // so each incoming call is stored once.
        if (pcCallInfoProvider == null) {
            // 保存
            CallInfoProvider provider = (CallInfoProvider) ServiceLocator.getService(8);
            provider.insert(context, callInfo);
        }

        // The change notification is sent off the calling thread after the row is written.
        BackgroundExecutor.runInBackground((BackgroundExecutor.Task) ()-> CallServiceResolver.updateCallRecord(context,callInfo));

        // 代理応答用の電話番号照会
        IncomeResponderResolver.requestGetResponder(context, true);

        // pushハンドラ取得
        ((BaseComApplication) context.getApplicationContext()).getPushHandler()
                .logIncomingCount(false, getRawNumber(source.getConfig()));
    }

    // Fills callInfo from the INVITE: caller number, display text, incoming call type and call
    // identifier. The privacy header equal to "id" after trimming asks the resolver to honor
    // caller-ID privacy.
    @Override
    public void startCall(Context context, CallControl control, InviteRequest invite, CallInfo callInfo,
                          SipRequest request) {
        // header values: P-Asserted-Identity, From, call type, call identifier, Privacy
        String pai = request.getHeader(201719847);
        String from = request.getHeader(50724889);
        String callType = request.getHeader(131165);
        String callIdentifier = request.getHeader(131166);
        String privacy = request.getHeader(262196);
        // The resolver returns either a number or a marker string; the branches below turn markers
        // into localized text and sentinel numbers.
        String number = CallerDisplayResolver.resolve(pai, from, privacy != null && "id".equals(privacy.trim()));
        Logger.verbose(TAG,
                "resolving caller,pai=[" + pai + "],from=[" + from + "],privacy=[" + privacy + "],display=[" + number
                + "],p_call_type=[" + callType + "],p_call_identifier=[" + callIdentifier + "]");
        String display = null;
        if (number != null) {
            // Anonymous maps to -2, coin line to -3, and both interaction and unavailable to -1;
            // these negative numbers stand in for the missing caller number.
            if (number.startsWith("RESOLVE_ANONYMOUS")) {
                display = context.getText(StringIds.callerAnonymous()).toString();
                number = "-2";
            } else if (number.startsWith("RESOLVE_COINLINE")) {
                display = context.getText(StringIds.callerCoinLine()).toString();
                number = "-3";
            } else if (number.startsWith("RESOLVE_INTERACTION")) {
                display = context.getText(StringIds.callerInteraction()).toString();
                number = "-1";
            } else if (!number.startsWith("RESOLVE_UNAVAILABLE")) {
                if (ActivityHelper.isPhoneNumber(number)) {
                    String name = lookupDisplayName(context, number);
                    if (name != null) {
                        display = name;
                    }
                } else {
                    // The cast assumes the From URI is a SIP URI whenever the resolved value is
                    // not a phone number.
                    number = ((SipUri) invite.getFromUri()).getUserPart();
                }
            } else {
                display = context.getText(StringIds.callerUnavailable()).toString();
                number = "-1";
            }
        } else {
            // No resolved caller leaves both number and display null.
            display = number;
            number = null;
        }
        callInfo.setNumber(number);
        callInfo.setDisplayName(display);
        callInfo.setIncomingCallType(callType);
        callInfo.setCallIdentifier(callIdentifier);
        Logger.verbose(TAG, "resolving caller,number=[" + number + "],display=[" + display + "]");
    }

    // Maps a cause code to user text: special cancel cases first, then zero or negative internal
    // codes, then the SIP codes 486, 487 and 603, and any other code formatted with its number,
    // e.g. 404 becomes the code format filled with 404.
    @Override
    public String buildCallMessage(Context context, boolean outgoing, int cause, String reason) {
        Logger.info(TAG, "resolveCauseText: cause=[" + cause + "], resaon=[" + reason + "]");
        // A 487 with the normal-cancel reason reads as canceled; any other 487 falls through to
        // the terminated text below.
        if (cause == 487 && "normalCancelDone".equals(reason)) {
            return context.getString(StringIds.callCanceledText());
        }
        // For incoming calls a 480 is shown as canceled; outgoing 480s get the generic code text.
        if (!outgoing && cause == 480) {
            return context.getString(StringIds.callCanceledText());
        }
        // Zero and negative values are internal failure codes, not SIP responses.
        if (cause <= 0) {
            String text;
            // -99 is handled apart as a timeout; -2 and -5 share the network text, and unlisted
            // negatives get the unknown text.
            if (cause != -99) {
                switch (cause) {
                    case -6:
                        text = context.getString(StringIds.causeRegistrationText());
                        break;
                    case -5:
                        text = context.getString(StringIds.causeNetworkText());
                        break;
                    case -4:
                        text = context.getString(StringIds.causeTimeoutText());
                        break;
                    case -3:
                        text = context.getString(StringIds.causeServerText());
                        break;
                    case -2:
                        text = context.getString(StringIds.causeNetworkText());
                        break;
                    case -1:
                        text = context.getString(StringIds.causeUnknownText());
                        break;
                    // Cause 0 returns at once, so the normal-end text is never logged.
                    case 0:
                        return context.getString(StringIds.causeNormalText());
                    default:
                        text = context.getString(StringIds.causeUnknownText());
                        break;
                }
            } else {
                text = context.getString(StringIds.causeTimeoutText());
            }
            Logger.info(TAG, "SIP-IF/Call: " + text);
            return text;
        }
        if (cause == 486) {
            return context.getString(StringIds.causeBusyText());
        }
        if (cause == 487) {
            return context.getString(StringIds.causeTerminatedText());
        }
        if (cause == 603) {
            return context.getString(StringIds.causeDeclineText());
        }
        return MessageFormat.format(context.getString(StringIds.causeCodeFormat()), Integer.valueOf(cause));
    }

    @Override
    public String lookupDisplayName(Context context, String number) {
        return CallLogProvider.findDisplayName(context, number);
    }

    @Override
    public String toCallNumber(String number) {
        return convertNumber(number);
    }

    // Returns true whenever the charge lookup yields a list, including an empty one; only a null
    // result returns false.
    @Override
    public boolean shouldPlayRingtone(Context context, CallInfo info) {
        ArrayList<HashMap<String, Object>> list = CallChargeCalculator.getInstance(context).getChargeRecords(info.getNumber(), null);
        return list != null;
    }

    @Override
    public void onBootCompleted(Context context) {
        ComApplication.setTestMode(false);
    }

    // Opens MainActivity with the dial action and the contact fields as extras; CLEAR_TOP finishes
    // any activities above an existing MainActivity instead of stacking a new one.
    @Override
    public void onCallRecorded(Context context, String number,String name,String label,long phoneId) {
        Intent intent = new Intent(AbstractDialerFragment.DIAL_ACTION,null,context,MainActivity.class);
        intent.putExtra("EXTRA_NUMBER",number);
        intent.putExtra("EXTRA_NAME",name);
        intent.putExtra("EXTRA_LABEL",label);
        intent.putExtra("EXTRA_PHONEID",phoneId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    // Adds the voicemail notification number to the given JSON; a null object is returned
    // unchanged, and a put failure is logged with the object returned as is.
    @Override
    public JSONObject fillJson(Context context, JSONObject parameters, @NonNull Bundle data) {
        if (parameters != null) {
            String vmnotify = VoiceMailUtils.getVoiceMailNumber(context, data);
            try {
                parameters.put("vmnotify", vmnotify);
            } catch (JSONException e) {
                Logger.error(TAG, "preparePushCallParameters failed.", e);
            }
        }
        return parameters;
    }

    /**
     * Formats a call duration with two-digit fields.
     * @param context the application context
     * @param mills the duration of Call
     * @return the formatted duration
     */
    @Override
    public String getCallLogKey(Context context, long mills) {
        // Zero-padded fields: 3725000 ms gives hours "01", minutes "02", seconds "05"; under an
        // hour the hours argument is the literal "0".
        long hours = (mills / 1000) / 3600;
        long minute = ((mills / 1000) / 60) % 60;
        long seconds = (mills / 1000) % 60;
        String text;

        if(hours > 0) {
            text = MessageFormat.format(context.getText(com.altaria.android.ims.call.CallbackBridge.StringIds.durationHmsFormat()).toString(),
                    String.format("%02d", hours),String.format("%02d", minute), String.format("%02d", seconds));
        } else {
            text = MessageFormat.format(context.getText(com.altaria.android.ims.call.CallbackBridge.StringIds.durationMsFormat()).toString(),
                    "0",String.format("%02d", minute), String.format("%02d", seconds));
        }

        return text;
    }

    /**
     * Formats a call duration.
     * @param context the application context
     * @param mills the duration of Call
     * @return the formatted duration
     */
    @Override
    public String getContactLabel(Context context, long mills) {
        // Same split as getCallLogKey, but hours and minutes are not padded; 3725000 ms gives "1",
        // "02", "05", and 125000 ms gives "0", "2", "05".
        long hours = (mills / 1000) / 3600;
        long minute = ((mills / 1000) / 60) % 60;
        long seconds = (mills / 1000) % 60;
        String text;

        if(hours > 0) {
            text = MessageFormat.format(context.getText(com.altaria.android.ims.call.CallbackBridge.StringIds.durationHoursFormat()).toString(),
                    String.valueOf(hours),String.format("%02d", minute), String.format("%02d", seconds));
        } else {
            text = MessageFormat.format(context.getText(com.altaria.android.ims.call.CallbackBridge.StringIds.durationMinutesFormat()).toString(),
                    "0",String.valueOf(minute), String.format("%02d", seconds));
        }

        return text;
    }

    // True only when the info setting is enabled and no call is active; both inputs are logged.
    @Override
    public boolean isAirplaneMode(Context context) {
        SettingsHandler helper = new SettingsHandler(context);
        boolean showOtoku = helper.isEnabledFor(SETTINGS_GROUP, ConfigKeys.OTOKU_INFO);
        Logger.verbose(TAG,"show otoku info=[" + showOtoku + "]");
        boolean smartPbx = ComApplication.isCallActive();
        Logger.verbose(TAG,"isSmartPBXMode=[" + smartPbx + "]");
        return showOtoku && !smartPbx;
    }

    // Hides two views whose ids come from the call bridge; both must exist in the activity's
    // layout.
    @Override
    public void onActivityShown(Activity activity) {
        TextView info = (TextView) activity.findViewById(com.altaria.android.ims.call.CallbackBridge.ViewIds.hiddenLabelView());
        // INVISIBLE keeps the view's space in the layout, so the screen does not shift.
        info.setVisibility(View.INVISIBLE);

        info = (TextView) activity.findViewById(com.altaria.android.ims.call.CallbackBridge.ViewIds.hiddenDetailView());
        info.setVisibility(View.INVISIBLE);
    }

    @Override
    public Class<?> getBootActivityClass() {
        return DialerFragment.class;
    }

    // Formats the timestamp as year/month/day, weekday, hours and minutes in the default locale;
    // any formatting error yields null.
    @Override
    public String getContactName(Context context, long timestamp) {
        String ret = null;
        Format sdf = new SimpleDateFormat("yyyy/MM/dd(E) HH:mm");
        try {
            ret = sdf.format(timestamp);
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public String getAccountName(Context context) {
        return CommonUtil.getSettingString(context,"framework", 262147);
    }

    // A duration of -1 is a signal to set the start time instead; any other value updates the
    // duration and leaves the date untouched.
    @Override
    public void onCallDurationUpdated(CallInfo ci, long duration, long startTime) {
        if (duration != -1) {
            ci.setDuration(duration);
        } else {
            ci.setDate(startTime);
        }
    }

    // Picks one of two stored ringtone URIs by whether the number starts with a digit from 2 to 9.
    @Override
    public Uri getContentUri(final Context context, final CallInfo ci) {
        final Pattern pattern = Pattern.compile("^[2-9].*");
        // For example "0312345678" does not match, so the flag is true; "312345" matches and gives
        // false.
        final boolean conditionInversed = !pattern.matcher(ci.getNumber()).matches();
        return RingtoneSettingActivity.getSelectedRingtoneUri(context, conditionInversed);
    }

    @Override
    public Class<?> getInCallClass() {
        return ContactListActivity.class;
    }

    // Like createEmptyIntent, it keeps the base intent and only retargets it to this app's call
    // service.
    @Override
    public Intent createDialIntent(Context context) {
        Intent intent = super.createDialIntent(context);
        intent.setClass(context,SpbxCallService.class);
        return intent;
    }

    @Override
    public CallServiceHandler createCallHandler(Service service) {
        return new CallServiceHandler(service);
    }

    // Posts the notification under a fixed id shared with notifyCallEnded, then lets the base
    // class handle it too; a null context or notification skips only the local post.
    @Override
    public void sendIncomingNotification(Context context, Notification notification) {
        if (context != null && notification != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // Reusing one id means a new incoming notification replaces the previous one
                // rather than stacking.
                nm.notify(4102, notification);
            }
        }
        super.sendIncomingNotification(context, notification);
    }

    // Cancels the notification posted by sendIncomingNotification under the same id, then runs the
    // base handling.
    @Override
    public void notifyCallEnded(Context context) {
        if (context != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(4102);
            }
        }
        super.notifyCallEnded(context);
    }
}
