/*
 * Maps names the framework uses to this app's resource ids: string defaults for settings,
 * notification channels, notice texts, labels, and view, layout, menu and xml ids. Most getters
 * return a constant id from the app's R or from android.R, and several pairs of names return the
 * same id. The two register methods hold one ResourceSet and one SignalInfoSource in static
 * fields, and each call replaces the earlier value. NoticeCodes is the only part that looks
 * anything up at run time: it asks ServiceLocator for a ServiceResolver and falls back to platform
 * presence icons.
 */
package resources;

import com.garrebex.voip.android.smartpbx.R;

import app.ims.service.ServiceResolver;
import app.signal.SignalInfoSource;
import locator.ServiceLocator;
import setup.ResourceSet;

/**
 * Resource ids of the IMS framework screens, notices and settings defaults. The getters give R
 * ids of this app; the framework code asks for them here instead of naming the app's R. The app
 * registers its ResourceSet and its signal source at start (ComApplication, BaseComApplication).
 */
public class ResourceIds {

	/**
	 * Static fields shared by every caller in the process; each register call overwrites the value
	 * held.
	 */
	private static ResourceSet resourceSet;
	private static SignalInfoSource signalInfoSource;

	/**
	 * The overload is chosen by the argument's static type, so a bare null literal needs a cast to
	 * compile.
	 */
	public static void register(ResourceSet set) {
		resourceSet = set;
	}

	public static void register(SignalInfoSource source) {
		signalInfoSource = source;
	}

	/**
	 * String resources: the defaults of the framework, core and beagle settings (read with
	 * getString and parsed by the caller), notification channels, notice texts and labels.
	 */
	public static class TlsDefaults {
		/**
		 * Every getter returns a compile-time R id, so renaming a resource without updating its
		 * getter breaks the build rather than a lookup at run time.
		 */
		public static int acceptAnyRealm() {
			return R.string.defval_accept_any_realm;
		}

		public static int appAccessMode() {
			return R.string.defval_app_access_mode;
		}

		/**
		 * Same id as appAccessMode, so a change to the resource reaches both names;
		 * getBeagleFlagKey further down returns it too.
		 */
		public static int accessModeDefault() {
			return R.string.defval_app_access_mode;
		}

		public static int appDigestPasswd() {
			return R.string.defval_app_digest_passwd;
		}

		/**
		 * digestPasswdDefault and appDigestPasswd both give the digest password default.
		 */
		public static int digestPasswdDefault() {
			return R.string.defval_app_digest_passwd;
		}

		public static int appDisplay() {
			return R.string.defval_app_display;
		}

		/**
		 * displayDefault returns the same id as appDisplay.
		 */
		public static int displayDefault() {
			return R.string.defval_app_display;
		}

		/**
		 * appLocalAddr has no Default-suffixed twin.
		 */
		public static int appLocalAddr() {
			return R.string.defval_app_local_addr;
		}

		public static int appStaticFlag() {
			return R.string.defval_app_static_flag;
		}

		/**
		 * staticFlagDefault returns the same id as appStaticFlag, and getBeagleKey further down
		 * returns it too.
		 */
		public static int staticFlagDefault() {
			return R.string.defval_app_static_flag;
		}

		public static int authRegOnly() {
			return R.string.defval_auth_reg_only;
		}

		public static int autoBoot() {
			return R.string.defval_auto_boot;
		}

		public static int batterySaveMode() {
			return R.string.defval_battery_save_mode;
		}

		public static int clearReg() {
			return R.string.defval_clear_reg;
		}

		/**
		 * clearRegDefault returns the same id as clearReg.
		 */
		public static int clearRegDefault() {
			return R.string.defval_clear_reg;
		}

		public static int daemonRecovery() {
			return R.string.defval_daemon_recovery;
		}

		/**
		 * daemonWait and getInviteWaitTimerId return the same id.
		 */
		public static int daemonWait() {
			return R.string.defval_daemon_wait;
		}

		public static int getInviteWaitTimerId() {
			return R.string.defval_daemon_wait;
		}

		public static int defaultRetry() {
			return R.string.defval_default_retry;
		}

		public static int defvalHash() {
			return R.string.defval_hash;
		}

		public static int delayRetrans200Invite() {
			return R.string.defval_delay_retrans_200invite;
		}

		public static int enableAuth() {
			return R.string.defval_enable_auth;
		}

		/**
		 * enableAuthDefault returns the same id as enableAuth.
		 */
		public static int enableAuthDefault() {
			return R.string.defval_enable_auth;
		}

		public static int enableNwprof() {
			return R.string.defval_enable_nwprof;
		}

		public static int enablePushCall() {
			return R.string.defval_enable_push_call;
		}

		public static int enableSipOutbound() {
			return R.string.defval_enable_sip_outbound;
		}

		/**
		 * sipOutboundDefault returns the same id as enableSipOutbound.
		 */
		public static int sipOutboundDefault() {
			return R.string.defval_enable_sip_outbound;
		}

		public static int enableStaleCheck() {
			return R.string.defval_enable_stale_check;
		}

		/**
		 * staleCheckDefault returns the same id as enableStaleCheck.
		 */
		public static int staleCheckDefault() {
			return R.string.defval_enable_stale_check;
		}

		public static int enableUdpPing() {
			return R.string.defval_enable_udp_ping;
		}

		/**
		 * flowRecoverBase and flowRecoverMax are two separate resources with no other names.
		 */
		public static int flowRecoverBase() {
			return R.string.defval_flow_recover_base;
		}

		public static int flowRecoverMax() {
			return R.string.defval_flow_recover_max;
		}

		public static int forceSipOutbound() {
			return R.string.defval_force_sip_outbound;
		}

		/**
		 * forceOutboundDefault returns the same id as forceSipOutbound.
		 */
		public static int forceOutboundDefault() {
			return R.string.defval_force_sip_outbound;
		}

		public static int globalLocation() {
			return R.string.defval_global_location;
		}

		/**
		 * globalLocationDefault returns the same id as globalLocation, and so does getTimeoutKey
		 * further down.
		 */
		public static int globalLocationDefault() {
			return R.string.defval_global_location;
		}

		public static int homeDomain() {
			return R.string.defval_home_domain;
		}

		/**
		 * homeDomainDefault returns the same id as homeDomain, and so does
		 * Strings.defaultHomeDomain.
		 */
		public static int homeDomainDefault() {
			return R.string.defval_home_domain;
		}

		public static int ipHeaderTos() {
			return R.string.defval_ip_header_tos;
		}

		/**
		 * getSipIpHeaderTosId returns the same id as ipHeaderTos.
		 */
		public static int getSipIpHeaderTosId() {
			return R.string.defval_ip_header_tos;
		}

		public static int logLevel() {
			return R.string.defval_log_level;
		}

		public static int milenageK() {
			return R.string.defval_milenage_k;
		}

		/**
		 * milenageKDefault returns the same id as milenageK.
		 */
		public static int milenageKDefault() {
			return R.string.defval_milenage_k;
		}

		public static int milenageOp() {
			return R.string.defval_milenage_op;
		}

		/**
		 * milenageOpDefault returns the same id as milenageOp.
		 */
		public static int milenageOpDefault() {
			return R.string.defval_milenage_op;
		}

		/**
		 * Each ngn getter has its own resource; getCoreModeKey further down also returns ngnMode's
		 * id.
		 */
		public static int ngnHgwTelnum() {
			return R.string.defval_ngn_hgw_telnum;
		}

		public static int ngnHttpAddr() {
			return R.string.defval_ngn_http_addr;
		}

		public static int ngnHttpPort() {
			return R.string.defval_ngn_http_port;
		}

		public static int ngnMode() {
			return R.string.defval_ngn_mode;
		}

		public static int ngnTerminalType() {
			return R.string.defval_ngn_terminal_type;
		}

		public static int noBlankAuth() {
			return R.string.defval_no_blank_auth;
		}

		/**
		 * noBlankAuthDefault returns the same id as noBlankAuth, and so does getSessionTimerKey
		 * further down.
		 */
		public static int noBlankAuthDefault() {
			return R.string.defval_no_blank_auth;
		}

		public static int noOutboundTags() {
			return R.string.defval_no_outbound_tags;
		}

		/**
		 * noOutboundTagsDefault returns the same id as noOutboundTags.
		 */
		public static int noOutboundTagsDefault() {
			return R.string.defval_no_outbound_tags;
		}

		/**
		 * Network profiles 1 to 8 each have one ping interval and one pong expiry default. The
		 * digit in the getter matches the digit in the resource name, and none of them has a
		 * second name.
		 */
		public static int nwprof1PingInterval() {
			return R.string.defval_nwprof_1_ping_interval;
		}

		public static int nwprof1PongExpires() {
			return R.string.defval_nwprof_1_pong_expires;
		}

		public static int nwprof2PingInterval() {
			return R.string.defval_nwprof_2_ping_interval;
		}

		public static int nwprof2PongExpires() {
			return R.string.defval_nwprof_2_pong_expires;
		}

		public static int nwprof3PingInterval() {
			return R.string.defval_nwprof_3_ping_interval;
		}

		public static int nwprof3PongExpires() {
			return R.string.defval_nwprof_3_pong_expires;
		}

		public static int nwprof4PingInterval() {
			return R.string.defval_nwprof_4_ping_interval;
		}

		public static int nwprof4PongExpires() {
			return R.string.defval_nwprof_4_pong_expires;
		}

		public static int nwprof5PingInterval() {
			return R.string.defval_nwprof_5_ping_interval;
		}

		public static int nwprof5PongExpires() {
			return R.string.defval_nwprof_5_pong_expires;
		}

		public static int nwprof6PingInterval() {
			return R.string.defval_nwprof_6_ping_interval;
		}

		public static int nwprof6PongExpires() {
			return R.string.defval_nwprof_6_pong_expires;
		}

		public static int nwprof7PingInterval() {
			return R.string.defval_nwprof_7_ping_interval;
		}

		public static int nwprof7PongExpires() {
			return R.string.defval_nwprof_7_pong_expires;
		}

		public static int nwprof8PingInterval() {
			return R.string.defval_nwprof_8_ping_interval;
		}

		public static int nwprof8PongExpires() {
			return R.string.defval_nwprof_8_pong_expires;
		}

		/**
		 * getRtpPortRangeKey further down returns this same id.
		 */
		public static int optionsReqTimeout() {
			return R.string.defval_options_req_timeout;
		}

		public static int pathTag() {
			return R.string.defval_path_tag;
		}

		/**
		 * pathTagDefault returns the same id as pathTag, and so does getCoreLimitKey.
		 */
		public static int pathTagDefault() {
			return R.string.defval_path_tag;
		}

		/**
		 * getRegisterExpiryKey returns this id as well.
		 */
		public static int pauthInvOnly() {
			return R.string.defval_pauth_inv_only;
		}

		/**
		 * The resource is defval_pcscf_addr, with no IPv4 in its name; pcscfAddrDefault returns
		 * the same id.
		 */
		public static int pcscfIpv4Addr() {
			return R.string.defval_pcscf_addr;
		}

		public static int pcscfAddrDefault() {
			return R.string.defval_pcscf_addr;
		}

		public static int pcscfPort() {
			return R.string.defval_pcscf_port;
		}

		/**
		 * pcscfPortDefault returns the same id as pcscfPort.
		 */
		public static int pcscfPortDefault() {
			return R.string.defval_pcscf_port;
		}

		public static int pingInterval() {
			return R.string.defval_ping_interval;
		}

		/**
		 * pingIntervalDefault returns the same id as pingInterval; udpPingInterval further down is
		 * a different resource.
		 */
		public static int pingIntervalDefault() {
			return R.string.defval_ping_interval;
		}

		public static int pingMode() {
			return R.string.defval_ping_mode;
		}

		/**
		 * pingModeDefault returns the same id as pingMode.
		 */
		public static int pingModeDefault() {
			return R.string.defval_ping_mode;
		}

		public static int pongExpires() {
			return R.string.defval_pong_expires;
		}

		/**
		 * pongExpiresDefault returns the same id as pongExpires.
		 */
		public static int pongExpiresDefault() {
			return R.string.defval_pong_expires;
		}

		public static int prefTag() {
			return R.string.defval_pref_tag;
		}

		/**
		 * prefTagDefault returns the same id as prefTag, and so does getCoreRetryKey.
		 */
		public static int prefTagDefault() {
			return R.string.defval_pref_tag;
		}

		public static int privateUid() {
			return R.string.defval_private_uid;
		}

		/**
		 * privateUidDefault returns the same id as privateUid, and so does
		 * Strings.defaultPrivateUid.
		 */
		public static int privateUidDefault() {
			return R.string.defval_private_uid;
		}

		public static int publicUid() {
			return R.string.defval_public_uid;
		}

		/**
		 * publicUidDefault returns the same id as publicUid, and so does Strings.defaultPublicUid.
		 */
		public static int publicUidDefault() {
			return R.string.defval_public_uid;
		}

		public static int quickFlowRecovery() {
			return R.string.defval_quick_flow_recovery;
		}

		/**
		 * quickFlowDefault returns the same id as quickFlowRecovery; quickFlowRecoveryTimer is a
		 * separate resource.
		 */
		public static int quickFlowDefault() {
			return R.string.defval_quick_flow_recovery;
		}

		public static int quickFlowRecoveryTimer() {
			return R.string.defval_quick_flow_recovery_timer;
		}

		public static int randomUsrinfo() {
			return R.string.defval_random_usrinfo;
		}

		/**
		 * randomUsrinfoDefault returns the same id as randomUsrinfo, and so does getMaxSessionKey.
		 */
		public static int randomUsrinfoDefault() {
			return R.string.defval_random_usrinfo;
		}

		public static int regExpires() {
			return R.string.defval_reg_expires;
		}

		/**
		 * regExpiresDefault returns the same id as regExpires.
		 */
		public static int regExpiresDefault() {
			return R.string.defval_reg_expires;
		}

		/**
		 * The reg package default has only this Default-suffixed getter.
		 */
		public static int regPkgDefault() {
			return R.string.defval_reg_pkg;
		}

		/**
		 * StringIds.DEF_REG_RECOVERY_GUARD_TIMER returns the same id.
		 */
		public static int regRecoveryGuardTimer() {
			return R.string.defval_reg_recovery_guard_timer;
		}

		/**
		 * getCoreTimeoutKey also returns this id.
		 */
		public static int reginfoMode() {
			return R.string.defval_reginfo_mode;
		}

		public static int restartFlag() {
			return R.string.defval_restart_flag;
		}

		public static int retransmissionTimeout2xx() {
			return R.string.defval_retransmission_timeout_2xx;
		}

		/**
		 * getRetryIntervalKey also returns this id.
		 */
		public static int sharedCredential() {
			return R.string.defval_shared_credential;
		}

		/**
		 * sipLastPort, localSipPortDefault and getSipUdpPort all give this one id.
		 */
		public static int sipLastPort() {
			return R.string.defval_sip_last_port;
		}

		public static int localSipPortDefault() {
			return R.string.defval_sip_last_port;
		}

		/**
		 * getSipTlsPort returns the max port id and getSipTcpPort the min port id.
		 */
		public static int sipMaxPort() {
			return R.string.defval_sip_max_port;
		}

		public static int sipMinPort() {
			return R.string.defval_sip_min_port;
		}

		public static int sipTimer() {
			return R.string.defval_sip_timer;
		}

		/**
		 * sipTimerDefault returns the same id as sipTimer, and so does getBeagleModeKey.
		 */
		public static int sipTimerDefault() {
			return R.string.defval_sip_timer;
		}

		public static int specMode() {
			return R.string.defval_spec_mode;
		}

		public static int tcpConnectTimeout() {
			return R.string.defval_tcp_connect_timeout;
		}

		public static int tcpThreshold() {
			return R.string.defval_tcp_threshold;
		}

		/**
		 * tcpThresholdDefault returns the same id as tcpThreshold; tcpConnectTimeout is a separate
		 * resource.
		 */
		public static int tcpThresholdDefault() {
			return R.string.defval_tcp_threshold;
		}

		public static int terminalProduct() {
			return R.string.defval_terminal_product;
		}

		/**
		 * StringIds.DEF_TLS_CIPHER_SUITE gives this same id.
		 */
		public static int tlsCipherSuite() {
			return R.string.defval_tls_cipher_suite;
		}

		public static int tlsConfirmServerCert() {
			return R.string.defval_tls_confirm_server_cert;
		}

		/**
		 * The server certificate check and its CN check are two separate resources.
		 */
		public static int tlsConfirmServerCertCn() {
			return R.string.defval_tls_confirm_server_cert_cn;
		}

		public static int tlsTransport3g() {
			return R.string.defval_tls_transport_3g;
		}

		/**
		 * tlsTransport3gDefault returns the same id as tlsTransport3g.
		 */
		public static int tlsTransport3gDefault() {
			return R.string.defval_tls_transport_3g;
		}

		public static int tlsTransportWifi() {
			return R.string.defval_tls_transport_wifi;
		}

		/**
		 * tlsTransportWifiDefault returns the same id as tlsTransportWifi.
		 */
		public static int tlsTransportWifiDefault() {
			return R.string.defval_tls_transport_wifi;
		}

		public static int udpPingInterval() {
			return R.string.defval_udp_ping_interval;
		}

		public static int useAllow() {
			return R.string.defval_use_allow;
		}

		/**
		 * useAllowDefault returns the same id as useAllow, and so does getCoreIntKey.
		 */
		public static int useAllowDefault() {
			return R.string.defval_use_allow;
		}

		public static int useExpires() {
			return R.string.defval_use_expires;
		}

		/**
		 * useExpiresDefault returns the same id as useExpires, and so does getCoreFlagKey.
		 */
		public static int useExpiresDefault() {
			return R.string.defval_use_expires;
		}

		public static int useUdp3g() {
			return R.string.defval_use_udp_3g;
		}

		/**
		 * useUdp3gDefault returns the same id as useUdp3g.
		 */
		public static int useUdp3gDefault() {
			return R.string.defval_use_udp_3g;
		}

		/**
		 * The use-UDP-only default has only this Default-suffixed getter.
		 */
		public static int useUdpOnlyDefault() {
			return R.string.defval_use_udp_only;
		}

		public static int wifiLock() {
			return R.string.defval_wifi_lock;
		}

		// Defaults ComApplication seeds for the same framework, core and beagle keys.
		public static int getSipUdpPort() {
			// None of these getters has a resource of its own. Each returns an id already given
			// above under a setting name, so changing defval_sip_last_port, for example, also
			// changes what getSipUdpPort gives.
			return R.string.defval_sip_last_port;
		}

		public static int getSipTcpPort() {
			return R.string.defval_sip_min_port;
		}

		public static int getSipTlsPort() {
			return R.string.defval_sip_max_port;
		}

		public static int getSessionTimerKey() {
			return R.string.defval_no_blank_auth;
		}

		public static int getRegisterExpiryKey() {
			return R.string.defval_pauth_inv_only;
		}

		public static int getRetryIntervalKey() {
			return R.string.defval_shared_credential;
		}

		public static int getKeepAliveKey() {
			return R.string.defval_accept_any_realm;
		}

		public static int getMaxSessionKey() {
			return R.string.defval_random_usrinfo;
		}

		public static int getTimeoutKey() {
			return R.string.defval_global_location;
		}

		public static int getRtpPortRangeKey() {
			return R.string.defval_options_req_timeout;
		}

		public static int getCoreFlagKey() {
			return R.string.defval_use_expires;
		}

		public static int getCoreIntKey() {
			return R.string.defval_use_allow;
		}

		public static int getCoreModeKey() {
			return R.string.defval_ngn_mode;
		}

		public static int getCoreTimeoutKey() {
			return R.string.defval_reginfo_mode;
		}

		public static int getCoreRetryKey() {
			return R.string.defval_pref_tag;
		}

		public static int getCoreLimitKey() {
			return R.string.defval_path_tag;
		}

		public static int getBeagleKey() {
			return R.string.defval_app_static_flag;
		}

		public static int getBeagleFlagKey() {
			return R.string.defval_app_access_mode;
		}

		public static int getBeagleModeKey() {
			return R.string.defval_sip_timer;
		}

		// Notification channels: 1 service state, 2 incoming call, 3 information, 4 call in progress, 5 full-screen call.
		public static int getGroupNameRes() {
			return R.string.notification_group_name;
		}

		public static int getGroupDescRes() {
			return R.string.notification_group_desc;
		}

		/**
		 * Each of the five channels has an id string and a name string, numbered as in the note
		 * above.
		 */
		public static int getChannel1IdRes() {
			return R.string.notification_channel_1_id;
		}

		public static int getChannel1NameRes() {
			return R.string.notification_channel_1_name;
		}

		public static int getChannel2IdRes() {
			return R.string.notification_channel_2_id;
		}

		public static int getChannel2NameRes() {
			return R.string.notification_channel_2_name;
		}

		public static int getChannel3IdRes() {
			return R.string.notification_channel_3_id;
		}

		public static int getChannel3NameRes() {
			return R.string.notification_channel_3_name;
		}

		public static int getChannel4IdRes() {
			return R.string.notification_channel_4_id;
		}

		public static int getChannel4NameRes() {
			return R.string.notification_channel_4_name;
		}

		public static int getChannel5IdRes() {
			return R.string.notification_channel_5_id;
		}

		public static int getChannel5NameRes() {
			return R.string.notification_channel_5_name;
		}

		/**
		 * Three more names for channel ids: channelId gives channel 1, getChannelId channel 2 and
		 * getChannelIdRes channel 3.
		 */
		public static int channelId() {
			return R.string.notification_channel_1_id;
		}

		public static int getChannelId() {
			return R.string.notification_channel_2_id;
		}

		public static int getChannelIdRes() {
			return R.string.notification_channel_3_id;
		}

		// Notice texts and labels.
		public static int notificationTitle() {
			return R.string.ims_notification_title;
		}

		/**
		 * Registered, registering, unregistered, connecting, reconnecting, network unavailable,
		 * service down, config error and core error each have a ticker string and a text string.
		 */
		public static int registeredTicker() {
			return R.string.ims_registered_ticker;
		}

		public static int registeredText() {
			return R.string.ims_registered_text;
		}

		public static int registeringTicker() {
			return R.string.ims_registering_ticker;
		}

		public static int registeringText() {
			return R.string.ims_registering_text;
		}

		public static int unregisteredTicker() {
			return R.string.ims_unregistered_ticker;
		}

		public static int unregisteredText() {
			return R.string.ims_unregistered_text;
		}

		public static int connectingTicker() {
			return R.string.ims_connecting_ticker;
		}

		public static int connectingText() {
			return R.string.ims_connecting_text;
		}

		public static int reconnectingTicker() {
			return R.string.ims_reconnecting_ticker;
		}

		public static int reconnectingText() {
			return R.string.ims_reconnecting_text;
		}

		public static int networkUnavailableTicker() {
			return R.string.ims_network_unavailable_ticker;
		}

		public static int networkUnavailableText() {
			return R.string.ims_network_unavailable_text;
		}

		public static int serviceDownTicker() {
			return R.string.ims_service_down_ticker;
		}

		public static int serviceDownText() {
			return R.string.ims_service_down_text;
		}

		public static int configErrorTicker() {
			return R.string.ims_config_error_ticker;
		}

		public static int configErrorText() {
			return R.string.ims_config_error_text;
		}

		public static int coreErrorTicker() {
			return R.string.ims_core_error_ticker;
		}

		public static int coreErrorText() {
			return R.string.ims_core_error_text;
		}

		public static int restartToast() {
			return R.string.ims_restart_toast;
		}

		/**
		 * The notice and register dialogs each have a title and a message string.
		 */
		public static int getNoticeTitle() {
			return R.string.ims_notice_title;
		}

		public static int getNoticeMessage() {
			return R.string.ims_notice_message;
		}

		public static int getRegisterTitle() {
			return R.string.ims_register_title;
		}

		public static int getRegisterMessage() {
			return R.string.ims_register_message;
		}

		/**
		 * Error texts and notices come in pairs named by code; codes 5, 6 and 9 have only a text
		 * getter.
		 */
		public static int getErrorTitleDefault() {
			return R.string.ims_error_title_default;
		}

		public static int getErrorNoticeDefault() {
			return R.string.ims_error_notice_default;
		}

		public static int getErrorTextAuth() {
			return R.string.ims_error_text_auth;
		}

		public static int getErrorNoticeAuth() {
			return R.string.ims_error_notice_auth;
		}

		public static int getErrorTextSipCode() {
			return R.string.ims_error_text_sip_code;
		}

		public static int getErrorNoticeSipCode() {
			return R.string.ims_error_notice_sip_code;
		}

		public static int getErrorTextNoCode() {
			return R.string.ims_error_text_no_code;
		}

		public static int getErrorNoticeNoCode() {
			return R.string.ims_error_notice_no_code;
		}

		public static int getErrorTextCode2() {
			return R.string.ims_error_text_code2;
		}

		public static int getErrorNoticeCode2() {
			return R.string.ims_error_notice_code2;
		}

		public static int getErrorTextCode4() {
			return R.string.ims_error_text_code4;
		}

		public static int getErrorNoticeCode4() {
			return R.string.ims_error_notice_code4;
		}

		public static int getErrorTextCode5() {
			return R.string.ims_error_text_code5;
		}

		public static int getErrorTextCode6() {
			return R.string.ims_error_text_code6;
		}

		public static int getErrorTextCode7() {
			return R.string.ims_error_text_code7;
		}

		public static int getErrorNoticeCode7() {
			return R.string.ims_error_notice_code7;
		}

		public static int getErrorTextCode8() {
			return R.string.ims_error_text_code8;
		}

		public static int getErrorNoticeCode8() {
			return R.string.ims_error_notice_code8;
		}

		public static int getErrorTextCode9() {
			return R.string.ims_error_text_code9;
		}

		public static int yesLabel() {
			return R.string.ims_label_yes;
		}

		public static int noLabel() {
			return R.string.ims_label_no;
		}

		public static int staticLabel() {
			return R.string.ims_label_static;
		}

		public static int dynamicLabel() {
			return R.string.ims_label_dynamic;
		}

		public static int unsetLabel() {
			return R.string.ims_label_unset;
		}

		/**
		 * The word in the getter matches the resource suffix: accessModeZero returns
		 * ims_access_mode_0.
		 */
		public static int accessModeZero() {
			return R.string.ims_access_mode_0;
		}

		public static int accessModeOne() {
			return R.string.ims_access_mode_1;
		}

		public static int accessModeTwo() {
			return R.string.ims_access_mode_2;
		}

		public static int pingModeRfc5626() {
			return R.string.ims_ping_mode_rfc5626;
		}

		public static int pingModeExtended() {
			return R.string.ims_ping_mode_extended;
		}

		public static int sipTimerRfc3261() {
			return R.string.ims_sip_timer_rfc3261;
		}

		public static int sipTimer3gpp() {
			return R.string.ims_sip_timer_3gpp;
		}

		public static int sipTimerOther() {
			return R.string.ims_sip_timer_other;
		}

		public static int pushTimeoutExtension() {
			return R.string.defval_push_timeout_extension;
		}

		// Access point names that select the carrier profile.
		public static int getSpModeApnId() {
			return R.string.apn_sp_mode;
		}

		public static int getMoperaUApnId() {
			return R.string.apn_mopera_u;
		}

		public static int getMvnoApnId() {
			return R.string.apn_mvno;
		}

		public static int getSoftBankApnId() {
			return R.string.apn_softbank;
		}

		public static int getEMobileApnId() {
			return R.string.apn_emobile;
		}
	}

	public static class Defaults {
		/**
		 * The only getter of Defaults; it gives the alarm type default.
		 */
		public static int getIntSettingResId() {
			return R.string.defval_alarm_type;
		}
	}

	public static class StringIds {
		/**
		 * Upper-case names that return the same ids as TlsDefaults.regRecoveryGuardTimer and
		 * tlsCipherSuite.
		 */
		public static int DEF_REG_RECOVERY_GUARD_TIMER() {
			return R.string.defval_reg_recovery_guard_timer;
		}

		public static int DEF_TLS_CIPHER_SUITE() {
			return R.string.defval_tls_cipher_suite;
		}
	}

	public static class Strings {
		/**
		 * Titles of the seven preference screens: network, user, auth, TLS, stack, core and HGW.
		 */
		public static int networkSettings() {
			return R.string.ims_pref_network;
		}

		public static int userSettings() {
			return R.string.ims_pref_user;
		}

		public static int authSettings() {
			return R.string.ims_pref_auth;
		}

		public static int tlsSettings() {
			return R.string.ims_pref_tls;
		}

		public static int stackSettings() {
			return R.string.ims_pref_stack;
		}

		public static int coreSettings() {
			return R.string.ims_pref_core;
		}

		public static int hgwSettings() {
			return R.string.ims_pref_hgw;
		}

		public static int staticEnabled() {
			return R.string.ims_static_enabled;
		}

		public static int staticDisabled() {
			return R.string.ims_static_disabled;
		}

		/**
		 * Labels for the three SIM modes; defaultSimMode further down gives the id of their
		 * default.
		 */
		public static int simModeUsimAuto() {
			return R.string.ims_sim_mode_usim_auto;
		}

		public static int simModeUsimManual() {
			return R.string.ims_sim_mode_usim_manual;
		}

		public static int simModeIsimManual() {
			return R.string.ims_sim_mode_isim_manual;
		}

		public static int noSubscriberIdMessage() {
			return R.string.ims_no_subscriber_id;
		}

		/**
		 * Five setting defaults; three of them return the same ids as TlsDefaults.privateUid,
		 * homeDomain and publicUid.
		 */
		public static int defaultSimMode() {
			return R.string.defval_sim_mode;
		}

		public static int defaultImsi() {
			return R.string.defval_imsi;
		}

		public static int defaultPrivateUid() {
			return R.string.defval_private_uid;
		}

		public static int defaultHomeDomain() {
			return R.string.defval_home_domain;
		}

		public static int defaultPublicUid() {
			return R.string.defval_public_uid;
		}
	}

	/** Views of the IMS status screen (layout ims_status). */
	public static class ViewIds {
		/**
		 * Each getter maps to an ims_status_ view id; the method name drops that prefix and adds
		 * View.
		 */
		public static int accessModeView() {
			return R.id.ims_status_access_mode;
		}

		public static int clearRegView() {
			return R.id.ims_status_clear_reg;
		}

		public static int digestPasswdView() {
			return R.id.ims_status_digest_passwd;
		}

		public static int displayView() {
			return R.id.ims_status_display;
		}

		public static int enableAuthView() {
			return R.id.ims_status_enable_auth;
		}

		public static int enablerStateView() {
			return R.id.ims_status_enabler_state;
		}

		public static int forceOutboundView() {
			return R.id.ims_status_force_outbound;
		}

		public static int frameworkCoreStateView() {
			return R.id.ims_status_framework_core_state;
		}

		public static int globalLocationView() {
			return R.id.ims_status_global_location;
		}

		public static int homeDomainView() {
			return R.id.ims_status_home_domain;
		}

		public static int localAddrView() {
			return R.id.ims_status_local_addr;
		}

		public static int localSipPortView() {
			return R.id.ims_status_local_sip_port;
		}

		public static int milenageKView() {
			return R.id.ims_status_milenage_k;
		}

		public static int milenageOpView() {
			return R.id.ims_status_milenage_op;
		}

		public static int noBlankAuthView() {
			return R.id.ims_status_no_blank_auth;
		}

		public static int noOutboundTagsView() {
			return R.id.ims_status_no_outbound_tags;
		}

		public static int pathTagView() {
			return R.id.ims_status_path_tag;
		}

		public static int pcscfAddrView() {
			return R.id.ims_status_pcscf_addr;
		}

		public static int pcscfPortView() {
			return R.id.ims_status_pcscf_port;
		}

		public static int pingIntervalView() {
			return R.id.ims_status_ping_interval;
		}

		public static int pingModeView() {
			return R.id.ims_status_ping_mode;
		}

		public static int pongExpiresView() {
			return R.id.ims_status_pong_expires;
		}

		public static int prefTagView() {
			return R.id.ims_status_pref_tag;
		}

		public static int privateUidView() {
			return R.id.ims_status_private_uid;
		}

		public static int publicUidView() {
			return R.id.ims_status_public_uid;
		}

		public static int quickFlowView() {
			return R.id.ims_status_quick_flow;
		}

		public static int randomUsrinfoView() {
			return R.id.ims_status_random_usrinfo;
		}

		public static int regExpiresView() {
			return R.id.ims_status_reg_expires;
		}

		public static int regPkgView() {
			return R.id.ims_status_reg_pkg;
		}

		public static int sipOutboundView() {
			return R.id.ims_status_sip_outbound;
		}

		public static int sipTimerView() {
			return R.id.ims_status_sip_timer;
		}

		public static int staleCheckView() {
			return R.id.ims_status_stale_check;
		}

		public static int staticFlagView() {
			return R.id.ims_status_static_flag;
		}

		public static int tcpThresholdView() {
			return R.id.ims_status_tcp_threshold;
		}

		/**
		 * The two resource names are spelled differently: tls_transport3g has no underscore before
		 * 3g, while tls_transport_wifi keeps one.
		 */
		public static int tlsTransport3gView() {
			return R.id.ims_status_tls_transport3g;
		}

		public static int tlsTransportWifiView() {
			return R.id.ims_status_tls_transport_wifi;
		}

		public static int useAllowView() {
			return R.id.ims_status_use_allow;
		}

		public static int useExpiresView() {
			return R.id.ims_status_use_expires;
		}

		/**
		 * Likewise use_udp3g here, against use_udp_3g for the setting default.
		 */
		public static int useUdp3gView() {
			return R.id.ims_status_use_udp3g;
		}

		public static int useUdpOnlyView() {
			return R.id.ims_status_use_udp_only;
		}
	}

	public static class Layouts {
		/**
		 * activityPreferences sits among the layouts but returns an R.xml id, so callers must
		 * treat it as an xml resource, not a layout.
		 */
		public static int imsStatusLayout() {
			return R.layout.ims_status;
		}

		public static int imsPreference() {
			return R.layout.ims_preference;
		}

		public static int activityPreferences() {
			return R.xml.ims_user_prefs;
		}
	}

	public static class Layout {
		/**
		 * Layout and Layouts are separate classes; listScreen and getListLayout both return
		 * list_screen.
		 */
		public static int listScreen() {
			return R.layout.list_screen;
		}

		public static int getListLayout() {
			return R.layout.list_screen;
		}
	}

	public static class Id {
		/**
		 * listView and getListView return the same id.
		 */
		public static int listView() {
			return R.id.list_view;
		}

		public static int getListView() {
			return R.id.list_view;
		}
	}

	public static class Ids {
		/**
		 * menuStart, menuStop and menuShutdown are menu item ids; Menus.imsPreference gives the
		 * menu resource itself.
		 */
		public static int prefList() {
			return R.id.pref_list;
		}

		public static int menuStart() {
			return R.id.menu_ims_start;
		}

		public static int menuStop() {
			return R.id.menu_ims_stop;
		}

		public static int menuShutdown() {
			return R.id.menu_ims_shutdown;
		}
	}

	public static class Menus {
		public static int imsPreference() {
			return R.menu.ims_preference;
		}
	}

	public static class Xmls {
		/**
		 * Xmls and PreferenceXml hold the network, stack and TLS preference xml ids; the user
		 * preference xml is under Layouts.activityPreferences.
		 */
		public static int networkPrefs() {
			return R.xml.ims_network_prefs;
		}

		public static int stackPrefs() {
			return R.xml.ims_stack_prefs;
		}
	}

	public static class PreferenceXml {
		public static int tlsPrefXml() {
			return R.xml.ims_tls_prefs;
		}
	}

	/** Icons and texts of the notices the call resolver hands to the service. */
	public static class Notices {
		/**
		 * Platform drawables from android.R, present on every device, unlike the app's own icons
		 * that follow.
		 */
		public static int getWarningIcon() {
			return android.R.drawable.stat_sys_warning;
		}

		public static int getErrorIcon() {
			return android.R.drawable.stat_notify_error;
		}

		// Notification icons of the VPN (location) mode: 1 not registered, 0 registered.
		public static int getUnsetId() {
			return R.drawable.stat_kennel_disconnected;
		}

		public static int getServiceId() {
			return R.drawable.stat_kennel_up;
		}
	}

	/** Notification icons used when the resolver gives none. */
	public static class Fallbacks {
		/**
		 * Platform presence icons; NoticeCodes falls back to unregisteredIcon and connectingIcon.
		 */
		public static int registeredIcon() {
			return android.R.drawable.presence_online;
		}

		public static int unregisteredIcon() {
			return android.R.drawable.presence_offline;
		}

		public static int connectingIcon() {
			return android.R.drawable.presence_away;
		}

		public static int networkUnavailableIcon() {
			return android.R.drawable.presence_busy;
		}
	}

	/**
	 * The codes (icons) of the first notices a start shows: not registered, then connecting. They
	 * are picked as ImsService.getNoticeIconId picks them: the resolver's icon, else the fallback.
	 */
	public static class NoticeCodes {
		public static int first() {
			// The resolver is looked up on every call, so one registered after start is seen. A
			// missing resolver or any value below 0 falls back: 0 is returned as is, while -1
			// gives presence_offline. The cast throws ClassCastException if the locator holds
			// another type for 1.
			ServiceResolver resolver = (ServiceResolver) ServiceLocator.get(1);
			int id = resolver != null ? resolver.getUnsetValue() : -1;
			return id < 0 ? Fallbacks.unregisteredIcon() : id;
		}

		public static int second() {
			// Same rule with getServiceType: no resolver or a negative value gives presence_away.
			ServiceResolver resolver = (ServiceResolver) ServiceLocator.get(1);
			int id = resolver != null ? resolver.getServiceType() : -1;
			return id < 0 ? Fallbacks.connectingIcon() : id;
		}
	}

	public static class SettingKeys {
		/**
		 * The enabler id string, the same one RecoveryPolicy passes to ConfigProvider.getInt for
		 * its retry default.
		 */
		public static String idleTimer() {
			return "framework.core";
		}
	}
}
