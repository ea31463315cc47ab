/*
 * Edits how calls connect on the current network: a connection mode (0 disconnected, 1 internet, 2
 * VPN), the list of Wi-Fi SSIDs treated as VPN networks, and a VPN server address. getCurrentMode
 * reads the saved mode once VoIP is ready; before that it derives one from the active network and
 * whether that network's APN or SSID is in the VPN list. Preference changes reach updatePreference
 * through PreferenceChangeListener, which saves the value and refreshes the summaries. onResume
 * reloads every preference from storage before registering the listener, and onPause unregisters
 * it. Returning from the SSID list screen re-checks the Wi-Fi mode.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import config.ConfigAccessor;
import config.ConfigKeys;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.util.ServiceCodeManager;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.setting.PushCallActivity;
import com.altaria.android.ims.call.util.CustomizePlainEditTextPreference;

import app.calling.AsciiInputFilter;

import java.util.List;

import app.ims.service.SettingsHandler;

import app.network.NetworkInfo;
import app.network.NetworkInfo2;
import app.network.NetworkMonitor;
import app.network.NetworkUtil;
import app.network.WifiNetworkInfo;
import app.network.MobileNetworkState;
import app.network.CellularNetworkState;

import app.log2.Logger;
import app.log2.PermissionUtils;

import app.carrier.ActivityKeys;
import app.analytics2.VoipUtils;
import app.device.DeviceModeChecker;
import push.PushCallTiming;
import app.vpn.VpnSettingsHandler;
import app.call.resources.AppFlags;

import com.garrebex.voip.android.client.push.call.PushCallUtils;

public class VpnSettingActivity extends BasePreferenceActivity implements ConfigAccessor {
	/**
	 * A single instance, so that onPause unregisters the same object that onResume registered.
	 */
	private final PreferenceChangeListener prefListener = new PreferenceChangeListener();
	private SettingsHandler configStore;
	private VpnSettingsHandler apnStore;
	/**
	 * Set only when AppFlags.ENABLED is true; when non-empty it switches the VPN label to the
	 * service-code wording.
	 */
	private String serviceCode = null;

	/**
	 * Once VoIP is ready the stored mode string is taken as it is, even if the network has changed
	 * since. Before that the mode is worked out from the live network.
	 */
	private VpnMode getCurrentMode() {
		VpnMode vpnMode;
		if (VoipUtils.isVoipReady(this)) { 
			// VoIPサービス準備完了後

			String vmode = configStore.readString(SETTINGS_GROUP, ConfigKeys.VPN_MODE);
			Logger.debug("VpnSettingActivity", "vpn mode=[" + vmode + "]");

			vpnMode = new VpnMode(vmode);
		} else { 
			// VoIPサービス準備完了前

			vpnMode = detectVpnMode();
			Logger.debug("VpnSettingActivity", "initial vpn mode=[" + vpnMode + "]");
		}
		return vpnMode;

	}

	/**
	 * Network type 1 builds a Wi-Fi state, 0 and 5 build a cellular state, 6 builds a mobile
	 * state, and any other type gives none. The mode is then 0 with no network, 1 with an
	 * available one, and 2 when the APN or SSID is in the VPN list. For example, on Wi-Fi with
	 * SSID "office" stored under list type 2, the result is mode 2, access 2, name "office".
	 */
	private VpnMode detectVpnMode() {
		// 接続モード 0: 未接続, 1: インターネット, 2: VPN
		int cmode = 0;
		// アクセス種別 0: なし, 1: APN, 2: SSID, 3: その他
		int atype = 0;

		// ネットワーク取得
		NetworkInfo2 netinfo = null;
		NetworkInfo anet = NetworkUtil.getNetworkInfo(this);
		if (anet != null) {
			switch (anet.getType()) {
				case 1:
					netinfo = new WifiNetworkInfo(anet, null);
					break;

				case 0:
				case 5:
					TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					CellularNetworkState cellular = new CellularNetworkState(anet, null, telephony);
					if (cellular.isCdma()) {
						// CDMA gets a fixed APN name instead of a lookup.
						cellular.setApn("cdma2000");
					} else {
						NetworkMonitor.setApnInfo(this, cellular);
					}
					netinfo = cellular;
					break;

				case 6:
					netinfo = new MobileNetworkState(anet, null);
					break;

				default:
					break;
			}
		}

		VpnSettingsHandler vpn = new VpnSettingsHandler(this);

		String value = null;
		if (netinfo != null && netinfo.isAvailable()) {
			if (netinfo.isCellular()) { // モバイル通信の場合
				CellularNetworkState cellNet = (CellularNetworkState) netinfo;
				atype = 1;
				cmode = 1;
				value = cellNet.getApn();
			} else if (netinfo.isWifi()) { // Wi-Fi接続の場合
				WifiNetworkInfo wifiNet = (WifiNetworkInfo) netinfo;
				atype = 2;
				cmode = 1;
				value = wifiNet.getSsid();
			} else if (netinfo.isWimax()) {
				atype = 3;
				cmode = 1;
			}

			// Only APN and SSID names can be looked up, and the access type doubles as the list
			// type in the store.
			if (cmode == 1 && (atype == 1 || atype == 2)) {
				if (vpn.containsValue(atype, value)) {
					cmode = 2;
				}
			}
		}

		return new VpnMode(cmode, atype, value, 1);
	}

	private void notifyPushCallAvailable(int cmode) {
		Logger.debug("VpnSettingActivity", "notifyPushCallAvailable: cmode=[" + cmode + "]");

		// The push call screen opens only for internet mode, when VoIP is ready (with fallback)
		// and the push call confirmation has not been done yet.
		if (cmode == 1 && VoipUtils.isVoipReadyWithFallback(this, true) && !PushCallUtils.isConfirmDone(this)) {

			Logger.debug("VpnSettingActivity", "startPushCallActivity");
			startActivity(new Intent(this, PushCallActivity.class).putExtra(
					"push_call_timing", PushCallTiming.FIRST_BOOT.name()));
		}
	}

	/**
	 * requestCode is always 1, coming from apnLauncher. Only Wi-Fi is re-checked: if the current
	 * SSID was added to or removed from the list, the mode moves between 2 and 1 and is saved. For
	 * example, with "lab" saved as mode 1, adding "lab" gives cmode 2, which differs from 1, so
	 * the mode is saved.
	 */
	private void handleApnResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("VpnSettingActivity", "onActivityResult");
		if (requestCode == 1) {
			VpnMode vmode = getCurrentMode();
			if (vmode.getAccessType() == 2) {
				List<String> list = apnStore.getValues(2);
				int cmode = (list != null && list.contains(vmode.getApName())) ?
						2 : 1;
				
				if (cmode != vmode.getConnectionMode()) {
					saveVpnMode(cmode, vmode.getAccessType(), vmode.getApName());
				}
			}
		}
	}

	private void updatePreference(SharedPreferences shared, String key, boolean isChanged) {
		PreferenceScreen pref;
		if ("pref_vpn_mode".equals(key)) {
			refreshVpnMode(shared, isChanged);
		} else if ("pref_vpn_ssid".equals(key)) {

			pref = (PreferenceScreen) getPreferenceByKey("pref_vpn_ssid");

			List<String> list = apnStore.getValues(2);
			if (list == null || list.size() == 0) {
				pref.setSummary(getString(R.string.com0201_empty_vpn_ssid));
			} else {

				// Joins the names with ", " and then removes the trailing separator, so ["a","b"]
				// becomes "a, b, " and then "a, b". The list is non-empty here, so the length is
				// at least 2.
				StringBuffer buf = new StringBuffer();
				for (String name : list) {
					buf.append(name);
					buf.append(", ");
				}
				int len = buf.length();
				buf.delete(len - 2, len);
				pref.setSummary(buf.toString());
			}

		} else if ("pref_vpn_server_addr".equals(key)) {
			refreshServerAddr(isChanged);
		}
	}

	/**
	 * isChanged is false, so each handler loads values from storage and saves nothing.
	 */
	private void refreshAllPreferences() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);

		updatePreference(shared, "pref_vpn_mode", false);

		updatePreference(shared, "pref_vpn_ssid", false);

		updatePreference(shared, "pref_vpn_server_addr", false);
	}

	/**
	 * When the call is not a change, the mode picker is disabled if there is no access type, and
	 * it is set from the stored mode. The summary is then always built from the picker's value. On
	 * a change, the mode is saved and the VPN list is kept in step: choosing VPN adds the current
	 * name, and any other mode removes it.
	 */
	private void refreshVpnMode(SharedPreferences shared, boolean isChanged) {
		ListPreference pref_mode = (ListPreference) getPreferenceByKey("pref_vpn_mode");
		VpnMode vmode = getCurrentMode();

		if (!isChanged) {
			boolean enable = vmode.hasAccessType();
			pref_mode.setEnabled(enable);

			String cmode = VpnMode.ConnectionMode.formatConnectionMode(vmode.getConnectionMode());
			pref_mode.setValue(cmode);
		}
		{
			String value = pref_mode.getValue();
			int cmode = VpnMode.ConnectionMode.parseConnectionMode(value);

			String summary = buildModeSummary(cmode, vmode.getApName());
			pref_mode.setSummary(summary);

			if (isChanged) {
				// VPNモードを保存
				int atype = vmode.getAccessType();
				String apName = vmode.getApName();
				saveVpnMode(cmode, atype, apName);

				boolean listchanged;
				if (cmode == 2) {
					listchanged = apnStore.addIfAbsent(atype, apName);
				} else {
					listchanged = apnStore.deleteIfPresent(atype, apName);
				}
				// Only the SSID list has a summary on this screen, so any other access type that
				// changed the list is logged.
				if (listchanged && (atype != 1)) { // APNの場合はSSIDの表示を更新しない
					if (atype == 2) {
						updatePreference(shared, "pref_vpn_ssid", isChanged);
					} else {
						Logger.warning("VpnSettingActivity", "invalid access type. atype=[" + VpnMode.AccessType.formatAccessType(atype) + "]");
					}
				}
			}
		}
	}

	/**
	 * With saveRequired false, the stored address is loaded into the field. With true, the field
	 * text is written to both the primary and backup keys. Either way, it then checks the
	 * effective server address and warns if it is empty.
	 */
	private void refreshServerAddr(boolean saveRequired) {
		final int kServerAddr = ConfigKeys.VPN_SERVER_ADDR;

		EditTextPreference pref = (EditTextPreference) getPreferenceByKey("pref_vpn_server_addr");
		if (pref != null) {
			if (!saveRequired) {
				String text = configStore.readString(SETTINGS_GROUP, kServerAddr);
				pref.setText(text);
				Logger.info("VpnSettingActivity", "refreshVpnServerAddr: load text=[" + text + "]");
			}

			String text = pref.getText();
			if (saveRequired) {
				configStore.setString(SETTINGS_GROUP, kServerAddr, text);
				Logger.info("VpnSettingActivity", "refreshVpnServerAddr: saved text=[" + text + "]");

				final int kServerAddrBackup = ConfigKeys.VPN_SERVER_ADDR_BACKUP;
				configStore.setString(SETTINGS_GROUP, kServerAddrBackup, text);
			}
		}

		String addr = DeviceModeChecker.getServerAddress(this);
		// A null address shows nothing; only an empty string shows the toast.
		if (addr == null) {
		} else if (addr.length() == 0) {
			Toast.makeText(this, R.string.com0201_empty_vpn_server_addr, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Example: cmode 2 with an empty serviceCode and apn "office" gives the VPN label followed by
	 * " (office)". An unknown mode gives only the name part, or an empty string when there is no
	 * name.
	 */
	private String buildModeSummary(int cmode, String apn) {
		StringBuffer summary = new StringBuffer();

		switch (cmode) {
			case 0:
				summary.append(getString(R.string.com0201_vpn_cmode_disconnected));
				break;
			case 1:
				summary.append(getString(R.string.com0201_vpn_cmode_internet));
				break;
			case 2:
				if (!TextUtils.isEmpty(serviceCode)) {
					summary.append(getString(R.string.com0201_vpn_cmode_vpn_service_code, serviceCode));
				}
				else {
					summary.append(getString(R.string.com0201_vpn_cmode_vpn));
				}
				break;
			default:
				summary.append("");
				break;
		}

		if (apn != null && apn.length() > 0) {
			summary.append(" (");
			summary.append(apn);
			summary.append(")");
		}

		return summary.toString();
	}

	/**
	 * Every save of the mode also runs the push call check, including saves made from
	 * handleApnResult.
	 */
	private void saveVpnMode(int cmode, int atype, String apName) {
		VpnMode vmode = new VpnMode(cmode, atype, apName, 2);

		configStore.setString(SETTINGS_GROUP, ConfigKeys.VPN_MODE, vmode.toSettingString());

		notifyPushCallAvailable(cmode);
	}

	@Override
	public void onPreferencesReady() {

		// Without location permission the activity finishes before any of the setup below,
		// including creating the stores.
		if (!PermissionUtils.isGranted(this, ActivityKeys.LOCATION_PERMISSION)) {
			Logger.error("VpnSettingActivity", "onCreate location permission is not granted: finish.");
			finish();
			return;
		}

		if (AppFlags.ENABLED) {
			serviceCode = ServiceCodeManager.getInstance().getFooter();
			if (!TextUtils.isEmpty(serviceCode)) {
				setTitle(getString(R.string.com0201_label_service_code, serviceCode));
				ListPreference mode = (ListPreference) getPreferenceByKey("pref_vpn_mode");
				// Replaces the labels with two entries: the first original label, plus the VPN
				// label carrying the service code.
				mode.setEntries(new CharSequence[] { mode.getEntries()[0], getString(R.string.com0201_vpn_cmode_vpn_service_code, serviceCode) });
			}
			if (!TextUtils.isEmpty(ServiceCodeManager.getInstance().getCurrentServiceCode())) {
				EditTextPreference serverAddr = (EditTextPreference) getPreferenceByKey("pref_vpn_server_addr");
				serverAddr.setTitle(getString(R.string.com0201_vpn_server_addr_title_service_code));
				serverAddr.setDialogTitle(getString(R.string.com0201_vpn_server_addr_dlg_service_code));
			}
		}

		// configStore stays null if construction throws.
		try {
			configStore = new SettingsHandler(this);
		} catch (Exception e) {
		}
		apnStore = new VpnSettingsHandler(this);

		// SSID
		getPreferenceByKey("pref_vpn_ssid")
				.setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {
							public boolean onPreferenceClick(Preference preference) {
								Intent intent = new Intent(VpnSettingActivity.this, VpnApnListActivity.class);
								intent.putExtra("type", 2);
								// Launching through apnLauncher sends the return to
								// handleApnResult.
								apnLauncher.launch(intent);
								return false;
							}
						});
		
		// Lets only ASCII characters into the server address field.
		InputFilter []destFilters = new InputFilter[1];
		destFilters[0] = new AsciiInputFilter();
		((CustomizePlainEditTextPreference) getPreferenceByKey("pref_vpn_server_addr")).applyEditTextConfig(destFilters);
	}

	private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences shared, String key) {
			Logger.debug("VpnSettingActivity", "onSharedPreferenceChanged; key=[" + key + "]");

			// A null key names no single preference to refresh.
			if (key == null) {
				return;
			}

			// Treated as a user change, so the value is saved as well as displayed.
			updatePreference(shared, key, true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("VpnSettingActivity", "onCreate");

		super.onCreate(savedInstanceState);
		setPreferenceFragment(R.xml.pref_com0201);

	}

	@Override
	protected void onDestroy() {
		Logger.debug("VpnSettingActivity", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Logger.debug("VpnSettingActivity", "onPause");
		super.onPause();

		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
		shared.unregisterOnSharedPreferenceChangeListener(prefListener);

		VoipUtils.markUsage(this);
	}

	@Override
	public void onResume() {
		Logger.debug("VpnSettingActivity", "onResume");
		super.onResume();

		// A failure is logged so that resume continues and the listener still gets registered.
		try {
			refreshAllPreferences();
		} catch (Exception e) {
			Logger.error("VpnSettingActivity", "onResume refreshAllPreferences failed: " + e);
		}

		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered after the refresh, so the setValue and setText calls made while loading are
		// not handled as user changes and saved again.
		shared.registerOnSharedPreferenceChangeListener(prefListener);
	}

	/**
	 * Initialised as a field so that registration happens during construction, which
	 * registerForActivityResult requires before the activity starts.
	 */
	private ActivityResultLauncher<Intent> apnLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					handleApnResult(1, result.getResultCode(), result.getData());
				}
			});
}
