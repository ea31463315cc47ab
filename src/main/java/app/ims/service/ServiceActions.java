/*
 * Defines the broadcast action strings used to drive the IMS service, each built by appending a
 * fixed suffix to ActionConstants.ACTION_PREFIX. It also provides a lookup from numeric settings
 * key ids to printable names. ServiceResolver wraps these actions in Intents. SettingsHandler
 * implements the interface so the constants are in scope there without qualification.
 */
package app.ims.service;

import constants.ActionConstants;

public interface ServiceActions {
    String initService = ActionConstants.ACTION_PREFIX + "INIT_SERVICE";
    String startService = ActionConstants.ACTION_PREFIX + "START_SERVICE";
    String quickStartService = ActionConstants.ACTION_PREFIX + "QUICK_START_SERVICE";
    String stopService = ActionConstants.ACTION_PREFIX + "STOP_SERVICE";
    String shutdownService = ActionConstants.ACTION_PREFIX + "SHUTDOWN_SERVICE";
    String quickStopService = ActionConstants.ACTION_PREFIX + "QUICK_STOP_SERVICE";
    String restartService = ActionConstants.ACTION_PREFIX + "RESTART_SERVICE";
    String quickDownService = ActionConstants.ACTION_PREFIX + "QUICK_DOWN_SERVICE";
    String alarm = ActionConstants.ACTION_PREFIX + "ALARM";
    String pendingRequest = ActionConstants.ACTION_PREFIX + "PENDING_REQUEST";
    String updateRegistering = ActionConstants.ACTION_PREFIX + "UPDATE_REGISTERING";
    String requestUpdateRegistering = ActionConstants.ACTION_PREFIX + "REQUEST_UPDATE_REGISTERING";
    /**
     * The last four suffixes are mixed case, unlike the rest. Intent action matching is
     * case-sensitive, so a receiver or filter must spell IBeagle exactly this way.
     */
    String iBeagle = ActionConstants.ACTION_PREFIX + "IBeagle";
    String iUserInterface = ActionConstants.ACTION_PREFIX + "IUserInterface";
    String stateUpdated = ActionConstants.ACTION_PREFIX + "StateUpdated";
    String connectionStateUpdated = ActionConstants.ACTION_PREFIX + "ConnectionStateUpdated";

    // Maps a settings key id to its symbolic name.
    class KeyNames {
        /**
         * Returns the fixed name for each listed id and UNKNOWN for any other id, never null, so
         * the result can go straight into a log line. A new key needs its own case here, otherwise
         * it prints as UNKNOWN.
         */
        public static String getKeyName(int keyId) {
            // Case order does not matter to a switch. The ids still follow the names' first letter
            // by their upper bits: every I_ name is 0x11xxxx, B_ is 0x12xxxx, S_ is 0x13xxxx, A_
            // is 0x14xxxx and L_ is 0x17xxxx.
            switch (keyId) {
                case 0x140001:
                    return "A_APP_LOCAL_ADDR";
                case 0x170001:
                    return "L_RESTART_TIME";
                case 0x110001:
                    return "I_LOG_LEVEL";
                case 0x110002:
                    return "I_<DEPRECATED>_ACCESS_CHECK_PORT";
                case 0x110003:
                    return "I_<DEPRECATED>_ACCESS_CHECK_TIMEOUT";
                // Network profiles 1 to 8 each take two consecutive ids: the ping interval at
                // 0x110002 + 2n and the pong expiry one above it, so profile 3 gives 0x110008 and
                // 0x110009.
                case 0x110004:
                    return "I_NWPROF_1_PING_INTERVAL";
                case 0x110005:
                    return "I_NWPROF_1_PONG_EXPIRES";
                case 0x110006:
                    return "I_NWPROF_2_PING_INTERVAL";
                case 0x110007:
                    return "I_NWPROF_2_PONG_EXPIRES";
                case 0x110008:
                    return "I_NWPROF_3_PING_INTERVAL";
                case 0x110009:
                    return "I_NWPROF_3_PONG_EXPIRES";
                case 0x11000A:
                    return "I_NWPROF_4_PING_INTERVAL";
                case 0x11000B:
                    return "I_NWPROF_4_PONG_EXPIRES";
                case 0x11000C:
                    return "I_NWPROF_5_PING_INTERVAL";
                case 0x11000D:
                    return "I_NWPROF_5_PONG_EXPIRES";
                case 0x11000E:
                    return "I_NWPROF_6_PING_INTERVAL";
                case 0x11000F:
                    return "I_NWPROF_6_PONG_EXPIRES";
                case 0x110010:
                    return "I_NWPROF_7_PING_INTERVAL";
                case 0x110011:
                    return "I_NWPROF_7_PONG_EXPIRES";
                case 0x110012:
                    return "I_NWPROF_8_PING_INTERVAL";
                case 0x110013:
                    return "I_NWPROF_8_PONG_EXPIRES";
                case 0x110014:
                    return "I_REG_RECOVERY_GUARD_TIMER";
                case 0x120001:
                    return "B_APP_STATIC_FLAG";
                case 0x120002:
                    return "B_ENABLE_NWPROF";
                case 0x130001:
                    return "S_APP_ACCESS_MODE";
                case 0x130002:
                    return "S_APP_DIGEST_PASSWD";
                case 0x130003:
                    return "S_APP_MILENAGE_K";
                case 0x130004:
                    return "S_APP_MILENAGE_OP";
                case 0x130005:
                    return "S_APP_DISPLAY";
                case 0x130006:
                    return "S_APP_SIP_TIMER";
                case 0x130007:
                    return "S_<DEPRECATED>_ACCESS_CHECK_ADDR";
                case 0x130008:
                    return "S_DEFVAL_HASH";
                case 0x130009:
                    return "S_LOCAL_IPV4_ADDR";
                // Covers ids outside the table and any gaps in it, such as 0x110015 or 0x120003.
                default:
                    return "UNKNOWN";
            }
        }
    }

}
