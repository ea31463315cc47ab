/*
 * Codec selection screen that lets the user choose a codec band separately for Wi-Fi and mobile,
 * and applies each choice by writing a group of boolean call settings (plus a bitrate for one
 * codec) through SettingsHandler and syncing each one to CallControl. All helpers share static
 * state: appContext, settings and gsmSelectableMode from initSettings, and the three band codec
 * values from loadCodecValues, which must both run before the mask, auto and enable helpers, since
 * those dereference settings. In the activity, onCreate initializes that state and picks the
 * preference XML, onPreferencesReady loads stored flags into both lists, and the listener
 * registered in onResume sends user edits through refreshCodecForKey with isSave true to
 * setCodecEnabled. applyCodecDefaults is a static entry point that rebuilds the same state from a
 * given context and rewrites the per-network codec flags without the activity.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceManager;

import account.PhoneAccountHelper;
import app.call.CallControl;
import app.calling.CodecPreferenceDialogFragment;
import config.ConfigAccessor;
import config.ConfigKeys;
import app.ims.service.SettingsHandler;
import app.log2.Logger;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.util.CodecSelectionPreference;
import com.altaria.android.ims.settings.SettingsStore;
import com.altaria.android.util.SecureListPreference;

/**
    Codec Setting Screen
 */
public class CodecSelectionActivity extends BasePreferenceActivity {
	private static final String TAG = "CodecSelectionActivity";

	/**
	 * Static so applyCodecDefaults can use them without an activity instance; whichever caller
	 * last ran initSettings owns these values.
	 */
	private static Context appContext;
	private static SettingsHandler settings;
	private static boolean gsmSelectableMode;		// true: GSM, false: SILK
	/**
	 * Distinct single bits, so the additions in getEnabledCodecMask act as a bitwise OR; callers
	 * compare the mask for equality with one flag, which matches only when exactly that one codec
	 * key is enabled.
	 */
	private static int NARROW_FLAG = 0x0002;
	private static int MIDDLE_FLAG = 0x0004;
	private static int WIDE_FLAG = 0x0008;
	private static int GSM_FLAG = 0x0001;
	/**
	 * Codec value strings for each band, filled by loadCodecValues; the middle one depends on the
	 * mode passed there, and codecBand maps a value back to its band name.
	 */
	private static String wideCodecValue;
	private static String middleCodecValue;
	private static String narrowCodecValue;

	/**
        Pref Changed Listener
     */
    private class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        // SharedPreferences.OnSharedPreferenceChangeListener methods
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
            Logger.debug(TAG, "onSharedPreferenceChanged; key=["+key+"]");
            // A null key names no preference, so there is nothing to refresh.
            if (key==null) {
                return;
            }
            // isSave true makes the refresh write the user's new selection to the call settings.
            refreshCodecForKey(sharedPreferences, key, true);
        }
    }
    /**
     * One held instance, so onPause unregisters the same object onResume registered;
     * SharedPreferences keeps listeners only weakly, so this field also keeps it alive.
     */
    private final PrefChangeListener changeListener = new PrefChangeListener();

	/**
		Codec Band
	*/
    private static String codecBand(String value) {
    	// Reverse lookup from a codec value to its band name, checked wide, then middle, then
    	// narrow, so the first equal value wins; no match yields null, and value must be non-null.
    	// For example, if middleCodecValue was loaded as "g711", codecBand("g711") returns
    	// "middle".
    	String band;
    	if (value.equals(wideCodecValue)) {
    		band = "wide";
    	} else if (value.equals(middleCodecValue)) {
    		band = "middle";
    	} else if (value.equals(narrowCodecValue)) {
    		band = "narrow";
    	} else {
    		band = null;
    	}
    	return band;
    }

	/**
		Silk Middle Marbr
	*/
    private static int getSilkMiddlebandBitrate(Context appContext) {
        int bitrate;
        try {
            // The resource string is decrypted before parsing; any failure, including a
            // non-numeric result, falls back to 8000.
            bitrate = Integer.parseInt(SettingsStore.decryptFieldValue(appContext.getString(R.string.defval_spbx_silk_middle_marbr)));
        } catch (Exception e) {
            bitrate = 8000;
            Logger.warn(TAG, "failed to get silk middleband bitrate.", e);
        }
        return bitrate;
    }

	/**
		Silk Narrow Marbr
     */
    private static int getSilkNarrowbandBitrate(Context appContext) {
		int bitrate;
        try {
        	bitrate = Integer.parseInt(SettingsStore.decryptFieldValue(appContext.getString(R.string.defval_spbx_silk_narrow_marbr)));
        } catch (Exception e) {
        	// Same scheme as the middleband bitrate, with a fallback of 6000.
        	bitrate = 6000;
			Logger.warn(TAG, "failed to get silk narrowband bitrate.", e);
		}
		return bitrate;
	}

	/**
		getEnabledCodecMask
     */
    private static int getEnabledCodecMask(boolean isWiFi) {
		// Wi-Fi and mobile each read their own four keys. Example: only the third key enabled
		// gives 0x0002 (NARROW_FLAG); the second key plus the GSM key gives 0x0005, which equals
		// no single flag, so callers handle it like no match.
		int res;
        if (isWiFi) {
			int g7 = 0;
			if (settings.isEnabledFor("spitz.call", 131087)) {
				g7 += WIDE_FLAG;
			}
			if (settings.isEnabledFor("spitz.call", 131083)) {
				g7 += MIDDLE_FLAG;
			}
			if (settings.isEnabledFor("spitz.call", 131111)) {
				g7 += NARROW_FLAG;
			}
			res = g7;
			if (settings.isEnabledFor("spitz.call", 131124)) {
				res += GSM_FLAG;
			}
		} else {
			int g7 = 0;
			if (settings.isEnabledFor("spitz.call", 131086)) {
				g7 += WIDE_FLAG;
			}
			if (settings.isEnabledFor("spitz.call", 131082)) {
				g7 += MIDDLE_FLAG;
			}
			if (settings.isEnabledFor("spitz.call", 131099)) {
				g7 += NARROW_FLAG;
			}
			res = g7;
			if (settings.isEnabledFor("spitz.call", 131123)) {
				res += GSM_FLAG;
			}
		}
		return res;
	}

	/**
	 * Returns the index of the given value in the given list of values.
	 * @param values the array of values to search in
	 * @param value the value to search for
	 * @return the index of the value, or 0 if not found
	 */
	private static int indexOfValue(String[] values, String value) {
        // Linear search that returns 0 when nothing matches, including a null value, so a miss
        // selects the first entry; a null element in the array would throw.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

	/**
		getSilkBitrate
	*/
	private static int getSilkBitrate(boolean isWiFi) {
		// Reads the same per-network key that setEnableSilk writes its bitrate to.
		if (isWiFi) {
			return settings.readInt("spitz.call", 1114148); 
		} else {
			return settings.readInt("spitz.call", 1114132); 
		}
	}

	/**
		isCodecAuto
     */
    private static boolean isCodecAuto(boolean isWiFi) {
		// Each network has its own auto flag, written by setCodecAutoSelect.
		boolean bval;
        if (isWiFi) {
			bval = (settings.isEnabledFor(ConfigAccessor.domain, ConfigKeys.WIFI_CODEC_AUTO_SELECT));
		} else {
			bval = (settings.isEnabledFor(ConfigAccessor.domain, ConfigKeys.MOBILE_CODEC_AUTO_SELECT));
		}
		return bval;
	}

	/**
		Refresh Prefs (Codec)
	*/
	private void refreshCodecPreference(SharedPreferences prefs, String prefsKey, boolean isSave, boolean isWiFi) {
		// With isSave false, rebuilds the list value from the stored flags; it then reads the
		// value back, shows the matching entry as the summary and, on save, passes that entry
		// value to setCodecEnabled as the band name. A value matching no entry, such as "Unknown",
		// leaves the summary unchanged and saves nothing.
		final SecureListPreference p = (SecureListPreference)getPreferenceByKey(prefsKey);
		if (p != null) {
			String selValue;

			int mask = getEnabledCodecMask(isWiFi);

			// Compared below with the stored SILK bitrate to tell which SILK entry is active.
			int mbrBitrate = getSilkMiddlebandBitrate(this); // brMIDDLE
			int nbrBitrate = getSilkNarrowbandBitrate(this); // brNARROW

			// Entry values are read by position: index 0 auto and index 1 narrow, so the list
			// needs at least two entries.
			String autoValue = p.getEntryValues()[0].toString();
			String narrowValue = p.getEntryValues()[1].toString();
			String middleValue;
			// The middle entry is optional, so middleValue stays null when the list has only two
			// entries.
			if (p.getEntryValues().length > 2) {
				middleValue = p.getEntryValues()[2].toString();
			} else {
				middleValue = null;
			}

			// load the stored codec into the preference
			if (!isSave) {
				// In GSM-selectable mode only a GSM-only or middle-only mask sets a value, through
				// codecBand; any other mask keeps whatever value the preference already holds.
				if (gsmSelectableMode) {
					if (GSM_FLAG == mask) {
						p.setEncryptedValue(codecBand("gsm"));
					} else if (MIDDLE_FLAG == mask) {
						p.setEncryptedValue(codecBand("g711"));
					}
				} else {
					if (isCodecAuto(isWiFi)) {
						p.setEncryptedValue(autoValue);
					} else if (isWiFi && (MIDDLE_FLAG == mask)) {
						p.setEncryptedValue(autoValue);
					} else if (NARROW_FLAG == mask) {
						// A stored bitrate equal to the narrowband default selects the entry at
						// index 2, and one equal to the middleband default selects index 1; with
						// the fallbacks, a stored 6000 shows index 2. If both defaults are equal,
						// the first test wins.
						int bitrate = getSilkBitrate(isWiFi);
						if (nbrBitrate == bitrate) {
							p.setEncryptedValue(middleValue);
						} else if (mbrBitrate == bitrate) {
							p.setEncryptedValue(narrowValue);
						} else {
							p.setEncryptedValue("Unknown");
						}
					} else {
						// Reached for a zero mask, a mix of flags, or a single wide or GSM flag.
						p.setEncryptedValue("Unknown");
					}
				}
			}
			// Read back after the optional load so the summary and save below use the value now
			// held.
			selValue = p.getDecryptedValue();

			Logger.info(TAG, "refreshCodec isWiFi: " + isWiFi + " key: " + prefsKey + " selValue: " + selValue);

			// Each matching index sets the summary from the label at that same index; on save, the
			// entry value itself becomes the band name, so setCodecEnabled acts only when it is
			// "auto", "wide", "middle" or "narrow".
			if (autoValue.equals(selValue)) {
				p.setSummary(p.getEntries()[0]);
				if (isSave) {
					if (gsmSelectableMode) {
						setCodecEnabled(isWiFi, selValue);
					} else {
						setCodecEnabled(isWiFi, selValue);
					}
				}
			} else if (narrowValue.equals(selValue)) {
				p.setSummary(p.getEntries()[1]);
				if (isSave) {
					setCodecEnabled(isWiFi, selValue);
				}
			} else if (middleValue != null && middleValue.equals(selValue)) {
				p.setSummary(p.getEntries()[2]);
				if (isSave) {
					setCodecEnabled(isWiFi, selValue);
				}
			}
		}
	}

	/**
		Refresh Prefs for Key
	*/
	private void refreshCodecForKey(final SharedPreferences prefs, final String key, final boolean isSave) {
		// Keys other than these two are ignored; each key picks the network whose settings it
		// drives.
		if ("pref_wifi_codec_selection".equals(key)) {
			refreshCodecPreference(prefs, key, isSave, true);
		}
		if ("pref_mobile_codec_selection".equals(key)) {
			refreshCodecPreference(prefs, key, isSave, false);
		}
	}

	/**
		Refresh All Prefs
	*/
	private void refreshAllCodecPreferences() {
		// Loads both lists from stored flags without writing anything back.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		refreshCodecForKey(prefs, "pref_wifi_codec_selection", false/*isSave*/);
		refreshCodecForKey(prefs, "pref_mobile_codec_selection", false/*isSave*/);
	}

	/**
		Load Codec Values
	*/
	private static void loadCodecValues(Context context, boolean isGsmSelectableMode) {
		// Overwrites the shared band values, so later codecBand and setCodecEnabled calls follow
		// this mode's middle value; applyCodecDefaults relies on this to switch modes between
		// calls.
		wideCodecValue = PhoneAccountHelper.getString(context, R.string.defval_wide_band_mode_codec);
		middleCodecValue = PhoneAccountHelper.getString(context, isGsmSelectableMode ? R.string.defval_middle_band_mode_codec_gsm : R.string.defval_middle_band_mode_codec_silk);
		narrowCodecValue = PhoneAccountHelper.getString(context, R.string.defval_narrow_band_mode_codec);
	}

	/**
		set Codec Auto Select
     */
    private static void setCodecAutoSelect(boolean isWiFi, boolean isAuto) {

    	// Wi-Fi and mobile keep separate auto flags.
    	Logger.debug(TAG, "setCodecAutoSelect isWiFi: " + isWiFi + " isAuto: " + isAuto);

        if (isWiFi) {
			settings.setBoolean(ConfigAccessor.domain, ConfigKeys.WIFI_CODEC_AUTO_SELECT, isAuto);
		} else {
			settings.setBoolean(ConfigAccessor.domain, ConfigKeys.MOBILE_CODEC_AUTO_SELECT, isAuto);
		}
	}

	/**
		Set Codec Enabled
     */
    private static void setCodecEnabled(boolean isWiFi, String selectedBand) {

        Logger.info(TAG, "setCodecEnabled isWiFi: " + isWiFi + " selectedBand: " + selectedBand + " isGSMSelectableMode: " + gsmSelectableMode);

		// codecBand maps a value to a band name; this maps a band name to a codec value. "auto"
		// sets the auto flag and enables SILK with bitrate 0. Other names clear the flag, and only
		// middle and narrow carry a nonzero bitrate; an unrecognized name clears auto and leaves
		// selectedCodec null, so no codec flags change.
		String selectedCodec = null;
		int bitrate = 0;

        if("auto".equals(selectedBand)) {
           setCodecAutoSelect(isWiFi, true);
           selectedCodec = "silk";
        } else {
           setCodecAutoSelect(isWiFi, false);
		   if ("wide".equals(selectedBand)) {
			   selectedCodec = wideCodecValue;
		   } else if("middle".equals(selectedBand)) {
			   selectedCodec = middleCodecValue;
			   bitrate = getSilkMiddlebandBitrate(appContext);
		   } else if("narrow".equals(selectedBand)) {
			   selectedCodec = narrowCodecValue;
			   bitrate = getSilkNarrowbandBitrate(appContext);
		   }
        }

		// Dispatch on the loaded codec string; if a band's value is none of these four, no codec
		// flags are written. For example, if narrowCodecValue is "silk", "narrow" enables SILK at
		// the narrowband bitrate.
		if ("g711".equals(selectedCodec)) {
			setEnableG711(isWiFi);
		} else if ("gsm".equals(selectedCodec)) {
			setEnableGsm(isWiFi);
		} else if ("g729".equals(selectedCodec)) {
			setEnableG729(isWiFi);
		} else if ("silk".equals(selectedCodec)) {
			setEnableSilk(isWiFi, bitrate);
		} else if ("auto".equals(selectedCodec)) {
		}
    }

	/**
		setEnableG711
	*/
	private static void setEnableG711(boolean isWiFi) {
    	// Enables only the key that getEnabledCodecMask counts as MIDDLE_FLAG for that network and
    	// clears the other three, persisting each before syncing it to CallControl, so the mask
    	// then equals MIDDLE_FLAG.
    	Logger.debug(TAG, "setEnableG711 isWiFi: " + isWiFi);

            if (isWiFi) {
            settings.setBoolean("spitz.call", 131087, false);
            settings.setBoolean("spitz.call", 131083, true);
            settings.setBoolean("spitz.call", 131111, false);
            settings.setBoolean("spitz.call", 131124, false);
            CallControl.syncBoolConfig(131087, false);
            CallControl.syncBoolConfig(131083, true);
            CallControl.syncBoolConfig(131111, false);
            CallControl.syncBoolConfig(131124, false);
            } else {
            settings.setBoolean("spitz.call", 131086, false);
            settings.setBoolean("spitz.call", 131082, true);
            settings.setBoolean("spitz.call", 131099, false);
            settings.setBoolean("spitz.call", 131123, false);
            CallControl.syncBoolConfig(131086, false);
            CallControl.syncBoolConfig(131082, true);
            CallControl.syncBoolConfig(131099, false);
            CallControl.syncBoolConfig(131123, false);
        }
    }

	/**
		setEnableG729
	*/
	private static void setEnableG729(boolean isWiFi) {
    	// Leaves only the key counted as WIDE_FLAG enabled, so the mask afterwards equals
    	// WIDE_FLAG.
    	Logger.debug(TAG, "setEnableG729 isWiFi: " + isWiFi);

            if (isWiFi) {
            settings.setBoolean("spitz.call", 131087, true);
            settings.setBoolean("spitz.call", 131083, false);
            settings.setBoolean("spitz.call", 131111, false);
            settings.setBoolean("spitz.call", 131124, false);
            CallControl.syncBoolConfig(131087, true);
            CallControl.syncBoolConfig(131083, false);
            CallControl.syncBoolConfig(131111, false);
            CallControl.syncBoolConfig(131124, false);
            } else {
            settings.setBoolean("spitz.call", 131086, true);
            settings.setBoolean("spitz.call", 131082, false);
            settings.setBoolean("spitz.call", 131099, false);
            settings.setBoolean("spitz.call", 131123, false);
            CallControl.syncBoolConfig(131086, true);
            CallControl.syncBoolConfig(131082, false);
            CallControl.syncBoolConfig(131099, false);
            CallControl.syncBoolConfig(131123, false);
        }
    }

	/**
		setEnableGSM
	*/
	private static void setEnableGsm(boolean isWiFi) {
		// Leaves only the key counted as GSM_FLAG enabled, so the mask afterwards equals GSM_FLAG.
		Logger.debug(TAG, "setEnableGSM isWiFi: " + isWiFi);

        if(isWiFi) {
			settings.setBoolean("spitz.call", 131087, false);
			settings.setBoolean("spitz.call", 131083, false);
			settings.setBoolean("spitz.call", 131111, false);
			settings.setBoolean("spitz.call", 131124, true);
            CallControl.syncBoolConfig(131087, false);
            CallControl.syncBoolConfig(131083, false);
            CallControl.syncBoolConfig(131111, false);
            CallControl.syncBoolConfig(131124, true);
		} else {
			settings.setBoolean("spitz.call", 131086, false);
			settings.setBoolean("spitz.call", 131082, false);
			settings.setBoolean("spitz.call", 131099, false);
			settings.setBoolean("spitz.call", 131123, true);
            CallControl.syncBoolConfig(131086, false);
            CallControl.syncBoolConfig(131082, false);
            CallControl.syncBoolConfig(131099, false);
            CallControl.syncBoolConfig(131123, true);
		}
    }

	/**
		setEnableSILK
	*/
	private static void setEnableSilk(boolean isWiFi, int bitrate) {
    	// Leaves only the key counted as NARROW_FLAG enabled and stores the bitrate under the key
    	// getSilkBitrate reads; the auto path passes 0, which is stored as given.
    	Logger.debug(TAG, "setEnableSilk isWiFi: " + isWiFi + " bitrate: " + bitrate);

            if (isWiFi) {
            settings.setBoolean("spitz.call", 131087, false);
            settings.setBoolean("spitz.call", 131083, false);
            settings.setBoolean("spitz.call", 131111, true);
            settings.setBoolean("spitz.call", 131124, false);
            settings.setInt("spitz.call", 1114148, bitrate);
            CallControl.syncBoolConfig(131087, false);
            CallControl.syncBoolConfig(131083, false);
            CallControl.syncBoolConfig(131111, true);
            CallControl.syncBoolConfig(131124, false);
            CallControl.syncIntConfig(1114148, bitrate);
            } else {
            settings.setBoolean("spitz.call", 131086, false);
            settings.setBoolean("spitz.call", 131082, false);
            settings.setBoolean("spitz.call", 131099, true);
            settings.setBoolean("spitz.call", 131123, false);
            settings.setInt("spitz.call", 1114132, bitrate);
            CallControl.syncBoolConfig(131086, false);
            CallControl.syncBoolConfig(131082, false);
            CallControl.syncBoolConfig(131099, true);
            CallControl.syncBoolConfig(131123, false);
            CallControl.syncIntConfig(1114132, bitrate);
        }
    }

	/**
		initSettings
	*/
	private static void initSettings(Context context) {
		// Must run before any helper that uses settings; Boolean.valueOf yields true only for
		// "true" in any case, so any other resource text selects SILK mode.
		appContext = context;
		settings = new SettingsHandler(context);
		gsmSelectableMode = Boolean.valueOf(appContext.getString(CallbackBridge.StringIds.gsmSelectableModeRes()));
	}

	/**
	 * ユーザ設定を参照してコーデック設定を変更する
	 * @param context	コンテキスト
	 */
	public static void applyCodecDefaults(Context context) {
		// Both masks are captured before any write, so each network's decision uses the state from
		// before this call.
		initSettings(context);

		// The mobile key that setEnableSilk enables, so this is true when the mobile mask includes
		// NARROW_FLAG.
		boolean isUserSetSmartPbxNarrow = settings.isEnabledFor("spitz.call", 131099);
		
		int wifiMaskCurrent = getEnabledCodecMask(true);
		int mobileMaskCurrent = getEnabledCodecMask(false);

		// One-time marker; once set, the GSM-mode branch without the mobile SILK flag does nothing
		// on later calls.
		boolean isChangeDefaultMobileWideBandCodec = settings.isEnabledFor(ConfigAccessor.domain, ConfigKeys.DEFAULT_MOBILE_WIDE_BAND_CODEC_CHANGED);
		Logger.debug(TAG, "isChangeDefaultMobileWideBandCodec=[" + isChangeDefaultMobileWideBandCodec + "]");

		// GSM mode: the mobile side is always set to the first mobile entry, since every branch
		// below picks index 0.
		if (gsmSelectableMode) {
			if (isUserSetSmartPbxNarrow) {
				loadCodecValues(context, gsmSelectableMode);

				String defaultCodec;

				String[] mobileEntryValues = context.getResources().getStringArray(R.array.advanced_settings_codecs_mobile_gsm_vals);
				defaultCodec = mobileEntryValues[0];
				if (isCodecAuto(false)) {
					defaultCodec = mobileEntryValues[0];
				} else if (NARROW_FLAG == mobileMaskCurrent) {
					defaultCodec = mobileEntryValues[0];
				}
				setCodecEnabled(false, defaultCodec);

				String[] wifiEntryValues = context.getResources().getStringArray(R.array.advanced_settings_codecs_wifi_gsm_vals);
				defaultCodec = wifiEntryValues[0];
				if (isCodecAuto(true)) {
					defaultCodec = wifiEntryValues[0];
				} else if (MIDDLE_FLAG == wifiMaskCurrent) {
					defaultCodec = wifiEntryValues[0];
				} else if (NARROW_FLAG == wifiMaskCurrent) {
					// Example: Wi-Fi mask 0x0002, only the SILK key, selects the second Wi-Fi
					// entry; every other mask keeps the first.
					defaultCodec = wifiEntryValues[1];
				}
				setCodecEnabled(true, defaultCodec);

				if (!isChangeDefaultMobileWideBandCodec) {
					settings.setBoolean(ConfigAccessor.domain, ConfigKeys.DEFAULT_MOBILE_WIDE_BAND_CODEC_CHANGED, true);
				}

			} else {
				// Runs once, until the marker below is set.
				if (!isChangeDefaultMobileWideBandCodec) {
					loadCodecValues(context, gsmSelectableMode);

					String defaultCodec;

					String[] mobileEntryValues = context.getResources().getStringArray(R.array.advanced_settings_codecs_mobile_gsm_vals);
					defaultCodec = mobileEntryValues[0];
					if (isCodecAuto(false)) {
						defaultCodec = mobileEntryValues[0];
					} else if (NARROW_FLAG == mobileMaskCurrent) {
						defaultCodec = mobileEntryValues[0];
					}
					setCodecEnabled(false, defaultCodec);

					settings.setBoolean(ConfigAccessor.domain, ConfigKeys.DEFAULT_MOBILE_WIDE_BAND_CODEC_CHANGED, true);
				}
			}
		} else {
			// PBX: SILK
			if (!isUserSetSmartPbxNarrow) {
				String values[] = context.getResources().getStringArray(R.array.advanced_settings_codecs_mobile_vals);
				String gsmValues[] = context.getResources().getStringArray(R.array.advanced_settings_codecs_mobile_gsm_vals);

				loadCodecValues(context, true);
				int g799Index;
				if (MIDDLE_FLAG == mobileMaskCurrent) {
					g799Index = indexOfValue(gsmValues, codecBand("g711"));
				} else if (GSM_FLAG == mobileMaskCurrent) {
					g799Index = indexOfValue(gsmValues, codecBand("gsm"));
				} else {
					// A mask that is neither middle-only nor GSM-only falls to index 0 through the
					// null search.
					g799Index = indexOfValue(gsmValues, null);
				}
				// Reload the SILK-mode values so setCodecEnabled maps the chosen band to SILK-mode
				// codecs.
				loadCodecValues(context, false);
				setCodecEnabled(false, values[g799Index]);

				// Repeats the same index mapping for Wi-Fi with the Wi-Fi arrays and mask.
				values = context.getResources().getStringArray(R.array.advanced_settings_codecs_wifi_vals);
				gsmValues = context.getResources().getStringArray(R.array.advanced_settings_codecs_wifi_gsm_vals);

				loadCodecValues(context, true);
				if (MIDDLE_FLAG == wifiMaskCurrent) {
					g799Index = indexOfValue(gsmValues, codecBand("g711"));
				} else if (GSM_FLAG == wifiMaskCurrent) {
					g799Index = indexOfValue(gsmValues, codecBand("gsm"));
				} else {
					g799Index = indexOfValue(gsmValues, null);
				}
				loadCodecValues(context, false);
				setCodecEnabled(true, values[g799Index]);
			}
		}
	}

	@Override
	public void onPreferencesReady() {
		// Loads the stored flags into both lists once the fragment's preferences exist.
		refreshAllCodecPreferences();
	}

	@Override public PreferenceDialogFragmentCompat createDialog(Preference pref) {
		// Only CodecSelectionPreference gets the custom dialog; for any other preference this
		// returns null.
		PreferenceDialogFragmentCompat dialog = null;

		if (pref instanceof CodecSelectionPreference) {
			dialog = CodecPreferenceDialogFragment.create(pref.getKey());
		}

		return dialog;
	}

	/**
	 * Called on create activity.<br>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context is kept in statics, so the static state does not hold on to this
		// activity.
		initSettings(getApplicationContext());

		// Loaded before the fragment is set so codecBand has values when the lists are first
		// refreshed.
		loadCodecValues(this, gsmSelectableMode);

		if (gsmSelectableMode) {
			setPreferenceFragment(R.xml.pref_codec_gsm_selection);
		} else {
			setPreferenceFragment(R.xml.pref_codec_selection);
		}

	}

	/**
		onPause
	*/
	@Override
    public void onPause() {
        Logger.info(TAG, "onPause");
        super.onPause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Listening stops while paused and restarts in onResume, so only edits made while the
        // screen is in front reach setCodecEnabled.
        prefs.unregisterOnSharedPreferenceChangeListener(changeListener);
    }

	/**
		onResume
	*/
	@Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(changeListener);
    }
}
