package com.altaria.android.ims.call;

/**
 * Static holder for a CallServiceApi and the objects it returns. Every field is null until
 * installDelegate runs, and each later call replaces all of them.
 */
public class CallbackBridge {
    public static CallServiceApi delegate;
    public static CallServiceApi.CallStateCodes callStateCodes;
    public static CallServiceApi.MediaCodes mediaCodes;
    public static CallServiceApi.SessionCodes sessionCodes;
    public static CallServiceApi.ConfigKeys configKeys;
    public static CallServiceApi.CallListener callListener;
    public static CallServiceApi.RegistrationCodes registrationCodes;
    public static CallServiceApi.ServiceCodes serviceCodes;
    public static CallServiceApi.CapabilityCodes capabilityCodes;
    public static CallServiceApi.EmptyHolder emptyHolder;
    public static CallServiceApi.ErrorCodes errorCodes;
    public static CallServiceApi.CallOptions callOptions;
    public static CallServiceApi.CallCallback callCallback;

    /**
     * Each getter is called once, so later changes inside callService are not seen. A null
     * argument sets delegate to null and then throws NullPointerException, leaving the other
     * fields unchanged.
     */
    public static final void installDelegate(CallServiceApi callService) {
        delegate = callService;
        callStateCodes = callService.getCallStateCodes();
        mediaCodes = callService.getMediaCodes();
        sessionCodes = callService.getSessionCodes();
        configKeys = callService.getConfigKeys();
        callListener = callService.getCallListener();
        registrationCodes = callService.getRegistrationCodes();
        serviceCodes = callService.getServiceCodes();
        capabilityCodes = callService.getCapabilityCodes();
        emptyHolder = callService.getEmptyHolder();
        errorCodes = callService.getErrorCodes();
        callOptions = callService.getCallOptions();
        callCallback = callService.getCallCallback();
    }
}
