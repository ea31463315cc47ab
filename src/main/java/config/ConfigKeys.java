/*
 * Defines the integer ids of the VoIP client's settings, the tables that turn an id into its
 * stored name, and an abstract typed store for their values. Each id carries its value type in its
 * high word. keyName uses it to pick a name table, and checkType uses it to reject an accessor of
 * the wrong type. Values live in two maps: put writes a default and the current value together,
 * set changes only the current value and then calls the callbacks, and reset copies the defaults
 * back. A subclass supplies the callbacks and handlesKey and fills the protected key fields.
 */
package config;

import java.util.HashMap;
import java.util.Map;

import a9.Logger;
import bus.BusListener;
import framework.ConfigException;

/**
 * Keys of the VoIP client's own settings (enabler id ConfigAccessor.CONFIG_NAME) and the base of
 * the in-memory config that holds their values (VoIPConfig).
 * <p>
 * A key id is the base of its type plus an index: int keys from 1114113 (0x110001), boolean keys
 * from 1179649 (0x120001), string keys from 1245185 (0x130001) and the long key 458753 (0x70001).
 * The short names further down are the ones VoipSettingsAdapter seeds; the other names are what
 * the screens and services call the same keys.
 * </p>
 */
public abstract class ConfigKeys {

	// Int keys (0x110001 + n); the last 6 are not seeded by VoipSettingsAdapter
	public static final int TCP_RECOVERY_X1 = 1114113;
	/**
	 * Int ids run from 0x110001 up to 0x110043 with no gaps, matching INT_NAMES entry for entry.
	 * INVITE_TIMEOUT_BASE further down is this same id.
	 */
	public static final int TCP_RECOVERY_X2_1 = 1114114;
	public static final int TCP_RECOVERY_X2_2 = 1114115;
	public static final int CRASH_MAX_FILES = 1114116;
	public static final int LOG_MAX_FILES = 1114117;
	public static final int LOG_MAX_FILE_SIZE = 1114118;
	public static final int PUSH_PROVIDER_HTTP_TIMEOUT = 1114119;
	public static final int PUSH_REQUEST_RETRY_COUNT = 1114120;
	public static final int PUSH_REQUEST_RETRY_INTERVAL = 1114121;
	public static final int GCM_REQUEST_TIMEOUT = 1114122;
	public static final int GCM_REQUEST_RETRY_COUNT = 1114123;
	/**
	 * 0x11000C is index 11 of INT_NAMES, so keyName gives I_VERSION_INFO_CODE. Q2 further down is
	 * the same id.
	 */
	public static final int VERSION_INFO_CODE = 1114124;
	public static final int MONITOR_CHECK_INTERVAL = 1114125;
	public static final int MONITOR_CHECK_AUTO_DURATION = 1114126;
	public static final int MONITOR_CHECK_MANUAL_DURATION = 1114127;
	public static final int MONITOR_DELETE_TIMER = 1114128;
	public static final int MONITOR_INCOMING_CHECK_INTERVAL = 1114129;
	public static final int SERVICE_RECOVERY_INTERVAL = 1114130;
	public static final int KEY_MODE = 1114131;
	public static final int NWPROF_1_VPN_PING_INTERVAL = 1114132;
	public static final int NWPROF_2_VPN_PING_INTERVAL = 1114133;
	public static final int NWPROF_3_VPN_PING_INTERVAL = 1114134;
	public static final int NWPROF_4_VPN_PING_INTERVAL = 1114135;
	public static final int NWPROF_5_VPN_PING_INTERVAL = 1114136;
	public static final int NWPROF_6_VPN_PING_INTERVAL = 1114137;
	public static final int NWPROF_7_VPN_PING_INTERVAL = 1114138;
	public static final int NWPROF_8_VPN_PING_INTERVAL = 1114139;
	public static final int WPB_REQ_WPB_TIMEOUT = 1114140;
	public static final int WPB_REQ_PICTURE_TIMEOUT = 1114141;
	public static final int WPB_CHECK_LOGIN_TIMEOUT = 1114142;
	public static final int WPB_ERROR_STRING_ALPHA = 1114143;
	public static final int WPB_ERROR_STRING_SHOW_TIME = 1114144;
	public static final int WPB_ERROR_STRING_FADEOUT_TIME = 1114145;
	public static final int WPB_RETRY_COUNT = 1114146;
	public static final int NWPROF_VPN_DEFAULT_PING_INTERVAL = 1114147;
	public static final int NWPROF_VPN_DEFAULT_PONG_EXPIRES = 1114148;
	public static final int NWPROF_VPN_3G_PING_INTERVAL = 1114149;
	public static final int NWPROF_VPN_3G_PONG_EXPIRES = 1114150;
	public static final int NWPROF_VPN_WIFI_PING_INTERVAL = 1114151;
	public static final int NWPROF_VPN_WIFI_PONG_EXPIRES = 1114152;
	public static final int WPB_CALLLOG_RETRY_COUNT = 1114153;
	public static final int WPB_CALLLOG_RETRY_TIMER_MIN = 1114154;
	public static final int WPB_CALLLOG_RETRY_TIMER_MAX = 1114155;
	public static final int WPB_CALLLOG_REQ_TIMEOUT = 1114156;
	public static final int WPB_SHOWLOG_REQ_TIMEOUT = 1114157;
	public static final int REG_FORCING_GUARD_TIMER = 1114158;
	/**
	 * 0x11002F, index 46; SERVER_PORT is another name for it.
	 */
	public static final int VPN_SERVER_PORT = 1114159;
	public static final int CALL_TRANSFER_TIMER_TN = 1114160;
	public static final int CALL_TRANSFER_TIMER_TR = 1114161;
	public static final int VOICE_MAIL_COUNT = 1114162;
	public static final int ESOUND_IP_PRECEDENCE = 1114163;
	public static final int DTMF_INTERVAL = 1114164;
	public static final int DTMF_DELAY_PERIOD = 1114165;
	public static final int DELAY_INITIAL = 1114166;
	public static final int DELAY_DIAL = 1114167;
	public static final int DELAY_START_CALL = 1114168;
	public static final int DELAY_STOP_CALL = 1114169;
	public static final int DELAY_ACCEPT_CALL = 1114170;
	public static final int DELAY_CLOSE_OTOKU = 1114171;
	public static final int MAX_TEST_COUNT = 1114172;
	public static final int PRIVACY_POLICY_VERSION_ID = 1114173;
	public static final int KEY_DEBUG_FLAG = 1114174;
	public static final int KEY_LOG_FLAG = 1114175;
	public static final int KEY_TIMEOUT = 1114176;
	public static final int KEY_SERVER_PORT = 1114177;
	public static final int KEY_PROXY = 1114178;
	/**
	 * 0x110043, the highest int id, maps to index 66, the last INT_NAMES entry, giving
	 * I_KEY_ENABLED.
	 */
	public static final int KEY_ENABLED = 1114179;

	// String keys (0x130001 + n); the last 4 are not seeded by VoipSettingsAdapter
	public static final int TEL_NO = 1245185;
	public static final int SIP_DOMAIN = 1245186;
	public static final int NICKNAME = 1245187;
	public static final int TEST_CALL_NUMBER = 1245188;
	public static final int DEFVAL_HASH = 1245189;
	public static final int USER_MANUAL_URL = 1245190;
	public static final int LOG_LEVEL = 1245191;
	public static final int LOG_TAGS = 1245192;
	public static final int PUSH_PROVIDER_ADDR = 1245193;
	public static final int PUSH_EMAIL_OF_SENDER = 1245194;
	/**
	 * 0x13000B is index 10 of STRING_NAMES, so keyName gives S_VERSION_CHECK_URL. I2 further down
	 * is the same id.
	 */
	public static final int VERSION_CHECK_URL = 1245195;
	public static final int VERSION_UP_URL = 1245196;
	public static final int VERSION_NAME = 1245197;
	public static final int VERSION_PASS = 1245198;
	public static final int COST_SAVING_CARRIER = 1245199;
	public static final int COST_SAVING_PLAN = 1245200;
	public static final int PUSH_CALL_SERVER = 1245201;
	public static final int DEFAULT_CALL_BUTTON = 1245202;
	public static final int CELULAR_DEFAULT = 1245203;
	public static final int WPB_SERVER_URL = 1245204;
	public static final int WPB_PHONEBOOK_SERVICE = 1245205;
	public static final int TORERUKUNN_CONTACTS_URI = 1245206;
	public static final int TORERUKUNN_CALLLOG_URI = 1245207;
	public static final int SALESFORCE_CONTACTS_PATH = 1245208;
	public static final int SALESFORCE_CALLLOG_PATH = 1245209;
	public static final int WPB_ACCOUNT = 1245210;
	public static final int WPB_USERNAME = 1245211;
	public static final int WPB_ALT_SERVER_URL = 1245212;
	public static final int VERSION_UP_URL2 = 1245213;
	public static final int VPN_MODE = 1245214;
	public static final int VPN_SERVER_ADDR = 1245215;
	public static final int VPN_ADDR_MODE = 1245216;
	public static final int VPN_SERVER_ADDR_ANY = 1245217;
	/**
	 * 0x130022 is index 33; VOICE_MAIL_DTMF_SECOND and KEY_AUTO_DTMF below share it.
	 */
	public static final int VOICE_MAIL_PASSWORD = 1245218;
	/**
	 * 0x130023, a different id from PUSH_REMOTE_NUMBER further down.
	 */
	public static final int REMOTE_NUMBER = 1245219;
	public static final int INCOME_RESPONDER_SERVER = 1245220;
	public static final int MOCONAVI_CONTACTS_URI = 1245221;
	public static final int MOCONAVI_CALLLOG_URI = 1245222;
	public static final int KEY_AUTH_PATH = 1245223;
	public static final int KEY_SEARCH_PATH = 1245224;
	/**
	 * 0x130029 is index 40. The ids from here up to WPB_CALLLOG_STRING are four apart, not one.
	 */
	public static final int KEY_CALL_HISTORY_PATH = 1245225;
	// The voice mail call's automatic keys (state.CallUi: box, '#', password, '#'), sent only when
	// the password has its 4 characters (DialerFragment): the box the push server notifies
	// (VoiceMailUtils, TEL_NO) and the password of the account screen (Com9902SActivity).
	public static final int VOICE_MAIL_DTMF_FIRST = TEL_NO;
	/**
	 * Shares VOICE_MAIL_PASSWORD's id, value and default, so keyName reports S_VOICE_MAIL_PASSWORD
	 * for it, and a write through this name changes the password that every other name reads.
	 */
	public static final int VOICE_MAIL_DTMF_SECOND = VOICE_MAIL_PASSWORD;
	public static final int KEY_AUTO_DTMF = VOICE_MAIL_PASSWORD;
	/**
	 * 0x13002D is index 44, the last STRING_NAMES entry. keyName also names ids 1245226 to
	 * 1245228, which lie between this one and KEY_CALL_HISTORY_PATH, although no constant here
	 * holds them.
	 */
	public static final int WPB_CALLLOG_STRING = 1245229;

	// Boolean keys (0x120001 + n); the last 4 are not seeded by VoipSettingsAdapter
	public static final int PHONE_CALL_BUTTON = 1179649;
	/**
	 * Boolean ids use type nibble 2. None of getInt, getLong and getString accepts it, so
	 * checkType throws for a boolean key in each of them.
	 */
	public static final int OTOKU_INFO = 1179650;
	public static final int LOG_RECORDING = 1179651;
	public static final int MONITOR_CHECK = 1179652;
	public static final int MONITOR_ALARM = 1179653;
	public static final int MONITOR_SETTING_DONE = 1179654;
	public static final int WIFI_CODEC_AUTO_SELECT = 1179655;
	public static final int MOBILE_CODEC_AUTO_SELECT = 1179656;
	public static final int PUSH_CALL_SETTING_IS_SECURE = 1179657;
	public static final int PUSH_CALL_SETTING_IS_CHECK_CERT = 1179658;
	public static final int MONITOR_INCOMING_CHECK = 1179659;
	public static final int PRIVACY_MODE = 1179660;
	public static final int NWPROF_1_VPN_ENABLE_PING = 1179661;
	public static final int NWPROF_2_VPN_ENABLE_PING = 1179662;
	public static final int NWPROF_3_VPN_ENABLE_PING = 1179663;
	public static final int NWPROF_4_VPN_ENABLE_PING = 1179664;
	public static final int NWPROF_5_VPN_ENABLE_PING = 1179665;
	public static final int NWPROF_6_VPN_ENABLE_PING = 1179666;
	public static final int NWPROF_7_VPN_ENABLE_PING = 1179667;
	public static final int NWPROF_8_VPN_ENABLE_PING = 1179668;
	public static final int KEY_IS_SECURE = 1179669;
	public static final int KEY_IS_ENABLED = 1179670;
	public static final int WPB_PHOTO_ENABLED = 1179671;
	public static final int WPB_PHOTO_CANCEL_ON_ACCEPT = 1179672;
	public static final int KEY_IS_SECURE_FOR_UNO = 1179673;
	public static final int KEY_IS_UNO_ENABLED = 1179674;
	public static final int WPB_IS_CHECK_CERT = 1179675;
	public static final int ENABLE_SLIDE_END_CALL_BUTTON = 1179676;
	public static final int SHOW_DIALER_SPECIAL_BUTTONS = 1179677;
	public static final int DEFAULT_MOBILE_WIDE_BAND_CODEC_CHANGED = 1179678;
	public static final int KEY_VOICE_MAIL = 1179679;
	public static final int IS_OUTGOING = 1179680;
	public static final int IS_INCOMING = 1179681;
	public static final int FIREBASE_ENABLED = 1179682;
	public static final int CALL_QUALITY_POPUP = 1179683;
	public static final int TELECOM_FRAMEWORK_ENABLED = 1179684;
	public static final int PUSH_CALL_FLAG = 1179685;
	public static final int DEFAULT_SETTING_ENABLED = 1179686;
	public static final int OPTIONAL_SETTING_ENABLED = 1179687;
	/**
	 * 0x120028 is index 39, the last BOOLEAN_NAMES entry, giving B_WPB_REFRESH_ENABLED.
	 */
	public static final int WPB_REFRESH_ENABLED = 1179688;

	// Long key (0x70001)
	public static final int VERSION_INTERVAL = 458753;

	// Other names of the keys above, as their callers spell them.
	public static final int INVITE_TIMEOUT_MIN = TCP_RECOVERY_X1;
	/**
	 * An alias shares its base key's id, and so its value and default. A write through one name is
	 * read back through all of them, and onValueSet and onValueChanged receive only the shared id.
	 */
	public static final int INVITE_TIMEOUT_BASE = TCP_RECOVERY_X2_1;
	public static final int INVITE_TIMEOUT_MAX = TCP_RECOVERY_X2_2;
	/**
	 * KEY_RETRY_COUNT, maxFilesSetting and CFG_MAX_FILES are three names for CRASH_MAX_FILES, and
	 * keyName gives I_CRASH_MAX_FILES for each.
	 */
	public static final int KEY_RETRY_COUNT = CRASH_MAX_FILES;
	public static final int maxFilesSetting = CRASH_MAX_FILES;
	public static final int CFG_MAX_FILES = CRASH_MAX_FILES;
	/**
	 * CFG_INT_VALUE and LOG_FILE_INDEX both read and write LOG_MAX_FILES.
	 */
	public static final int CFG_INT_VALUE = LOG_MAX_FILES;
	public static final int LOG_FILE_INDEX = LOG_MAX_FILES;
	public static final int CFG_PORT = LOG_MAX_FILE_SIZE;
	public static final int stateCheckSeconds = MONITOR_CHECK_INTERVAL;
	public static final int normalTimerSeconds = MONITOR_CHECK_AUTO_DURATION;
	public static final int manualTimerSeconds = MONITOR_CHECK_MANUAL_DURATION;
	public static final int deleteTimerSeconds = MONITOR_DELETE_TIMER;
	public static final int CFG_RANGED_VALUE = SERVICE_RECOVERY_INTERVAL;
	/**
	 * DEFAULT_VALUE and P2_VALUE to P8_VALUE map in order onto the NWPROF_1 to NWPROF_8 ping
	 * intervals.
	 */
	public static final int DEFAULT_VALUE = NWPROF_1_VPN_PING_INTERVAL;
	public static final int P2_VALUE = NWPROF_2_VPN_PING_INTERVAL;
	public static final int P3_VALUE = NWPROF_3_VPN_PING_INTERVAL;
	public static final int P4_VALUE = NWPROF_4_VPN_PING_INTERVAL;
	public static final int P5_VALUE = NWPROF_5_VPN_PING_INTERVAL;
	public static final int P6_VALUE = NWPROF_6_VPN_PING_INTERVAL;
	public static final int P7_VALUE = NWPROF_7_VPN_PING_INTERVAL;
	public static final int P8_VALUE = NWPROF_8_VPN_PING_INTERVAL;
	public static final int WPB_PRIMARY_INT = WPB_REQ_WPB_TIMEOUT;
	public static final int WPB_SERVICE_INT = WPB_REQ_PICTURE_TIMEOUT;
	public static final int WPB_SERVICE_LIMIT = WPB_CHECK_LOGIN_TIMEOUT;
	public static final int WPB_ANIMATION_TRANSPARENCY = WPB_ERROR_STRING_ALPHA;
	public static final int WPB_ANIMATION_OFFSET = WPB_ERROR_STRING_SHOW_TIME;
	public static final int WPB_ANIMATION_DURATION = WPB_ERROR_STRING_FADEOUT_TIME;
	public static final int WPB_SECONDARY_INT = WPB_RETRY_COUNT;
	/**
	 * The three PRIMARY and SECONDARY pairs map onto the default, 3G and WiFi ping interval and
	 * pong expiry keys, in that order.
	 */
	public static final int VPN_DEFAULT_PRIMARY = NWPROF_VPN_DEFAULT_PING_INTERVAL;
	public static final int VPN_DEFAULT_SECONDARY = NWPROF_VPN_DEFAULT_PONG_EXPIRES;
	public static final int VPN_OTHER_PRIMARY = NWPROF_VPN_3G_PING_INTERVAL;
	public static final int VPN_OTHER_SECONDARY = NWPROF_VPN_3G_PONG_EXPIRES;
	public static final int VPN_P2_PRIMARY = NWPROF_VPN_WIFI_PING_INTERVAL;
	public static final int VPN_P2_SECONDARY = NWPROF_VPN_WIFI_PONG_EXPIRES;
	public static final int WPB_RETRY_LIMIT = WPB_CALLLOG_RETRY_COUNT;
	public static final int WPB_RETRY_INTERVAL = WPB_CALLLOG_RETRY_TIMER_MIN;
	public static final int WPB_TIMEOUT = WPB_CALLLOG_RETRY_TIMER_MAX;
	public static final int WPB_LOG_INT = WPB_CALLLOG_REQ_TIMEOUT;
	public static final int WPB_LOG_LIMIT = WPB_SHOWLOG_REQ_TIMEOUT;
	public static final int FORCE_GUARD_TIME = REG_FORCING_GUARD_TIMER;
	public static final int SERVER_PORT = VPN_SERVER_PORT;
	public static final int RECALL_TIMER_FIRST = CALL_TRANSFER_TIMER_TN;
	public static final int RECALL_TIMER_SECOND = CALL_TRANSFER_TIMER_TR;
	public static final int VOICE_MAIL_EXISTS = VOICE_MAIL_COUNT;
	public static final int IP_PRECEDENCE = ESOUND_IP_PRECEDENCE;
	public static final int DTMF_DURATION_FIRST = DTMF_INTERVAL;
	/**
	 * DTMF_DURATION_FIRST and DTMF_TONE_INTERVAL both name DTMF_INTERVAL, and the next two lines
	 * both name DTMF_DELAY_PERIOD.
	 */
	public static final int DTMF_TONE_INTERVAL = DTMF_INTERVAL;
	public static final int DTMF_DURATION_SECOND = DTMF_DELAY_PERIOD;
	public static final int DTMF_SEQUENCE_INTERVAL = DTMF_DELAY_PERIOD;
	/**
	 * These six names and VOICE_MAIL_DTMF_FIRST all resolve to TEL_NO (0x130001), so keyName gives
	 * S_TEL_NO for every one of them.
	 */
	public static final int TELNO = TEL_NO;
	public static final int TELNUM = TEL_NO;
	public static final int TEL_NUMBER = TEL_NO;
	public static final int SUBSCRIBER = TEL_NO;
	public static final int CALL_STRING_SETTING_ID = TEL_NO;
	public static final int FRAMEWORK_F1 = TEL_NO;
	public static final int HOME_DOMAIN = SIP_DOMAIN;
	public static final int FRAMEWORK_H1 = SIP_DOMAIN;
	public static final int FRAMEWORK_N1 = NICKNAME;
	/**
	 * DEFVAL_HASH is a string key, so this name works only with getString and setString; getInt on
	 * it throws ConfigException.
	 */
	public static final int KEY_SETTINGS_LOADED = DEFVAL_HASH;
	public static final int CFG_LIST_VALUE = LOG_LEVEL;
	public static final int CFG_TIMER = LOG_TAGS;
	public static final int PUSH_CALL_SETTING_URL = PUSH_CALL_SERVER;
	/**
	 * Same id as PUSH_CALL_SETTING_URL, PUSH_CALL_SERVER (0x130011); it does not read
	 * REMOTE_NUMBER (0x130023).
	 */
	public static final int PUSH_REMOTE_NUMBER = PUSH_CALL_SERVER;
	public static final int KEY_0035_MODE = DEFAULT_CALL_BUTTON;
	public static final int KEY_0035_CELLULAR_MODE = CELULAR_DEFAULT;
	public static final int KEY_SERVER_URL = WPB_SERVER_URL;
	public static final int KEY_PHONEBOOK_SERVICE = WPB_PHONEBOOK_SERVICE;
	/**
	 * KEY_USERNAME is WPB_ACCOUNT and KEY_PASSWORD is WPB_USERNAME, so keyName gives S_WPB_ACCOUNT
	 * and S_WPB_USERNAME for them.
	 */
	public static final int KEY_USERNAME = WPB_ACCOUNT;
	public static final int KEY_PASSWORD = WPB_USERNAME;
	public static final int KEY_SERVER_URL_FOR_UNO = WPB_ALT_SERVER_URL;
	public static final int NETWORK_INFO = VPN_MODE;
	public static final int SERVER_ADDRESS = VPN_SERVER_ADDR;
	public static final int VPN_SERVER_ADDR_BACKUP = VPN_SERVER_ADDR_ANY;
	public static final int INCOME_RESPONDER_SERVER_URL = INCOME_RESPONDER_SERVER;
	public static final int WPB_CALLLOG_UPLOAD_URL = KEY_CALL_HISTORY_PATH;
	/**
	 * From here to the end of the aliases every base key is a boolean, so the int, long and string
	 * accessors all throw for these names.
	 */
	public static final int KEY_0035_ENABLED = PHONE_CALL_BUTTON;
	public static final int monitorCheckEnabled = MONITOR_CHECK;
	public static final int monitorAlarmEnabled = MONITOR_ALARM;
	public static final int CODEC_WIFI = WIFI_CODEC_AUTO_SELECT;
	public static final int CODEC_MOBILE = MOBILE_CODEC_AUTO_SELECT;
	public static final int PUSH_SECONDARY_FLAG = PUSH_CALL_SETTING_IS_SECURE;
	public static final int PUSH_PRIMARY_FLAG = PUSH_CALL_SETTING_IS_CHECK_CERT;
	public static final int incomingCheckEnabled = MONITOR_INCOMING_CHECK;
	public static final int DEFAULT_ENABLED = NWPROF_1_VPN_ENABLE_PING;
	public static final int P2_ENABLED = NWPROF_2_VPN_ENABLE_PING;
	public static final int P3_ENABLED = NWPROF_3_VPN_ENABLE_PING;
	public static final int P4_ENABLED = NWPROF_4_VPN_ENABLE_PING;
	public static final int P5_ENABLED = NWPROF_5_VPN_ENABLE_PING;
	public static final int P6_ENABLED = NWPROF_6_VPN_ENABLE_PING;
	public static final int P7_ENABLED = NWPROF_7_VPN_ENABLE_PING;
	public static final int P8_ENABLED = NWPROF_8_VPN_ENABLE_PING;
	public static final int WPB_FEATURE_ENABLED = KEY_IS_SECURE;
	public static final int WPB_USE_ENABLED = KEY_IS_ENABLED;
	public static final int WPB_SUBSCRIPTION_FLAG = WPB_PHOTO_ENABLED;
	public static final int WPB_PHONEBOOK_FLAG = WPB_PHOTO_CANCEL_ON_ACCEPT;
	public static final int WPB_ALT_FEATURE_ENABLED = KEY_IS_SECURE_FOR_UNO;
	public static final int WPB_ALT_MODE_ENABLED = KEY_IS_UNO_ENABLED;
	public static final int enableSlideEndCallButton = ENABLE_SLIDE_END_CALL_BUTTON;
	public static final int showDialerSpecialButtons = SHOW_DIALER_SPECIAL_BUTTONS;
	/**
	 * Same id as showDialerSpecialButtons, so the two names always read the same value.
	 */
	public static final int KEY_PBX_LAYOUT = SHOW_DIALER_SPECIAL_BUTTONS;
	public static final int VOICE_MAIL_ENABLED = KEY_VOICE_MAIL;
	public static final int CFG_ENABLE = FIREBASE_ENABLED;
	public static final int MONITOR_SHOW_POPUP = CALL_QUALITY_POPUP;
	/**
	 * VOIP_ENABLED and INCOMING_SUPPORTED both read TELECOM_FRAMEWORK_ENABLED.
	 */
	public static final int VOIP_ENABLED = TELECOM_FRAMEWORK_ENABLED;
	public static final int INCOMING_SUPPORTED = TELECOM_FRAMEWORK_ENABLED;

	// The names VoipSettingsAdapter seeds the keys under.
	public static final int I2 = VERSION_CHECK_URL, J2 = VERSION_UP_URL, K2 = VERSION_NAME,
			L2 = VERSION_PASS, M2 = VERSION_INTERVAL, Q2 = VERSION_INFO_CODE, i4 = VERSION_UP_URL2;

	/**
	 * Entry i names id 0x110001 + i, so inserting or reordering an entry gives keyName a different
	 * name for every id after it.
	 */
	private static final String[] INT_NAMES = {
			"TCP_RECOVERY_X1", "TCP_RECOVERY_X2_1", "TCP_RECOVERY_X2_2", "CRASH_MAX_FILES", "LOG_MAX_FILES",
			"LOG_MAX_FILE_SIZE", "PUSH_PROVIDER_HTTP_TIMEOUT", "PUSH_REQUEST_RETRY_COUNT",
			"PUSH_REQUEST_RETRY_INTERVAL", "GCM_REQUEST_TIMEOUT", "GCM_REQUEST_RETRY_COUNT",
			"VERSION_INFO_CODE", "MONITOR_CHECK_INTERVAL", "MONITOR_CHECK_AUTO_DURATION",
			"MONITOR_CHECK_MANUAL_DURATION", "MONITOR_DELETE_TIMER", "MONITOR_INCOMING_CHECK_INTERVAL",
			"SERVICE_RECOVERY_INTERVAL", "KEY_MODE", "NWPROF_1_VPN_PING_INTERVAL",
			"NWPROF_2_VPN_PING_INTERVAL", "NWPROF_3_VPN_PING_INTERVAL", "NWPROF_4_VPN_PING_INTERVAL",
			"NWPROF_5_VPN_PING_INTERVAL", "NWPROF_6_VPN_PING_INTERVAL", "NWPROF_7_VPN_PING_INTERVAL",
			"NWPROF_8_VPN_PING_INTERVAL", "WPB_REQ_WPB_TIMEOUT", "WPB_REQ_PICTURE_TIMEOUT",
			"WPB_CHECK_LOGIN_TIMEOUT", "WPB_ERROR_STRING_ALPHA", "WPB_ERROR_STRING_SHOW_TIME",
			"WPB_ERROR_STRING_FADEOUT_TIME", "WPB_RETRY_COUNT", "NWPROF_VPN_DEFAULT_PING_INTERVAL",
			"NWPROF_VPN_DEFAULT_PONG_EXPIRES", "NWPROF_VPN_3G_PING_INTERVAL", "NWPROF_VPN_3G_PONG_EXPIRES",
			"NWPROF_VPN_WIFI_PING_INTERVAL", "NWPROF_VPN_WIFI_PONG_EXPIRES", "WPB_CALLLOG_RETRY_COUNT",
			"WPB_CALLLOG_RETRY_TIMER_MIN", "WPB_CALLLOG_RETRY_TIMER_MAX", "WPB_CALLLOG_REQ_TIMEOUT",
			"WPB_SHOWLOG_REQ_TIMEOUT", "REG_FORCING_GUARD_TIMER", "VPN_SERVER_PORT",
			"CALL_TRANSFER_TIMER_TN", "CALL_TRANSFER_TIMER_TR", "VOICE_MAIL_COUNT", "ESOUND_IP_PRECEDENCE",
			"DTMF_INTERVAL", "DTMF_DELAY_PERIOD", "DELAY_INITIAL", "DELAY_DIAL", "DELAY_START_CALL",
			"DELAY_STOP_CALL", "DELAY_ACCEPT_CALL", "DELAY_CLOSE_OTOKU", "MAX_TEST_COUNT",
			"PRIVACY_POLICY_VERSION_ID", "KEY_DEBUG_FLAG", "KEY_LOG_FLAG", "KEY_TIMEOUT", "KEY_SERVER_PORT",
			"KEY_PROXY", "KEY_ENABLED"
	};

	/**
	 * Same rule from 0x120001: entry i names id 0x120001 + i.
	 */
	private static final String[] BOOLEAN_NAMES = {
			"PHONE_CALL_BUTTON", "OTOKU_INFO", "LOG_RECORDING", "MONITOR_CHECK", "MONITOR_ALARM",
			"MONITOR_SETTING_DONE", "WIFI_CODEC_AUTO_SELECT", "MOBILE_CODEC_AUTO_SELECT",
			"PUSH_CALL_SETTING_IS_SECURE", "PUSH_CALL_SETTING_IS_CHECK_CERT", "MONITOR_INCOMING_CHECK",
			"PRIVACY_MODE", "NWPROF_1_VPN_ENABLE_PING", "NWPROF_2_VPN_ENABLE_PING",
			"NWPROF_3_VPN_ENABLE_PING", "NWPROF_4_VPN_ENABLE_PING", "NWPROF_5_VPN_ENABLE_PING",
			"NWPROF_6_VPN_ENABLE_PING", "NWPROF_7_VPN_ENABLE_PING", "NWPROF_8_VPN_ENABLE_PING",
			"KEY_IS_SECURE", "KEY_IS_ENABLED", "WPB_PHOTO_ENABLED", "WPB_PHOTO_CANCEL_ON_ACCEPT",
			"KEY_IS_SECURE_FOR_UNO", "KEY_IS_UNO_ENABLED", "WPB_IS_CHECK_CERT",
			"ENABLE_SLIDE_END_CALL_BUTTON", "SHOW_DIALER_SPECIAL_BUTTONS",
			"DEFAULT_MOBILE_WIDE_BAND_CODEC_CHANGED", "KEY_VOICE_MAIL", "IS_OUTGOING", "IS_INCOMING",
			"FIREBASE_ENABLED", "CALL_QUALITY_POPUP", "TELECOM_FRAMEWORK_ENABLED", "PUSH_CALL_FLAG",
			"DEFAULT_SETTING_ENABLED", "OPTIONAL_SETTING_ENABLED", "WPB_REFRESH_ENABLED"
	};

	/**
	 * Same rule from 0x130001. The ids 1245226 to 1245228 fall on the three entries before
	 * WPB_CALLLOG_STRING.
	 */
	private static final String[] STRING_NAMES = {
			"TEL_NO", "SIP_DOMAIN", "NICKNAME", "TEST_CALL_NUMBER", "DEFVAL_HASH", "USER_MANUAL_URL",
			"LOG_LEVEL", "LOG_TAGS", "PUSH_PROVIDER_ADDR", "PUSH_EMAIL_OF_SENDER", "VERSION_CHECK_URL",
			"VERSION_UP_URL", "VERSION_NAME", "VERSION_PASS", "COST_SAVING_CARRIER", "COST_SAVING_PLAN",
			"PUSH_CALL_SERVER", "DEFAULT_CALL_BUTTON", "CELULAR_DEFAULT", "WPB_SERVER_URL",
			"WPB_PHONEBOOK_SERVICE", "TORERUKUNN_CONTACTS_URI", "TORERUKUNN_CALLLOG_URI",
			"SALESFORCE_CONTACTS_PATH", "SALESFORCE_CALLLOG_PATH", "WPB_ACCOUNT", "WPB_USERNAME",
			"WPB_ALT_SERVER_URL", "VERSION_UP_URL2", "VPN_MODE", "VPN_SERVER_ADDR", "VPN_ADDR_MODE",
			"VPN_SERVER_ADDR_ANY", "VOICE_MAIL_PASSWORD", "REMOTE_NUMBER", "INCOME_RESPONDER_SERVER",
			"MOCONAVI_CONTACTS_URI", "MOCONAVI_CALLLOG_URI", "KEY_AUTH_PATH", "KEY_SEARCH_PATH",
			"KEY_CALL_HISTORY_PATH", "VOICE_MAIL_DTMF_FIRST", "VOICE_MAIL_DTMF_SECOND", "KEY_AUTO_DTMF",
			"WPB_CALLLOG_STRING"
	};

	/**
	 * The only long id keyName can name is 0x70001, giving L_VERSION_INTERVAL.
	 */
	private static final String[] LONG_NAMES = {
			"VERSION_INTERVAL"
	};

	/**
	 * The ids the config holds. The subclass assigns them in its static block, each type counting
	 * from its own base.
	 */
	protected static int INT_KEY_0, INT_KEY_1, INT_KEY_2, INT_KEY_3, INT_KEY_4, INT_KEY_5, INT_KEY_6,
			INT_KEY_7, INT_KEY_8, INT_KEY_9, INT_KEY_10, INT_KEY_11, INT_KEY_12, INT_KEY_13, INT_KEY_14,
			INT_KEY_15, INT_KEY_16, INT_KEY_17, INT_KEY_18, INT_KEY_19, INT_KEY_20, INT_KEY_21, INT_KEY_22,
			INT_KEY_23, INT_KEY_24, INT_KEY_25, INT_KEY_26, INT_KEY_27, INT_KEY_28, INT_KEY_29, INT_KEY_30,
			INT_KEY_31, INT_KEY_32, INT_KEY_33, INT_KEY_34, INT_KEY_35, INT_KEY_36, INT_KEY_37, INT_KEY_38,
			INT_KEY_39, INT_KEY_40, INT_KEY_41, INT_KEY_42, INT_KEY_43, INT_KEY_44, INT_KEY_45, INT_KEY_46,
			INT_KEY_47, INT_KEY_48, INT_KEY_49, INT_KEY_50, INT_KEY_51, INT_KEY_52, INT_KEY_53, INT_KEY_54,
			INT_KEY_55, INT_KEY_56, INT_KEY_57, INT_KEY_58, INT_KEY_59, INT_KEY_60, INT_KEY_61;
	/**
	 * Until the subclass sets them these fields are 0, and id 0 has type nibble 0. Any accessor
	 * given one throws ConfigException, and keyName gives null.
	 */
	protected static int STRING_KEY_0, STRING_KEY_1, STRING_KEY_2, STRING_KEY_3, STRING_KEY_4,
			STRING_KEY_5, STRING_KEY_6, STRING_KEY_7, STRING_KEY_8, STRING_KEY_9, STRING_KEY_10,
			STRING_KEY_11, STRING_KEY_12, STRING_KEY_13, STRING_KEY_14, STRING_KEY_15, STRING_KEY_16,
			STRING_KEY_17, STRING_KEY_18, STRING_KEY_19, STRING_KEY_20, STRING_KEY_21, STRING_KEY_22,
			STRING_KEY_23, STRING_KEY_24, STRING_KEY_25, STRING_KEY_26, STRING_KEY_27, STRING_KEY_28,
			STRING_KEY_29, STRING_KEY_30, STRING_KEY_31, STRING_KEY_32, STRING_KEY_33, STRING_KEY_34,
			STRING_KEY_35, STRING_KEY_36, STRING_KEY_37, STRING_KEY_38, STRING_KEY_39, STRING_KEY_40,
			STRING_KEY_41, STRING_KEY_42;
	/**
	 * Nothing here ties these fields to one value type; checkType decides by the high word of
	 * whatever id each one holds.
	 */
	protected static int MISC_KEY_0, MISC_KEY_1, MISC_KEY_2, MISC_KEY_3, MISC_KEY_4, MISC_KEY_5,
			MISC_KEY_6, MISC_KEY_7, MISC_KEY_8, MISC_KEY_9, MISC_KEY_10, MISC_KEY_11, MISC_KEY_12,
			MISC_KEY_13, MISC_KEY_14, MISC_KEY_15, MISC_KEY_16, MISC_KEY_17, MISC_KEY_18, MISC_KEY_19,
			MISC_KEY_20, MISC_KEY_21, MISC_KEY_22, MISC_KEY_23, MISC_KEY_24, MISC_KEY_25, MISC_KEY_26,
			MISC_KEY_27, MISC_KEY_28, MISC_KEY_29, MISC_KEY_30, MISC_KEY_31, MISC_KEY_32, MISC_KEY_33,
			MISC_KEY_34, MISC_KEY_35, MISC_KEY_36;
	protected static int LONG_KEY_0;

	protected Logger logger;

	/**
	 * Passed to every ConfigException that checkType throws, to name this config in the error.
	 */
	private final String name;
	private final BusListener busListener;
	/**
	 * Filled only by the put methods; reset copies it back into values.
	 */
	private final Map<Integer, Object> defaults = new HashMap<>();
	/**
	 * Current values by id. An id that is absent reads as null, which getInt and getLong turn into
	 * 0 and 0L.
	 */
	private final Map<Integer, Object> values = new HashMap<>();

	protected ConfigKeys(String name, BusListener busListener) {
		this.name = name;
		this.busListener = busListener;
	}

	/**
	 * Gives the stored key name, the type prefix (I_, B_, S_, L_) and the name above, for example
	 * "S_TEL_NO" for 1245185. An id outside the tables gives null.
	 */
	public static String keyName(int key) {
		String[] names;
		String prefix;
		// The whole high word picks the table. Example: 458753 is 0x70001, so the high word 0x07
		// selects LONG_NAMES with prefix L_.
		switch (key >>> 16) {
			case 0x11:
				names = INT_NAMES;
				prefix = "I_";
				break;
			case 0x12:
				names = BOOLEAN_NAMES;
				prefix = "B_";
				break;
			case 0x13:
				names = STRING_NAMES;
				prefix = "S_";
				break;
			case 0x07:
				names = LONG_NAMES;
				prefix = "L_";
				break;
			// A high word that is none of the four, such as 0 from an unassigned key field, has no
			// name.
			default:
				return null;
		}
		// Ids count from 1 within each type, so low word 1 is index 0, and low word 0 gives -1 and
		// null. Example: 1245195 is 0x13000B, index 10, giving S_VERSION_CHECK_URL.
		int index = (key & 0xffff) - 1;
		return (index >= 0 && index < names.length) ? prefix + names[index] : null;
	}

	/** Called after every set, whether the value changed or not. */
	public abstract void onValueSet(int key, Object value);

	/** Called after a set that changed the value. */
	public abstract void onValueChanged(int key, Object value);

	protected abstract boolean handlesKey(String name);

	public int getInt(int key) throws ConfigException {
		// Throws ConfigException unless the type nibble is 1. An unset key reads 0, so 0 does not
		// tell unset from a stored 0.
		Object value = get(key, 0x1);
		return value == null ? 0 : (Integer) value;
	}

	/**
	 * Like getInt, but a key of another type gives -1 instead of an exception.
	 */
	public int readInt(int key) {
		// A stored -1 reads the same as a key of the wrong type. Example: readInt(TEL_NO) fails
		// checkType (nibble 3) and returns -1.
		try {
			return getInt(key);
		} catch (ConfigException e) {
			return -1;
		}
	}

	public long getLong(int key) throws ConfigException {
		// Type nibble 7 only; an unset key reads 0L.
		Object value = get(key, 0x7);
		return value == null ? 0L : (Long) value;
	}

	public String getString(int key) throws ConfigException {
		// Unlike getInt and getLong, an unset string key gives null.
		return (String) get(key, 0x3);
	}

	/**
	 * Goes through set, so the callbacks fire. The default stays as it was, so reset undoes this
	 * write.
	 */
	public void setInt(int key, int value) throws ConfigException {
		set(key, 0x1, value);
	}

	public void setLong(int key, long value) throws ConfigException {
		set(key, 0x7, value);
	}

	public void setString(int key, String value) throws ConfigException {
		set(key, 0x3, value);
	}

	/**
	 * The put methods give a key its default. The current value becomes the default too, and reset
	 * goes back to it.
	 */
	protected void putInt(int key, int value) throws ConfigException {
		// Unlike setInt, no callback fires, and the value becomes what reset returns to.
		put(key, 0x1, value);
	}

	protected void putLong(int key, long value) throws ConfigException {
		// The long default for a nibble 7 id, with no callback.
		put(key, 0x7, value);
	}

	protected void putString(int key, String value) throws ConfigException {
		// A null default is stored as such, and getString then reads null both before and after
		// reset.
		put(key, 0x3, value);
	}

	/**
	 * Drops every value that was set, so each key is back at its default, or unset when it has
	 * none.
	 */
	public synchronized void reset() {
		// Clearing first also drops keys that were set but never given a default, so after reset
		// they read as unset (0, 0L or null). No callback fires for the values this restores.
		values.clear();
		values.putAll(defaults);
	}

	/**
	 * Synchronized with reset and put, so a read never sees the map half way through reset between
	 * the clear and the copy.
	 */
	private synchronized Object get(int key, int type) throws ConfigException {
		checkType(key, type);
		return values.get(key);
	}

	private void set(int key, int type, Object value) throws ConfigException {
		// The type is checked before the lock, so a wrong type throws without touching the map or
		// calling any callback.
		checkType(key, type);
		Object old;
		synchronized (this) {
			// put returns the previous value, or null when the key was unset, and that value
			// drives the change test below.
			old = values.put(key, value);
		}
		// Both callbacks run after the monitor is released, so other threads can read and set
		// while a callback works, and onValueSet always comes before onValueChanged.
		onValueSet(key, value);
		// Example: setInt(k, 5) over a stored 5 calls only onValueSet. setString(k, null) over "a"
		// calls both callbacks. null written over an unset key calls only onValueSet.
		if (old == null ? value != null : !old.equals(value)) {
			onValueChanged(key, value);
		}
	}

	private synchronized void put(int key, int type, Object value) throws ConfigException {
		checkType(key, type);
		// Default and value are written in one locked step, so get never sees the default without
		// the value.
		defaults.put(key, value);
		values.put(key, value);
	}

	// The low four bits of the high word give the value type: 1 int, 2 boolean, 3 string, 7 long.
	private void checkType(int key, int type) throws ConfigException {
		// Only the low four bits of the high word are tested. Example: 1179649 is 0x120001, nibble
		// 2, so getInt on a boolean key throws. keyName instead compares the whole high word, so
		// an id can pass here and still have no name.
		if (((key >>> 16) & 0xf) != type) {
			throw new ConfigException(name, key);
		}
	}
}
