package events;

import recovery.RecoveryPolicy;

/**
 * The application's recovery policy, registered as global 13 and read as RecoveryPolicy.
 */
public class ServiceEventHandler extends RecoveryPolicy {
}
