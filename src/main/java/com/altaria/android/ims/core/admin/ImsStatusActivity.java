/*
 * Shows a read-only summary of the IMS settings and the live framework state on one screen.
 * onCreate starts the daemon service and builds a ServiceConnection; onResume binds to the service
 * and registers StatusReceiver, and onPause undoes both, so the two must stay paired. When the
 * binding connects, refreshAll fills every setting view from the default SharedPreferences,
 * through SettingsDefaults with resource defaults, and queries the service for state. Later
 * stateUpdated broadcasts refresh only the state views. The service field, set and cleared by the
 * connection callbacks, is the state the refresh methods share.
 */
package com.altaria.android.ims.core.admin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.ims.service.ServiceActions;
import app.ims.service.ServiceResolver;

import locator.ServiceLocator;

import app.log2.Logger;

import x4.NameFormatter;
import x4.StateFormatter;

import framework.FrameworkStateFormatter;
import config.ListValueMapper;

public class ImsStatusActivity extends Activity implements ServiceActions
{
	private final static String LOGTAG = "ImsStatusActivity";

	/**
	 * Binder proxy to the daemon, non-null only between onServiceConnected and
	 * onServiceDisconnected; refreshServiceState treats null as not connected.
	 */
	private com.altaria.android.ims.core.service.IBeagle service = null;
	private ServiceConnection connection = null;
	private StatusReceiver receiver = null;
	/**
	 * Fetched in onCreate; onResume needs it to build the bind intent, so onCreate must run first.
	 */
	private ServiceResolver enabler = null;

	/**
	 * Maps a stored access-mode string to a string resource id by the code AccessModeParser
	 * returns. Codes 0 and 1 get their own labels, while 2 and any other code share the third
	 * label, so an unexpected value still shows something.
	 */
	public static final int toAccessMode(String val)
	{
		switch (app.network.AccessModeParser.parse(val))
		{
		case 0:
			return resources.ResourceIds.TlsDefaults.accessModeZero();
		case 1:
			return resources.ResourceIds.TlsDefaults.accessModeOne();
		case 2:
			return resources.ResourceIds.TlsDefaults.accessModeTwo();
		default:
			return resources.ResourceIds.TlsDefaults.accessModeTwo();
		}
	}

	/**
	 * Only "extended" differs; any other value, null included, shows the rfc5626 label, because
	 * equals is called on the constant.
	 */
	public static final int toPingMode(String val)
	{
		if ("rfc5626".equals(val)) { return resources.ResourceIds.TlsDefaults.pingModeRfc5626(); }
		if ("extended".equals(val)) { return resources.ResourceIds.TlsDefaults.pingModeExtended(); }

		return resources.ResourceIds.TlsDefaults.pingModeRfc5626();
	}

	/**
	 * Listens for state-change broadcasts from the service while the activity is resumed; it
	 * refreshes only the two state views, not the settings rows.
	 */
	private class StatusReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			Logger.d(LOGTAG, "onReceive. action=[" + intent.getAction() + "]");

			if (ServiceActions.stateUpdated.equals(action)) {
				String enabler = intent.getStringExtra("enabler");
				// The extras are only logged, and a missing type shows as -1.
				int type = intent.getIntExtra("type", -1);

				Logger.d(LOGTAG, "onReceive. action=[" + intent.getAction() + "], enabler=[" + enabler + "], type=[" + type + "]");

				refreshServiceState();
			}
		}
	}

	/**
	 * Full refresh run on each service connection: state first, then every settings group.
	 */
	private void refreshAll()
	{
		refreshServiceState();

		updateNetworkViews();
		updateIdentityViews();
		updateAuthViews();
		updateSipViews();
		updateRegistrationViews();
	}

	private void updateRegistrationViews()
	{
		// Every view used here must exist in the layout; unlike the optional Milenage rows in
		// updateAuthViews, none of these lookups is null-checked.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		TextView captive = null;
		String value = null;
		// The yes/no labels are resolved once and reused for every boolean row below.
		String on = getString(resources.ResourceIds.TlsDefaults.yesLabel());
		String off = getString(resources.ResourceIds.TlsDefaults.noLabel());

		// reg_pkg
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.regPkgView());
		value = NameFormatter.unwrap(app.ims.service.SettingsDefaults.getStringSetting(this, prefs,
				"pref_reg_pkg", resources.ResourceIds.TlsDefaults.regPkgDefault()));
		captive.setText(NameFormatter.wrap(value));

		// clear_reg
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.clearRegView());
		boolean set = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_clear_reg", resources.ResourceIds.TlsDefaults.clearRegDefault());
		captive.setText(set ? on : off);

		// reg_expires
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.regExpiresView());
		captive.setText(String.valueOf(app.ims.service.SettingsDefaults.getIntSetting(this, prefs,
			"pref_reg_expires", resources.ResourceIds.TlsDefaults.regExpiresDefault())));

		// pref_tag
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.prefTagView());
		value = app.ims.service.SettingsDefaults.getStringSetting(this, prefs,
			"pref_pref_tag", resources.ResourceIds.TlsDefaults.prefTagDefault());
		// Looks up the index of the stored value and shows the entry at that index, turning a
		// stored list value into its display text.
		captive.setText(ListValueMapper.valueAt(ListValueMapper.indexOf(value)));

		// path_tag
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.pathTagView());
		value = app.ims.service.SettingsDefaults.getStringSetting(this, prefs,
			"pref_path_tag", resources.ResourceIds.TlsDefaults.pathTagDefault());
		captive.setText(ListValueMapper.valueAt(ListValueMapper.indexOf(value)));

		// use_allow
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.useAllowView());
		set = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_use_allow", resources.ResourceIds.TlsDefaults.useAllowDefault());
		captive.setText(set ? on : off);

		// use_expires
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.useExpiresView());
		set = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_use_expires", resources.ResourceIds.TlsDefaults.useExpiresDefault());
		captive.setText(set ? on : off);
	}

	private void updateNetworkViews()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		TextView captive = null;
		String value = null;

		// access_mode
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.accessModeView());
		value = app.ims.service.SettingsDefaults.getStringSetting(this, prefs,
			"pref_access_mode", resources.ResourceIds.TlsDefaults.accessModeDefault());
		// toAccessMode returns a resource id, so getString resolves it to the text shown.
		captive.setText(getString(toAccessMode(value)));

		// static_flag
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.staticFlagView());
		boolean flag = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_static_flag", resources.ResourceIds.TlsDefaults.staticFlagDefault());
		// True shows the static label and false the dynamic one.
		captive.setText(flag ? getString(resources.ResourceIds.TlsDefaults.staticLabel()) : getString(resources.ResourceIds.TlsDefaults.dynamicLabel()));

		// local_addr
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.localAddrView());
		// Read straight from preferences with no default, so an address that was never set shows
		// the unset label instead of an empty field.
		value = prefs.getString("pref_local_addr", null);
		captive.setText(value == null ? getString(resources.ResourceIds.TlsDefaults.unsetLabel()) : value);

		// local_sip_port
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.localSipPortView());
		try {
			captive.setText(Integer.toString(app.ims.service.SettingsDefaults.getIntSetting(this, prefs,
				"pref_local_sip_port", resources.ResourceIds.TlsDefaults.localSipPortDefault())));
		}
		catch (Exception e) {
			// If reading the port throws, the preference is reset to the resource default,
			// committed and shown, so the next read finds a stored int.
			int default_value = app.ims.service.SettingsDefaults.getIntResource(this, resources.ResourceIds.TlsDefaults.localSipPortDefault());

			Logger.e(LOGTAG, "failed to load pref. key=[pref_local_sip_port]. override default value=[" + default_value + "]", e);

			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt("pref_local_sip_port", default_value);
			// commit writes synchronously, so the repaired value is stored before the view shows
			// it.
			ed.commit();

			captive.setText(Integer.toString(default_value));
		}

		// pcscf_addr
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.pcscfAddrView());
		value = app.ims.service.SettingsDefaults.getStringSetting(this, prefs,
			"pref_pcscf_addr", resources.ResourceIds.TlsDefaults.pcscfAddrDefault());
		captive.setText(value);

		// pcscf_port
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.pcscfPortView());
		try {
			captive.setText(Integer.toString(app.ims.service.SettingsDefaults.getIntSetting(this, prefs,
				"pref_pcscf_port", resources.ResourceIds.TlsDefaults.pcscfPortDefault())));
		}
		catch (Exception e) {
			// Same repair path as the SIP port, applied to the pcscf port.
			int default_value = app.ims.service.SettingsDefaults.getIntResource(this, resources.ResourceIds.TlsDefaults.pcscfPortDefault());

			Logger.e(LOGTAG, "failed to load pref. key=[pref_pcscf_port]. override default value=[" + default_value + "]", e);

			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt("pref_pcscf_port", default_value);
			ed.commit();

			captive.setText(Integer.toString(default_value));
		}
	}

	private void updateAuthViews()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		TextView captive = null;
		String value = null;
		boolean flag = false;
		String on = getString(resources.ResourceIds.TlsDefaults.yesLabel());
		String off = getString(resources.ResourceIds.TlsDefaults.noLabel());

		// enable_auth
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.enableAuthView());
		flag = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_enable_auth", resources.ResourceIds.TlsDefaults.enableAuthDefault());
		captive.setText(flag ? on : off);

		// check_stale
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.staleCheckView());
		flag = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_check_stale", resources.ResourceIds.TlsDefaults.staleCheckDefault());
		captive.setText(flag ? on : off);

		// digest_passwd
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.digestPasswdView());
		value = app.ims.service.SettingsDefaults.getStringSetting(this, prefs,
			"pref_digest_passwd", resources.ResourceIds.TlsDefaults.digestPasswdDefault());
		// The password is never displayed: each character becomes one asterisk, so "abc" shows as
		// "***", and a null or empty value shows nothing.
		String masked = new String();
		if ((value != null) && (value.length() > 0)) {
			for (int i = 0; i < value.length(); ++i) {
				masked += "*";
			}
		}
		captive.setText(masked);

		// milenage_k (optional)
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.milenageKView());
		// The Milenage rows are optional in the layout; when the id is absent, findViewById
		// returns null and the row is skipped.
		if (captive != null) {
			value = app.ims.service.SettingsDefaults.getStringSetting(this, prefs,
				"pref_milenage_k", resources.ResourceIds.TlsDefaults.milenageKDefault());
			masked = new String();
			if ((value != null) && (value.length() > 0)) {
				for (int i = 0; i < value.length(); ++i) {
					masked += "*";
				}
			}
			captive.setText(masked);
		}

		// milenage_op (optional)
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.milenageOpView());
		if (captive != null) {
			value = app.ims.service.SettingsDefaults.getStringSetting(this, prefs,
				"pref_milenage_op", resources.ResourceIds.TlsDefaults.milenageOpDefault());
			masked = new String();
			if ((value != null) && (value.length() > 0)) {
				for (int i = 0; i < value.length(); ++i) {
					masked += "*";
				}
			}
			captive.setText(masked);
		}

		// no_blank_auth
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.noBlankAuthView());
		flag = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_no_blank_auth", resources.ResourceIds.TlsDefaults.noBlankAuthDefault());
		captive.setText(flag ? on : off);
	}

	/**
	 * Fills the two state views from the bound service, or shows NOT_CONNECTED in both when there
	 * is no binding or a query throws.
	 */
	private void refreshServiceState()
	{
		try {
			// The local copy keeps the null check and the first query on the same reference even
			// if the disconnect callback clears the field meanwhile.
			com.altaria.android.ims.core.service.IBeagle svc = service;
			if (svc == null) {
				Logger.w(LOGTAG, "skip refreshServiceState. not connected with daemon");
				((TextView)findViewById(resources.ResourceIds.ViewIds.enablerStateView()))
					.setText("NOT_CONNECTED");
				((TextView)findViewById(resources.ResourceIds.ViewIds.frameworkCoreStateView()))
					.setText("NOT_CONNECTED");
			}
			else {
				// The "framework" state goes to the enabler-state view and the "framework.core"
				// state to the framework-core view.
				showFrameworkState(svc.query("framework"));
				showFrameworkCoreState(service.query("framework.core"));
			}
		}
		catch (Exception e) {
			Logger.e(LOGTAG, "faield to get framework/enabler state", e);

			((TextView)findViewById(resources.ResourceIds.ViewIds.enablerStateView()))
				.setText("NOT_CONNECTED");
			((TextView)findViewById(resources.ResourceIds.ViewIds.frameworkCoreStateView()))
				.setText("NOT_CONNECTED");
		}
	}

	/**
	 * Fills the SIP rows; numbers are shown as decimal text and booleans as the yes/no labels.
	 */
	private void updateSipViews()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		TextView captive = null;
		String value = null;
		boolean flag = false;
		int number = 0;
		String on = getString(resources.ResourceIds.TlsDefaults.yesLabel());
		String off = getString(resources.ResourceIds.TlsDefaults.noLabel());

		// tcp_threshold
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.tcpThresholdView());
		captive.setText(String.valueOf(app.ims.service.SettingsDefaults.getIntSetting(this, prefs,
			"pref_tcp_threshold", resources.ResourceIds.TlsDefaults.tcpThresholdDefault())));

		// sip_timer
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.sipTimerView());
		value = app.ims.service.SettingsDefaults.getStringSetting(this, prefs,
			"pref_sip_timer", resources.ResourceIds.TlsDefaults.sipTimerDefault());
		// toSipTimerType returns a resource id, and setText(int) resolves it as a string resource.
		captive.setText(toSipTimerType(value));

		// sip_outbound
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.sipOutboundView());
		flag = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_sip_outbound", resources.ResourceIds.TlsDefaults.sipOutboundDefault());
		captive.setText(flag ? on : off);

		// force_outbound
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.forceOutboundView());
		flag = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_force_outbound", resources.ResourceIds.TlsDefaults.forceOutboundDefault());
		captive.setText(flag ? on : off);

		// no_outbound_tags
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.noOutboundTagsView());
		flag = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_no_outbound_tags", resources.ResourceIds.TlsDefaults.noOutboundTagsDefault());
		captive.setText(flag ? on : off);

		// quick_flow
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.quickFlowView());
		flag = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_quick_flow", resources.ResourceIds.TlsDefaults.quickFlowDefault());
		captive.setText(flag ? on : off);

		// ping_mode
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.pingModeView());
		value = app.ims.service.SettingsDefaults.getStringSetting(this, prefs,
			"pref_ping_mode", resources.ResourceIds.TlsDefaults.pingModeDefault());
		captive.setText(getString(toPingMode(value)));

		// ping_interval
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.pingIntervalView());
		number = app.ims.service.SettingsDefaults.getIntSetting(this, prefs,
			"pref_ping_interval", resources.ResourceIds.TlsDefaults.pingIntervalDefault());
		captive.setText(String.valueOf(number));

		// pong_expires
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.pongExpiresView());
		number = app.ims.service.SettingsDefaults.getIntSetting(this, prefs,
			"pref_pong_expires", resources.ResourceIds.TlsDefaults.pongExpiresDefault());
		captive.setText(String.valueOf(number));

		// use_udp_only
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.useUdpOnlyView());
		flag = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_use_udp_only", resources.ResourceIds.TlsDefaults.useUdpOnlyDefault());
		captive.setText(flag ? on : off);

		// use_udp_3g
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.useUdp3gView());
		flag = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_use_udp_3g", resources.ResourceIds.TlsDefaults.useUdp3gDefault());
		captive.setText(flag ? on : off);

		// tls_transport_3g
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.tlsTransport3gView());
		flag = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_tls_transport_3g", resources.ResourceIds.TlsDefaults.tlsTransport3gDefault());
		captive.setText(flag ? on : off);

		// tls_transport_wifi
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.tlsTransportWifiView());
		flag = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_tls_transport_wifi", resources.ResourceIds.TlsDefaults.tlsTransportWifiDefault());
		captive.setText(flag ? on : off);

		// random_usrinfo
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.randomUsrinfoView());
		flag = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_random_usrinfo", resources.ResourceIds.TlsDefaults.randomUsrinfoDefault());
		captive.setText(flag ? on : off);

		// global_location
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.globalLocationView());
		flag = app.ims.service.SettingsDefaults.getBooleanSetting(this, prefs,
			"pref_global_location", resources.ResourceIds.TlsDefaults.globalLocationDefault());
		captive.setText(flag ? on : off);
	}

	/**
	 * Identity strings are shown as stored, or as the resource default when unset; unlike the
	 * passwords, they are not masked.
	 */
	private void updateIdentityViews()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		TextView captive = null;
		String value = null;

		// display
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.displayView());
		value = app.ims.service.SettingsDefaults.getStringSetting(this, prefs,
			"pref_display", resources.ResourceIds.TlsDefaults.displayDefault());
		captive.setText(value);

		// public_uid
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.publicUidView());
		value = app.ims.service.SettingsDefaults.getStringSetting(this, prefs,
			"pref_public_uid", resources.ResourceIds.TlsDefaults.publicUidDefault());
		captive.setText(value);

		// private_uid
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.privateUidView());
		value = app.ims.service.SettingsDefaults.getStringSetting(this, prefs,
			"pref_private_uid", resources.ResourceIds.TlsDefaults.privateUidDefault());
		captive.setText(value);

		// home_domain
		captive = (TextView)findViewById(resources.ResourceIds.ViewIds.homeDomainView());
		value = app.ims.service.SettingsDefaults.getStringSetting(this, prefs,
			"pref_home_domain", resources.ResourceIds.TlsDefaults.homeDomainDefault());
		captive.setText(value);
	}

	/**
	 * Shows the framework.core state code as text; the wording depends entirely on StateFormatter.
	 */
	private void showFrameworkCoreState(int state)
	{
		String stripped = StateFormatter.format(state);

		TextView captive = (TextView)findViewById(resources.ResourceIds.ViewIds.frameworkCoreStateView());
		captive.setText(stripped);
	}

	/**
	 * The framework state uses FrameworkStateFormatter and is shown in the enabler-state view.
	 */
	private void showFrameworkState(int state)
	{
		String stripped = FrameworkStateFormatter.format(state);

		TextView captive = (TextView)findViewById(resources.ResourceIds.ViewIds.enablerStateView());
		captive.setText(stripped);
	}

	/**
	 * Only the exact lowercase values match, since the comparison is case-sensitive; anything
	 * else, null included, gets the other label.
	 */
	public static final int toSipTimerType(String val) {
		if ("rfc3261".equals(val)) { return resources.ResourceIds.TlsDefaults.sipTimerRfc3261(); }
		if ("3gpp".equals(val)) { return resources.ResourceIds.TlsDefaults.sipTimer3gpp(); }

		return resources.ResourceIds.TlsDefaults.sipTimerOther();
	}

	//
	// activity overrides
	//

	@Override public void onCreate(Bundle savedState)
	{
		Logger.d(LOGTAG, "onCreate");
		super.onCreate(savedState);

		// The layout must be set before any findViewById call in the update methods.
		setContentView(resources.ResourceIds.Layouts.imsStatusLayout());

		//
		// start the daemon service.
		//
		enabler = (ServiceResolver)ServiceLocator.get(1);
		enabler.startForegroundServiceCompat(this, enabler.createStartIntent(this));

		// Only built here; the binding happens in onResume, so this one connection is reused
		// across pause and resume cycles.
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName compName, IBinder binder) {
				Logger.d(LOGTAG, "onServiceConnected");
				// Each connection or reconnection triggers a full refresh, and the settings rows
				// are filled only here.
				service = com.altaria.android.ims.core.service.IBeagle.ImsServiceStub.asInterface(binder);
				refreshAll();
			}

			@Override
			public void onServiceDisconnected(ComponentName compName) {
				Logger.d(LOGTAG, "onServiceDisconnected");
				// Clearing the field makes later refreshes show NOT_CONNECTED until the binding
				// returns.
				service = null;
			}
		};
	}

	@Override public void onPause()
	{
		Logger.d(LOGTAG, "onPause");

		// Undoes onResume; the receiver and connection must have been registered and bound there,
		// which the lifecycle order guarantees.
		unregisterReceiver(receiver);
		unbindService(connection);

		super.onPause();
	}

	@Override public void onResume()
	{
		Logger.d(LOGTAG, "onResume");

		Intent intent = enabler.createBeagleIntent(this);

		// BIND_AUTO_CREATE creates the service if it is not already running.
		bindService(intent, connection, Context.BIND_AUTO_CREATE);

		// A fresh receiver is made on each resume, paired with the unregister in onPause.
		receiver = new StatusReceiver();

		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		ContextCompat.registerReceiver(this, receiver,
				new IntentFilter(ServiceActions.stateUpdated),
				ContextCompat.RECEIVER_NOT_EXPORTED);

		super.onResume();
	}
}

// EOF
