/*
 * Defines a VoIP settings store on top of ConfigKeys: a static block assigns the inherited key ids
 * once when the class loads, and the constructor then stores defaults for a subset of those keys.
 * Construction runs the superclass setup with the given name and bus listener, attaches a logger,
 * then calls loadDefaults; a ConfigException there is logged, not thrown. The ConfigAccessor
 * callbacks for set and changed values do nothing here, and key names come from the inherited
 * keyName lookup.
 */
package app.call.resources;

import config.ConfigAccessor;
import config.ConfigKeys;
import bus.BusListener;
import framework.ConfigException;
import app.log2.Logger;
import r5.LoggerFactory;

public class VoIPConfig extends ConfigKeys implements ConfigAccessor {

	/*
	 * Assigns the inherited key ids. Each value type has its own id range:
	 * int keys from 1114113, string keys from 1245185, the long key at 458753
	 * and a further group from 1179649.
	 */
	static {
		INT_KEY_0 = 1114113;
		// Each key in a group is its base plus its suffix, e.g. INT_KEY_5 = intKeys + 4 = 1114114
		// + 4 = 1114118 = 1114113 + 5, so the interleaved order of these assignments does not
		// affect any id.
		int intKeys = 1114113 + 1;
		INT_KEY_1 = intKeys;
		INT_KEY_2 = intKeys + 1;
		STRING_KEY_0 = 1245185;
		int stringKeys = 1245185 + 1;
		STRING_KEY_1 = stringKeys;
		STRING_KEY_2 = stringKeys + 1;
		STRING_KEY_3 = stringKeys + 2;
		STRING_KEY_4 = stringKeys + 3;
		LONG_KEY_0 = 458753;
		STRING_KEY_5 = stringKeys + 4;
		STRING_KEY_6 = stringKeys + 5;

		INT_KEY_3 = intKeys + 2;

		INT_KEY_4 = intKeys + 3;
		INT_KEY_5 = intKeys + 4;
		INT_KEY_6 = intKeys + 5;
		INT_KEY_7 = intKeys + 6;

		STRING_KEY_7 = stringKeys + 6;
		STRING_KEY_8 = stringKeys + 7;
		STRING_KEY_9 = stringKeys + 8;
		STRING_KEY_10 = stringKeys + 9;
		STRING_KEY_11 = stringKeys + 10;
		INT_KEY_8 = intKeys + 7;
		MISC_KEY_0 = 1179649;
		INT_KEY_9 = intKeys + 8;
		// MISC_KEY_n follows the same rule, e.g. MISC_KEY_36 = 1179650 + 35 = 1179685; the int ids
		// end at 1114174 and the misc ids stay below 1245185, so the groups do not overlap.
		int miscKeys = 1179649 + 1;
		MISC_KEY_1 = miscKeys;
		INT_KEY_10 = intKeys + 9;
		MISC_KEY_2 = miscKeys + 1;
		INT_KEY_11 = intKeys + 10;
		MISC_KEY_3 = miscKeys + 2;
		INT_KEY_12 = intKeys + 11;
		MISC_KEY_4 = miscKeys + 3;
		INT_KEY_13 = intKeys + 12;
		MISC_KEY_5 = miscKeys + 4;
		INT_KEY_14 = intKeys + 13;
		MISC_KEY_6 = miscKeys + 5;
		INT_KEY_15 = intKeys + 14;
		MISC_KEY_7 = miscKeys + 6;
		INT_KEY_16 = intKeys + 15;
		MISC_KEY_8 = miscKeys + 7;

		STRING_KEY_12 = stringKeys + 11;
		STRING_KEY_13 = stringKeys + 12;
		STRING_KEY_14 = stringKeys + 13;
		INT_KEY_17 = intKeys + 16;
		INT_KEY_18 = intKeys + 17;
		MISC_KEY_9 = miscKeys + 8;
		STRING_KEY_15 = stringKeys + 14;
		MISC_KEY_10 = miscKeys + 9;
		MISC_KEY_11 = miscKeys + 10;
		STRING_KEY_16 = stringKeys + 15;
		INT_KEY_19 = intKeys + 18;
		INT_KEY_20 = intKeys + 19;
		INT_KEY_21 = intKeys + 20;
		STRING_KEY_17 = stringKeys + 16;
		STRING_KEY_18 = stringKeys + 17;

		MISC_KEY_12 = miscKeys + 11;
		MISC_KEY_13 = miscKeys + 12;
		MISC_KEY_14 = miscKeys + 13;
		INT_KEY_22 = intKeys + 21;
		INT_KEY_23 = intKeys + 22;
		INT_KEY_24 = intKeys + 23;
		INT_KEY_25 = intKeys + 24;
		INT_KEY_26 = intKeys + 25;
		INT_KEY_27 = intKeys + 26;
		INT_KEY_28 = intKeys + 27;
		INT_KEY_29 = intKeys + 28;
		INT_KEY_30 = intKeys + 29;
		INT_KEY_31 = intKeys + 30;
		MISC_KEY_15 = miscKeys + 14;
		STRING_KEY_19 = stringKeys + 18;
		MISC_KEY_16 = miscKeys + 15;
		MISC_KEY_17 = miscKeys + 16;
		STRING_KEY_20 = stringKeys + 19;
		INT_KEY_32 = intKeys + 31;
		INT_KEY_33 = intKeys + 32;
		INT_KEY_34 = intKeys + 33;
		INT_KEY_35 = intKeys + 34;
		INT_KEY_36 = intKeys + 35;
		INT_KEY_37 = intKeys + 36;
		MISC_KEY_18 = miscKeys + 17;
		STRING_KEY_21 = stringKeys + 20;
		STRING_KEY_22 = stringKeys + 21;
		INT_KEY_38 = intKeys + 37;
		STRING_KEY_23 = stringKeys + 22;
		MISC_KEY_19 = miscKeys + 18;
		MISC_KEY_20 = miscKeys + 19;
		INT_KEY_39 = intKeys + 38;
		INT_KEY_40 = intKeys + 39;
		INT_KEY_41 = intKeys + 40;
		INT_KEY_42 = intKeys + 41;

		MISC_KEY_21 = miscKeys + 20;
		STRING_KEY_24 = stringKeys + 23;
		INT_KEY_43 = intKeys + 42;

		STRING_KEY_25 = stringKeys + 24;
		INT_KEY_44 = intKeys + 43;
		INT_KEY_45 = intKeys + 44;
		INT_KEY_46 = intKeys + 45;
		INT_KEY_47 = intKeys + 46;
		STRING_KEY_26 = stringKeys + 25;
		MISC_KEY_22 = miscKeys + 21;
		MISC_KEY_23 = miscKeys + 22;
		MISC_KEY_24 = miscKeys + 23;
		MISC_KEY_25 = miscKeys + 24;
		INT_KEY_48 = intKeys + 47;
		MISC_KEY_26 = miscKeys + 25;
		INT_KEY_49 = intKeys + 48;
		MISC_KEY_27 = miscKeys + 26;
		MISC_KEY_28 = miscKeys + 27;
		STRING_KEY_27 = stringKeys + 26;
		MISC_KEY_29 = miscKeys + 28;
		STRING_KEY_28 = stringKeys + 27;
		STRING_KEY_29 = stringKeys + 28;
		STRING_KEY_30 = stringKeys + 29;
		STRING_KEY_31 = stringKeys + 30;
		STRING_KEY_32 = stringKeys + 31;
		MISC_KEY_30 = miscKeys + 29;
		STRING_KEY_33 = stringKeys + 32;
		STRING_KEY_34 = stringKeys + 33;
		STRING_KEY_35 = stringKeys + 34;
		MISC_KEY_31 = miscKeys + 30;
		INT_KEY_50 = intKeys + 49;
		INT_KEY_51 = intKeys + 50;

		INT_KEY_52 = intKeys + 51;
		INT_KEY_53 = intKeys + 52;
		MISC_KEY_32 = miscKeys + 31;
		MISC_KEY_33 = miscKeys + 32;
		STRING_KEY_36 = stringKeys + 35;
		INT_KEY_54 = intKeys + 53;
		INT_KEY_55 = intKeys + 54;
		INT_KEY_56 = intKeys + 55;
		INT_KEY_57 = intKeys + 56;
		INT_KEY_58 = intKeys + 57;
		INT_KEY_59 = intKeys + 58;
		INT_KEY_60 = intKeys + 59;
		INT_KEY_61 = intKeys + 60;
		STRING_KEY_37 = stringKeys + 36;
		MISC_KEY_34 = miscKeys + 33;
		MISC_KEY_35 = miscKeys + 34;
		STRING_KEY_38 = stringKeys + 37;
		STRING_KEY_39 = stringKeys + 38;
		STRING_KEY_40 = stringKeys + 39;
		STRING_KEY_41 = stringKeys + 40;
		STRING_KEY_42 = stringKeys + 41;
		MISC_KEY_36 = miscKeys + 35;
	}

	public VoIPConfig(String name, BusListener busListener) {
		super(name, busListener);
		// The logger is set before loadDefaults so that it is already in place when the put calls
		// run.
		logger = (LoggerFactory.getLogger(VoIPConfig.class));
	  try{
		  loadDefaults();
	  } catch (ConfigException e) {
		 // Construction still succeeds when a put fails; any keys after the failing call get no
		 // default from this class.
		 Logger.d("VoIPConfig", "failed to init CoreConfig", e);
	  }
	}

	/**
	 * Stores defaults for only some of the assigned keys; every other key gets no value from this
	 * class. Several string keys are stored explicitly as null, STRING_KEY_1 gets a fixed host
	 * name, and the rest are int values plus the one long key.
	 */
	private void loadDefaults() throws ConfigException {

		putInt( INT_KEY_0, 8);

		putInt( INT_KEY_1, 8);

		putInt(INT_KEY_2, 600);

		putString(STRING_KEY_0, null);
		putString(STRING_KEY_2, null);
		putString(STRING_KEY_1, "carrier.example");
		putString( STRING_KEY_3, null);
		putString( STRING_KEY_4, null);
		putString(STRING_KEY_20, null);
		putLong(LONG_KEY_0, 86400000L);
		putString(STRING_KEY_5, null);
		putString(STRING_KEY_6, null);

		putInt( INT_KEY_3, 0);

		putString(STRING_KEY_8, null);
		putString(STRING_KEY_13, null);


		putString(STRING_KEY_11, null);
		putString(STRING_KEY_14, null);
		putInt(INT_KEY_17, 8);
		putInt(INT_KEY_18, 20);

    }

	@Override
	public String getKeyName(int index) {
		// Delegates to the inherited keyName lookup for the given id.
		return (keyName(index));
	}

	@Override
	public void onValueChanged(int key, Object value) {

	}

	@Override
	public void onValueSet(int key, Object value) {

	}

	@Override
	protected boolean handlesKey(String name) {
		return (false);
	}

}
