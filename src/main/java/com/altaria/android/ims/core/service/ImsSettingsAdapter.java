/*
 * Copies IMS configuration from a persistent settings provider, reached through SettingsHandler,
 * into the running ImsFramework store and the SecurityHelper credentials. On first use it also
 * seeds that provider with defaults from resources. initSettings writes every default item once,
 * guarded by a stored hash that isInitDone compares with the resource hash. reloadSettings then
 * takes one of two paths chosen by PlatformCheck: a full per-key reload, or a reset followed by a
 * partial reload. Both paths open the provider before reading and close it in a finally block.
 * isRestartRequired compares each pending restart item with the value currently live in the store
 * or credentials, converting it with the same parser the reload path uses.
 */
package com.altaria.android.ims.core.service;

import android.content.Context;

import security.SecurityHelper;

import app.platform.PlatformCheck;
import check.ValueComparator;

import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsContract;
import com.altaria.android.ims.settings.SettingsStore;

import bus.BusMessage;
import framework.ConfigException;
import app.contacts.ContactsAccessChecker;
import bus.FrameworkKeyNames;
import config.ListValueMapper;
import config.SipTimerSet;

import core.CoreKeyNames;
import core.CoreConfig;
import corekeys.TerminalType;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;

import locator.ServiceLocator;

import app.log2.LogLevels;
import app.log2.Logger;
import app.log2.SdkCompat;

import app.network.AccessModeParser;
import app.network.NetworkMonitor;

import h5.PuidLoadException;

import resources.ResourceIds.TlsDefaults;

import engine.ImsFramework;

import app.ims.service.ServiceActions;
import app.ims.service.ServiceResolver;
import app.ims.service.SettingsHandler;

import app.uri.CallTarget;

/**
 * Adapter between the provider-side settings (settingsReader) and the runtime side (settingsStore,
 * credentials). It implements ServiceActions, whose KeyNames table is used when logging unknown
 * service keys.
 */
class ImsSettingsAdapter implements SettingsContract, ServiceActions {

	/**
	 * Runtime store that the reload methods write into and that isRestartRequired reads back as
	 * the "old" values. It is not final because clear() sets it to null, so reloads and restart
	 * checks only work before clear() is called.
	 */
	private ImsFramework settingsStore;
	private final ImsService imsService;

	/**
	 * Fallback for hexOrDefault. Its 16-byte length also fixes the hex length that hexOrDefault
	 * accepts, 32 characters.
	 */
	private static final byte [] zeroKey = new byte[16];

	/**
	 * Reads persisted values and resource defaults and saves settings items. It is built from
	 * imsService in the constructor, so it works against the same context that connectProvider and
	 * disconnect receive.
	 */
	private final SettingsHandler settingsReader;
	/**
	 * Holds PRID, digest password, Milenage K and Milenage OP. isRestartRequired reads the
	 * password and both keys back from here rather than from settingsStore.
	 */
	private final SecurityHelper credentials;

	ImsSettingsAdapter(ImsFramework settings, SecurityHelper credentials, ImsService imsService) {
		this.settingsStore = settings;
		this.credentials = credentials;
		this.imsService = imsService;
		this.settingsReader = new SettingsHandler(imsService);
	}

	/**
	 * Converts a hex string to bytes, but only when hex.length() / 2 equals the default array's
	 * length; every other case returns defaultBytes itself. Example with the 16-byte default: 32
	 * characters give 16 bytes, and 33 characters also pass because of integer division, with the
	 * last character never read. A null string, a 30-character string, or a non-hex pair such as
	 * "zz" (which throws NumberFormatException and is caught) all yield defaultBytes.
	 */
	private static byte[] hexOrDefault(String hex, byte[] defaultBytes) {
		byte[] result;
		if (hex != null && hex.length() / 2 == defaultBytes.length) {
			try {
				result = new byte[hex.length() / 2];
				for (int i = 0; i < result.length; ++i) {
					// Each two-character slice is parsed as base 16 and then narrowed to a byte,
					// so values above 127 wrap. For example, "ff" parses to 255 and is stored as
					// (byte) -1.
					result[i] = (byte) Integer.parseInt(hex.substring(i * 2, (i + 1) * 2), 16);
				}
			} catch (Throwable t) {
				result = defaultBytes;
			}
		} else {
			result = defaultBytes;
		}

		return result;
	}

	/**
	 * This result picks the reload path in reloadSettings and the identity loader in
	 * reloadIdentitiesByMode. It also decides whether reloadUuid pushes the UUID into the store.
	 */
	private boolean isAdvancedMode() {
		return PlatformCheck.isSupported();
	}

	/**
	 * Initialisation counts as done when the provider value under beagle key 1245192 equals the
	 * current resource hash. markInitDone stores exactly that resource string under that key, so a
	 * changed resource hash makes initSettings run again. Any exception while reading is logged
	 * and reported as not done, which also leads initSettings to rerun.
	 */
	private boolean isInitDone() {
		try {
			String defaultValue = settingsReader.readResourceString(TlsDefaults.defvalHash());
			String value = settingsReader.readString("beagle", 1245192);
			boolean done = ValueComparator.stringsEqual(defaultValue, value, false);
			Logger.info("ImsSettingsAdapter", "isInitDone: done=["+done+"]");
			Logger.debug("ImsSettingsAdapter", "isInitDone: defval.xml=["+defaultValue+"], settings=["+value+"]");
			return done;
		} catch (Exception t) {
			Logger.info("ImsSettingsAdapter", "isInitDone got exception: done=[false]");
			return false;
		}
	}

	/**
	 * Returns true when a pending restart item must be skipped for the current mode. The first
	 * block matches keyId alone, for any enabler, and applies only when both the VPN range and
	 * width test pass and the access-mode property starts with "vpn" in any letter case. The
	 * second block applies in the framework range. There it exempts the Milenage K and OP keys for
	 * the beagle enabler, and the NGN HTTP port, terminal type, HTTP address and HGW number keys
	 * for framework.core, matching the names used in initSettings.
	 */
	private boolean isRestartExempt(int currentKeyId, String enablerId, int keyId) {
		if (ContactsAccessChecker.isVpnRange(currentKeyId) && ContactsAccessChecker.VPN_MAX - ContactsAccessChecker.VPN_MIN <= ContactsAccessChecker.rangeWidth(currentKeyId)) {
			final String accessMode = settingsStore.getStringProperty(196617);
			// The null check keeps toLowerCase from being called on a missing property. When the
			// value is null, the VPN exemptions are skipped and the framework-range block is still
			// evaluated.
			if (accessMode != null && accessMode.toLowerCase().startsWith("vpn")) {
				switch (keyId) {
					case 65555:
					case 131084:
					case 131085:
					case 131089:
					case 131090:
					case 131100:
					case 262147:
						return true;
					default:
				}
			}
		}
		if (ContactsAccessChecker.isFrameworkRange(currentKeyId)) {
			if ("beagle".equals(enablerId)) {
				switch (keyId) {
					case 1245187:
					case 1245188:
						return true;
					default:
				}
			} else if ("framework.core".equals(enablerId)) {
				switch (keyId) {
					case 65547:
					case 65548:
					case 196617:
					case 196625:
						return true;
					default:
				}
			}
		}

		return false;
	}

	/**
	 * Identity loader for the non-advanced path. It reads the public UID (framework.core 327681),
	 * the home domain (framework 327681), the PRID, the digest password and both Milenage values,
	 * then writes them to the store and credentials. A PuidLoadException does not stop the method:
	 * the failing target is stored as null and a ConfigException is remembered until every value
	 * has been applied.
	 */
	private void reloadIdentities() {
		CallTarget publicUid;
		CallTarget homeDomain = null;
		ConfigException configException;

		try {
			publicUid = settingsReader.getSetting("framework.core", 327681);
			configException = null;
		} catch (PuidLoadException e) {
			Logger.error("ImsSettingsAdapter", "Failed to parse PUID", e);
			configException = new ConfigException("framework.core", 327681);
			publicUid = null;
		}

		try {
			// If both parses fail, this assignment replaces the public-UID exception, so only the
			// home-domain exception is thrown at the end.
			homeDomain = settingsReader.getSetting("framework", 327681);
		} catch (PuidLoadException e) {
			Logger.error("ImsSettingsAdapter", "Failed to parse home domain network", e);
			configException = new ConfigException("framework", 327681);
		}

		String localLineNumber = settingsReader.readString("framework", 196615);

		Logger.info("ImsSettingsAdapter", "reloadIDs: puid=["+publicUid+"], prid=["+localLineNumber+"], home=["+homeDomain+"]");

		String digestPassword = settingsReader.readString("beagle", 1245186);
		String milenageK = settingsReader.readString("beagle", 1245187);
		String milenageOp = settingsReader.readString("beagle", 1245188);

		// A null publicUid or homeDomain from a failed parse is written here as-is, so the store
		// holds null for that target.
		this.settingsStore.setTarget("framework.core", 327681, publicUid);
		this.settingsStore.setString("framework", 196615, localLineNumber);
		this.settingsStore.setTarget("framework", 327681, homeDomain);

		this.credentials.setPrid(localLineNumber);
		this.credentials.setDigestPassword(digestPassword);
		// A K or OP value that is missing, has the wrong length or contains non-hex characters is
		// replaced by the default array instead of failing the reload.
		this.credentials.setMilenageK(hexOrDefault(milenageK, zeroKey));
		this.credentials.setMilenageOp(hexOrDefault(milenageOp, zeroKey));

		// Thrown only after every value above has been written, so one unparsable URI still leaves
		// the PRID, password and keys updated. The exception propagates through the caller's
		// finally, which disconnects the provider.
		if (configException != null) {
			throw configException;
		}
	}

	/**
	 * Full reload used when isAdvancedMode() is false. The order carries dependencies. The log
	 * level (1114113) is set first, so later log calls use it. Core key 131077 is reloaded before
	 * core key 196618, whose UUID branch reads 131077 back from the store. The identities come
	 * last.
	 */
	private void reloadAllSettings(NetworkMonitor networkMonitor) {
		Logger.debug("ImsSettingsAdapter", "reloadSettings");
		try {
			// Every read below assumes this connection is open. The finally block closes it even
			// when reloadLocalAddress or reloadIdentities throws ConfigException.
			SettingsStore.connectProvider(this.imsService);

			reloadServiceSetting(1114113);
			reloadLocalAddress(networkMonitor);
			reloadFrameworkSetting(65537);
			reloadFrameworkSetting(65552);
			reloadFrameworkSetting(65553);
			reloadFrameworkSetting(65554);
			reloadFrameworkSetting(262147);
			reloadFrameworkSetting(65555);
			// Key 1245189 falls into a case of reloadServiceSetting that does nothing.
			reloadServiceSetting(1245189);
			reloadFrameworkSetting(65565);
			// Parses the SIP timer set and writes framework timer keys 65539 to 65548. It reads
			// key 65565 straight from the provider, so it does not depend on 65565 being reloaded
			// first.
			reloadServiceSetting(1245190);
			reloadFrameworkSetting(65549);
			reloadFrameworkSetting(131084);
			reloadFrameworkSetting(131085);
			reloadFrameworkSetting(131086);
			reloadFrameworkSetting(131087);
			reloadFrameworkSetting(65564);
			reloadFrameworkSetting(196619);
			reloadFrameworkSetting(65558);
			reloadFrameworkSetting(65559);
			reloadFrameworkSetting(65560);
			reloadFrameworkSetting(65561);
			reloadFrameworkSetting(131088);
			reloadFrameworkSetting(131089);
			reloadFrameworkSetting(131090);
			reloadFrameworkSetting(131100);
			reloadFrameworkSetting(196620);
			reloadFrameworkSetting(131091);
			reloadFrameworkSetting(131092);
			reloadFrameworkSetting(131093);
			reloadFrameworkSetting(131094);
			reloadFrameworkSetting(131095);
			reloadFrameworkSetting(131096);
			reloadFrameworkSetting(131073);
			reloadFrameworkSetting(131075);
			reloadFrameworkSetting(131076);
			reloadFrameworkSetting(131077);
			reloadFrameworkSetting(131078);
			reloadFrameworkSetting(131079);
			reloadFrameworkSetting(131080);
			reloadFrameworkSetting(196612);
			reloadUuid();
			reloadFrameworkSetting(131097);
			reloadFrameworkSetting(65562);
			reloadFrameworkSetting(65563);
			reloadFrameworkSetting(65566);
			reloadFrameworkSetting(65567);
			reloadCoreSetting(65538);
			reloadCoreSetting(131073);
			reloadCoreSetting(65539);
			reloadCoreSetting(65541);
			reloadCoreSetting(65542);
			reloadCoreSetting(131074);
			reloadCoreSetting(131075);
			reloadCoreSetting(65546);
			reloadFrameworkSetting(131098);
			reloadCoreSetting(65538);
			reloadCoreSetting(131073);
			reloadCoreSetting(65539);
			reloadCoreSetting(65541);
			reloadCoreSetting(65542);
			reloadCoreSetting(131074);
			reloadCoreSetting(131075);
			reloadCoreSetting(65546);
			reloadCoreSetting(65545);
			reloadCoreSetting(131076);
			reloadCoreSetting(131078);
			reloadCoreSetting(131077);
			reloadCoreSetting(196617);
			reloadCoreSetting(65547);
			reloadCoreSetting(65548);
			reloadCoreSetting(196618);
			reloadCoreSetting(196625);
			reloadCoreSetting(65554);
			// Runs last, and it can throw ConfigException through the finally block.
			reloadIdentitiesByMode();
		} finally {
			SettingsStore.disconnect(this.imsService);
		}
	}

	/**
	 * Reloads one framework.core key from the provider into the store, converting by key. 65538
	 * goes through CoreConfig.parse, 65541 and 65542 through ListValueMapper, and 65548 through
	 * TerminalType.parse. isRestartRequired applies TerminalType.parse to 65548 as well, so both
	 * sides compare the same integer form. Unknown keys are only logged, so a wrong id silently
	 * changes nothing.
	 */
	private void reloadCoreSetting(int keyId) {
		switch (keyId) {
			case 65538: {
				int value = CoreConfig.parse(settingsReader.readString("framework.core", keyId));
				settingsStore.setInt("framework.core", keyId, value);
				break;
			}
			case 65539:
			case 65546:
			case 65547:
			case 65554: {
				int value = settingsReader.readInt("framework.core", keyId);
				settingsStore.setInt("framework.core", keyId, value);
				break;
			}
			case 65541:
			case 65542: {
				int value = ListValueMapper.map(settingsReader.readString("framework.core", keyId));
				settingsStore.setInt("framework.core", keyId, value);
				break;
			}
			case 65545: {
				int value = settingsReader.readInt("framework.core", keyId);
				settingsStore.setInt("framework.core", keyId, value);
				// The recovery timer is the only integer key whose value is logged, at info level.
				Logger.info("ImsSettingsAdapter", "use recovery timer=["+value+"]");
				break;
			}
			case 65548: {
				int value = TerminalType.parse(settingsReader.readString("framework.core", keyId));
				settingsStore.setInt("framework.core", keyId, value);
				break;
			}
			case 131073:
			case 131074:
			case 131075:
			case 131076:
			case 131077:
			case 131078: {
				boolean value = settingsReader.isEnabledFor("framework.core", keyId);
				settingsStore.setBoolean("framework.core", keyId, value);
				break;
			}
			case 196617:
			case 196625: {
				String value = settingsReader.readString("framework.core", keyId);
				settingsStore.setString("framework.core", keyId, value);
				break;
			}
			case 196618: {
				// the HGW UUID is only generated in NGN mode
				if (settingsStore.getBoolean("framework.core", 131077)) {
					try {
						settingsStore.setString("framework.core", keyId, UUID.randomUUID().toString());
						Logger.error("ImsSettingsAdapter", "reloadCoreSetting: UUID keyId=["+keyId+"], keyName=["+CoreKeyNames.getKeyName(keyId)+"]");
					} catch (Throwable t) {
						Logger.error("ImsSettingsAdapter", "Failed to get UUID for NGN HGW", t);
						// If UUID generation throws, a fixed fallback string is stored so the key
						// is never left unset on this branch.
						settingsStore.setString("framework.core", keyId, "000000000000");
					}
				}
				break;
			}
			default:
				Logger.error("ImsSettingsAdapter", "reloadCoreSetting: unexpected keyId=["+keyId+"], keyName=["+CoreKeyNames.getKeyName(keyId)+"]");
		}
	}

	/**
	 * Reloads one framework key from the provider into the store, converting by type: integers,
	 * booleans through isEnabledFor, plain strings, and an InetAddress for 262147. Key 65537 goes
	 * through ContactsAccessChecker.parseSpecMode, the same conversion isRestartRequired uses for
	 * it. Unknown keys are logged and skipped.
	 */
	private void reloadFrameworkSetting(int keyId) {
		boolean b;
		switch (keyId) {
			case 65537: {
				int value = ContactsAccessChecker.parseSpecMode(settingsReader.readString("framework", keyId));
				settingsStore.setInt("framework", keyId, value);
				break;
			}
			case 65549:
			case 65552:
			case 65553:
			case 65554:
			case 65555:
			case 65558:
			case 65559:
			case 65560:
			case 65561:
			case 65562:
			case 65563:
			case 65564:
			case 65565:
			case 65566:
			case 65567: {
				int value = settingsReader.readInt("framework", keyId);
				settingsStore.setInt("framework", keyId, value);
				break;
			}
			case 131073:
			case 131100:
			case 131075:
			case 131076:
			case 131077:
			case 131078:
			case 131079:
			case 131080:
			case 131084:
			case 131085:
			case 131086:
			case 131087:
			case 131088:
			case 131089:
			case 131090:
			case 131091:
			case 131092:
			case 131093:
			case 131094:
			case 131095:
			case 131096:
			case 131097:
			case 131098: {
				b = settingsReader.isEnabledFor("framework", keyId);
				settingsStore.setBoolean("framework", keyId, b);
				break;
			}
			case 196612: {
				String value = settingsReader.readString("framework", keyId);
				// The stored product string has any "$versionName$" token already replaced.
				// isRestartRequired therefore replaces the token in the new value before
				// comparing.
				String replaced = replaceVersionName(this.imsService, value);
				settingsStore.setString("framework", keyId, replaced);
				break;
			}
			case 196613:
			case 196619:
			case 196620: {
				String value = settingsReader.readString("framework", keyId);
				settingsStore.setString("framework", keyId, value);
				break;
			}
			case 262147: {
				InetAddress address;
				try {
					address = settingsReader.getAddress("framework", keyId);
				} catch (UnknownHostException uhe) {
					Logger.error("ImsSettingsAdapter", "failed to resolve P-CSCF address", uhe);
					this.settingsStore.postError(new BusMessage(1));
					address = null;
				}
				settingsStore.setAddress("framework", keyId, address);
				break;
			}
			default:
				Logger.error("ImsSettingsAdapter", "reloadFrameworkSetting: unexpected keyId=["+keyId+"], keyName=["+FrameworkKeyNames.getKeyName(keyId)+"]");
		}
	}

	/**
	 * The identity source follows the same mode switch as reloadSettings. Advanced mode loads only
	 * the PRID side; otherwise PUID, home domain and PRID are all loaded.
	 */
	private void reloadIdentitiesByMode() {
		if (isAdvancedMode()) {
			reloadPridIdentities();
		} else {
			reloadIdentities();
		}
	}

	/**
	 * Advanced-mode identity loader. It writes the PRID to both the store and credentials, and the
	 * digest password to credentials. It neither reads nor writes the public UID or home domain,
	 * and it never throws ConfigException.
	 */
	private void reloadPridIdentities() {
		String privateUri = settingsReader.readString("framework", 196615);
		settingsStore.setString("framework", 196615, privateUri);
		if (Logger.isDebugEnabled())
			Logger.debug("ImsSettingsAdapter", "reloadIDs: prid=["+privateUri+"]");

		String digestPassword = settingsReader.readString("beagle", 1245186);

		credentials.setPrid(privateUri);
		credentials.setDigestPassword(digestPassword);

		// When the spec-mode property lies in the framework range, K and OP are not reloaded and
		// credentials keep their earlier values. isRestartExempt also skips K and OP changes in
		// that same range, so a change there neither reloads nor triggers a restart.
		boolean loadEAPAKA_CR = !ContactsAccessChecker.isFrameworkRange(settingsStore.getIntProperty(ImsFramework.PROP_SPEC_MODE));
		if (loadEAPAKA_CR) {
			String milenageK = settingsReader.readString("beagle", 1245187);
			String milenageOp = settingsReader.readString("beagle", 1245188);
			credentials.setMilenageK(hexOrDefault(milenageK, zeroKey));
			credentials.setMilenageOp(hexOrDefault(milenageOp, zeroKey));
		}
	}

	/**
	 * Reload used in advanced mode. It clears the store with resetAll and then loads a fixed
	 * subset. Push-call key 131098 is reloaded before it is read below. When push is enabled, the
	 * remaining group (ports, outbound, TLS and NGN keys) is not reloaded from the provider and
	 * keeps whatever resetAll left.
	 */
	private void reloadSettingsFresh(NetworkMonitor networkMonitor) {
		Logger.debug("ImsSettingsAdapter", "reloadSettings");
		settingsStore.resetAll();
		try {
			SettingsStore.connectProvider(this.imsService);

			// The log level comes first, as in the full reload, so the later log calls use the
			// configured level.
			reloadServiceSetting(1114113);
			reloadLocalAddress(networkMonitor);
			reloadFrameworkSetting(262147);
			reloadFrameworkSetting(131098);
			reloadFrameworkSetting(65567);
			reloadCoreSetting(65554);
			reloadServiceSetting(1245190);
			reloadUuid();
			reloadIdentitiesByMode();

			// This value is the one just reloaded from the provider, because resetAll ran before
			// any of the reloads above.
			boolean enablePush = settingsStore.getBoolean("framework", 131098);
			if (!enablePush) {
				reloadFrameworkSetting(65555);
				reloadFrameworkSetting(65558);
				reloadFrameworkSetting(65559);
				reloadFrameworkSetting(65560);
				reloadFrameworkSetting(65561);
				reloadFrameworkSetting(65562);
				reloadFrameworkSetting(65563);
				reloadFrameworkSetting(65564);
				reloadFrameworkSetting(131084);
				reloadFrameworkSetting(131085);
				reloadFrameworkSetting(131087);
				reloadFrameworkSetting(131089);
				reloadFrameworkSetting(131090);
				reloadFrameworkSetting(131100);
				reloadFrameworkSetting(196612);
				reloadFrameworkSetting(131095);
				reloadCoreSetting(65548);
				reloadCoreSetting(65547);
				reloadCoreSetting(196617);
				reloadCoreSetting(196625);
			}
		} finally {
			SettingsStore.disconnect(this.imsService);
		}
	}

	/**
	 * Sets the access mode and static-address override on the NetworkMonitor, then reads the
	 * static local address. A resolution failure becomes a ConfigException that aborts the whole
	 * reload. The address reaches the store (framework 262145) only when override mode is on, and
	 * a null address is stored as null in that case.
	 */
	private void reloadLocalAddress(NetworkMonitor nwm) {
		nwm.setAccessMode(AccessModeParser.parse(this.settingsReader.readString("beagle", 1245185)));
		nwm.setOverrideMode(this.settingsReader.isEnabledFor("beagle", 1179649));
		InetAddress localAddr;
		try {
			localAddr = this.settingsReader.getAddress("beagle", 1310721);
		} catch (UnknownHostException uhe) {
			throw new ConfigException("beagle", 1310721);
		}

		// A blank address is logged as a warning only when override is off; when override is on,
		// it is logged at info here and again as a warning below.
		if (localAddr == null && !nwm.getOverrideMode()) {
			Logger.warn("ImsSettingsAdapter", "static local addr is blank");
		} else {
			Logger.info("ImsSettingsAdapter", "static local addr=["+localAddr+"]");
		}

		if (nwm.getOverrideMode()) {
			Logger.warn("ImsSettingsAdapter", "set static local addr=["+localAddr+"]");
			this.settingsStore.setAddress("framework", 262145, localAddr);
		}
	}

	/**
	 * Handles the three service-level keys. 1114113 sets the global Logger level. 1245189 does
	 * nothing. 1245190 expands the SIP timer string into framework integer keys. Unknown keys are
	 * logged with their ServiceActions key name.
	 */
	private void reloadServiceSetting(int keyId) {
		switch (keyId) {
			case 1114113: {
				Logger.setLevel(LogLevels.parseLogLevel(this.settingsReader.readString("beagle", keyId)));
				break;
			}
			case 1245189: {
				break;
			}
			case 1245190: {
				final String rawValue = this.settingsReader.readString("beagle", keyId);
				try {
					// The spec-mode property is passed to the parser along with the raw value. If
					// parsing throws, the catch logs the raw value and none of the timer keys
					// below is written, so the store keeps its previous timers.
					SipTimerSet timerSet = SipTimerSet.parse(rawValue, this.settingsStore.getIntProperty(ImsFramework.PROP_SPEC_MODE));
					this.settingsStore.setInt("framework", 65539, timerSet.getTimer1());
					this.settingsStore.setInt("framework", 65540, timerSet.getTimer2());
					this.settingsStore.setInt("framework", 65541, timerSet.getTimer3());
					this.settingsStore.setInt("framework", 65542, timerSet.getTimer4());
					this.settingsStore.setInt("framework", 65543, timerSet.getTimer5());
					this.settingsStore.setInt("framework", 65544, timerSet.getTimer6());
					this.settingsStore.setInt("framework", 65545, timerSet.getTimer7());
					this.settingsStore.setInt("framework", 65546, timerSet.getTimer8());
					this.settingsStore.setInt("framework", 65547, timerSet.getTimer9());
					// Key 65565 is read from the provider, not the store, and clamped at zero
					// before being written to 65548. For example, 4000 stays 4000, while 0 or -5
					// become 0.
					int hot = this.settingsReader.readInt("framework", 65565);
					if (hot > 0) {
						this.settingsStore.setInt("framework", 65548, hot);
					} else {
						this.settingsStore.setInt("framework", 65548, 0);
					}
				} catch (Exception e) {
					Logger.error("ImsSettingsAdapter", "Unexpected SIP Timer Set value. value=["+rawValue+"]");
				}
				break;
			}
			default:
				Logger.error("ImsSettingsAdapter", "reloadServiceSetting: unexpected keyId=["+keyId+"], keyName=["+ServiceActions.KeyNames.getKeyName(keyId)+"]");
		}
	}

	/**
	 * Makes sure a GRUU UUID exists in the provider. A null read generates a random UUID and saves
	 * it back through settingsReader, so later reloads reuse the same value. The value is copied
	 * into the store only outside advanced mode.
	 */
	private void reloadUuid() {
		String value = this.settingsReader.readString("framework", 196613);
		if (value == null) {
			Logger.info("ImsSettingsAdapter", "reloadUuid: no uuid, creating...");
			value = UUID.randomUUID().toString();
			this.settingsReader.setString("framework", 196613, value);
		}

		if (!isAdvancedMode()) {
			this.settingsStore.setString("framework", 196613, value);
		}
	}

	/**
	 * Replaces every "$versionName$" occurrence in name with the versionName of the context's own
	 * package. Both the reload of framework key 196612 and isRestartRequired call this, so stored
	 * and new values are compared in the same form. If the package lookup throws, the error is
	 * logged and name is returned unchanged. A null name throws NullPointerException at indexOf.
	 */
	static String replaceVersionName(Context context, String name) {
		if (name.indexOf("$versionName$") >= 0) {
			try {
				name = name.replace("$versionName$", SdkCompat.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0).versionName);
			} catch (Exception e) {
				Logger.error("ImsSettingsAdapter", "failed to replace version name", e);
			}
		}
		return name;
	}

	/**
	 * Writes the marker that isInitDone checks: beagle key 1245192 with the current resource hash
	 * as its default. initSettings calls this only after every other item has been saved, so an
	 * initSettings run that throws before this call is repeated on the next call.
	 */
	private void markInitDone() {
		Logger.info("ImsSettingsAdapter", "setInitDone");
		ImsSettingsItem item = new ImsSettingsItem.Builder("beagle", 1, 1245192, "S_DEFVAL_HASH", 11)
				.setRestart(false)
				.setDefaultString(this.settingsReader.readResourceString(TlsDefaults.defvalHash()))
				.build();
		this.settingsReader.saveSetting(item);
	}

	/**
	 * When the provider already holds a non-empty cipher suite, it is overwritten with the item's
	 * default from resources. A null or empty stored value is left alone.
	 */
	private void updateSipTlsCipherSuite(ImsSettingsItem item) {
		String oldValue = this.settingsReader.readString("framework", 196620);
		if (oldValue != null && oldValue.length() != 0) {
			Logger.warn("ImsSettingsAdapter", "updateSipTlsCipherSuite");
			this.settingsReader.setString("framework", 196620, item.getDefaultStringValue());
		}
	}

	/**
	 * After this call, settingsStore is null, and reloads or restart checks would dereference it.
	 */
	void clear() {
		this.settingsStore = null;
	}

	/**
	 * Seeds the provider with one item per key, each with its enabler, key id, name, type code,
	 * restart flag and a default. String defaults come from resources, and numeric defaults come
	 * from parseIntOr with the literal second argument as fallback. The whole method is skipped
	 * when isInitDone() reports that the stored hash matches.
	 */
	void initSettings() {
		if (isInitDone()) {
			Logger.warn("ImsSettingsAdapter", "skip initSettings");
			return;
		}

		Logger.info("ImsSettingsAdapter", "initSettings");

		ImsSettingsItem item;

		item = new ImsSettingsItem.Builder("beagle", 1, 1245185, "S_APP_ACCESS_MODE", 11)
				.setRestart(false)
				.setDefaultString(this.settingsReader.readResourceString(TlsDefaults.appAccessMode()))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1179649, "B_APP_STATIC_FLAG", 3)
				.setRestart(false)
				.setDefaultBool(this.settingsReader.readBoolean(TlsDefaults.appStaticFlag()))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("beagle", 1, 1310721, "A_APP_LOCAL_ADDR", 12, false, this.settingsReader.readResourceString(TlsDefaults.appLocalAddr()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 65552, "I_SIP_LAST_PORT", 1, true, this.settingsReader.parseIntOr(TlsDefaults.sipLastPort(), 5060));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 262147, "A_PCSCF_IPV4_ADDR", 12, true, this.settingsReader.readResourceString(TlsDefaults.pcscfIpv4Addr()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 65555, "I_PCSCF_PORT", 1, true, this.settingsReader.parseIntOr(TlsDefaults.pcscfPort(), 5060));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("beagle", 1, 1245189, "S_APP_DISPLAY", 11, false, this.settingsReader.readResourceString(TlsDefaults.appDisplay()));
		this.settingsReader.saveSetting(item);

		// Identity items: public UID, private UID and home domain. reloadIdentities and
		// reloadPridIdentities read these back under the same enabler and key pairs.
		item = new ImsSettingsItem("framework.core", 2, 327681, "U_PUBLIC_UID", 31, true, this.settingsReader.readResourceString(TlsDefaults.publicUid()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 196615, "S_PRIVATE_UID", 11, true, this.settingsReader.readResourceString(TlsDefaults.privateUid()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 327681, "U_HOME_DOMAIN", 31, true, this.settingsReader.readResourceString(TlsDefaults.homeDomain()));
		this.settingsReader.saveSetting(item);

		// Credential items. The K and OP strings are later turned into bytes by hexOrDefault, so
		// only 32 hex characters give a non-default key.
		item = new ImsSettingsItem("beagle", 1, 1245186, "S_APP_DIGEST_PASSWD", 11, true, this.settingsReader.readResourceString(TlsDefaults.appDigestPasswd()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("beagle", 1, 1245187, "S_APP_MILENAGE_K", 11, true, this.settingsReader.readResourceString(TlsDefaults.milenageK()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("beagle", 1, 1245188, "S_APP_MILENAGE_OP", 11, true, this.settingsReader.readResourceString(TlsDefaults.milenageOp()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("beagle", 1, 1245190, "S_APP_SIP_TIMER", 11, false, this.settingsReader.readResourceString(TlsDefaults.sipTimer()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 65549, "I_TCP_THRESHOLD", 1, false, this.settingsReader.parseIntOr(TlsDefaults.tcpThreshold(), 1300));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131084, "B_ENABLE_SIP_OUTBOUND", 3, true, this.settingsReader.readBoolean(TlsDefaults.enableSipOutbound()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131085, "B_FORCE_SIP_OUTBOUND", 3, true, this.settingsReader.readBoolean(TlsDefaults.forceSipOutbound()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131087, "B_QUICK_FLOW_RECOVERY", 3, true, this.settingsReader.readBoolean(TlsDefaults.quickFlowRecovery()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 65558, "I_PING_INTERVAL", 1, true, this.settingsReader.parseIntOr(TlsDefaults.pingInterval(), 840000));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 65559, "I_PONG_EXPIRES", 1, true, this.settingsReader.parseIntOr(TlsDefaults.pongExpires(), 10000));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131088, "B_USE_UDP_3G", 3, false, this.settingsReader.readBoolean(TlsDefaults.useUdp3g()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131089, "B_TLS_TRANSPORT_3G", 3, true, this.settingsReader.readBoolean(TlsDefaults.tlsTransport3g()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131090, "B_TLS_TRANSPORT_WIFI", 3, true, this.settingsReader.readBoolean(TlsDefaults.tlsTransportWifi()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131091, "B_RANDOM_USRINFO", 3, false, this.settingsReader.readBoolean(TlsDefaults.randomUsrinfo()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131092, "B_GLOBAL_LOCATION", 3, false, this.settingsReader.readBoolean(TlsDefaults.globalLocation()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 65538, "I_REGINFO_MODE", 11, false, this.settingsReader.readResourceString(TlsDefaults.reginfoMode()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 131073, "B_CLEAR_REG", 3, false, this.settingsReader.readBoolean(TlsDefaults.clearReg()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131073, "B_ENABLE_AUTH", 3, false, this.settingsReader.readBoolean(TlsDefaults.enableAuth()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131075, "B_ENABLE_STALE_CHECK", 3, false, this.settingsReader.readBoolean(TlsDefaults.enableStaleCheck()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131077, "B_AUTH_REG_ONLY", 3, false, this.settingsReader.readBoolean(TlsDefaults.authRegOnly()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131078, "B_PAUTH_INV_ONLY", 3, false, this.settingsReader.readBoolean(TlsDefaults.pauthInvOnly()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131079, "B_SHARED_CREDENTIAL", 3, false, this.settingsReader.readBoolean(TlsDefaults.sharedCredential()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131080, "B_ACCEPT_ANY_REALM", 3, false, this.settingsReader.readBoolean(TlsDefaults.acceptAnyRealm()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 65539, "I_REG_EXPIRES", 1, false, this.settingsReader.parseIntOr(TlsDefaults.regExpires(), 3600));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 65541, "I_PREF_TAG", 11, false, this.settingsReader.readResourceString(TlsDefaults.prefTag()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 65542, "I_PATH_TAG", 11, false, this.settingsReader.readResourceString(TlsDefaults.pathTag()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 65545, "I_DAEMON_RECOVERY", 1, false, this.settingsReader.parseIntOr(TlsDefaults.daemonRecovery(), 1800));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 131074, "B_USE_ALLOW", 3, false, this.settingsReader.readBoolean(TlsDefaults.useAllow()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 131075, "B_USE_EXPIRES", 3, false, this.settingsReader.readBoolean(TlsDefaults.useExpires()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131086, "B_NO_OUTBOUND_TAGS", 3, false, this.settingsReader.readBoolean(TlsDefaults.noOutboundTags()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131076, "B_NO_BLANK_AUTH", 3, false, this.settingsReader.readBoolean(TlsDefaults.noBlankAuth()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 131076, "B_AUTO_BOOT", 3, false, this.settingsReader.readBoolean(TlsDefaults.autoBoot()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 131078, "B_WIFI_LOCK", 3, false, this.settingsReader.readBoolean(TlsDefaults.wifiLock()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 65546, "I_DEFAULT_RETRY", 1, false, this.settingsReader.parseIntOr(TlsDefaults.defaultRetry(), 300));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 196612, "S_TERMINAL_PRODUCT", 11, true, this.settingsReader.readResourceString(TlsDefaults.terminalProduct()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 65537, "I_SPEC_MODE", 11, true, this.settingsReader.readResourceString(TlsDefaults.specMode()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 196619, "S_PING_MODE", 11, false, this.settingsReader.readResourceString(TlsDefaults.pingMode()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 65554, "I_SIP_MAX_PORT", 1, true, this.settingsReader.parseIntOr(TlsDefaults.sipMaxPort(), 5060));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 65553, "I_SIP_MIN_PORT", 1, true, this.settingsReader.parseIntOr(TlsDefaults.sipMinPort(), 5060));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 65560, "I_FLOW_RECOVER_BASE", 1, true, this.settingsReader.parseIntOr(TlsDefaults.flowRecoverBase(), 30));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 65561, "I_FLOW_RECOVER_MAX", 1, true, this.settingsReader.parseIntOr(TlsDefaults.flowRecoverMax(), 1800));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131093, "B_TLS_CONFIRM_SERVER_CERT", 3, false, this.settingsReader.readBoolean(TlsDefaults.tlsConfirmServerCert()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 131094, "B_TLS_CONFIRM_SERVER_CERT_CN", 3, false, this.settingsReader.readBoolean(TlsDefaults.tlsConfirmServerCertCn()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 131077, "B_NGN_MODE", 3, false, this.settingsReader.readBoolean(TlsDefaults.ngnMode()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 196617, "S_NGN_HTTP_ADDR", 11, true, this.settingsReader.readResourceString(TlsDefaults.ngnHttpAddr()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 65547, "I_NGN_HTTP_PORT", 1, true, this.settingsReader.parseIntOr(TlsDefaults.ngnHttpPort(), 80));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 65548, "I_NGN_TERMINAL_TYPE", 11, true, this.settingsReader.readResourceString(TlsDefaults.ngnTerminalType()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework.core", 2, 196625, "S_NGN_HGW_TELNUM", 11, true, this.settingsReader.readResourceString(TlsDefaults.ngnHgwTelnum()));
		this.settingsReader.saveSetting(item);

		// The log level is saved here but is applied by reloadServiceSetting(1114113) on the next
		// reload.
		item = new ImsSettingsItem.Builder("beagle", 1, 1114113, "I_LOG_LEVEL", 11)
				.setRestart(false)
				.setDefaultString(this.settingsReader.readResourceString(TlsDefaults.logLevel()))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1507329, "L_RESTART_TIME", 2)
				.setRestart(false)
				.setDefaultLong(0L)
				.build();
		this.settingsReader.saveSetting(item);

		item = new ImsSettingsItem("framework", 2, 131095, "B_DELAY_RETRANS_200INVITE", 3, false, this.settingsReader.readBoolean(TlsDefaults.delayRetrans200Invite()));
		this.settingsReader.saveSetting(item);

		// Saved before updateSipTlsCipherSuite runs, so that method can pass this item's resource
		// default to the overwrite.
		item = new ImsSettingsItem("framework", 2, 196620, "S_TLS_CIPHER_SUITE", 11, false, this.settingsReader.readResourceString(TlsDefaults.tlsCipherSuite()));
		this.settingsReader.saveSetting(item);
		updateSipTlsCipherSuite(item);

		item = new ImsSettingsItem("framework", 2, 131096, "B_BATTERY_SAVE_MODE", 3, false, this.settingsReader.readBoolean(TlsDefaults.batterySaveMode()));
		this.settingsReader.saveSetting(item);

		// Network-profile items for eight profiles, each with a ping interval and a pong expiry.
		// They are stored with a fallback of -1, and none of the reload paths here reads them.
		item = new ImsSettingsItem.Builder("beagle", 1, 1179650, "B_ENABLE_NWPROF", 3)
				.setRestart(false)
				.setDefaultBool(this.settingsReader.readBoolean(TlsDefaults.enableNwprof()))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114116, "I_NWPROF_1_PING_INTERVAL", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof1PingInterval(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114117, "I_NWPROF_1_PONG_EXPIRES", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof1PongExpires(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114118, "I_NWPROF_2_PING_INTERVAL", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof2PingInterval(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114119, "I_NWPROF_2_PONG_EXPIRES", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof2PongExpires(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114120, "I_NWPROF_3_PING_INTERVAL", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof3PingInterval(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114121, "I_NWPROF_3_PONG_EXPIRES", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof3PongExpires(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114122, "I_NWPROF_4_PING_INTERVAL", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof4PingInterval(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114123, "I_NWPROF_4_PONG_EXPIRES", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof4PongExpires(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114124, "I_NWPROF_5_PING_INTERVAL", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof5PingInterval(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114125, "I_NWPROF_5_PONG_EXPIRES", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof5PongExpires(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114126, "I_NWPROF_6_PING_INTERVAL", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof6PingInterval(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114127, "I_NWPROF_6_PONG_EXPIRES", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof6PongExpires(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114128, "I_NWPROF_7_PING_INTERVAL", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof7PingInterval(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114129, "I_NWPROF_7_PONG_EXPIRES", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof7PongExpires(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114130, "I_NWPROF_8_PING_INTERVAL", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof8PingInterval(), -1))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("beagle", 1, 1114131, "I_NWPROF_8_PONG_EXPIRES", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.nwprof8PongExpires(), -1))
				.build();
		this.settingsReader.saveSetting(item);

		item = new ImsSettingsItem.Builder("beagle", 1, 1114132, "I_REG_RECOVERY_GUARD_TIMER", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.regRecoveryGuardTimer(), -1))
				.build();
		this.settingsReader.saveSetting(item);

		item = new ImsSettingsItem("framework", 2, 131097, "B_ENABLE_UDP_PING", 3, false, this.settingsReader.readBoolean(TlsDefaults.enableUdpPing()));
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem("framework", 2, 65562, "I_UDP_PING_INTERVAL", 1, true, this.settingsReader.parseIntOr(TlsDefaults.udpPingInterval(), 5060));
		this.settingsReader.saveSetting(item);

		// The GRUU UUID item below also has a null default. reloadUuid generates and saves a UUID
		// whenever this key reads as null.
		item = new ImsSettingsItem.Builder("beagle", 1, 1245193, "S_LOCAL_IPV4_ADDR", 11)
				.setRestart(false)
				.setDefaultString(null)
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("framework", 2, 196613, "S_GRUU_UUID", 11)
				.setRestart(false)
				.setDefaultString(null)
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("framework", 2, 65563, "I_TCP_CONNECT_TIMEOUT", 1)
				.setRestart(true)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.tcpConnectTimeout(), 25000))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("framework.core", 2, 65554, "I_DAEMON_WAIT", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.daemonWait(), 180))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("framework", 2, 65564, "I_QUICK_FLOW_RECOVERY_TIMER", 1)
				.setRestart(true)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.quickFlowRecoveryTimer(), 3))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("framework", 2, 65565, "I_2XX_RETRANSMISSION_TIMEOUT", 1)
				.setRestart(false)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.retransmissionTimeout2xx(), 0))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("framework", 2, 65566, "I_OPTIONS_REQ_TIMEOUT", 1)
				.setRestart(true)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.optionsReqTimeout(), 9000000))
				.build();
		this.settingsReader.saveSetting(item);
		item = new ImsSettingsItem.Builder("framework", 2, 65567, "I_IP_HEADER_TOS", 1)
				.setRestart(true)
				.setDefaultInt(this.settingsReader.parseIntOr(TlsDefaults.ipHeaderTos(), 0))
				.build();
		this.settingsReader.saveSetting(item);
		// Push-call flag. In isRestartRequired, a change to it is written to the store straight
		// away and marks a push restart on imsService. In reloadSettingsFresh, its value decides
		// whether the larger group of keys is reloaded.
		item = new ImsSettingsItem.Builder("framework", 2, 131098, "B_ENABLE_PUSH_CALL", 3)
				.setRestart(true)
				.setDefaultBool(this.settingsReader.readBoolean(TlsDefaults.enablePushCall()))
				.build();
		this.settingsReader.saveSetting(item);

		// The key name here comes from FrameworkKeyNames instead of a literal string.
		item = new ImsSettingsItem("framework", 2, 131100, FrameworkKeyNames.getKeyName(131100), 3, true, this.settingsReader.readBoolean(TlsDefaults.restartFlag()));
		this.settingsReader.saveSetting(item);

		Logger.info("ImsSettingsAdapter", "initSettings: done");
		// The marker is written only after every item above has been saved, and the reader is
		// reloaded afterwards so it sees the new items.
		markInitDone();
		this.settingsReader.reload();
	}

	/**
	 * Walks the provider's pending restart items and, for each one not exempted by
	 * isRestartExempt, compares the new value with the live one. Values are converted as the
	 * reload path would convert them. The loop does not stop at the first difference, so every
	 * changed key is logged. Items for known enablers with unlisted keys are logged as unsupported
	 * and do not set the flag. Items for any other enabler are delegated to the ServiceResolver.
	 */
	boolean isRestartRequired() {
		// Read once and passed to isRestartExempt for every item, so all items are judged against
		// the same mode.
		final int currentKeyId = this.settingsStore.getIntProperty(ImsFramework.PROP_SPEC_MODE);
		boolean required = false;

		for (ImsSettingsItem item : SettingsStore.getRestartItems(this.imsService)) {
			final String enablerId = item.getEnablerId();
			final int keyId = item.getKeyId();

			if (isRestartExempt(currentKeyId, enablerId, keyId)) continue;

			if ("framework".equals(enablerId)) {
				switch (keyId) {
					case 65537: {
						int oldValue = this.settingsStore.getInt("framework", keyId);
						// The new string is parsed with parseSpecMode, the same conversion
						// reloadFrameworkSetting applies, so the two integers are comparable.
						int newValue = ContactsAccessChecker.parseSpecMode(item.getStringValue());
						if (oldValue != newValue) {
							required = true;
							Logger.warn("ImsSettingsAdapter", "isRestartRequired: enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"] is updated. ["+oldValue+"]->["+newValue+"]");
						}
						break;
					}
					case 65552:
					case 65553:
					case 65554:
					case 65555:
					case 65558:
					case 65559:
					case 65560:
					case 65561:
					case 65562:
					case 65563:
					case 65564:
					case 65566:
					case 65567: {
						int oldValue = this.settingsStore.getInt("framework", keyId);
						int newValue = item.getIntValue();
						if (oldValue != newValue) {
							required = true;
							Logger.warn("ImsSettingsAdapter", "isRestartRequired: enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"] is updated. ["+oldValue+"]->["+newValue+"]");
						}
						break;
					}
					case 131084:
					case 131085:
					case 131087:
					case 131089:
					case 131090:
					case 131100: {
						boolean oldValue = this.settingsStore.getBoolean("framework", keyId);
						boolean newValue = item.getBoolValue();
						if (oldValue != newValue) {
							required = true;
							Logger.warn("ImsSettingsAdapter", "isRestartRequired: enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"] is updated. ["+oldValue+"]->["+newValue+"]");
						}
						break;
					}
					case 131098: {
						boolean oldValue = this.settingsStore.getBoolean("framework", keyId);
						boolean newValue = item.getBoolValue();
						if (oldValue != newValue) {
							required = true;
							Logger.warn("ImsSettingsAdapter", "isRestartRequired: enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"] is updated. ["+oldValue+"]->["+newValue+"]");
							try {
								// Unlike every other key, push-call is applied to the store here,
								// during the check itself. A ConfigException from that write is
								// only logged, but setPushRestart(true) still runs afterwards.
								this.settingsStore.setBoolean("framework", keyId, newValue);
							} catch (ConfigException e) {
								Logger.error("ImsSettingsAdapter", "failed to set B_ENABLE_PUSH_CALL", e);
							}
							imsService.setPushRestart(true);
						}
						break;
					}
					case 196612: {
						String oldValue = this.settingsStore.getString("framework", keyId);
						String newValue = item.getStringValue();
						// The stored value already had the token replaced during reload. Replacing
						// it here too means an unchanged raw value containing "$versionName$"
						// compares equal instead of forcing a restart.
						String replaced = replaceVersionName(imsService, newValue);

						if (!ValueComparator.stringsEqual(oldValue, replaced, true)) {
							required = true;
							Logger.warn("ImsSettingsAdapter", "isRestartRequired: enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"] is updated. ["+oldValue+"]->["+replaced+"]");
						}
						break;
					}
					case 196613:
					case 196615: {
						String oldValue = this.settingsStore.getString("framework", keyId);
						String newValue = item.getStringValue();
						if (!ValueComparator.stringsEqual(oldValue, newValue, true)) {
							required = true;
							Logger.warn("ImsSettingsAdapter", "isRestartRequired: enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"] is updated. ["+oldValue+"]->["+newValue+"]");
						}
						break;
					}
					case 262147: {
						InetAddress oldValue = this.settingsStore.getAddress("framework", keyId);
						InetAddress newValue = null;

						try {
							// An unresolvable new address is left as null and compared as such.
							// Whether that counts as a change depends on addressesEqual and the
							// stored value.
							newValue = item.getInetAddressValue();
						} catch (UnknownHostException e) {
							// Ignore
						}
						if (!ValueComparator.addressesEqual(oldValue, newValue)) {
							required = true;
							Logger.warn("ImsSettingsAdapter", "isRestartRequired: enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"] is updated. ["+oldValue+"]->["+newValue+"]");
						}
						break;
					}
					case 327681: {
						CallTarget oldValue = this.settingsStore.getTarget("framework", keyId);
						CallTarget target = null;
						try {
							// A URI that fails to parse is compared as null against the stored
							// target, the same null that reloadIdentities stores after a parse
							// failure.
							target = item.getImsUriValue();
						} catch (PuidLoadException e) {
							// Ignore
						}
						if (!ValueComparator.targetsEqual(oldValue, target)) {
							required = true;
							Logger.warn("ImsSettingsAdapter", "isRestartRequired: enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"] is updated. ["+oldValue+"]->["+target+"]");
						}
						break;
					}
					default:
						Logger.error("ImsSettingsAdapter", "isRestartRequired: unsupported restart item. enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"]");
				}
			} else if ("framework.core".equals(enablerId)) {
				switch (keyId) {
					case 65547: {
						int oldValue = this.settingsStore.getInt("framework.core", keyId);
						int newValue = item.getIntValue();
						if (oldValue != newValue) {
							required = true;
							Logger.warn("ImsSettingsAdapter", "isRestartRequired: enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"] is updated. ["+oldValue+"]->["+newValue+"]");
						}
						break;
					}
					case 65548: {
						int oldValue = this.settingsStore.getInt("framework.core", keyId);
						// TerminalType.parse matches the conversion used by
						// reloadCoreSetting(65548), so both values are in the same integer form.
						int newValue = TerminalType.parse(item.getStringValue());

						if (oldValue != newValue) {
							required = true;
							Logger.warn("ImsSettingsAdapter", "isRestartRequired: enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"] is updated. ["+oldValue+"]->["+newValue+"]");
						}
						break;
					}
					case 196617:
					case 196625: {
						String oldValue = this.settingsStore.getString("framework.core", keyId);
						String newValue = item.getStringValue();

						if (!ValueComparator.stringsEqual(oldValue, newValue, true)) {
							required = true;
							Logger.warn("ImsSettingsAdapter", "isRestartRequired: enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"] is updated. ["+oldValue+"]->["+newValue+"]");
						}
						break;
					}
					case 327681: {
						CallTarget oldValue = this.settingsStore.getTarget("framework.core", keyId);
						CallTarget target = null;
						try {
							target = item.getImsUriValue();
						} catch (PuidLoadException e) {
							// Ignore
						}
						if (!ValueComparator.targetsEqual(oldValue, target)) {
							required = true;
							Logger.warn("ImsSettingsAdapter", "isRestartRequired: enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"] is updated. ["+oldValue+"]->["+target+"]");
						}
						break;
					}
					default:
						Logger.error("ImsSettingsAdapter", "isRestartRequired: unsupported restart item. enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"]");
				}
			} else if ("beagle".equals(enablerId)) {
				switch (keyId) {
					case 1245186: {
						// The old password comes from credentials, which both identity loaders
						// set. The warning logs only the key name, never the password values.
						String oldValue = this.credentials.getDigestPassword();
						String newValue = item.getStringValue();
						if (!ValueComparator.stringsEqual(oldValue, newValue, true)) {
							required = true;
							Logger.warn("ImsSettingsAdapter", "isRestartRequired: enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"] is updated.");
						}
						break;
					}
					case 1245187:
					case 1245188: {
						// The old bytes are the ones credentials received from hexOrDefault.
						// Running the new string through hexOrDefault with the same default gives
						// the same result for the same input, so a malformed value that has not
						// changed compares equal.
						byte[] oldValue = (keyId == 1245187 ? this.credentials.getMilenageK() : this.credentials.getMilenageOp());
						byte[] newValue = hexOrDefault(item.getStringValue(), zeroKey);
						if (!ValueComparator.bytesEqual(oldValue, newValue)) {
							required = true;
							Logger.warn("ImsSettingsAdapter", "isRestartRequired: enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"] is updated.");
						}
						break;
					}
					default:
						Logger.error("ImsSettingsAdapter", "isRestartRequired: unsupported restart item. enablerId=["+enablerId+"], keyName=["+item.getKeyName()+"]");
				}
			} else {
				// Items for any other enabler go to the resolver registered in ServiceLocator
				// under id 1, along with the live store. A true result is added to the combined
				// flag.
				final boolean result = ((ServiceResolver) ServiceLocator.getService(1)).isRestartRequired(keyId, item, this.settingsStore);
				if (result) {
					required = true;
				}
			}
		}

		return required;
	}

	/**
	 * Entry point for reloading. Advanced mode resets the store and loads a subset; otherwise
	 * every key is reloaded in place. Either path can throw ConfigException from the local-address
	 * or identity step.
	 */
	void reloadSettings(NetworkMonitor nwm) {
		if (isAdvancedMode()) {
			reloadSettingsFresh(nwm);
		} else {
			reloadAllSettings(nwm);
		}
	}
}
