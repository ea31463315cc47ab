package push;

/**
 * The occasion on which the push call setting is sent to the push server. The name travels as
 * the "push_call_timing" intent extra and is read back with valueOf.
 */
public enum PushCallTiming {
    FIRST_BOOT,
    ON_BOOT,
    ON_BOOT_FETCH,
    ON_DAY_AFTER_BOOT,
    APPLICATION_UPDATE,
    ACOUNT_CHANGED,
    SIP_ADDRESS_CHANGED,
    REGISTRATION_ID_CHANGED,
    CALL_ENDED,
    CANCEL_CONTRACT_COMPLETE,
    CHANGE_PUSH_CALL_ON_TO_OFF,
    CHANGE_PUSH_CALL_OFF_TO_ON,
    VM_NOTIFY_SETTING_CHANGED,
    MIGRATE_FROM_IPHONE
}
