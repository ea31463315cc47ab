/*
 * Declares the services and callbacks that the host of an enabler bus provides. Every method
 * except schedule has a default that calls its partner name with the same arguments, so a host
 * overrides one method of each pair and callers may use either name. If neither method of a pair
 * is overridden, each default calls the other until the stack overflows, so every pair that a
 * caller uses needs one override. schedule has no default, and every host must implement it.
 */
package bus;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import framework.DialogStateNotice;
import framework.FirmwareUpdateNotice;
import security.CallDetails;
import security.CryptoContext;

/**
 * The host of an enabler's bus: it schedules work, gives platform values, builds security
 * contexts and is told of framework, registration and dialog events. Its callers know each call
 * under two names; each pair below is one call, and a host implements one name of each pair.
 */
public interface BusListener {

    /**
     * The only abstract method; the returned ScheduledFuture lets the caller cancel work that is
     * still pending.
     */
    ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit);

    default void onFrameworkNotice(final FirmwareUpdateNotice notice) {
        this.onSettingChanged(notice);
    }

    default void onSettingChanged(final FirmwareUpdateNotice notice) {
        this.onFrameworkNotice(notice);
    }

    default void onRegistrationChanged(final BusMessage message) {
        this.onEvent(message);
    }

    default void onEvent(final BusMessage message) {
        this.onRegistrationChanged(message);
    }

    /**
     * This overloads onEvent: Java picks this version for a DialogStateNotice and the one above
     * for a BusMessage, so the two onEvent names belong to different pairs.
     */
    default void onEvent(final DialogStateNotice notice) {
        this.onError(notice);
    }

    default void onError(final DialogStateNotice notice) {
        this.onEvent(notice);
    }

    /** A platform setting by name and type. */
    default Object getPlatformValue(final String name, final int type) {
        // Paired with readStoredValue; name and type pass through the pair unchanged, so an
        // override of either method sees exactly the caller's arguments.
        return this.readStoredValue(name, type);
    }

    default Object readStoredValue(final String name, final int type) {
        return this.getPlatformValue(name, type);
    }

    default CryptoContext createSecurityContext(final byte[] first, final byte[] second) {
        return this.deriveKey(first, second);
    }

    default CryptoContext deriveKey(final byte[] first, final byte[] second) {
        return this.createSecurityContext(first, second);
    }

    /**
     * createRequest and createCallDetails are one call, and all four arguments travel through the
     * pair unchanged.
     */
    default CallDetails createRequest(final String keyName, final String callId, final String credentials, final boolean isOutgoingCall) {
        return this.createCallDetails(keyName, callId, credentials, isOutgoingCall);
    }

    default CallDetails createCallDetails(final String keyName, final String callId, final String credentials, final boolean isOutgoingCall) {
        return this.createRequest(keyName, callId, credentials, isOutgoingCall);
    }

    default boolean isValidKey(final String key) {
        return this.isValueSet(key);
    }

    default boolean isValueSet(final String key) {
        return this.isValidKey(key);
    }

    default boolean isRedirected(final String value) {
        return this.hasCustomValue(value);
    }

    default boolean hasCustomValue(final String value) {
        return this.isRedirected(value);
    }

    default boolean isBlocked(final String value) {
        return this.isFlagOn(value);
    }

    default boolean isFlagOn(final String value) {
        return this.isBlocked(value);
    }

    default String normalizeNumber(final String value) {
        return this.mapKey(value);
    }

    default String mapKey(final String value) {
        return this.normalizeNumber(value);
    }

    default boolean isSupportedFeature(final String feature, final int type) {
        return this.hasIntValue(feature, type);
    }

    default boolean hasIntValue(final String feature, final int type) {
        return this.isSupportedFeature(feature, type);
    }
}
