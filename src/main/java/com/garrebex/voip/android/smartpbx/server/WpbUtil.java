package com.garrebex.voip.android.smartpbx.server;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.core.app.NotificationCompat;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.settings.SettingsStore;
import com.salesforce.androidsdk.app.SalesforceSDKManager;

import helper.AppHelper;
import app.calling.CommonUtil;
import config.ConfigAccessor;
import config.ConfigKeys;
import app.device.DeviceModeChecker;
import app.log2.Logger;
import notification.NotificationBuilder;
import resources.ResourceIds;
import app.ims.service.SettingsHandler;
import app.call.resolve.CallServiceResolver;

// phonebook / Web-phonebook utility
public class WpbUtil {

	private static final String WPB_SERVICE_NAME_WEBD = "WebD";
	private static final String WPB_SERVICE_NAME_TORERUCUN = "Renrakutorerukun";
	private static final String WPB_SERVICE_NAME_SALESFORCE = "PA for Salesforce";
	private static final String WPB_SERVICE_NAME_MOCONAVI = "moconavi";

	private static final String WPB_SERVICE_CODE_WEBD = "A1";
	private static final String WPB_SERVICE_CODE_TORERUCUN = "A2";
	private static final String WPB_SERVICE_CODE_SALESFORCE = "A4";
	private static final String WPB_SERVICE_CODE_MOCONAVI = "A5";

	private static final String DACCESS_HOST = "daccess";
	private static final String PUSH_PATH = "/push/";
	private static final String VOIPBIZ_SCHEME = "com050voipbiz";

	/**
	 * Creates application-specific preference store.
	 * 
	 * @param context context
	 * @return preference store
	 */
	public static SettingsHandler createPrefStore(Context context) {
		return new SettingsHandler(context);
	}

	/**
	 * Joins a base url and a path. If either of `aBaseUrl` or `aPath` is null or
	 * empty (""), empty (zero length) string is returned.
	 * 
	 * @param aBaseUrl base Url (e.g. "https://host/context")
	 * @param aPath path (e.g. "path_to/path")
	 * @return joined Url
	 */
	public static String joinUrlPath(String aBaseUrl, String aPath) {
		String ret = "";
		
		if (TextUtils.isEmpty(aBaseUrl) || TextUtils.isEmpty(aPath)) {
			return ret;
		}

		if ((aBaseUrl.charAt(aBaseUrl.length() - 1) == '/') &&
			(aPath.charAt(0) == '/'))
		{
			aBaseUrl = aBaseUrl.substring(0, aBaseUrl.length() - 1);
		}
		else if ((aBaseUrl.charAt(aBaseUrl.length() - 1) != '/') &&
			(aPath.charAt(0) != '/'))
		{
			aBaseUrl += "/";
		}
		
		ret = aBaseUrl + aPath;

		return ret;
	}

	/**
	 * Gets a salesforce instance URL from the account manager.
	 * 
	 * @param context application Context
	 * @return a String containing the salesforce instance URL
	 */
	public static String getSalesforceInstanceUrl (Context context) {
		
		Account account = SalesforceSDKManager.M().a0().g();

		String url = null;
		
		// Without a signed-in account the result is null, not an empty string.
		if (account != null) {
			AccountManager mgr = AccountManager.get(context);
			String server = SalesforceSDKManager.K();
			url = SalesforceSDKManager.o(
				mgr.getUserData(account, "instanceUrl"), server);
		}
		
		return url;
	}

	public static String getSalesforceDomainPrefix(Context context) {
		String url = getSalesforceInstanceUrl(context);
		String prefix = "";
		if (!TextUtils.isEmpty(url)) {
			Uri u = Uri.parse(url);
			String host = u.getHost();
			if (!TextUtils.isEmpty(host)) {
				// This takes the first dot-separated label of the instance host, for example
				// "abc.my.example.com" gives "abc". The prefix stays empty when there is no
				// instance URL or no host.
				String[] parts = host.split("\\.");
				if (parts != null && parts.length >= 1) {
					prefix = parts[0];
				}
			}
		}
		return prefix;
	}

	/**
	 * Gets a Salesforce username from the account manager.
	 * 
	 * @param context application Context
	 * @return a String containing the salesforce username
	 */
	public static String getSalesforceUsername(Context context) {

		Account account = SalesforceSDKManager.M().a0().g();

		String username = null;

		if (account != null) {
			AccountManager mgr = AccountManager.get(context);
			String server = SalesforceSDKManager.K();
			username = SalesforceSDKManager.o(
				mgr.getUserData(account, "username"), server);
		}

		return username;
	}

	public static String getStringPrefG(Context context) {
		int key = ConfigKeys.WPB_CALLLOG_STRING;
		return CommonUtil.getDefaultSettingString(context, key);
	}

	/**
	 * Gets an EndPoint URL.
	 * 
	 * @param c api context
	 * @return EndPoint URL
	 */
	public static String getPhonebookServerUrl(Context c) {
		// Alternate device mode reads the alternate server URL key; otherwise the primary key is
		// read.
		String ret = 
				DeviceModeChecker.isAltMode(c) ?
					getWebPhonebookUrl(c) :
						getPrimaryPhonebookUrl(c);
		return ret;
	}

	public static int getIntPrefN4(Context context) {
		int key = ConfigKeys.WPB_LOG_LIMIT;
		return CommonUtil.getDefaultSettingInt(context, key);
	}

	private static String getPhonebookServiceName(Context context) {
		SettingsHandler prefs = createPrefStore(context);
		int key = ConfigKeys.WPB_PHONEBOOK_SERVICE;
		// This is the raw stored name and may be null. It is compared against the
		// WPB_SERVICE_NAME_ constants.
		String ret = prefs.readString(ConfigAccessor.ALIAS_NAME, key);
		return ret;
	}

	/**
	 * Returns the phonebook server URL used in the alternate device mode.
	 * 
	 * @param context application Context
	 * @return
	 */
	public static String getWebPhonebookUrl(Context context) {
		int key = ConfigKeys.WPB_ALT_SERVER_URL;
		return CommonUtil.getDefaultSettingString(context, key);
	}

	/**
	 * Returns the phonebook account setting.
	 * 
	 * @param context application Context
	 * @return
	 */
	public static String getPhonebookAccount(Context context) {
		int key = ConfigKeys.WPB_ACCOUNT;
		return CommonUtil.getDefaultSettingString(context, key);
	}
	
	/**
	 * Determines whether web phone-book function is enabled. The function is enabled if
	 * it is on by default, its use is enabled and it is not blocked by the device mode.
	 * For PA for Salesforce nothing more is required; otherwise the account, the
	 * username and the server URL must all be set (not empty).
	 * 
	 * @param context application Context
	 * @return true: enabled, false: disabled
	 */
	public static boolean isWebPhonebookEnabled(Context context) {
		boolean result = isWebPhonebookDefaultOn(context);
		// Compound &= does not short-circuit, so every later getter still runs even after result
		// is already false.
		result &= isWebPhonebookUseEnabled(context);
		result &= !isNonSalesforceMode(context);
		// The early return is reached only after the first three checks pass. In that case the
		// Salesforce service needs no account, username or server URL.
		if (result && WpbUtil.isPaForSalesforceService(context)) {
			return true;
		}
		result &= !TextUtils.isEmpty(WpbUtil.getPhonebookAccount(context));
		result &= !TextUtils.isEmpty(WpbUtil.getPhonebookUsername(context));
		result &= !TextUtils.isEmpty(WpbUtil.getPhonebookServerUrl(context));
		return result;
	}

	/**
	 * Determines whether call log sync function is enabled.
	 * 
	 * @param context application Context
	 * @return true if call log sync function is enabled, otherwise false
	 */
	public static boolean isCallLogSyncEnabled(Context context) {
		// The && operator short-circuits, so the phonebook checks run only when call log is on by
		// default.
		boolean ret = isCallLogDefaultOn(context)
				&& isWebPhonebookEnabled(context);
		return ret;
	}
	
	protected static boolean isRefreshEnabled(Context context) {
		int key = ConfigKeys.WPB_REFRESH_ENABLED;
		return CommonUtil.getDefaultSettingBoolean(context, key);
	}


	/**
	 * Returns whether the use of the web phonebook is enabled in the settings.
	 * 
	 * @param context application Context
	 * @return
	 */
	public static boolean isWebPhonebookUseEnabled(Context context) {
		int key = ConfigKeys.WPB_USE_ENABLED;
		return CommonUtil.getDefaultSettingBoolean(context, key);
	}

	/**
	 * Determines whether service is MOCONAVI.
	 * 
	 * @param context application Context
	 * @return true if service is MOCONAVI, otherwise false
	 */
	public static boolean isMoconaviService(Context context) {
		boolean result = false;
		String serviceName = getPhonebookServiceName(context);
		// The match is exact and case-sensitive; a null or empty name gives false.
		if (serviceName != null && ! serviceName.isEmpty()
					&& WPB_SERVICE_NAME_MOCONAVI.equals(serviceName)) {
			result = true;
		}
		return result;
	}

	/**
	 * Determines whether specified Uri is voipbiz Uri and the path
	 * starts with `/push/`.
	 * 
	 * @param uri a Uri
	 * @return true if voipbiz Uri, otherwise false
	 */
	public static boolean isDaccessPushUri(Uri uri) {
		boolean result = false;
		if (uri != null
				&& VOIPBIZ_SCHEME.equals(uri.getScheme())
				&& DACCESS_HOST.equals(uri.getHost())) {
			if (uri.getPath() != null
					&& uri.getPath().startsWith(PUSH_PATH)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Determines whether Phonebook service is salesforce.
	 *
	 * @param context application Context
	 * @return true if service is WPB_SERVICE_NAME_SALESFORCE, otherwise false
	 */
	public static boolean isPaForSalesforceService(Context context) {
		boolean result = false;
		String serviceName = getPhonebookServiceName(context);
		if (serviceName != null && ! serviceName.isEmpty()
			&& WPB_SERVICE_NAME_SALESFORCE.equals(serviceName)) {
			result = true;
		}
		return result;
	}

	/**
	 * Determines whether the Contacts tab keeps the built-in contacts, that is, no external
	 * phonebook application (Renrakutorerukun, Salesforce or moconavi) is in use.
	 *
	 * @param context application Context
	 * @return true if no external phonebook application is in use
	 */
	public static boolean isBuiltInContactsEnabled(Context context) {
		return !(isWebPhonebookUsable(context) && (isRenrakutorerukunService(context)
				|| isPaForSalesforceService(context) || isMoconaviService(context)));
	}

	static boolean isPhonebookEnabledT(Context context) {
		boolean result = CommonUtil.getDefaultSettingBoolean(context, ConfigKeys.WPB_PHONEBOOK_FLAG);
		return result;
	}

	/**
	 * Determines whether service is torerucun.
	 *
	 * @param context application Context
	 * @return true if service is torerucun, otherwise false
	 */
	public static boolean isRenrakutorerukunService(Context context) {
		boolean result = false;
		String serviceName = getPhonebookServiceName(context);
		if (serviceName != null && ! serviceName.isEmpty()
			&& WPB_SERVICE_NAME_TORERUCUN.equals(serviceName)) {
			result = true;
		}
		return result;
	}

	/**
	 * Determines whether web phone book function is enabled.
	 */
	public static boolean isWpbFeatureEnabled(Context context) {

		// Alternate device mode reads its own feature flag key instead of the primary one.
		return DeviceModeChecker.isAltMode(context)
				? isPhonebookFlagE(context): isPhonebookFlagD(context);
	}

	private static boolean isPhonebookFlagD(Context context) {
		int key = ConfigKeys.WPB_FEATURE_ENABLED;
		boolean result = CommonUtil.getDefaultSettingBoolean(context, key);
		return result;
	}

	private static boolean isPhonebookFlagE(Context context) {
		int key = ConfigKeys.WPB_ALT_FEATURE_ENABLED;
		boolean result = CommonUtil.getDefaultSettingBoolean(context, key);
		return result;
	}

	public static boolean isNonSalesforceMode(Context context) {
		// This is true only in alternate mode with the alternate-mode flag off. Outside alternate
		// mode it is always false.
		boolean result = DeviceModeChecker.isAltMode(context)
						&& !isPhonebookFlagG(context);
		return result;
	}

	public static boolean isPhonebookFlagG(Context context) {
		int key = ConfigKeys.WPB_ALT_MODE_ENABLED;
		boolean result = CommonUtil.getDefaultSettingBoolean(context, key);
		return result;
	}

	/**
	 * Checks the stored phonebook service name. If it is not one of the supported
	 * service names, it is replaced by the default (or else the first supported one)
	 * and the web phonebook settings are reset.
	 *
	 * @param context context
	 */
	public static void checkPhonebookServiceName(Context context) {
		Logger.debug(TAG, "checkChangePhonebookServiceName start");
		SettingsHandler prefs;
		prefs = new SettingsHandler(context);

		String currentServiceName;
		String defvalServiceName;
		String[] array_phonebook_service_values;
		boolean canFindCurrentServiceName = false;
		boolean canFindDefvalServiceName = false;

		currentServiceName
					= prefs.readString(ConfigAccessor.ALIAS_NAME, ConfigKeys.WPB_PHONEBOOK_SERVICE);
		defvalServiceName
					= SettingsStore.decryptFieldValue(
					context.getString(R.string.defval_wpb_phonebook_service));
		array_phonebook_service_values = context.getResources()
					.getStringArray(R.array.wpb_settings_phonebook_service_vals);

		// A missing stored name is left as it is. Only a stored name that is not in the list gets
		// replaced.
		if (currentServiceName == null) {
			Logger.verbose(TAG, "checkChangePhonebookServiceName currentServiceName is null --> skip");
			return;
		} else {
			// The whole array is scanned so both flags are set in one pass. Matching is exact and
			// case-sensitive.
			for (int i = 0; i < array_phonebook_service_values.length; i++) {
				if (currentServiceName.equals(array_phonebook_service_values[i])) {
					canFindCurrentServiceName = true;
				}
				if (defvalServiceName.equals(array_phonebook_service_values[i])) {
					canFindDefvalServiceName = true;
				}
			}

			if (canFindCurrentServiceName == true) {
				Logger.verbose(TAG, "checkChangePhonebookServiceName not change");
			} else if (canFindDefvalServiceName == true) {
				Logger.verbose(TAG, "checkChangePhonebookServiceName :: "
						+ "currentServiceName = [" + currentServiceName + "], "
						+ "defvalServiceName = [" + defvalServiceName
						+ "]");
				prefs.putString(ConfigAccessor.ALIAS_NAME, ConfigKeys.WPB_PHONEBOOK_SERVICE,
						defvalServiceName);
				// The reset empties the URLs, account and username and turns use off. After a
				// service change, isWebPhonebookEnabled stays false until these are set again.
				resetWpbSettings(prefs);
			} else {
				Logger.verbose(TAG, "checkChangePhonebookServiceName :: "
						+ "currentServiceName = [" + currentServiceName + "], "
						+ "array_phonebook_service_values[0]" +
						" = [" + array_phonebook_service_values[0] + "]");
				// The resource array needs at least one entry. Its first entry is the last
				// fallback when neither the stored name nor the default name is listed.
				prefs.putString(ConfigAccessor.ALIAS_NAME, ConfigKeys.WPB_PHONEBOOK_SERVICE,
						array_phonebook_service_values[0]);
				resetWpbSettings(prefs);
			}
		}
	}

	/**
	 * Determines whether Phonebook service is web-d.
	 *
	 * @param context application Context
	 * @return true if service is WebD, otherwise false
	 */
	public static boolean isWebDService(Context context) {
		boolean result = false;
		String serviceName = getPhonebookServiceName(context);
		if (serviceName != null && ! serviceName.isEmpty() && WPB_SERVICE_NAME_WEBD.equals(serviceName)) {
			result = true;
		}
		return result;
	}

	/**
	 * Resets web phonebook settings.
	 * 
	 * @param prefs Preference Store
	 */
	public static void resetWpbSettings(SettingsHandler prefs) {
		String aliasName;
		aliasName = ConfigAccessor.ALIAS_NAME;
		prefs.putString(aliasName, ConfigKeys.WPB_SERVER_URL, "");
		prefs.putString(aliasName, ConfigKeys.WPB_ALT_SERVER_URL, "");
		prefs.putString(aliasName, ConfigKeys.WPB_ACCOUNT, "");
		prefs.putString(aliasName, ConfigKeys.WPB_USERNAME, "");
		prefs.putBoolean(aliasName, ConfigKeys.WPB_USE_ENABLED, false);
		prefs.putBoolean(aliasName, ConfigKeys.WPB_ALT_MODE_ENABLED, false);
		// The feature flags are set back to true, while use and alternate mode are set to false.
		prefs.putBoolean(aliasName, ConfigKeys.WPB_FEATURE_ENABLED, true);
		prefs.putBoolean(aliasName, ConfigKeys.WPB_ALT_FEATURE_ENABLED, true);
	}

	/**
	 * Update phonebook service setting.
	 *
	 * @param context application Context
	 */
	public static void updatePhonebookServiceSetting(Context context) {
		// Usable checks only the default and the use flag, not device mode, account or URL. When
		// it is false, null is passed instead of the stored name.
		String serviceName = isWebPhonebookUsable(context)
				? getPhonebookServiceName(context) : null;
		AppHelper.setPhonebookServiceName(context, serviceName);
	}

	/**
	 * Determines whether web phonebook is enabled.
	 *<pre>
	 * Criteria of the decision.
	 *   - `isWebPhonebookDefaultOn()` returns true.
	 *   - `isWebPhonebookUseEnabled()` returns true.
	 *</pre>
	 * @param Context context
	 * @return true web phonebook is enabled false web phonebook is disabled.
	 */
	public static boolean isWebPhonebookUsable(Context context) {
		boolean result = isWebPhonebookDefaultOn(context)
				&& isWebPhonebookUseEnabled(context);
		return result;
	}

	/**
	 * Converts phonebook server URL.
	 * @param context Context
	 * @param serverUrl phonebook server URL
	 */
	public static String convertPhonebookServerUrl(Context context, String serverUrl) {
		// Null and empty input are returned unchanged, without reading the table.
		if (TextUtils.isEmpty(serverUrl)) {
			return serverUrl;
		}

		String[] conversionTable = context.getResources().getStringArray(R.array.wpb_settings_url_convert_list);
		if (conversionTable != null && conversionTable.length > 0) {
			for (String str : conversionTable) {
				if (TextUtils.isEmpty(str)) {
					Logger.warn(TAG, "convertWebPhoneBookServerUrl do nothing: Empty data.");
					continue;
				}
				String[] keyValues = str.split(",");
				if (keyValues == null || keyValues.length != 2) {
					Logger.warn(TAG, "convertWebPhoneBookServerUrl do nothing: No key-value found.");
					continue;
				}
				String from = keyValues[0];
				String to = keyValues[1];
				// An empty from part, as in ",b", never matches. Only the first exact match is
				// applied, and the result is not looked up again, so mappings do not chain.
				if (! TextUtils.isEmpty(from)) {
					if (from.equals(serverUrl)) {
						Logger.info(TAG, "convertWebPhoneBookServerUrl from: " + from + " to: " + to);
						serverUrl = to;
						break;
					}
				}
			}
		} else {
			Logger.debug(TAG, "convertWebPhoneBookServerUrl do nothing: No data found.");
		}
		return serverUrl;
	}


	/**
	 * Notification displaying that the call log upload failed.
	 * 
	 * @param context
	 */
	public static void showCallLogUploadError(Context context, WpbException.ErrorCode ec) {
	
		NotificationManager manager 
			= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		int titleResId;
		if (ComApplication.isCallActive()) {
			titleResId = R.string.wpb_notification_calllog_upload_failed_title_smartpbx;
		} else {
			titleResId = R.string.wpb_notification_calllog_upload_failed_title;
		}

		CallServiceResolver csr = (CallServiceResolver)SpitzApplication.getGlobal(2);
		Intent intent = csr.createLaunchIntent(context);

		PendingIntent pendingIntent = PendingIntent.getActivity(
				context,
				0,
				intent,
				PendingIntent.FLAG_IMMUTABLE);

		String text = getCallLogErrorMessage(context, ec, false);
		String title = context.getString(titleResId);
		// Both the text and the ticker use the single-line message variant.
		String tickerText = getCallLogErrorMessage(context, ec, false);

		Notification notification;
		notification = NotificationBuilder.createNotification(context, R.drawable.d_stat_unsuccessful, text, title,
				tickerText, pendingIntent, true);

		int id = R.id.notification_wpb_calllog_upload_error;
		// Cancelling first removes any earlier upload error, so this id is posted anew rather than
		// updated in place.
		manager.cancel(id);

		manager.notify(id, notification);
	}

	public static void convertStoredUrls(Context context) {
		String primary = getPrimaryPhonebookUrl(context);
		if (!TextUtils.isEmpty(primary)) {
			String converted = convertPhonebookServerUrl(context, primary);
			// The store is written only when conversion produced a different, non-empty URL, so an
			// unmatched URL causes no write. The primary and alternate URLs are converted
			// independently.
			if (!TextUtils.isEmpty(converted) && ! converted.equals(primary)) {
				CommonUtil.setDefaultSettingString(context, ConfigKeys.WPB_SERVER_URL, converted);
			}
		}
		String web = getWebPhonebookUrl(context);
		if (!TextUtils.isEmpty(web)) {
			String converted = convertPhonebookServerUrl(context, web);
			if (!TextUtils.isEmpty(converted) && ! converted.equals(web)) {
				CommonUtil.setDefaultSettingString(context, ConfigKeys.WPB_ALT_SERVER_URL, converted);
			}
		}
	}
	/**
	 * Notification displaying salesforce's logout.
	 * 
	 * @param context
	 */
	public static void showSalesforceLoginError(Context context) {
		Logger.warn(TAG, "showSalesforceLoginError");
		NotificationManager manager 
			= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		CallServiceResolver csr = (CallServiceResolver)SpitzApplication.getGlobal(2);
		Intent intent = csr.createLaunchIntent(context);

		PendingIntent pendingIntent = PendingIntent.getActivity(
				context,
				0,
				intent,
				PendingIntent.FLAG_IMMUTABLE);

		String text = context.getString(R.string.wpb_notification_text_salesforce_login_error);
		NotificationCompat.Builder builder
				= new NotificationCompat.Builder(context,
				context.getString(ResourceIds.TlsDefaults.getChannelIdRes()))
						.setSmallIcon(R.drawable.d_stat_unsuccessful)
						.setContentTitle
								(context.getString(R.string.wpb_notification_title_salesforce_login_error))
						.setTicker(text)
						.setContentText(text)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
						.setContentIntent(pendingIntent)
						.setWhen(System.currentTimeMillis())
						.setShowWhen(true)
						.setAutoCancel(true)
						.setOnlyAlertOnce(true);
		// System-generated contextual actions exist from API 29 on, so the setter is only called
		// at that level or above.
		if (Build.VERSION.SDK_INT >= 29) {
			builder.setAllowSystemGeneratedContextualActions(false);
		}
		Notification notification = builder.build();
		// Posting the login error removes the call log upload error, so only the login problem is
		// shown.
		cancelCallLogUploadNotification(context);
		manager.notify(R.id.notification_wpb_salesforce_logout_error, notification);
	}

	public static void cancelCallLogUploadNotification(Context context) {

		NotificationManager manager 
			= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		manager.cancel(R.id.notification_wpb_calllog_upload_error);
	}

	/**
	 * Cancels notification displaying salesforce's logout.
	 * 
	 * @param context
	 */
	public static void cancelSalesforceLogoutNotification(Context context) {
		NotificationManager manager 
			= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		manager.cancel(R.id.notification_wpb_salesforce_logout_error);
	}

	/**
	 * Returns default setting value for whether phone book function is enabled or not.
	 *<pre>
	 * Taken from the string resource `R.string.defval_wpb_use_web_phone_book`.
	 *</pre>
	 * @return default setting value for whether phone book function is enabled or not.
	 */
	public static boolean isWebPhonebookDefaultOn(Context context) {
		String key = context.getString(R.string.defval_wpb_use_web_phone_book);
		// parseBoolean gives false for null and for any text other than "true" in any letter case,
		// so an unreadable default means off.
		boolean result = Boolean.parseBoolean(SettingsStore.decryptFieldValue(key));
		return result;
	}

	private static String getPrimaryPhonebookUrl(Context context) {
		int key = ConfigKeys.WPB_SERVER_URL;
		String result = CommonUtil.getDefaultSettingString(context, key);
		return result;
	}

	public static boolean isSalesforceLoggedIn() {
		return SalesforceSDKManager.M().a0().g() != null;
	}

	public static String getPhonebookUsername(Context context) {
		int key = ConfigKeys.WPB_USERNAME;
		return CommonUtil.getDefaultSettingString(context, key);
	}

	public static boolean isCallLogDefaultOn(Context context) {
		String key = context.getString(R.string.defval_wpb_use_calllog);
		// Same rule as the phonebook default: anything other than "true", ignoring case, gives
		// false.
		boolean result = Boolean.parseBoolean(SettingsStore.decryptFieldValue(key));
		return result;
	}

	public static String getPhonebookServiceCode(Context context) {
		String code = "";
		String serviceName = getPhonebookServiceName(context);
		if (serviceName != null && ! serviceName.isEmpty()) {
			if (WPB_SERVICE_NAME_WEBD.equals(serviceName)) {
				code = WPB_SERVICE_CODE_WEBD;
			} else if (WPB_SERVICE_NAME_TORERUCUN.equals(serviceName)) {
				code = WPB_SERVICE_CODE_TORERUCUN;
			} else if (WPB_SERVICE_NAME_SALESFORCE.equals(serviceName)) {
				code = WPB_SERVICE_CODE_SALESFORCE;
			} else if (WPB_SERVICE_NAME_MOCONAVI.equals(serviceName)) {
				code = WPB_SERVICE_CODE_MOCONAVI;
			} else {
				// An unknown or empty name yields the localized unknown label rather than a code,
				// so callers may receive display text here.
				code = context.getString(R.string.sp31_unknown_label);
			}
		} else {
			code = context.getString(R.string.sp31_unknown_label);
		}
		return code;
	}

	public static String getPhonebookApiPath(Context context) {
		int key = ConfigKeys.KEY_SEARCH_PATH;
		return CommonUtil.getDefaultSettingString(context, key);
	}

	public static String getCallLogUploadUrl(Context context) {
		int key = ConfigKeys.WPB_CALLLOG_UPLOAD_URL;
		String result = CommonUtil.getDefaultSettingString(context, key);
		return result;
	}

	public static String getPhonebookServiceLabel(Context context) {
		String label = "";
		String serviceName = getPhonebookServiceName(context);
		if (serviceName != null && ! serviceName.isEmpty()) {
			if (WPB_SERVICE_NAME_TORERUCUN.equals(serviceName)) {
				int resid = R.string.wpb_settings_phonebook_service_contact_torerukunn;
				label = context.getString(resid);
			} else if (WPB_SERVICE_NAME_SALESFORCE.equals(serviceName)) {
				int resid = R.string.wpb_settings_phonebook_service_pa_for_salesforce;
				label = context.getString(resid);
			} else if (WPB_SERVICE_NAME_MOCONAVI.equals(serviceName)) {
				int resid = R.string.wpb_settings_phonebook_service_moconavi;
				label = context.getString(resid);
			} else {
				int resid = R.string.sp31_unknown_label;
				label = context.getString(resid);
			}
		} else {
			int resid = R.string.sp31_unknown_label;
			label = context.getString(resid);
		}
		return label;
	}
	static boolean isSubscriptionFlagS(Context context) {
		int key = ConfigKeys.WPB_SUBSCRIPTION_FLAG;
		boolean result = CommonUtil.getDefaultSettingBoolean(context, key);
		return result;
	}

	static int getPrimaryIntPref(Context context) {
		int key = ConfigKeys.WPB_PRIMARY_INT;
		return CommonUtil.getDefaultSettingInt(context, key);
	}

	public static int getIntPrefM4(Context context) {
		int key = ConfigKeys.WPB_LOG_INT;
		return CommonUtil.getDefaultSettingInt(context, key);
	}

	static long getRetryMillisK4(Context context) {
		int key = ConfigKeys.WPB_RETRY_INTERVAL;
		// The setting is in seconds. Multiplying by 1000L does the arithmetic in long, so large
		// values cannot overflow int: 30 gives 30000 ms.
		return CommonUtil.getDefaultSettingInt(context, key) * 1000L;
	}

	static int getSecondaryIntPref(Context ctx) {
		int key = ConfigKeys.WPB_SECONDARY_INT;
		return CommonUtil.getDefaultSettingInt(ctx, key);
	}

	static long getTimeoutMillisL4(Context context) {
		int key = ConfigKeys.WPB_TIMEOUT;
		// Seconds to milliseconds in long arithmetic, for example 10 gives 10000.
		return CommonUtil.getDefaultSettingInt(context, key) * 1000L;
	}

	public static String getSalesforceDefaultUploadPath(Context context) {
		String str = context.getString(R.string.defval_wpb_calllog_upload_path_for_salesforce);
		String result = SettingsStore.decryptFieldValue(str);
		return result;
	}

	static int getIntPrefJ4(Context context) {
		int key = ConfigKeys.WPB_RETRY_LIMIT;
		return CommonUtil.getDefaultSettingInt(context, key);
	}

	static int getIntPrefH3(Context context) {
		int key = ConfigKeys.WPB_SERVICE_LIMIT;
		return CommonUtil.getDefaultSettingInt(context, key);
	}

	static int getIntPrefG3(Context context) {
		int key = ConfigKeys.WPB_SERVICE_INT;
		return CommonUtil.getDefaultSettingInt(context, key);
	}

	public static String getHttpErrorMessage(Context context, WpbException.ErrorCode ec) {
		String text = null;
		switch (ec) {
		case EC9011:
			// Time-out
			text = context.getString(R.string.wpb_http_timeout, ec.getCode());
			break;
		case EC9064:
		case EC9065:
		case EC9074:
			// Username/Password is incorrect.
			text = context.getString(R.string.wpb_http_auth_ng, ec.getCode());
			break;
		default:
			text = context.getString(R.string.wpb_http_error, ec.getCode());
			break;
		}
		return text;
	}

	/**
	 * Returns call-log error message.
	 * 
	 * @param context application Context
	 * @param ec WPB exception error code
	 * @param multiline whether the message variant with a line break is used
	 * @return display message
	 */
	public static String getCallLogErrorMessage(
			Context context, WpbException.ErrorCode ec, boolean multiline) {
		String text = null;
		switch (ec) {
		case EC9011:
			// Time-out		
			text = context.getString(
					multiline ? R.string.wpb_http_timeout_new_line_spbx : R.string.wpb_http_timeout_spbx,
					ec.getCode(),
					getPhonebookServiceLabel(context));
			break;
		case EC9064:
		case EC9065:
		case EC9074:
			// Username/Password is incorrect.
			text = context.getString(
					multiline ? R.string.wpb_http_auth_ng_new_line_spbx : R.string.wpb_http_auth_ng_spbx,
					ec.getCode(),
					getPhonebookServiceLabel(context));
			break;
		case EC9072:
		case EC9073:
		case EC9075:
		case EC9077:
		case EC9099:
			// Every message variant takes the error code and then the service label as format
			// arguments, in that order.
			text = context.getString(
					multiline ? R.string.wpb_calllog_upload_failed_new_line_spbx: R.string.wpb_calllog_upload_failed_spbx,
					ec.getCode(),
					getPhonebookServiceLabel(context));
			break;
		default:
			text = context.getString(
					multiline ? R.string.wpb_http_error_new_line_spbx : R.string.wpb_http_error_spbx,
					ec.getCode(),
					getPhonebookServiceLabel(context));
			break;
		}
		return text;
	}

	static float getAnimationAlpha(Context ctx) {

		int key = ConfigKeys.WPB_ANIMATION_TRANSPARENCY;
		int v = CommonUtil.getDefaultSettingInt(ctx, key);
		// The setting is a transparency percentage: 30 gives a start alpha of 0.7 and 0 gives
		// fully opaque. Values outside 0..100 are not clamped, so 150 gives -0.5.
		return 1.0f - v / 100.0f;
	}

	public static Animation createFadeAnimation(Context context) {
		float alphaF = getAnimationAlpha(context);
		long offset = getAnimationOffsetMillis(context);

		long duration = getAnimationDurationMillis(context);
		// Animation.setDuration throws on a negative value. A zero or negative setting becomes 1
		// ms, so after the offset the fade jumps straight to fully transparent.
		if (duration <= 0) {
			duration = 1;
		}

		AlphaAnimation delegate = new AlphaAnimation(alphaF, 0.0f);
		delegate.setDuration(duration);
		delegate.setStartOffset(offset);
		// Fill before keeps the start alpha during the start offset. Fill after keeps alpha 0 once
		// the fade ends, so the view stays transparent until the animation is cleared.
		delegate.setFillBefore(true);
		delegate.setFillAfter(true);

		return delegate;
	}

	static long getAnimationDurationMillis(Context ctx) {
		int key = ConfigKeys.WPB_ANIMATION_DURATION;
		// Seconds to milliseconds in long arithmetic. A result of 0 or less is raised to 1 ms by
		// createFadeAnimation.
		return CommonUtil.getDefaultSettingInt(ctx, key) * 1000L;
	}

	static long getAnimationOffsetMillis(Context ctx) {
		int key = ConfigKeys.WPB_ANIMATION_OFFSET;
		// Seconds to milliseconds in long arithmetic; used as the delay before the fade starts.
		return CommonUtil.getDefaultSettingInt(ctx, key) * 1000L;
	}

	private static final String TAG = "WpbUtil";
}
