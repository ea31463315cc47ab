/*
 * Keeps one process-wide set of resource-id groups taken from a CallServiceApi and hands each id
 * out through a static method on a nested class, so callers ask for an id by a local name instead
 * of holding the service. installDelegate fills the static group fields. Every nested getter reads
 * its field again on each call, so ids follow the latest installation, and a getter called before
 * the first installation throws NullPointerException. Many getters forward to the same group
 * method, so several caller names can return one id. The permissions array and
 * ViewIds.endedToolbar are the only values available with nothing installed.
 */
package com.altaria.android.ims.call;

import android.Manifest;
import android.os.Build;

/**
 * Static holder for a CallServiceApi and the objects it returns. Every field is null until
 * installDelegate runs, and each later call replaces all of them. The nested classes give the
 * resource ids under the names the callers use; each one asks the installed groups, so they
 * work only after installDelegate.
 */
public class CallbackBridge {
    /**
     * Holds the argument of the latest installDelegate call. No nested class reads it, so callers
     * that need something beyond the id groups reach the whole service through this field.
     */
    public static CallServiceApi delegate;
    /**
     * Read by every DrawableIds method. installDelegate also copies it into drawables, so after
     * installation both fields refer to one group object.
     */
    public static CallServiceApi.CallStateCodes drawableIds;
    /**
     * Read by LayoutIds and Layouts; both classes go through this single field.
     */
    public static CallServiceApi.MediaCodes layoutIds;
    /**
     * Read by ViewIds and Ids, the two view-id classes; replacing it changes the ids both return
     * from the next call on.
     */
    public static CallServiceApi.SessionCodes viewIds;
    /**
     * Read by StringIds and Strings. installDelegate copies it into strings, and that assignment
     * compiles only because ConfigKeys is assignable to StringResources; changing either type can
     * break the alias.
     */
    public static CallServiceApi.ConfigKeys stringIds;
    /**
     * Read only by ArrayIds.getSipTosArrayId.
     */
    public static CallServiceApi.CallListener arrayIds;
    /**
     * Read only by SoundIds.
     */
    public static CallServiceApi.RegistrationCodes rawIds;
    /**
     * installDelegate never assigns this field and no nested class reads it. Any value here comes
     * from a direct assignment to the public field.
     */
    public static CallServiceApi.ServiceCodes serviceCodes;
    /**
     * Read by every ColorIds method, including the monitor colours and the palette.
     */
    public static CallServiceApi.CapabilityCodes colorIds;
    /**
     * Assigned by installDelegate but read by no nested class in this file.
     */
    public static CallServiceApi.EmptyHolder attrIds;
    /**
     * Like serviceCodes, never assigned by installDelegate and never read by a nested class, so it
     * stays as last set directly.
     */
    public static CallServiceApi.ErrorCodes errorCodes;
    /**
     * Read by DimenRes and also by StyleIds.getThemeId, so replacing this group changes a member
     * of a class named for styles.
     */
    public static CallServiceApi.CallOptions dimenIds;
    /**
     * Read only by Theme.getThemeResId; StyleIds does not read this field.
     */
    public static CallServiceApi.CallCallback styleIds;
    /**
     * Read by both MenuRes methods, which return the same id.
     */
    public static CallServiceApi.MenuResources menuIds;
    /**
     * Read by every ConfigProvider method. installDelegate copies it into both resources and xml.
     */
    public static CallServiceApi.XmlResources xmlIds;

    // The same groups under the names some callers use.
    public static CallServiceApi.StringResources strings;
    /**
     * The same object as drawableIds once installDelegate has run. The two differ only if one of
     * these public fields is assigned directly.
     */
    public static CallServiceApi.CallStateCodes drawables;
    /**
     * Set to xmlIds by installDelegate, together with xml below, so three fields share one
     * XmlResources group.
     */
    public static CallServiceApi.XmlResources resources;
    /**
     * A second alias of xmlIds; it holds the same object as resources after each installation.
     */
    public static CallServiceApi.XmlResources xml;

    /**
     * Permission to read ringtones from shared storage, for the platform the app runs on.
     */
    public static final String[] permissions = (Build.VERSION.SDK_INT >= 33)
            ? new String[] {Manifest.permission.READ_MEDIA_AUDIO}
            : new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Each getter is called once, so later changes inside callService are not seen. A null
     * argument sets delegate to null and then throws NullPointerException, leaving the other
     * fields unchanged. serviceCodes and errorCodes have no group getter and stay as they are.
     */
    public static final void installDelegate(CallServiceApi callService) {
        // Assigned before any getter is called, so delegate already refers to the new service even
        // if a later getter in this method throws.
        delegate = callService;
        // The getters run in this order. If one throws, the fields above it hold the new service's
        // groups and the fields below it still hold the previous service's, so a failed call can
        // leave a mix of two installations.
        drawableIds = callService.getDrawableIds();
        layoutIds = callService.getLayoutIds();
        viewIds = callService.getViewIds();
        stringIds = callService.getStringIds();
        arrayIds = callService.getArrayIds();
        rawIds = callService.getRawIds();
        colorIds = callService.getColorIds();
        attrIds = callService.getAttrIds();
        dimenIds = callService.getDimenIds();
        styleIds = callService.getStyleIds();
        menuIds = callService.getMenuIds();
        xmlIds = callService.getXmlIds();
        // The aliases are copied only after every group has been fetched. Moving these four lines
        // above the getters would copy the previous installation's groups, or null on the first
        // call.
        strings = stringIds;
        drawables = drawableIds;
        // resources and xml both receive xmlIds. No alias is taken for layoutIds, viewIds or the
        // other groups.
        resources = xmlIds;
        xml = xmlIds;
    }

    /**
     * String ids under the names callers use.
     */
    public static final class StringIds {
        /**
         * The private constructor leaves the class as a namespace of static getters. Each getter
         * dereferences stringIds at call time and returns that int unchanged, with no cache and no
         * check, so none may run before installDelegate.
         */
        private StringIds() {
        }

        /**
         * Each DEF_ getter forwards one call to stringIds. The constant name does not always match
         * the group method, so the method called in the body is the one to follow, not the name.
         */
        public static int DEF_NWPROF_7_VPN_PING_INTERVAL() { return stringIds.getDefvalNwprof7VpnPingInterval(); }
        public static int DEF_WPB_RETRY_COUNT() { return stringIds.getDefvalWpbRetryCount(); }
        public static int DEF_NWPROF_8_VPN_ENABLE_PING() { return stringIds.getDefvalNwprof8VpnEnablePing(); }
        public static int DEF_WPB_SERVER_URL() { return stringIds.getDefvalWpbServerUrl(); }
        public static int DEF_NWPROF_8_VPN_PING_INTERVAL() { return stringIds.getDefvalNwprof8VpnPingInterval(); }
        public static int DEF_WPB_SHOWLOG_REQ_TIMEOUT() { return stringIds.getDefvalWpbShowlogReqTimeout(); }
        public static int DEF_NWPROF_VPN_3G_PING_INTERVAL() { return stringIds.getDefvalNwprofVpn3gPingInterval(); }
        public static int DEF_USER_MANUAL_URL() { return stringIds.getDefvalUserManualUrl(); }
        public static int DEF_CALL_TRANSFER_TIMER_TN() { return stringIds.getDefvalCallTransferTimerTn(); }
        public static int DEF_CALL_TRANSFER_TIMER_TR() { return stringIds.getDefvalCallTransferTimerTr(); }
        public static int DEF_DTMF_DELAY_PERIOD() { return stringIds.getDefvalDtmfDelayPeriod(); }
        public static int DEF_DTMF_INTERVAL() { return stringIds.getDefvalDtmfInterval(); }
        public static int DEF_FLOW_RECOVER_BASE() { return stringIds.getDefvalFlowRecoverBase(); }
        public static int DEF_FLOW_RECOVER_MAX() { return stringIds.getDefvalFlowRecoverMax(); }
        public static int DEF_INVITE_RESPONSE_TIMER() { return stringIds.getDefvalInviteResponseTimer(); }
        public static int DEF_OPTIONS_REQ_TIMEOUT() { return stringIds.getDefvalOptionsReqTimeout(); }
        public static int DEF_PING_INTERVAL() { return stringIds.getDefvalPingInterval(); }
        public static int DEF_PONG_EXPIRES() { return stringIds.getDefvalPongExpires(); }
        public static int DEF_REG_EXPIRES() { return stringIds.getDefvalRegExpires(); }
        public static int DEF_REG_FORCING_GUARD_TIMER() { return stringIds.getDefvalRegForcingGuardTimer(); }
        public static int DEF_SEND_INVITE_TIMER() { return stringIds.getDefvalSendInviteTimer(); }
        public static int DEF_SESSION_EXPIRES() { return stringIds.getDefvalSessionExpires(); }
        public static int DEF_TCP_RECOVERY_X1() { return stringIds.getDefvalTcpRecoveryX1(); }
        public static int DEF_TCP_RECOVERY_X2_1() { return stringIds.getDefvalTcpRecoveryX21(); }
        public static int DEF_TCP_RECOVERY_X2_2() { return stringIds.getDefvalTcpRecoveryX22(); }
        public static int DEF_TLS_SRTP() { return stringIds.getDefvalTlsSrtp(); }
        public static int DEF_UDP_PING_INTERVAL() { return stringIds.getDefvalUdpPingInterval(); }
        /**
         * The group method is getDefvalCsCarrierPlan, so the constant name and the group getter
         * name do not share their wording.
         */
        public static int DEF_COST_SAVING_PLAN() { return stringIds.getDefvalCsCarrierPlan(); }
        public static int DEF_NWPROF_VPN_3G_PONG_EXPIRES() { return stringIds.getDefvalNwprofVpn3gPongExpires(); }
        public static int DEF_SERVICE_RECOVERY_INTERVAL() { return stringIds.getDefvalServiceRecoveryInterval(); }
        /**
         * E8, F8, G8, H8, I8, J8 and K8 each forward to a different getDefvalVersion getter. J8
         * and K8 read two separate getters, getDefvalVersionUpUrl and getDefvalVersionUpUrl2.
         */
        public static int E8() { return stringIds.getDefvalVersionCheckUrl(); }
        /**
         * Reads getDefvalWpbUsername, although the constant is named for an account.
         */
        public static int DEF_WPB_ACCOUNT() { return stringIds.getDefvalWpbUsername(); }
        /**
         * Reads getDefvalCsOtokuCarrier; only the method body ties this constant to that getter.
         */
        public static int DEF_COST_SAVING_CARRIER() { return stringIds.getDefvalCsOtokuCarrier(); }
        public static int DEF_NWPROF_VPN_DEFAULT_PING_INTERVAL() { return stringIds.getDefvalNwprofVpnDefaultPingInterval(); }
        public static int F8() { return stringIds.getDefvalVersionInfoCode(); }
        public static int DEF_DEFAULT_CALL_BUTTON() { return stringIds.getDefvalDefaultCallButton(); }
        public static int DEF_NWPROF_VPN_DEFAULT_PONG_EXPIRES() { return stringIds.getDefvalNwprofVpnDefaultPongExpires(); }
        public static int G8() { return stringIds.getDefvalVersionInterval(); }
        public static int DEF_NWPROF_VPN_WIFI_PING_INTERVAL() { return stringIds.getDefvalNwprofVpnWifiPingInterval(); }
        public static int H8() { return stringIds.getDefvalVersionName(); }
        public static int DEF_NWPROF_VPN_WIFI_PONG_EXPIRES() { return stringIds.getDefvalNwprofVpnWifiPongExpires(); }
        public static int DEF_SHOW_DIALER_SPECIAL_BUTTONS() { return stringIds.getDefvalShowDialerSpecialButtons(); }
        public static int I8() { return stringIds.getDefvalVersionPass(); }
        public static int DEF_GCM_REQUEST_TIMEOUT() { return stringIds.getDefvalGcmRequestTimeout(); }
        public static int J8() { return stringIds.getDefvalVersionUpUrl(); }
        public static int K8() { return stringIds.getDefvalVersionUpUrl2(); }
        /**
         * Reads getDefval0035Call; the constant name carries no trace of the group method name.
         */
        public static int DEF_CELULAR_DEFAULT() { return stringIds.getDefval0035Call(); }
        public static int DEF_VOICE_MAIL_COUNT() { return stringIds.getDefvalVoiceMailCount(); }
        /**
         * Reads getDefval0035PrivacyMode. defaultFor131073 reads a different getter,
         * getDefvalPrivacyMode, so the two are not interchangeable.
         */
        public static int DEF_PRIVACY_MODE() { return stringIds.getDefval0035PrivacyMode(); }
        /**
         * Reads getDefvalModeInitial rather than a getter named after a key mode.
         */
        public static int DEF_KEY_MODE() { return stringIds.getDefvalModeInitial(); }
        public static int DEF_VPN_ADDR_MODE() { return stringIds.getDefvalVpnAddrMode(); }
        public static int DEF_MONITOR_ALARM() { return stringIds.getDefvalMonitorAlarm(); }
        /**
         * Reads getDefvalShowOtokuInfo; the Show part of the group name is absent from the
         * constant.
         */
        public static int DEF_OTOKU_INFO() { return stringIds.getDefvalShowOtokuInfo(); }
        public static int DEF_VPN_DEFAULT_APN() { return stringIds.getDefvalVpnDefaultApn(); }
        /**
         * Reads getDefvalEnablePhoneCallButton. DEF_PHONE_CALL_BUTTON_ROS reads the separate Ros
         * variant, so the two ids can differ.
         */
        public static int DEF_PHONE_CALL_BUTTON() { return stringIds.getDefvalEnablePhoneCallButton(); }
        public static int DEF_MONITOR_CHECK() { return stringIds.getDefvalMonitorCheck(); }
        public static int DEF_VPN_MODE() { return stringIds.getDefvalVpnMode(); }
        public static int DEF_PHONE_CALL_BUTTON_ROS() { return stringIds.getDefvalEnablePhoneCallButtonRos(); }
        public static int DEF_MONITOR_CHECK_AUTO_DURATION() { return stringIds.getDefvalMonitorCheckAutoDuration(); }
        public static int DEF_VPN_SERVER_ADDR() { return stringIds.getDefvalVpnServerAddr(); }
        public static int DEF_MONITOR_CHECK_INTERVAL() { return stringIds.getDefvalMonitorCheckInterval(); }
        public static int DEF_VPN_SERVER_ADDR_ANY() { return stringIds.getDefvalVpnServerAddrAny(); }
        public static int DEF_ENABLE_SLIDE_END_CALL_BUTTON() { return stringIds.getDefvalEnableSlideEndCallButton(); }
        public static int DEF_MONITOR_CHECK_MANUAL_DURATION() { return stringIds.getDefvalMonitorCheckManualDuration(); }
        public static int DEF_MONITOR_DELETE_TIMER() { return stringIds.getDefvalMonitorDeleteTimer(); }
        public static int DEF_MONITOR_INCOMING_CHECK() { return stringIds.getDefvalMonitorIncomingCheck(); }
        public static int DEF_VPN_SERVER_PORT() { return stringIds.getDefvalVpnServerPort(); }
        public static int DEF_MONITOR_INCOMING_CHECK_INTERVAL() { return stringIds.getDefvalMonitorIncomingCheckInterval(); }
        public static int DEF_MONITOR_SETTING_DONE() { return stringIds.getDefvalMonitorSettingDone(); }
        public static int DEF_WPB_CALLLOG_REQ_TIMEOUT() { return stringIds.getDefvalWpbCalllogReqTimeout(); }
        public static int DEF_WPB_CALLLOG_RETRY_COUNT() { return stringIds.getDefvalWpbCalllogRetryCount(); }
        /**
         * Reads the NetworkMonitor variant, getDefvalEsoundIpPrecedenceNetworkMonitor, as
         * defaultFor1114181 does. getEsIpPrecedenceId and defaultFor1114170 read the plain
         * getDefvalEsoundIpPrecedence instead.
         */
        public static int DEF_ESOUND_IP_PRECEDENCE() { return stringIds.getDefvalEsoundIpPrecedenceNetworkMonitor(); }
        /**
         * Same group method as defaultFor196609, so both names return one id.
         */
        public static int DEF_NICKNAME() { return stringIds.getDefvalNickname(); }
        public static int DEF_WPB_CALLLOG_RETRY_TIMER_MAX() { return stringIds.getDefvalWpbCalllogRetryTimerMax(); }
        public static int acceptActionLabel() { return stringIds.getSp52Accept(); }
        public static int accountType() { return stringIds.getCom0402AccountGoogle(); }
        public static int addLabel() { return stringIds.getCom0404AddFavorite(); }
        public static int addToContacts() { return stringIds.getSp31MenuAddContact(); }
        public static int adminTextId() { return stringIds.getCom9902ServiceCodeMessage(); }
        public static int alreadySendingMessage() { return stringIds.getPushCallAppErr8911(); }
        public static int alternativeTitle() { return stringIds.getCom0102Txt01Smartpbx(); }
        public static int anonymousName() { return stringIds.getUtilDispAnonymous(); }
        /**
         * appName and appTitle both read getAppSpitz; a change to either body splits them.
         */
        public static int appName() { return stringIds.getAppSpitz(); }
        public static int appTitle() { return stringIds.getAppSpitz(); }
        public static int autoBootSummaryRes() { return stringIds.getCom0103AutoBootSummarySmartpbx(); }
        /**
         * Reads getDefvalAutoSelectMobileCodec; its Wi-Fi counterpart is
         * DEF_WIFI_CODEC_AUTO_SELECT.
         */
        public static int DEF_MOBILE_CODEC_AUTO_SELECT() { return stringIds.getDefvalAutoSelectMobileCodec(); }
        /**
         * Same group method as optionalSettingEnabled, so both return one id.
         */
        public static int DEF_PUSH_CALL_SETTING_IS_CHECK_CERT() { return stringIds.getDefvalPushCallSettingIsCheckCert(); }
        public static int DEF_SIP_DOMAIN() { return stringIds.getDefvalSipDomain(); }
        public static int DEF_WPB_CALLLOG_RETRY_TIMER_MIN() { return stringIds.getDefvalWpbCalllogRetryTimerMin(); }
        public static int badNetworkMessage() { return stringIds.getMonitorStateBadCall(); }
        public static int badText() { return stringIds.getNotifyTextBad(); }
        public static int badTitle() { return stringIds.getNotifyTickBad(); }
        public static int bluetoothSummaryRes() { return stringIds.getCom0103UseBluetoothSummarySmartpbx(); }
        /**
         * browserLaunchFailed and browserLaunchFailedMessage both read getSp50NoValidBrowser and
         * return the same id.
         */
        public static int browserLaunchFailed() { return stringIds.getSp50NoValidBrowser(); }
        public static int browserLaunchFailedMessage() { return stringIds.getSp50NoValidBrowser(); }
        public static int busyMessage() { return stringIds.getCom0105Busy(); }
        /**
         * Same group method as wifiCodecMode; both read getDefvalAutoSelectWifiCodec.
         */
        public static int DEF_WIFI_CODEC_AUTO_SELECT() { return stringIds.getDefvalAutoSelectWifiCodec(); }
        /**
         * Same group method as defaultSettingEnabled; both read getDefvalPushCallSettingIsSecure.
         */
        public static int DEF_PUSH_CALL_SETTING_IS_SECURE() { return stringIds.getDefvalPushCallSettingIsSecure(); }
        public static int DEF_WPB_CHECK_LOGIN_TIMEOUT() { return stringIds.getDefvalWpbCheckLoginTimeout(); }
        /**
         * callCanceledText and causeCanceled both read getSp54CauseCancel.
         */
        public static int callCanceledText() { return stringIds.getSp54CauseCancel(); }
        public static int callEndedText() { return stringIds.getSp54Stat(); }
        public static int callLabel() { return stringIds.getCom0404Callto(); }
        public static int callLogItemTitle() { return stringIds.getSp32UnknownRedial(); }
        public static int callLogItemTitleFirstTab() { return stringIds.getSp32UnknownCallback(); }
        public static int callNumber() { return stringIds.getSp32LabelDial(); }
        public static int callNumberFirstTab() { return stringIds.getSp32LabelCall(); }
        public static int callOtherNumber() { return stringIds.getSp32DoCall(); }
        public static int callSameNumber() { return stringIds.getSp32DoRedial(); }
        public static int callSameNumberFirstTab() { return stringIds.getSp32DoCallback(); }
        /**
         * callerAnonymous, anonymousName and restrictedNumberLabel all read getUtilDispAnonymous,
         * so the three return one id.
         */
        public static int callerAnonymous() { return stringIds.getUtilDispAnonymous(); }
        public static int callerCoinLine() { return stringIds.getUtilDispCoinline(); }
        public static int callerInteraction() { return stringIds.getUtilDispInteraction(); }
        public static int callerUnavailable() { return stringIds.getUtilDispUnavailable(); }
        public static int callingText() { return stringIds.getSp51Stat(); }
        public static int calllogTabTitle() { return stringIds.getSp01TabSp31(); }
        /**
         * cancel, dialogNegative, getNegativeButtonText and negativeButtonText all read
         * getCommonCancel. getNeutralLabel reads getCom0504aCancel, a different getter.
         */
        public static int cancel() { return stringIds.getCommonCancel(); }
        public static int causeBusy() { return stringIds.getSp54CauseBusy(); }
        public static int causeBusyText() { return stringIds.getCom0106StatSip486(); }
        public static int causeCanceled() { return stringIds.getSp54CauseCancel(); }
        /**
         * causeCodeFormat and sipStatusFormat both read getCom0106StatSipXxx.
         */
        public static int causeCodeFormat() { return stringIds.getCom0106StatSipXxx(); }
        public static int causeDeclineText() { return stringIds.getCom0106StatSip603(); }
        public static int causeMissed() { return stringIds.getSp54CauseMiss(); }
        public static int causeNetwork() { return stringIds.getSp54CauseNetwork(); }
        public static int causeNetworkText() { return stringIds.getCom0106StatAppNetwork(); }
        public static int causeNormalText() { return stringIds.getCom0106StatNone(); }
        public static int causeNotRegistered() { return stringIds.getSp54CauseNotreg(); }
        public static int causeRegistrationText() { return stringIds.getCom0106StatAppNolink(); }
        public static int causeRejected() { return stringIds.getSp54CauseReject(); }
        public static int causeServerText() { return stringIds.getCom0106StatAppInternal(); }
        public static int causeSipError() { return stringIds.getSp54CauseFail(); }
        public static int causeTerminatedText() { return stringIds.getCom0106StatSip487(); }
        public static int causeTimeoutText() { return stringIds.getCom0106StatAppTimeout(); }
        public static int causeUnknownText() { return stringIds.getCom0106StatAppUndef(); }
        public static int cellularPrimaryCodecTitle() { return stringIds.getCodecMobilePrimaryTitle(); }
        public static int cellularSecondaryCodecTitle() { return stringIds.getCodecMobileSecondaryTitle(); }
        /**
         * Reads getDefvalShowCodecSettings. gsmSelectableModeRes reads the separate Gsm variant.
         */
        public static int codecSelectionEnabled() { return stringIds.getDefvalShowCodecSettings(); }
        public static int confirmMessage() { return stringIds.getSp50DlgTransMsg(); }
        public static int confirmNegative() { return stringIds.getSp50DlgTransNbtn(); }
        public static int confirmPositive() { return stringIds.getSp50DlgTransPbtn(); }
        public static int contactSubtitle() { return stringIds.getSp50IncomingCallResponded(); }
        public static int contactsTabTitle() { return stringIds.getSp01TabSp11(); }
        public static int copyNumber() { return stringIds.getSp21DialogClipboadCopy(); }
        public static int coworkersDisplay() { return stringIds.getCom0402Coworkers(); }
        public static int coworkersTitle() { return stringIds.getCom0402CoworkersSys(); }
        public static int DEF_WPB_ERROR_STRING_ALPHA() { return stringIds.getDefvalWpbErrorStringAlpha(); }
        public static int declineActionLabel() { return stringIds.getSp52Reject(); }
        public static int defaultClearedMessage() { return stringIds.getCom0101ClearDefaultCompleteMsg(); }
        /**
         * The number in each defaultFor name plays no part in the code: the methods take no
         * arguments and only forward to the getter in their body. This one reads
         * getDefvalLogLevel, as getEncryptedDefaultRes does.
         */
        public static int defaultFor1114113() { return stringIds.getDefvalLogLevel(); }
        public static int defaultFor1114114() { return stringIds.getDefvalLogPageSize(); }
        public static int defaultFor1114115() { return stringIds.getDefvalClose(); }
        public static int defaultFor1114116() { return stringIds.getDefvalCloseOnCancel(); }
        public static int defaultFor1114117() { return stringIds.getDefvalCloseOnFail(); }
        public static int defaultFor1114118() { return stringIds.getDefvalCloseOnMiss(); }
        public static int defaultFor1114119() { return stringIds.getDefvalLeadingRtpRemotePort(); }
        public static int defaultFor1114120() { return stringIds.getDefvalLeadingRtpLocalPort(); }
        public static int defaultFor1114121() { return stringIds.getDefvalLeadingRtpCallerPlength(); }
        public static int defaultFor1114122() { return stringIds.getDefvalLeadingRtpCallerPtime(); }
        public static int defaultFor1114123() { return stringIds.getDefvalLeadingRtpTimerL1a(); }
        public static int defaultFor1114124() { return stringIds.getDefvalLeadingRtpTimerL1b(); }
        public static int defaultFor1114125() { return stringIds.getDefvalLeadingRtpCalleePlength(); }
        public static int defaultFor1114126() { return stringIds.getDefvalLeadingRtpCalleePtime(); }
        public static int defaultFor1114127() { return stringIds.getDefvalLeadingRtpTimerL2a(); }
        public static int defaultFor1114128() { return stringIds.getDefvalLeadingRtpTimerL2b(); }
        public static int defaultFor1114129() { return stringIds.getDefvalUseAgc(); }
        public static int defaultFor1114130() { return stringIds.getDefvalAgcTargetlevel(); }
        public static int defaultFor1114131() { return stringIds.getDefvalSilkNbPriority3g(); }
        public static int defaultFor1114132() { return stringIds.getDefvalSilkNbMarbr3g(); }
        public static int defaultFor1114133() { return stringIds.getDefvalSilkNbPacketLossRate3g(); }
        public static int defaultFor1114134() { return stringIds.getDefvalSilkNbComplexity3g(); }
        public static int defaultFor1114135() { return stringIds.getDefvalSilkMbPriority3g(); }
        public static int defaultFor1114136() { return stringIds.getDefvalSilkMbMarbr3g(); }
        public static int defaultFor1114137() { return stringIds.getDefvalSilkMbPacketLossRate3g(); }
        public static int defaultFor1114138() { return stringIds.getDefvalSilkMbComplexity3g(); }
        public static int defaultFor1114139() { return stringIds.getDefvalSilkWbPriority3g(); }
        public static int defaultFor1114140() { return stringIds.getDefvalSilkWbMarbr3g(); }
        public static int defaultFor1114141() { return stringIds.getDefvalSilkWbPacketLossRate3g(); }
        public static int defaultFor1114142() { return stringIds.getDefvalSilkWbComplexity3g(); }
        public static int defaultFor1114143() { return stringIds.getDefvalSilkSbPriority3g(); }
        public static int defaultFor1114144() { return stringIds.getDefvalSilkSbMarbr3g(); }
        public static int defaultFor1114145() { return stringIds.getDefvalSilkSbPacketLossRate3g(); }
        public static int defaultFor1114146() { return stringIds.getDefvalSilkSbComplexity3g(); }
        public static int defaultFor1114147() { return stringIds.getDefvalSilkNbPriorityWifi(); }
        public static int defaultFor1114148() { return stringIds.getDefvalSilkNbMarbrWifi(); }
        public static int defaultFor1114149() { return stringIds.getDefvalSilkNbPacketLossRateWifi(); }
        public static int defaultFor1114150() { return stringIds.getDefvalSilkNbComplexityWifi(); }
        public static int defaultFor1114151() { return stringIds.getDefvalSilkMbPriorityWifi(); }
        public static int defaultFor1114152() { return stringIds.getDefvalSilkMbMarbrWifi(); }
        public static int defaultFor1114153() { return stringIds.getDefvalSilkMbPacketLossRateWifi(); }
        public static int defaultFor1114154() { return stringIds.getDefvalSilkMbComplexityWifi(); }
        public static int defaultFor1114155() { return stringIds.getDefvalSilkWbPriorityWifi(); }
        public static int defaultFor1114156() { return stringIds.getDefvalSilkWbMarbrWifi(); }
        public static int defaultFor1114157() { return stringIds.getDefvalSilkWbPacketLossRateWifi(); }
        public static int defaultFor1114158() { return stringIds.getDefvalSilkWbComplexityWifi(); }
        public static int defaultFor1114159() { return stringIds.getDefvalSilkSbPriorityWifi(); }
        public static int defaultFor1114160() { return stringIds.getDefvalSilkSbMarbrWifi(); }
        public static int defaultFor1114161() { return stringIds.getDefvalSilkSbPacketLossRateWifi(); }
        public static int defaultFor1114162() { return stringIds.getDefvalSilkSbComplexityWifi(); }
        public static int defaultFor1114163() { return stringIds.getDefvalSilkNbPtNum(); }
        public static int defaultFor1114164() { return stringIds.getDefvalSilkMbPtNum(); }
        public static int defaultFor1114165() { return stringIds.getDefvalSilkWbPtNum(); }
        public static int defaultFor1114166() { return stringIds.getDefvalSilkSbPtNum(); }
        public static int defaultFor1114167() { return stringIds.getDefvalGsmFrPriority3g(); }
        public static int defaultFor1114168() { return stringIds.getDefvalGsmFrPriorityWifi(); }
        public static int defaultFor1114169() { return stringIds.getDefvalLeadingRtpTimerPushL2a(); }
        /**
         * Same getter as getEsIpPrecedenceId, getDefvalEsoundIpPrecedence, not the NetworkMonitor
         * variant read two entries below this block's end by defaultFor1114181.
         */
        public static int defaultFor1114170() { return stringIds.getDefvalEsoundIpPrecedence(); }
        /**
         * defaultFor1114171 to defaultFor1114178 read the same eSound getters as
         * getEsSamplingRateId, getEsSpkChannelId, getEsMicChannelId, getEsDtmfDurationId,
         * getEsNoiseReductionId, getEsModeDeviceId, getEsModeBluetoothId and getEsModeRingtoneId,
         * in that order.
         */
        public static int defaultFor1114171() { return stringIds.getDefvalEsoundSamplingRate(); }
        public static int defaultFor1114172() { return stringIds.getDefvalEsoundSpkChannel(); }
        public static int defaultFor1114173() { return stringIds.getDefvalEsoundMicChannel(); }
        public static int defaultFor1114174() { return stringIds.getDefvalEsoundDtmfDuration(); }
        public static int defaultFor1114175() { return stringIds.getDefvalEsoundNoiseReduction(); }
        public static int defaultFor1114176() { return stringIds.getDefvalEsoundModeDevice(); }
        public static int defaultFor1114177() { return stringIds.getDefvalEsoundModeBluetooth(); }
        public static int defaultFor1114178() { return stringIds.getDefvalEsoundModeRingtone(); }
        public static int defaultFor1114179() { return stringIds.getDefvalEsoundLocalPlayback(); }
        public static int defaultFor1114180() { return stringIds.getDefvalEsoundBluetoothConnect(); }
        /**
         * Reads the NetworkMonitor variant, as DEF_ESOUND_IP_PRECEDENCE does.
         */
        public static int defaultFor1114181() { return stringIds.getDefvalEsoundIpPrecedenceNetworkMonitor(); }
        public static int defaultFor1114182() { return stringIds.getDefvalEsoundEchoTail(); }
        public static int defaultFor1114183() { return stringIds.getDefvalEsoundOutputLevel(); }
        /**
         * Same getter as getEsPingRemotePortId.
         */
        public static int defaultFor1114184() { return stringIds.getDefvalPingRemotePort(); }
        public static int defaultFor1179649() { return stringIds.getDefvalStaticFlag(); }
        public static int defaultFor1245186() { return stringIds.getDefvalLeadingRtpRemoteHost(); }
        public static int defaultFor1245187() { return stringIds.getDefvalLeadingRtpLocalHost(); }
        /**
         * Same getter as getEsPingRemoteAddressId.
         */
        public static int defaultFor1245188() { return stringIds.getDefvalPingRemoteAddress(); }
        /**
         * Reads getDefvalPrivacyMode, not the getDefval0035PrivacyMode that DEF_PRIVACY_MODE
         * reads.
         */
        public static int defaultFor131073() { return stringIds.getDefvalPrivacyMode(); }
        public static int defaultFor131074() { return stringIds.getDefvalUseRtcp(); }
        public static int defaultFor131075() { return stringIds.getDefvalUseDefaultRtcpBw(); }
        /**
         * defaultFor131076 and defaultFor131095 both read getDefvalForceCompression and so return
         * the same id.
         */
        public static int defaultFor131076() { return stringIds.getDefvalForceCompression(); }
        public static int defaultFor131077() { return stringIds.getDefvalUseStun(); }
        public static int defaultFor131078() { return stringIds.getDefvalAmrSupport3g(); }
        public static int defaultFor131079() { return stringIds.getDefvalAmrSupportWifi(); }
        public static int defaultFor131080() { return stringIds.getDefvalG711aSupport3g(); }
        public static int defaultFor131081() { return stringIds.getDefvalG711aSupportWifi(); }
        public static int defaultFor131082() { return stringIds.getDefvalG711uSupport3g(); }
        public static int defaultFor131083() { return stringIds.getDefvalG711uSupportWifi(); }
        public static int defaultFor131084() { return stringIds.getDefvalG722Support3g(); }
        public static int defaultFor131085() { return stringIds.getDefvalG722SupportWifi(); }
        public static int defaultFor131086() { return stringIds.getDefvalG729Support3g(); }
        public static int defaultFor131087() { return stringIds.getDefvalG729SupportWifi(); }
        public static int defaultFor131088() { return stringIds.getDefvalH263Support3g(); }
        public static int defaultFor131089() { return stringIds.getDefvalH263SupportWifi(); }
        public static int defaultFor131090() { return stringIds.getDefvalSrtpSupport3g(); }
        public static int defaultFor131091() { return stringIds.getDefvalSrtpSupportWifi(); }
        public static int defaultFor131092() { return stringIds.getDefvalSupportHandover(); }
        public static int defaultFor131093() { return stringIds.getDefvalEchoReduction(); }
        public static int defaultFor131094() { return stringIds.getDefvalUseBluetooth(); }
        public static int defaultFor131095() { return stringIds.getDefvalForceCompression(); }
        public static int defaultFor131096() { return stringIds.getDefvalForceDelayRecoveryControl(); }
        /**
         * Same getter as getEchoCancellerNormalId.
         */
        public static int defaultFor131097() { return stringIds.getDefvalEchoCancellerNormal(); }
        public static int defaultFor131098() { return stringIds.getDefvalEchoCancellerSpeaker(); }
        public static int defaultFor131099() { return stringIds.getDefvalSilkNbSupport3g(); }
        public static int defaultFor131100() { return stringIds.getDefvalSilkNbInbandFec3g(); }
        public static int defaultFor131101() { return stringIds.getDefvalSilkNbDtx3g(); }
        public static int defaultFor131102() { return stringIds.getDefvalSilkMbSupport3g(); }
        public static int defaultFor131103() { return stringIds.getDefvalSilkMbInbandFec3g(); }
        public static int defaultFor131104() { return stringIds.getDefvalSilkMbDtx3g(); }
        public static int defaultFor131105() { return stringIds.getDefvalSilkWbSupport3g(); }
        public static int defaultFor131106() { return stringIds.getDefvalSilkWbInbandFec3g(); }
        public static int defaultFor131107() { return stringIds.getDefvalSilkWbDtx3g(); }
        public static int defaultFor131108() { return stringIds.getDefvalSilkSbSupport3g(); }
        public static int defaultFor131109() { return stringIds.getDefvalSilkSbInbandFec3g(); }
        public static int defaultFor131110() { return stringIds.getDefvalSilkSbDtx3g(); }
        public static int defaultFor131111() { return stringIds.getDefvalSilkNbSupportWifi(); }
        public static int defaultFor131112() { return stringIds.getDefvalSilkNbInbandFecWifi(); }
        public static int defaultFor131113() { return stringIds.getDefvalSilkNbDtxWifi(); }
        public static int defaultFor131114() { return stringIds.getDefvalSilkMbSupportWifi(); }
        public static int defaultFor131115() { return stringIds.getDefvalSilkMbInbandFecWifi(); }
        public static int defaultFor131116() { return stringIds.getDefvalSilkMbDtxWifi(); }
        public static int defaultFor131117() { return stringIds.getDefvalSilkWbSupportWifi(); }
        public static int defaultFor131118() { return stringIds.getDefvalSilkWbInbandFecWifi(); }
        public static int defaultFor131119() { return stringIds.getDefvalSilkWbDtxWifi(); }
        public static int defaultFor131120() { return stringIds.getDefvalSilkSbSupportWifi(); }
        public static int defaultFor131121() { return stringIds.getDefvalSilkSbInbandFecWifi(); }
        public static int defaultFor131122() { return stringIds.getDefvalSilkSbDtxWifi(); }
        public static int defaultFor131123() { return stringIds.getDefvalGsmFrSupport3g(); }
        public static int defaultFor131124() { return stringIds.getDefvalGsmFrSupportWifi(); }
        public static int defaultFor1507329() { return stringIds.getDefvalLastCheckLog(); }
        /**
         * defaultFor196609 matches DEF_NICKNAME, and defaultFor196610 matches DEF_TEL_NO; each
         * pair reads one group method.
         */
        public static int defaultFor196609() { return stringIds.getDefvalNickname(); }
        public static int defaultFor196610() { return stringIds.getDefvalTelno(); }
        public static int defaultFor196611() { return stringIds.getDefvalCallCryptType(); }
        /**
         * defaultFor65537 and defaultFor65552 both read getDefvalMaxSessions.
         */
        public static int defaultFor65537() { return stringIds.getDefvalMaxSessions(); }
        public static int defaultFor65538() { return stringIds.getDefvalAppMode(); }
        public static int defaultFor65539() { return stringIds.getDefval100relTag(); }
        public static int defaultFor65540() { return stringIds.getDefvalTimerTag(); }
        public static int defaultFor65541() { return stringIds.getDefvalPrecTag(); }
        /**
         * Same getter as DEF_SESSION_EXPIRES. Likewise defaultFor65545 matches
         * DEF_SEND_INVITE_TIMER and defaultFor65546 matches DEF_INVITE_RESPONSE_TIMER.
         */
        public static int defaultFor65542() { return stringIds.getDefvalSessionExpires(); }
        public static int defaultFor65543() { return stringIds.getDefvalMinSe(); }
        public static int defaultFor65544() { return stringIds.getDefvalAutoDropTimer(); }
        public static int defaultFor65545() { return stringIds.getDefvalSendInviteTimer(); }
        public static int defaultFor65546() { return stringIds.getDefvalInviteResponseTimer(); }
        public static int defaultFor65547() { return stringIds.getDefvalByecancelTimer(); }
        public static int defaultFor65548() { return stringIds.getDefvalCoverageOutTimer(); }
        public static int defaultFor65549() { return stringIds.getDefvalMinRtpPort(); }
        public static int defaultFor65550() { return stringIds.getDefvalMaxRtpPort(); }
        public static int defaultFor65551() { return stringIds.getDefvalVideoPort(); }
        public static int defaultFor65552() { return stringIds.getDefvalMaxSessions(); }
        public static int defaultFor65553() { return stringIds.getDefvalMaxBandwidth(); }
        public static int defaultFor65554() { return stringIds.getDefvalRsBandwidth(); }
        public static int defaultFor65555() { return stringIds.getDefvalRrBandwidth(); }
        public static int defaultFor65556() { return stringIds.getDefvalPacketTime(); }
        public static int defaultFor65557() { return stringIds.getDefvalMaxPacketTime(); }
        public static int defaultFor65558() { return stringIds.getDefvalJitterSize(); }
        public static int defaultFor65559() { return stringIds.getDefvalRecoveryStart(); }
        public static int defaultFor65560() { return stringIds.getDefvalRecoveryStop(); }
        public static int defaultFor65561() { return stringIds.getDefvalTransferTimeout(); }
        /**
         * defaultFor65562 and defaultFor65563 read the same getters as DEF_DTMF_DELAY_PERIOD and
         * DEF_DTMF_INTERVAL.
         */
        public static int defaultFor65562() { return stringIds.getDefvalDtmfDelayPeriod(); }
        public static int defaultFor65563() { return stringIds.getDefvalDtmfInterval(); }
        public static int defaultFor65564() { return stringIds.getDefvalDtmfMode(); }
        public static int defaultFor65565() { return stringIds.getDefvalTelEventPtNum(); }
        public static int defaultFor65566() { return stringIds.getDefvalAmrOctetAlign(); }
        public static int defaultFor65567() { return stringIds.getDefvalAmrModeset3g(); }
        public static int defaultFor65568() { return stringIds.getDefvalAmrModesetWifi(); }
        public static int defaultFor65569() { return stringIds.getDefvalAmrPtNum(); }
        public static int defaultFor65570() { return stringIds.getDefvalAmrPriority3g(); }
        public static int defaultFor65571() { return stringIds.getDefvalAmrPriorityWifi(); }
        public static int defaultFor65572() { return stringIds.getDefvalG711aPriority3g(); }
        public static int defaultFor65573() { return stringIds.getDefvalG711aPriorityWifi(); }
        public static int defaultFor65574() { return stringIds.getDefvalG711uPriority3g(); }
        public static int defaultFor65575() { return stringIds.getDefvalG711uPriorityWifi(); }
        /**
         * Reads getDefvalG722PriorityWifi3g, while defaultFor65577 reads
         * getDefvalG722PriorityWifi; they are two separate group getters.
         */
        public static int defaultFor65576() { return stringIds.getDefvalG722PriorityWifi3g(); }
        public static int defaultFor65577() { return stringIds.getDefvalG722PriorityWifi(); }
        public static int defaultFor65578() { return stringIds.getDefvalG729Priority3g(); }
        public static int defaultFor65579() { return stringIds.getDefvalG729PriorityWifi(); }
        public static int defaultFor65580() { return stringIds.getDefvalH263Priority3g(); }
        public static int defaultFor65581() { return stringIds.getDefvalH263PriorityWifi(); }
        public static int defaultFor65582() { return stringIds.getDefvalH263PtNum(); }
        /**
         * defaultFor65583 and defaultFor65584 read the same getters as getSendGainId and
         * getReceiveGainId.
         */
        public static int defaultFor65583() { return stringIds.getDefvalSendGain(); }
        public static int defaultFor65584() { return stringIds.getDefvalReceiveGain(); }
        public static int defaultFor65585() { return stringIds.getDefvalSdt5s(); }
        public static int defaultFor65586() { return stringIds.getDefvalHoldMode(); }
        public static int defaultFor65587() { return stringIds.getDefvalCallMonitor(); }
        public static int defaultFor65588() { return stringIds.getDefvalAttentionThreshold(); }
        public static int defaultFor65589() { return stringIds.getDefvalCautionThreshold(); }
        public static int defaultFor65590() { return stringIds.getDefvalLossSeq(); }
        public static int defaultFor65591() { return stringIds.getDefvalGoodSeq(); }
        public static int defaultFor65592() { return stringIds.getDefvalErrorCount(); }
        public static int defaultFor65593() { return stringIds.getDefvalReportHangover(); }
        public static int defaultFor65594() { return stringIds.getDefvalRfactorMode(); }
        public static int defaultFor65595() { return stringIds.getDefvalRfEchoLevel(); }
        public static int defaultFor65596() { return stringIds.getDefvalRfNetDelay(); }
        public static int defaultFor65597() { return stringIds.getDefvalRfCalcPeriod(); }
        public static int defaultFor65598() { return stringIds.getDefvalEnhanceMode(); }
        /**
         * defaultLabel and callNumberFirstTab both read getSp32LabelCall.
         */
        public static int defaultLabel() { return stringIds.getSp32LabelCall(); }
        public static int defaultNumberLabel() { return stringIds.getSp32UnknownRegister(); }
        public static int defaultPcscfAddress() { return stringIds.getDefvalPcscfAddr(); }
        public static int defaultPcscfDomain() { return stringIds.getDefvalPcscfAddrDomainSmartpbx(); }
        public static int defaultSettingEnabled() { return stringIds.getDefvalPushCallSettingIsSecure(); }
        public static int defaultVoiceMailPassword() { return stringIds.getDefvalVoiceMailPasswd(); }
        public static int defvalHash() { return stringIds.getDefvalHash(); }
        public static int deleteGroupMessage() { return stringIds.getCom0402DeleteMessage(); }
        public static int deleteGroupTitle() { return stringIds.getCom0402DeleteTitle(); }
        public static int deleteLabel() { return stringIds.getCom0404DeleteFavorite(); }
        public static int deleteTimerKey() { return stringIds.getMonitorKeyDeleteTimer(); }
        /**
         * dialPositive also reads getSp50DetourBtnCall. Cancel buttons differ: detourCloseButton
         * reads getSp50TransDetourBtnCancel, while dialNegative reads getSp50DetourBtnCancel.
         */
        public static int detourCallbackButton() { return stringIds.getSp50DetourBtnCall(); }
        public static int detourCallbackMessage() { return stringIds.getSp50DetourMsg484Smartpbx(); }
        public static int detourCloseButton() { return stringIds.getSp50TransDetourBtnCancel(); }
        public static int detourMessage() { return stringIds.getSp50TransDetourMsgSmartpbx(); }
        public static int deviceModel() { return stringIds.getDefvalPushCallSettingAplid(); }
        public static int dialMessage() { return stringIds.getSp50DetourMsgSmartpbx(); }
        public static int dialNegative() { return stringIds.getSp50DetourBtnCancel(); }
        public static int dialPositive() { return stringIds.getSp50DetourBtnCall(); }
        public static int dialUnavailableMessage() { return stringIds.getSp50UnreachableMsgSmartpbx(); }
        public static int dialerTabTitle() { return stringIds.getSp01TabSp21(); }
        public static int dialogMessage() { return stringIds.getSp01ExitMsgSmartpbx(); }
        public static int dialogNegative() { return stringIds.getCommonCancel(); }
        /**
         * dialogPositive, getOkLabel, getPositiveButtonText, getPositiveLabel, invalidCallOkLabel,
         * ok, okButton, okLabel, outgoingFailedOkLabel and positiveButtonText all read
         * getCommonOk. getPositiveLabelId is not one of them: it reads getPushCallDialogPositive.
         */
        public static int dialogPositive() { return stringIds.getCommonOk(); }
        public static int dialogTitle() { return stringIds.getSp01ExitTitle(); }
        public static int discardChangesMessage() { return stringIds.getCom9902DialogDismissChangeMsg(); }
        public static int disconnectText() { return stringIds.getNotifyTextDisconnect(); }
        public static int disconnectTitle() { return stringIds.getNotifyTickDisconnect(); }
        public static int durationHmsFormat() { return stringIds.getUtilDurationLong(); }
        public static int durationHoursFormat() { return stringIds.getUtilOtokuDurationLong(); }
        public static int durationMinutesFormat() { return stringIds.getUtilOtokuDurationShort(); }
        public static int durationMsFormat() { return stringIds.getUtilDurationShort(); }
        public static int DEF_DELAY_ACCEPT_CALL() { return stringIds.getDefvalCallAutomationDelayAccept(); }
        public static int DEF_WPB_ERROR_STRING_FADEOUT_TIME() { return stringIds.getDefvalWpbErrorStringFadeoutTime(); }
        public static int editLabel() { return stringIds.getCom0501MenuEditContact(); }
        public static int encryptionIv() { return stringIds.getDefvalPushCallSettingEncodeAesIv(); }
        public static int encryptionKey() { return stringIds.getDefvalPushCallSettingEncodeAesKey(); }
        public static int errorApp() { return stringIds.getPushCallAppErr8998(); }
        /**
         * errorBadRequest and errorHttp both read getPushCallAppErr8930400, so the two names
         * cannot yield different ids.
         */
        public static int errorBadRequest() { return stringIds.getPushCallAppErr8930400(); }
        public static int errorConnectionClosed() { return stringIds.getPushCallAppErr8950(); }
        public static int errorGeneral() { return stringIds.getPushCallAppErr8913(); }
        public static int errorHttp() { return stringIds.getPushCallAppErr8930400(); }
        public static int errorInternalServer() { return stringIds.getPushCallAppErr8961(); }
        public static int errorMalformedUrl() { return stringIds.getPushCallAppErr8960(); }
        public static int errorRegistration() { return stringIds.getPushCallAppErr8962(); }
        public static int errorResponseCode() { return stringIds.getPushCallAppErr8932Other(); }
        public static int errorServiceUnavailable() { return stringIds.getPushCallAppErr893150X(); }
        public static int errorSocket() { return stringIds.getPushCallAppErr8924(); }
        public static int errorSsl() { return stringIds.getPushCallAppErr8914(); }
        public static int errorTimeout() { return stringIds.getPushCallAppErr8915(); }
        public static int errorUnknownHost() { return stringIds.getPushCallAppErr8925(); }
        public static int errorUnknownStatus() { return stringIds.getGcmAppErr9111(); }
        public static int exitMenuTitle() { return stringIds.getSp01MenuExit(); }
        public static int DEF_DELAY_CLOSE_OTOKU() { return stringIds.getDefvalCallAutomationDelayCloseOtoku(); }
        public static int DEF_PUSH_EMAIL_OF_SENDER() { return stringIds.getDefvalPushEmailOfSender(); }
        public static int DEF_WPB_ERROR_STRING_SHOW_TIME() { return stringIds.getDefvalWpbErrorStringShowTime(); }
        public static int familyDisplay() { return stringIds.getCom0402Family(); }
        public static int familyTitle() { return stringIds.getCom0402FamilySys(); }
        public static int favoritesTabTitle() { return stringIds.getSp01TabFavorites(); }
        public static int firstBootAfterDeleteDefault() { return stringIds.getDefvalFirstBootAfterDeleteWebPhoneBook(); }
        /**
         * folderId and getFolderKey both read getDefvalCrashFolder.
         */
        public static int folderId() { return stringIds.getDefvalCrashFolder(); }
        public static int friendsDisplay() { return stringIds.getCom0402Friends(); }
        public static int friendsTitle() { return stringIds.getCom0402FriendsSys(); }
        public static int DEF_DELAY_DIAL() { return stringIds.getDefvalCallAutomationDelayDial(); }
        public static int DEF_PUSH_PROVIDER_ADDR() { return stringIds.getDefvalPushProviderAddr(); }
        public static int DEF_WPB_IS_CHECK_CERT() { return stringIds.getDefvalWpbIsCheckCert(); }
        public static int generalLabel() { return stringIds.getSp11TitleOther(); }
        /**
         * getAboutTitleId and alternativeTitle both read getCom0102Txt01Smartpbx.
         */
        public static int getAboutTitleId() { return stringIds.getCom0102Txt01Smartpbx(); }
        public static int getAccountTitleId() { return stringIds.getCom9902Label(); }
        public static int getAddContactLabel() { return stringIds.getSp11MenuAdd(); }
        public static int getAddFavoriteLabel() { return stringIds.getSp11MenuAddFavorites(); }
        public static int getAdditionalCipherSuitesResId() { return stringIds.getDefvalHttpsCipherSuites(); }
        public static int getAppPrefTitleId() { return stringIds.getSettingIndexAppPref(); }
        public static int getBootMenuItemId() { return stringIds.getSp50MenuBoot(); }
        public static int getCallLabel() { return stringIds.getSp11MenuCall(); }
        public static int getCallPrefTitleId() { return stringIds.getSettingIndexCallPref(); }
        public static int getCallSettingTitleId() { return stringIds.getSettingIndexCall(); }
        public static int getCallsTabTitle() { return stringIds.getCalllogTabCalls(); }
        public static int getChooseNumberTitle() { return stringIds.getSp11SetCallTitle(); }
        /**
         * The privacy summaries come in pairs on one getter each: getDefaultSummaryId and
         * privacyDefaultRes, getIdSummaryId and privacyIdRes, getNoneSummaryId and privacyNoneRes.
         */
        public static int getDefaultSummaryId() { return stringIds.getCom0103PrivacyUndef(); }
        public static int getDefvalPushCallReceiveDelayId() { return stringIds.getDefvalPushCallReceiveDelay(); }
        public static int getDeleteDialogMessage() { return stringIds.getSp12DeleteMsg(); }
        public static int getDeleteDialogTitle() { return stringIds.getSp12DeleteTitle(); }
        public static int getDeleteLabel() { return stringIds.getSp11MenuDelete(); }
        public static int getDeleteMessage() { return stringIds.getCom0504aMessage(); }
        public static int getDeleteTitle() { return stringIds.getCom0504aTitle(); }
        public static int getDialogMessageId() { return stringIds.getPushCallDialogSetting(); }
        public static int getDtmfDurationBaseId() { return stringIds.getDefvalDtmfDurationFirstOffset(); }
        public static int getDtmfDurationOffsetId() { return stringIds.getDefvalDtmfDurationSecondOffset(); }
        public static int getEchoCancellerNormalId() { return stringIds.getDefvalEchoCancellerNormal(); }
        public static int getEditLabel() { return stringIds.getSp11MenuEdit(); }
        public static int getEmptyListTextId() { return stringIds.getCom0501Nodata(); }
        public static int getEmptyNameMessageId() { return stringIds.getCom0407Notitle(); }
        public static int getEncryptedDefaultRes() { return stringIds.getDefvalLogLevel(); }
        public static int getEsDtmfDurationId() { return stringIds.getDefvalEsoundDtmfDuration(); }
        public static int getEsIpPrecedenceId() { return stringIds.getDefvalEsoundIpPrecedence(); }
        public static int getEsMicChannelId() { return stringIds.getDefvalEsoundMicChannel(); }
        public static int getEsModeBluetoothId() { return stringIds.getDefvalEsoundModeBluetooth(); }
        public static int getEsModeDeviceId() { return stringIds.getDefvalEsoundModeDevice(); }
        public static int getEsModeRingtoneId() { return stringIds.getDefvalEsoundModeRingtone(); }
        public static int getEsNoiseReductionId() { return stringIds.getDefvalEsoundNoiseReduction(); }
        public static int getEsPingRemoteAddressId() { return stringIds.getDefvalPingRemoteAddress(); }
        public static int getEsPingRemotePortId() { return stringIds.getDefvalPingRemotePort(); }
        public static int getEsSamplingRateId() { return stringIds.getDefvalEsoundSamplingRate(); }
        public static int getEsSpkChannelId() { return stringIds.getDefvalEsoundSpkChannel(); }
        /**
         * getFallbackModeResId and DEF_LOG_LEVEL both read getDefvalLogcatFilterLevel.
         */
        public static int getFallbackModeResId() { return stringIds.getDefvalLogcatFilterLevel(); }
        public static int getFolderKey() { return stringIds.getDefvalCrashFolder(); }
        public static int getFrameworkDefaultKey() { return stringIds.getDefvalSpecMode(); }
        public static int getGroupExistsMessageId() { return stringIds.getCom0407Alreadytitle(); }
        public static int getIdSummaryId() { return stringIds.getCom0103PrivacyId(); }
        /**
         * getImsAdminTitleId and recordSettingMenuTitle both read getCom9901Label.
         */
        public static int getImsAdminTitleId() { return stringIds.getCom9901Label(); }
        /**
         * getIncomingCallId and pushCallEnabledDefault both read getDefvalEnablePushCall.
         */
        public static int getIncomingCallId() { return stringIds.getDefvalEnablePushCall(); }
        public static int getLogRecordingId() { return stringIds.getDefvalLogRecording(); }
        public static int getMissedTabTitle() { return stringIds.getCalllogTabMissed(); }
        public static int getModeResId() { return stringIds.getBuildChannel(); }
        public static int getNegativeButtonText() { return stringIds.getCommonCancel(); }
        /**
         * getNegativeLabelId and getNegativeLabelOnId read the same getter. Only
         * getNegativeLabelOffId reads the ForPushSetting variant.
         */
        public static int getNegativeLabelId() { return stringIds.getPushCallDialogNegative(); }
        public static int getNegativeLabelOffId() { return stringIds.getPushCallDialogNegativeForPushSetting(); }
        public static int getNegativeLabelOnId() { return stringIds.getPushCallDialogNegative(); }
        public static int getNeutralLabel() { return stringIds.getCom0504aCancel(); }
        public static int getNoneSummaryId() { return stringIds.getCom0103PrivacyNone(); }
        /**
         * getNumberLabel, getNumberLabelId and typeNumber all read getSp11TitleNumber.
         */
        public static int getNumberLabel() { return stringIds.getSp11TitleNumber(); }
        public static int getNumberLabelId() { return stringIds.getSp11TitleNumber(); }
        public static int getOkLabel() { return stringIds.getCommonOk(); }
        /**
         * getOtherLabel, getOtherLabelId, generalLabel and typeOther all read getSp11TitleOther.
         */
        public static int getOtherLabel() { return stringIds.getSp11TitleOther(); }
        public static int getOtherLabelId() { return stringIds.getSp11TitleOther(); }
        /**
         * getPermissionMessage and getStoragePermissionMessageId both read
         * getPermissionAlertMessageStorage; microphonePermissionMessage reads the Mic variant.
         */
        public static int getPermissionMessage() { return stringIds.getPermissionAlertMessageStorage(); }
        public static int getPhoneTypeFormat() { return stringIds.getSp21NamefieldFormatMulti(); }
        public static int getPositiveButtonText() { return stringIds.getCommonOk(); }
        public static int getPositiveLabel() { return stringIds.getCommonOk(); }
        public static int getPositiveLabelId() { return stringIds.getPushCallDialogPositive(); }
        /**
         * getPrefixKey and prefixId read getDefvalCrashPrefix, and getSuffixKey and suffixId read
         * getDefvalCrashSuffix. logPrefixKey and logSuffixKey read the separate Logcat getters.
         */
        public static int getPrefixKey() { return stringIds.getDefvalCrashPrefix(); }
        public static int getPrimaryKeyId() { return stringIds.getCom9925KeyPushCallSettingIsCheckCert(); }
        public static int getProgressMessageId() { return stringIds.getCommonProgress(); }
        public static int getReceiveGainId() { return stringIds.getDefvalReceiveGain(); }
        public static int getRemoteNumberKeyId() { return stringIds.getCom9925KeyPuchCallAddr(); }
        public static int getRemoveFavoriteLabel() { return stringIds.getSp11MenuRemoveFavorites(); }
        /**
         * getResponderPathResId and incomeResponderPath both read getDefvalIncomeResponderServer.
         */
        public static int getResponderPathResId() { return stringIds.getDefvalIncomeResponderServer(); }
        /**
         * getRetryCountKey and maxFilesId both read getDefvalCrashMaxFiles. retryCountKey, despite
         * the similar name, reads getDefvalGcmRequestRetryCount.
         */
        public static int getRetryCountKey() { return stringIds.getDefvalCrashMaxFiles(); }
        public static int getScreenLabel() { return stringIds.getViewsCalllogEmpty(); }
        public static int getSecondaryKeyId() { return stringIds.getCom9925KeyPushCallSettingIsSecure(); }
        public static int getSendGainId() { return stringIds.getDefvalSendGain(); }
        /**
         * getServiceCodeKey and monitorCheckKey both read getMonitorKeyCheck.
         */
        public static int getServiceCodeKey() { return stringIds.getMonitorKeyCheck(); }
        public static int getSoundSettingTitleId() { return stringIds.getCom9909Label(); }
        public static int getStoragePermissionMessageId() { return stringIds.getPermissionAlertMessageStorage(); }
        public static int getSuffixKey() { return stringIds.getDefvalCrashSuffix(); }
        public static int getTickerText() { return stringIds.getSp50CustomNotifyIncoming(); }
        public static int getTitleText() { return stringIds.getSp50NotifyTitleSmartpbx(); }
        /**
         * getUnknownLabel, getUnknownLabelId and typeUnknown read getSp11UnknownName.
         * getUnknownTitle and getUnknownTitleResId read getCom0106NoSelect.
         */
        public static int getUnknownLabel() { return stringIds.getSp11UnknownName(); }
        public static int getUnknownLabelId() { return stringIds.getSp11UnknownName(); }
        public static int getUnknownTitle() { return stringIds.getCom0106NoSelect(); }
        public static int getUnknownTitleResId() { return stringIds.getCom0106NoSelect(); }
        public static int getViewContactLabel() { return stringIds.getSp11MenuDetail(); }
        public static int goodText() { return stringIds.getNotifyTextGood(); }
        public static int goodTitle() { return stringIds.getNotifyTickGood(); }
        public static int groupAll() { return stringIds.getCom0402Allcontact(); }
        public static int groupMemberFormat() { return stringIds.getSp50NotifyMissedGroup(); }
        public static int groupUnregistered() { return stringIds.getCom0402Unregisterd(); }
        public static int groupWaiting() { return stringIds.getCom0402Freecall(); }
        public static int gsmSelectableModeRes() { return stringIds.getDefvalShowCodecSettingsGsm(); }
        public static int DEF_DELAY_INITIAL() { return stringIds.getDefvalCallAutomationDelayInitial(); }
        public static int DEF_PUSH_PROVIDER_HTTP_TIMEOUT() { return stringIds.getDefvalPushProviderHttpTimeout(); }
        public static int DEF_KEY_IS_ENABLED() { return stringIds.getDefvalWpbIsEnabled(); }
        /**
         * holdNotificationText and holdingMessage read getSp50NotifyHold. holdingTitle and
         * getTitleText read getSp50NotifyTitleSmartpbx.
         */
        public static int holdNotificationText() { return stringIds.getSp50NotifyHold(); }
        public static int holdingMessage() { return stringIds.getSp50NotifyHold(); }
        public static int holdingTitle() { return stringIds.getSp50NotifyTitleSmartpbx(); }
        public static int DEF_DELAY_START_CALL() { return stringIds.getDefvalCallAutomationDelayStart(); }
        public static int DEF_PUSH_REQUEST_RETRY_COUNT() { return stringIds.getDefvalPushRequestRetryCount(); }
        public static int DEF_KEY_IS_SECURE() { return stringIds.getDefvalWpbIsSecure(); }
        public static int idleText() { return stringIds.getNotifyTextUnknown(); }
        public static int idleTitle() { return stringIds.getNotifyTickUnknown(); }
        public static int incomeResponderPath() { return stringIds.getDefvalIncomeResponderServer(); }
        /**
         * incomingCallText and notification4101Text both read getSp50NotifyIncoming.
         */
        public static int incomingCallText() { return stringIds.getSp50NotifyIncoming(); }
        public static int incomingCheckKey() { return stringIds.getMonitorKeyIncomingCheck(); }
        public static int incomingText() { return stringIds.getSp52Stat(); }
        /**
         * inflateErrorMessage and systemErrorMessage both read getEsndSessStartError.
         */
        public static int inflateErrorMessage() { return stringIds.getEsndSessStartError(); }
        public static int infoDialogMessage() { return stringIds.getSp01WpbModeChangeToInternet(); }
        public static int initialTab() { return stringIds.getSp01CurrentTab(); }
        public static int invalidCallOkLabel() { return stringIds.getCommonOk(); }
        public static int DEF_DELAY_STOP_CALL() { return stringIds.getDefvalCallAutomationDelayStop(); }
        public static int DEF_PUSH_REQUEST_RETRY_INTERVAL() { return stringIds.getDefvalPushRequestRetryInterval(); }
        public static int DEF_KEY_IS_SECURE_FOR_UNO() { return stringIds.getDefvalWpbIsSecureForUno(); }
        public static int DEF_IS_OUTGOING() { return stringIds.getDefvalCallAutomationIsOutgoing(); }
        /**
         * Reads getDefvalTcallTelnos; the constant name and the group name share no words.
         */
        public static int DEF_TEST_CALL_NUMBER() { return stringIds.getDefvalTcallTelnos(); }
        public static int DEF_KEY_IS_UNO_ENABLED() { return stringIds.getDefvalWpbIsUnoEnabled(); }
        public static int DEF_MAX_TEST_COUNT() { return stringIds.getDefvalCallAutomationMaxTestCount(); }
        public static int DEF_WPB_PASSWORD() { return stringIds.getDefvalWpbPassword(); }
        public static int linkLabel() { return stringIds.getCom0102LicenseText(); }
        public static int linkUrl() { return stringIds.getDefvalLicenseUrl(); }
        public static int lockMenuTitle() { return stringIds.getSp01MenuSetting(); }
        public static int logDirectoryKey() { return stringIds.getDefvalLogcatFolder(); }
        public static int logPrefixKey() { return stringIds.getDefvalLogcatPrefix(); }
        public static int logSuffixKey() { return stringIds.getDefvalLogcatSuffix(); }
        public static int DEF_REMOTE_NUMBER() { return stringIds.getDefvalCallAutomationRemoteNumber(); }
        public static int DEF_FIREBASE_ENABLED() { return stringIds.getDefvalFirebaseEnabled(); }
        public static int DEF_KEY_AUTH_PATH() { return stringIds.getDefvalWpbPhonebookMoconaviAuthPath(); }
        public static int manualTimerKey() { return stringIds.getMonitorKeyCheckManualDuration(); }
        public static int maxBufferSizeKey() { return stringIds.getDefvalLogcatFlushLines(); }
        public static int maxFilesId() { return stringIds.getDefvalCrashMaxFiles(); }
        public static int maxRowsSetting() { return stringIds.getDefvalMaxMissedNotification(); }
        public static int menuAddContact() { return stringIds.getCom0402MenuAddtocontact(); }
        public static int menuAddGroup() { return stringIds.getCom0402GroupaddTitle(); }
        public static int menuAddUnregGroup() { return stringIds.getCom0402MenuAddagroup(); }
        public static int menuButtonColor() { return stringIds.getCom0402MenuButtoncolor(); }
        public static int menuDelete() { return stringIds.getSp31MenuClear(); }
        public static int menuDeleteGroup() { return stringIds.getCom0402MenuDeletegroup(); }
        /**
         * menuDial reads getSp31MenuAddContact, the same getter as addToContacts. menuOpenPrimary
         * and menuOpenSecondary both read getSp31MenuCall.
         */
        public static int menuDial() { return stringIds.getSp31MenuAddContact(); }
        public static int menuEditGroup() { return stringIds.getCom0402MenuEditgroup(); }
        public static int menuOpenPrimary() { return stringIds.getSp31MenuCall(); }
        public static int menuOpenSecondary() { return stringIds.getSp31MenuCall(); }
        /**
         * menuTitle and getBootMenuItemId both read getSp50MenuBoot.
         */
        public static int menuTitle() { return stringIds.getSp50MenuBoot(); }
        public static int messageDialogText() { return stringIds.getSp50InvalidCall(); }
        public static int microphonePermissionMessage() { return stringIds.getPermissionAlertMessageMic(); }
        public static int missingDurationText() { return stringIds.getSp32PushCallDuration(); }
        public static int monitorAlarmKey() { return stringIds.getMonitorKeyAlarm(); }
        public static int monitorCheckKey() { return stringIds.getMonitorKeyCheck(); }
        public static int myContactsDisplay() { return stringIds.getCom0402Mycontact(); }
        public static int myContactsTitle() { return stringIds.getCom0402MycontactSys(); }
        public static int DEF_NWPROF_1_VPN_ENABLE_PING() { return stringIds.getDefvalNwprof1VpnEnablePing(); }
        public static int DEF_KEY_CALL_HISTORY_PATH() { return stringIds.getDefvalWpbPhonebookMoconaviCallHistoryPath(); }
        public static int negativeButtonText() { return stringIds.getCommonCancel(); }
        public static int neutralButtonLabel() { return stringIds.getCommonClose(); }
        /**
         * noButton and noLabel read getCommonNo, and yesButton and yesLabel read getCommonYes.
         */
        public static int noButton() { return stringIds.getCommonNo(); }
        public static int noLabel() { return stringIds.getCommonNo(); }
        public static int noNameLabel() { return stringIds.getSp31UnknownLabel(); }
        public static int noResponseSubtitle() { return stringIds.getSp50IncomingCallNoResponse(); }
        public static int noServiceId() { return stringIds.getSp32NoServiceId(); }
        public static int normalTimerKey() { return stringIds.getMonitorKeyCheckAutoDuration(); }
        public static int noticeDialogMessage() { return stringIds.getSp01WpbModeChangeToUno(); }
        /**
         * notification4100Text and notificationTitle both read getSp50NotifyOnline.
         */
        public static int notification4100Text() { return stringIds.getSp50NotifyOnline(); }
        public static int notification4101Text() { return stringIds.getSp50NotifyIncoming(); }
        public static int notificationSubText() { return stringIds.getMonitorDebugLabel(); }
        public static int notificationText() { return stringIds.getSp53Stat(); }
        public static int notificationTitle() { return stringIds.getSp50NotifyOnline(); }
        public static int DEF_NWPROF_1_VPN_PING_INTERVAL() { return stringIds.getDefvalNwprof1VpnPingInterval(); }
        public static int DEF_MOCONAVI_CONTACTS_URI() { return stringIds.getDefvalWpbPhonebookMoconaviContact(); }
        public static int ok() { return stringIds.getCommonOk(); }
        public static int okButton() { return stringIds.getCommonOk(); }
        public static int okLabel() { return stringIds.getCommonOk(); }
        public static int optionalSettingEnabled() { return stringIds.getDefvalPushCallSettingIsCheckCert(); }
        public static int osName() { return stringIds.getDefvalPushCallSettingOsid(); }
        public static int outgoingFailedOkLabel() { return stringIds.getCommonOk(); }
        public static int DEF_NWPROF_2_VPN_ENABLE_PING() { return stringIds.getDefvalNwprof2VpnEnablePing(); }
        public static int DEF_TELECOM_FRAMEWORK_ENABLED() { return stringIds.getDefvalTelecomFrameworkEnabled(); }
        public static int DEF_MOCONAVI_CALLLOG_URI() { return stringIds.getDefvalWpbPhonebookMoconaviHistory(); }
        public static int parameterErrorMessage() { return stringIds.getPushCallAppErr8900(); }
        /**
         * passwdEmptyMessage and passwordEmptyMessage read one getter. passwdInvalidMessage,
         * passwordInvalidMessage, sipIdInvalidMessage, sipServerInvalidCharsMessage and
         * telnoNotNumericMessage all read getCom9902AlertInvalChar.
         */
        public static int passwdEmptyMessage() { return stringIds.getCom9902AlertInvalPass(); }
        public static int passwdInvalidMessage() { return stringIds.getCom9902AlertInvalChar(); }
        public static int passwordEmptyMessage() { return stringIds.getCom9902AlertInvalPass(); }
        public static int passwordInvalidMessage() { return stringIds.getCom9902AlertInvalChar(); }
        public static int pasteNumber() { return stringIds.getSp21DialogClipboadPaste(); }
        public static int payphoneName() { return stringIds.getClogPayphone(); }
        public static int pcscfPortSummary() { return stringIds.getCom9903PcscfSipPortMsg(); }
        public static int photoIdTagKey() { return stringIds.getCom0501TagResourceId(); }
        /**
         * policyTitle and privacyPolicyLabel read getCom0102PrivacyPolicy. policyUrl and
         * privacyPolicyUrl read getDefvalPrivacyPolicyUrl.
         */
        public static int policyTitle() { return stringIds.getCom0102PrivacyPolicy(); }
        public static int policyUrl() { return stringIds.getDefvalPrivacyPolicyUrl(); }
        public static int positiveButtonText() { return stringIds.getCommonOk(); }
        public static int prefixId() { return stringIds.getDefvalCrashPrefix(); }
        public static int privacyDefaultRes() { return stringIds.getCom0103PrivacyUndef(); }
        public static int privacyIdRes() { return stringIds.getCom0103PrivacyId(); }
        public static int privacyNoneRes() { return stringIds.getCom0103PrivacyNone(); }
        public static int privacyPolicyLabel() { return stringIds.getCom0102PrivacyPolicy(); }
        public static int privacyPolicyUrl() { return stringIds.getDefvalPrivacyPolicyUrl(); }
        public static int pushCallEnabledDefault() { return stringIds.getDefvalEnablePushCall(); }
        /**
         * pushCallServerPath and pushCallSettingPath both read getDefvalPushCallSettingServer.
         */
        public static int pushCallServerPath() { return stringIds.getDefvalPushCallSettingServer(); }
        public static int pushCallSettingPath() { return stringIds.getDefvalPushCallSettingServer(); }
        public static int DEF_NWPROF_2_VPN_PING_INTERVAL() { return stringIds.getDefvalNwprof2VpnPingInterval(); }
        public static int DEF_TEL_NO() { return stringIds.getDefvalTelno(); }
        public static int DEF_KEY_SEARCH_PATH() { return stringIds.getDefvalWpbPhonebookMoconaviSearchPath(); }
        public static int DEF_NWPROF_3_VPN_ENABLE_PING() { return stringIds.getDefvalNwprof3VpnEnablePing(); }
        public static int DEF_TORERUKUNN_CONTACTS_URI() { return stringIds.getDefvalWpbPhonebookRenrakutorerukunContact(); }
        public static int recordSettingFlag() { return stringIds.getDefvalLogRecordingMenu(); }
        public static int recordSettingMenuTitle() { return stringIds.getCom9901Label(); }
        /**
         * removeLabel and deleteLabel both read getCom0404DeleteFavorite.
         */
        public static int removeLabel() { return stringIds.getCom0404DeleteFavorite(); }
        public static int resetAllSettingsItem() { return stringIds.getCom9923Reset(); }
        public static int resetDoneMessage() { return stringIds.getCom9923Comp(); }
        public static int resetMessage() { return stringIds.getCom9902DialogDeleteSettingsMsg(); }
        public static int resetTitle() { return stringIds.getCom9902DialogDeleteSettingsTitle(); }
        public static int resettingMessage() { return stringIds.getCom9923Wait(); }
        /**
         * restrictedName and withheldNumberLabel both read getClogPrivateNum.
         */
        public static int restrictedName() { return stringIds.getClogPrivateNum(); }
        public static int restrictedNumberLabel() { return stringIds.getUtilDispAnonymous(); }
        public static int retryCountKey() { return stringIds.getDefvalGcmRequestRetryCount(); }
        public static int rfCalcPeriodWarning() { return stringIds.getEsoundRfCalcPeriodWarning(); }
        public static int rfEchoLevelWarning() { return stringIds.getEsoundRfEchoLevelWarning(); }
        public static int DEF_NWPROF_3_VPN_PING_INTERVAL() { return stringIds.getDefvalNwprof3VpnPingInterval(); }
        public static int DEF_TORERUKUNN_CALLLOG_URI() { return stringIds.getDefvalWpbPhonebookRenrakutorerukunHistory(); }
        public static int saveButton() { return stringIds.getCommonSave(); }
        public static int scoDelayKey() { return stringIds.getDefvalDelayToCheckScoDisconnection(); }
        public static int selectAccount() { return stringIds.getCom0419DlgTitle(); }
        public static int serverHost() { return stringIds.getDefvalPushCallSettingIfVer(); }
        public static int serviceCodeErrorMessage() { return stringIds.getCom9902AlertInvalServiceCode(); }
        public static int settingNoticeMessage() { return stringIds.getSp01WpbModeChangeToUnoServiceCode(); }
        public static int settingsDialogButton() { return stringIds.getSp01InsuffSettingsButton(); }
        public static int settingsDialogMessage() { return stringIds.getSp01InsuffSettingsMsg(); }
        public static int settingsDialogTitle() { return stringIds.getSp01InsuffSettingsTitle(); }
        public static int showEsoundDtmfDuration() { return stringIds.getDefvalShowEsoundDtmfDuration(); }
        public static int showEsoundIpPrecedence() { return stringIds.getDefvalShowEsoundIpPrecedence(); }
        public static int showEsoundMicChannel() { return stringIds.getDefvalShowEsoundMicChannel(); }
        public static int showEsoundNoiseReduction() { return stringIds.getDefvalShowEsoundNoiseReduction(); }
        public static int showEsoundSamplingRate() { return stringIds.getDefvalShowEsoundSamplingRate(); }
        public static int showEsoundSpkChannel() { return stringIds.getDefvalShowEsoundSpkChannel(); }
        public static int showInviteWaitTimer() { return stringIds.getDefvalShowInviteWaitTimer(); }
        public static int showSipIpHeaderTos() { return stringIds.getDefvalShowSipIpHeaderTos(); }
        public static int silkBitrateDefault() { return stringIds.getDefvalSpbxSilkMiddleMarbr(); }
        public static int silkBitrateSoftbank() { return stringIds.getDefvalSpbxSilkSbMarbr(); }
        public static int sipIdEmptyMessage() { return stringIds.getCom9902AlertInvalSipid(); }
        public static int sipIdInvalidMessage() { return stringIds.getCom9902AlertInvalChar(); }
        public static int sipInfoNullMessage() { return stringIds.getPushCallAppErr8910(); }
        public static int sipServerEmptyMessage() { return stringIds.getCom9902AlertInvalSipserver(); }
        public static int sipServerFormatMessage() { return stringIds.getCom9902AlertInvalDotSipserver(); }
        public static int sipServerInvalidCharsMessage() { return stringIds.getCom9902AlertInvalChar(); }
        public static int sipStatusFormat() { return stringIds.getCom0106StatSipXxx(); }
        public static int starredDisplay() { return stringIds.getCom0402StarredinandroidInAndroid(); }
        public static int starredTitle() { return stringIds.getCom0402StarredinandroidSys(); }
        public static int startCallActivityCountKey() { return stringIds.getDefvalStartCallActivityCount(); }
        public static int startCallActivityTimeoutKey() { return stringIds.getDefvalStartCallActivityTimeout(); }
        public static int stateCheckKey() { return stringIds.getMonitorKeyCheckInterval(); }
        public static int stateOneMessage() { return stringIds.getToastLogStart(); }
        public static int stateZeroMessage() { return stringIds.getToastLogStop(); }
        public static int statusBad() { return stringIds.getMonitorStateBad(); }
        public static int statusDefault() { return stringIds.getMonitorStateDisconnect(); }
        public static int statusError() { return stringIds.getPushCallAppErr8970(); }
        public static int statusErrorAuth() { return stringIds.getPushCallAppErr8966(); }
        public static int statusExpired() { return stringIds.getMonitorStateExpired(); }
        public static int statusGood() { return stringIds.getMonitorStateGood(); }
        public static int statusNothing() { return stringIds.getPushCallAppErr8971(); }
        public static int statusOff() { return stringIds.getPushCallAppErr8964(); }
        public static int statusOn() { return stringIds.getPushCallAppErr8963(); }
        public static int statusProceeding() { return stringIds.getPushCallAppErr8965(); }
        public static int statusUnknown() { return stringIds.getMonitorStateUnknown(); }
        public static int storedIntKey() { return stringIds.getDefvalServiceMode(); }
        public static int suffixId() { return stringIds.getDefvalCrashSuffix(); }
        public static int switchOffLabel() { return stringIds.getDialerSwitchOff(); }
        public static int switchOnLabel() { return stringIds.getDialerSwitchOn(); }
        public static int systemErrorMessage() { return stringIds.getEsndSessStartError(); }
        public static int DEF_DEFAULT_MOBILE_WIDE_BAND_CODEC_CHANGED() { return stringIds.getDefvalChangeDefaultMobileWideBandCodec(); }
        public static int DEF_NWPROF_4_VPN_ENABLE_PING() { return stringIds.getDefvalNwprof4VpnEnablePing(); }
        public static int DEF_SALESFORCE_CONTACTS_PATH() { return stringIds.getDefvalWpbPhonebookSalesforceContact(); }
        /**
         * telNoEmptySummary and telnoEmptyMessage both read getCom0101TelnoAlertNone.
         */
        public static int telNoEmptySummary() { return stringIds.getCom0101TelnoAlertNone(); }
        public static int telnoEmptyMessage() { return stringIds.getCom0101TelnoAlertNone(); }
        public static int telnoNotNumericMessage() { return stringIds.getCom9902AlertInvalChar(); }
        public static int telnoPrefixMessage() { return stringIds.getCom9902AlertInvalPrefix(); }
        public static int telnoTooLongMessage() { return stringIds.getCom9902AlertTooLong(); }
        public static int telnoTooShortMessage() { return stringIds.getCom9902AlertTooShort(); }
        public static int terminateDelayDefault() { return stringIds.getDefvalDelayToEnableTerminateButton(); }
        public static int testProgressFormat() { return stringIds.getCom9926TestProgress(); }
        public static int titleSuffix() { return stringIds.getCom9902AccountEssentialSuffix(); }
        /**
         * Same getter as DEF_CALL_TRANSFER_TIMER_TR, getDefvalCallTransferTimerTr.
         */
        public static int transButtonActiveDelayKey() { return stringIds.getDefvalCallTransferTimerTr(); }
        public static int transCallingState() { return stringIds.getSp51TCall2failedState(); }
        public static int transConnectedState() { return stringIds.getSp54TTransState(); }
        public static int typeNumber() { return stringIds.getSp11TitleNumber(); }
        public static int typeOther() { return stringIds.getSp11TitleOther(); }
        public static int typeUnknown() { return stringIds.getSp11UnknownName(); }
        public static int DEF_LOG_LEVEL() { return stringIds.getDefvalLogcatFilterLevel(); }
        public static int DEF_NWPROF_4_VPN_PING_INTERVAL() { return stringIds.getDefvalNwprof4VpnPingInterval(); }
        public static int DEF_SALESFORCE_CALLLOG_PATH() { return stringIds.getDefvalWpbPhonebookSalesforceHistory(); }
        /**
         * unavailableNumberLabel and unknownName both read getClogUnknown.
         */
        public static int unavailableNumberLabel() { return stringIds.getClogUnknown(); }
        public static int unknownName() { return stringIds.getClogUnknown(); }
        public static int DEF_LOG_TAGS() { return stringIds.getDefvalLogcatFilterTags(); }
        public static int DEF_NWPROF_5_VPN_ENABLE_PING() { return stringIds.getDefvalNwprof5VpnEnablePing(); }
        public static int DEF_WPB_PHONEBOOK_SERVICE() { return stringIds.getDefvalWpbPhonebookService(); }
        public static int viewLabel() { return stringIds.getCom0501MenuDetail(); }
        public static int voiceMailEnabledDefault() { return stringIds.getDefvalVoiceMailNotification(); }
        public static int voiceMailPasswordErrorMessage() { return stringIds.getCom9902AlertInvalVoiceMailPasswd(); }
        /**
         * vpnModeEnabledKey and vpnModeVisibleResId both read getDefvalShowVpnSettings.
         */
        public static int vpnModeEnabledKey() { return stringIds.getDefvalShowVpnSettings(); }
        public static int vpnModeVisibleResId() { return stringIds.getDefvalShowVpnSettings(); }
        public static int DEF_NWPROF_5_VPN_PING_INTERVAL() { return stringIds.getDefvalNwprof5VpnPingInterval(); }
        public static int DEF_WPB_PHOTO_CANCEL_ON_ACCEPT() { return stringIds.getDefvalWpbPhotoCancelOnAccept(); }
        public static int waitingText() { return stringIds.getCom9926Waiting(); }
        public static int webRtcCallLabel() { return stringIds.getSp21Call(); }
        public static int webRtcCallText() { return stringIds.getSp21Freecall(); }
        public static int wifiCodecMode() { return stringIds.getDefvalAutoSelectWifiCodec(); }
        public static int wifiPrimaryCodecTitle() { return stringIds.getCodecWifiPrimaryTitle(); }
        public static int wifiSecondaryCodecTitle() { return stringIds.getCodecWifiSecondaryTitle(); }
        public static int withheldNumberLabel() { return stringIds.getClogPrivateNum(); }
        public static int wpbLoggedInSummaryRes() { return stringIds.getCom0103WpbEnabled(); }
        public static int wpbSummaryRes() { return stringIds.getCom0103WpbDisabled(); }
        public static int DEF_NWPROF_6_VPN_ENABLE_PING() { return stringIds.getDefvalNwprof6VpnEnablePing(); }
        public static int DEF_WPB_PHOTO_ENABLED() { return stringIds.getDefvalWpbPhotoEnabled(); }
        public static int DEF_LOG_MAX_FILES() { return stringIds.getDefvalLogcatMaxFiles(); }
        public static int DEF_NWPROF_6_VPN_PING_INTERVAL() { return stringIds.getDefvalNwprof6VpnPingInterval(); }
        public static int DEF_WPB_REQ_PICTURE_TIMEOUT() { return stringIds.getDefvalWpbReqPictureTimeout(); }
        public static int yesButton() { return stringIds.getCommonYes(); }
        public static int yesLabel() { return stringIds.getCommonYes(); }
        public static int DEF_LOG_MAX_FILE_SIZE() { return stringIds.getDefvalLogcatMaxSize(); }
        public static int DEF_NWPROF_7_VPN_ENABLE_PING() { return stringIds.getDefvalNwprof7VpnEnablePing(); }
        public static int DEF_WPB_REQ_WPB_TIMEOUT() { return stringIds.getDefvalWpbReqWpbTimeout(); }
        public static int getPrivacyVersionSettingId() { return stringIds.getDefvalPrivacyPolicyAgreementVersion(); }
        /**
         * Reads getDefvalPushCallHttpReqTimeout. DEF_PUSH_PROVIDER_HTTP_TIMEOUT reads
         * getDefvalPushProviderHttpTimeout, a different getter.
         */
        public static int getPushTimeoutDefaultId() { return stringIds.getDefvalPushCallHttpReqTimeout(); }
    }

    /**
     * More string ids, under resource-style names.
     */
    public static final class Strings {
        /**
         * Reads the same stringIds group as StringIds. defaultName is the only member here not
         * written in snake case.
         */
        private Strings() {
        }

        public static int cost_saving_display_url() { return stringIds.getCostSavingDisplayUrl(); }
        public static int defaultName() { return stringIds.getSp50NameCallmsg(); }
        public static int saving_suggestion_cost_one() { return stringIds.getSavingSuggestionCostOne(); }
        public static int saving_suggestion_effect() { return stringIds.getSavingSuggestionEffect(); }
        public static int saving_suggestion_save() { return stringIds.getSavingSuggestionSave(); }
        public static int saving_suggestion_sugesstion() { return stringIds.getSavingSuggestionSugesstion(); }
        public static int saving_suggestion_total_save() { return stringIds.getSavingSuggestionTotalSave(); }
    }

    /**
     * View ids under the names callers use.
     */
    public static final class ViewIds {
        /**
         * Every member except endedToolbar dereferences viewIds at call time.
         */
        private ViewIds() {
        }

        /**
         * Many view names come in groups on one getter. digit1 to digit9 match key1 to key9, and
         * key0 matches zeroButton. hashButton matches keyPound, while keyStar, starButton and
         * starKey all read getSp21BtnNumStar.
         */
        public static int acceptButton() { return viewIds.getSp52BtnAccept(); }
        public static int addContactButton() { return viewIds.getSp21BtnPlus(); }
        public static int adminTextViewId() { return viewIds.getPreferenceMessage(); }
        public static int bluetoothButton() { return viewIds.getSp50BtnBluetooth(); }
        /**
         * callButton and startCallButton both read getSp21BtnTel. callButtonLabel and callText
         * both read getSp21TextTel.
         */
        public static int callButton() { return viewIds.getSp21BtnTel(); }
        public static int callButtonLabel() { return viewIds.getSp21TextTel(); }
        public static int callIcon() { return viewIds.getSp21IconCall(); }
        public static int callLabel() { return viewIds.getSp21TextCall(); }
        public static int callLogItemList() { return viewIds.getSp32ListContainer(); }
        /**
         * callStatus and statusText both read getSp50State. callerNumber and numberText both read
         * getSp50Display.
         */
        public static int callStatus() { return viewIds.getSp50State(); }
        public static int callSubTypeIcon() { return viewIds.getSp32IconDuration(); }
        public static int callText() { return viewIds.getSp21TextTel(); }
        public static int callTypeIcon() { return viewIds.getCallTypeIcon(); }
        public static int callTypeImage() { return viewIds.getSp32Calltype(); }
        public static int callTypeLayout() { return viewIds.getSp32LinearDuration(); }
        public static int callerName() { return viewIds.getSp50WpbName(); }
        public static int callerNumber() { return viewIds.getSp50Display(); }
        public static int callerPhoto() { return viewIds.getSp50Photo(); }
        public static int callingPanel() { return viewIds.getSp51(); }
        public static int callingToolbar() { return viewIds.getSp50ControlAlt(); }
        /**
         * cancelBaseButton, cancelOldImage and sp51CancelButton read getSp51BtnCancel.
         * cancelBaseTitle and cancelOldText share the slide layout, cancelButton and
         * cancelButtonStub share getSp51LayoutCancel, and cancelButtonTitle and cancelTitleText
         * share the title text.
         */
        public static int cancelBaseButton() { return viewIds.getSp51BtnCancel(); }
        public static int cancelBaseTitle() { return viewIds.getSp51LayoutCancelSlide(); }
        public static int cancelButton() { return viewIds.getSp51LayoutCancel(); }
        public static int cancelButtonId() { return viewIds.getCom0107ButtonCancel(); }
        public static int cancelButtonStub() { return viewIds.getSp51LayoutCancel(); }
        public static int cancelButtonTitle() { return viewIds.getSp51TextvCancel(); }
        public static int cancelOldImage() { return viewIds.getSp51BtnCancel(); }
        public static int cancelOldText() { return viewIds.getSp51LayoutCancelSlide(); }
        public static int cancelTitleText() { return viewIds.getSp51TextvCancel(); }
        public static int causeText() { return viewIds.getSp54Cause(); }
        public static int checkBoxId() { return viewIds.getCom9902PasswdCheckbox(); }
        public static int deleteButton() { return viewIds.getSp21BtnDelete(); }
        public static int detailText() { return viewIds.getSp31TextvTitledate(); }
        public static int dialogTitle() { return viewIds.getCodecMsg(); }
        public static int digit1() { return viewIds.getSp21BtnNum1(); }
        public static int digit2() { return viewIds.getSp21BtnNum2(); }
        public static int digit3() { return viewIds.getSp21BtnNum3(); }
        public static int digit4() { return viewIds.getSp21BtnNum4(); }
        public static int digit5() { return viewIds.getSp21BtnNum5(); }
        public static int digit6() { return viewIds.getSp21BtnNum6(); }
        public static int digit7() { return viewIds.getSp21BtnNum7(); }
        public static int digit8() { return viewIds.getSp21BtnNum8(); }
        public static int digit9() { return viewIds.getSp21BtnNum9(); }
        public static int displayName() { return viewIds.getSp32Display(); }
        /**
         * durationLabel and elapsedTimeLabel share one getter, as do durationText and elapsedTime.
         */
        public static int durationLabel() { return viewIds.getSp50DurationLabel(); }
        public static int durationText() { return viewIds.getSp50Duration(); }
        public static int elapsedTime() { return viewIds.getSp50Duration(); }
        public static int elapsedTimeLabel() { return viewIds.getSp50DurationLabel(); }
        public static int endedPanel() { return viewIds.getSp54(); }
        /**
         * Returns the constant -1 without reading viewIds, so unlike the other members it works
         * before installDelegate. The other toolbar members, callingToolbar, incomingToolbar and
         * talkingToolbar, each read a getSp50Control getter.
         */
        public static int endedToolbar() { return -1; }
        public static int extraText() { return viewIds.getSp31Responder(); }
        public static int favoriteButton() { return viewIds.getCom0501FreecallIcon(); }
        public static int getCancelButtonId() { return viewIds.getCom0504BtnCancel(); }
        public static int getCheckBoxId() { return viewIds.getGroupcheckCheckbox(); }
        public static int getContactLayoutId() { return viewIds.getGroupcheckLinearLayout(); }
        public static int getDeleteButtonId() { return viewIds.getCom0504BtnDelete(); }
        public static int getDetailViewId() { return viewIds.getSp11TextvTypestring(); }
        public static int getExtraViewId() { return viewIds.getCom0303Responder(); }
        public static int getHeaderViewId() { return viewIds.getSp11TextvTitlename(); }
        public static int getIconViewId() { return viewIds.getCom0303Icon(); }
        public static int getLabelViewId() { return viewIds.getGroupcheckTextvTypestring(); }
        public static int getListViewId() { return viewIds.getCom0504ListContainer(); }
        public static int getNameViewId() { return viewIds.getSp11TextvContactname(); }
        public static int getNumberViewId() { return viewIds.getCom0504TextvNumber(); }
        public static int getPhotoViewId() { return viewIds.getSp11PhotoImage(); }
        /**
         * getRadioButtonId and radioButton both read getRadiobutton.
         */
        public static int getRadioButtonId() { return viewIds.getRadiobutton(); }
        public static int getRowCheckBoxId() { return viewIds.getCom0504CheckBox(); }
        public static int getRowContainerViewId() { return viewIds.getSp11LinearLayout(); }
        public static int getSaveButtonId() { return viewIds.getEditgroupButtonUpdate(); }
        public static int getSearchViewId() { return viewIds.getSp11SearchView(); }
        public static int getSelectAllId() { return viewIds.getCom0303Checkall(); }
        public static int getStarViewId() { return viewIds.getSp11FreecallIcon(); }
        public static int getTimeViewId() { return viewIds.getCom0303TextvTitledate(); }
        public static int getTitleFieldId() { return viewIds.getEditgroupEditName(); }
        public static int getTypeViewId() { return viewIds.getCom0504TextvTypestring(); }
        public static int groupButton() { return viewIds.getGroupButton(); }
        public static int groupColor() { return viewIds.getGroupButtonColor(); }
        public static int groupLayout() { return viewIds.getSp31GroupHistory(); }
        public static int groupList() { return viewIds.getGroupList(); }
        public static int hashButton() { return viewIds.getSp21BtnNumPound(); }
        public static int hiddenDetailView() { return viewIds.getSp50HiddenDetail(); }
        public static int hiddenLabelView() { return viewIds.getSp50HiddenLabel(); }
        public static int highlightViewId() { return viewIds.getCom0107LayoutMedia(); }
        public static int holdButton() { return viewIds.getSp50BtnHold(); }
        public static int holdIcon() { return viewIds.getSp50HoldIcon(); }
        /**
         * homeItemId and resetMenuItem both read getCom9902MenuDeleteSettings.
         */
        public static int homeItemId() { return viewIds.getCom9902MenuDeleteSettings(); }
        /**
         * iconImage and typeIconView both read getSp31Icon. callSubTypeIcon and subtitleTypeIcon
         * both read getSp32IconDuration.
         */
        public static int iconImage() { return viewIds.getSp31Icon(); }
        public static int incomingPanel() { return viewIds.getSp52(); }
        public static int incomingToolbar() { return viewIds.getSp50ControlAlt2(); }
        public static int key0() { return viewIds.getSp21BtnNum0(); }
        public static int key1() { return viewIds.getSp21BtnNum1(); }
        public static int key2() { return viewIds.getSp21BtnNum2(); }
        public static int key3() { return viewIds.getSp21BtnNum3(); }
        public static int key4() { return viewIds.getSp21BtnNum4(); }
        public static int key5() { return viewIds.getSp21BtnNum5(); }
        public static int key6() { return viewIds.getSp21BtnNum6(); }
        public static int key7() { return viewIds.getSp21BtnNum7(); }
        public static int key8() { return viewIds.getSp21BtnNum8(); }
        public static int key9() { return viewIds.getSp21BtnNum9(); }
        public static int keyPound() { return viewIds.getSp21BtnNumPound(); }
        public static int keyStar() { return viewIds.getSp21BtnNumStar(); }
        public static int keypadButton() { return viewIds.getSp50BtnKeypad(); }
        public static int keypadClose() { return viewIds.getSp50DtmfClose(); }
        public static int keypadDigits() { return viewIds.getSp50DtmfDigits(); }
        public static int keypadDrawer() { return viewIds.getSp50DtmfDrawer(); }
        public static int keypadHandle() { return viewIds.getSp50DtmfHandle(); }
        public static int labelText() { return viewIds.getLabelText(); }
        public static int link() { return viewIds.getCom0102LicenseLink(); }
        public static int listViewId() { return viewIds.getCom0107ListTone(); }
        public static int memberHeader() { return viewIds.getGrouplistTextvTitlename(); }
        public static int memberInfo() { return viewIds.getGrouplistLinear(); }
        public static int memberList() { return viewIds.getGroupContactlist(); }
        public static int memberName() { return viewIds.getGrouplistTextvContactname(); }
        public static int memberNumber() { return viewIds.getGrouplistTextvTypestring(); }
        public static int memberWaitingIcon() { return viewIds.getGrouplistFreecallIcon(); }
        public static int menuButton() { return viewIds.getSp01BtnPopupMenu(); }
        public static int muteButton() { return viewIds.getSp50BtnMute(); }
        public static int nameField() { return viewIds.getSp21Contactname(); }
        public static int nameText() { return viewIds.getNameText(); }
        public static int networkStatusText() { return viewIds.getSp50NetworkState(); }
        public static int noteText() { return viewIds.getSp31Duration(); }
        public static int number() { return viewIds.getSp32Number(); }
        public static int numberField() { return viewIds.getSp21DialField(); }
        public static int numberText() { return viewIds.getSp50Display(); }
        public static int numberType() { return viewIds.getSp32NumberType(); }
        public static int numberTypeLayout() { return viewIds.getSp32LinearNumberType(); }
        public static int okButtonId() { return viewIds.getCom0107ButtonOk(); }
        /**
         * Same getter as Ids.cost_saving_dismiss, so the two classes return one id for it.
         */
        public static int otokuCloseButton() { return viewIds.getCostSavingDismiss(); }
        public static int passwordFieldId() { return viewIds.getCom9902PasswdText(); }
        public static int photo() { return viewIds.getSp32Photo(); }
        public static int photoButton() { return viewIds.getCom0501PhotoImage(); }
        public static int photoImage() { return viewIds.getPhotoImage(); }
        public static int privacyPolicy() { return viewIds.getCom0102PrivacyPolicy(); }
        public static int privateCallLabel() { return viewIds.getSp21Text0035(); }
        public static int progress() { return viewIds.getMonitorProgress(); }
        public static int radioButton() { return viewIds.getRadiobutton(); }
        public static int rejectButton() { return viewIds.getSp52BtnReject(); }
        public static int resetMenuItem() { return viewIds.getCom9902MenuDeleteSettings(); }
        public static int rowCallIcon() { return viewIds.getSp32ButtonCall(); }
        public static int rowContactIcon() { return viewIds.getSp32ButtonEntry(); }
        public static int rowNumber() { return viewIds.getSp32ItemNumber(); }
        public static int rowType() { return viewIds.getSp32ItemType(); }
        public static int screenFrame() { return viewIds.getSp50Frame(); }
        public static int serviceId() { return viewIds.getSp32ServiceId(); }
        public static int serviceName() { return viewIds.getServiceName(); }
        public static int sp51CancelButton() { return viewIds.getSp51BtnCancel(); }
        public static int sp53TerminateButton() { return viewIds.getSp53BtnTerminate(); }
        public static int speakerButton() { return viewIds.getSp50BtnSpeaker(); }
        public static int starButton() { return viewIds.getSp21BtnNumStar(); }
        public static int starKey() { return viewIds.getSp21BtnNumStar(); }
        public static int startCallButton() { return viewIds.getSp21BtnTel(); }
        public static int statusLayout() { return viewIds.getSp50Function(); }
        public static int statusText() { return viewIds.getSp50State(); }
        public static int stopCallButton() { return viewIds.getSp53BtnTerminate(); }
        public static int subDetailText() { return viewIds.getSp31Time(); }
        public static int subText() { return viewIds.getSp31Number(); }
        public static int subtitle() { return viewIds.getSubtitleText(); }
        public static int subtitleLayout() { return viewIds.getSp32LinearType(); }
        public static int subtitleSecondaryText() { return viewIds.getSp32Responder(); }
        public static int subtitleTypeIcon() { return viewIds.getSp32IconDuration(); }
        public static int subtitleViewId() { return viewIds.getCom0107TextType(); }
        public static int switchLayout() { return viewIds.getSp21LayoutSwitch(); }
        public static int tabLayout() { return viewIds.getTabLayout(); }
        public static int talkingPanel() { return viewIds.getSp53(); }
        public static int talkingToolbar() { return viewIds.getSp50Control3(); }
        /**
         * terminateBaseButton, terminateOldImage, sp53TerminateButton and stopCallButton all read
         * getSp53BtnTerminate. The terminate title, stub and slide names pair up the same way as
         * the cancel ones.
         */
        public static int terminateBaseButton() { return viewIds.getSp53BtnTerminate(); }
        public static int terminateBaseTitle() { return viewIds.getSp53LayoutTerminateSlide(); }
        public static int terminateButton() { return viewIds.getSp53LayoutTerminate(); }
        public static int terminateButtonStub() { return viewIds.getSp53LayoutTerminate(); }
        public static int terminateButtonTitle() { return viewIds.getSp53TextvTerminate(); }
        public static int terminateOldImage() { return viewIds.getSp53BtnTerminate(); }
        public static int terminateOldText() { return viewIds.getSp53LayoutTerminateSlide(); }
        public static int terminateTitleText() { return viewIds.getSp53TextvTerminate(); }
        public static int title() { return viewIds.getCom0102Txt01(); }
        public static int titleViewId() { return viewIds.getCom0107TextMedia(); }
        public static int transCallerName() { return viewIds.getSp50TransName(); }
        public static int transCallerNumber() { return viewIds.getSp50TransDisplay(); }
        public static int transCallerPhoto() { return viewIds.getSp50TransPhoto(); }
        public static int transInfoLayout() { return viewIds.getSp50TransLayout(); }
        public static int typeIconView() { return viewIds.getSp31Icon(); }
        public static int version() { return viewIds.getCom0102Version(); }
        public static int videoCallButton() { return viewIds.getSp21BtnVideo(); }
        public static int viewPager() { return viewIds.getTabContentPager(); }
        public static int zeroButton() { return viewIds.getSp21BtnNum0(); }
        public static int dividerView() { return viewIds.getPreferenceDivider(); }
    }

    /**
     * More view ids, under resource-style names.
     */
    public static final class Ids {
        /**
         * Resource-style view names, read from the same viewIds group as ViewIds.
         */
        private Ids() {
        }

        public static int contact_tab_container() { return viewIds.getContactContent(); }
        public static int contact_tab_radio_contacts() { return viewIds.getContactAll(); }
        public static int contact_tab_radio_favorites() { return viewIds.getContactFavorite(); }
        public static int contact_tab_radio_group() { return viewIds.getContactRadioGroup(); }
        public static int contact_tab_radio_history() { return viewIds.getContactHistory(); }
        public static int cost_saving_cost_ll() { return viewIds.getCostSavingCostLl(); }
        public static int cost_saving_cost_one() { return viewIds.getCostSavingCostOne(); }
        public static int cost_saving_dismiss() { return viewIds.getCostSavingDismiss(); }
        public static int cost_saving_effect() { return viewIds.getCostSavingEffect(); }
        public static int cost_saving_plan() { return viewIds.getCostSavingPlan(); }
        public static int cost_saving_save() { return viewIds.getCostSavingSave(); }
        public static int cost_saving_save_sv() { return viewIds.getCostSavingSaveSv(); }
        public static int cost_saving_setting() { return viewIds.getCostSavingSetting(); }
        public static int cost_saving_setting_empty() { return viewIds.getCostSavingSettingEmpty(); }
        public static int cost_saving_suggestion() { return viewIds.getCostSavingSuggestion(); }
        public static int cost_saving_term() { return viewIds.getCostSavingTerm(); }
        public static int cost_saving_total_label() { return viewIds.getCostSavingTotalLabel(); }
        public static int cost_saving_total_ll() { return viewIds.getCostSavingTotalLl(); }
        public static int cost_saving_total_save() { return viewIds.getCostSavingTotalSave(); }
        public static int startButton() { return viewIds.getRemoteControlStart(); }
        public static int stopButton() { return viewIds.getRemoteControlStop(); }
    }

    /**
     * Colour ids. paletteColor0 to paletteColor139 are the group-button palette in name order.
     */
    public static final class ColorIds {
        /**
         * Every member reads colorIds, so none works before installDelegate.
         */
        private ColorIds() {
        }

        public static int colorGood() { return colorIds.getMonitorGood(); }
        public static int colorBad() { return colorIds.getMonitorBad(); }
        public static int colorNeutral() { return colorIds.getMonitorNeutral(); }
        public static int getSearchTextColorId() { return colorIds.getSearchText(); }
        /**
         * Each palette number is the position of the colour getter in alphabetical order: 0 reads
         * getAliceblue, 9 getBlue and 139 getYellowgreen. Adding a colour in alphabetical place
         * would renumber every later method.
         */
        public static int paletteColor0() { return colorIds.getAliceblue(); }
        public static int paletteColor1() { return colorIds.getAntiquewhite(); }
        public static int paletteColor2() { return colorIds.getAqua(); }
        public static int paletteColor3() { return colorIds.getAquamarine(); }
        public static int paletteColor4() { return colorIds.getAzure(); }
        public static int paletteColor5() { return colorIds.getBeige(); }
        public static int paletteColor6() { return colorIds.getBisque(); }
        public static int paletteColor7() { return colorIds.getBlack(); }
        public static int paletteColor8() { return colorIds.getBlanchedalmond(); }
        public static int paletteColor9() { return colorIds.getBlue(); }
        public static int paletteColor10() { return colorIds.getBlueviolet(); }
        public static int paletteColor11() { return colorIds.getBrown(); }
        public static int paletteColor12() { return colorIds.getBurlywood(); }
        public static int paletteColor13() { return colorIds.getCadetblue(); }
        public static int paletteColor14() { return colorIds.getChartreuse(); }
        public static int paletteColor15() { return colorIds.getChocolate(); }
        public static int paletteColor16() { return colorIds.getCoral(); }
        public static int paletteColor17() { return colorIds.getCornflowerblue(); }
        public static int paletteColor18() { return colorIds.getCornsilk(); }
        public static int paletteColor19() { return colorIds.getCrimson(); }
        public static int paletteColor20() { return colorIds.getCyan(); }
        public static int paletteColor21() { return colorIds.getDarkblue(); }
        public static int paletteColor22() { return colorIds.getDarkcyan(); }
        public static int paletteColor23() { return colorIds.getDarkgoldenrod(); }
        public static int paletteColor24() { return colorIds.getDarkgray(); }
        public static int paletteColor25() { return colorIds.getDarkgreen(); }
        public static int paletteColor26() { return colorIds.getDarkkhaki(); }
        public static int paletteColor27() { return colorIds.getDarkmagenta(); }
        public static int paletteColor28() { return colorIds.getDarkolivegreen(); }
        public static int paletteColor29() { return colorIds.getDarkorange(); }
        public static int paletteColor30() { return colorIds.getDarkorchid(); }
        public static int paletteColor31() { return colorIds.getDarkred(); }
        public static int paletteColor32() { return colorIds.getDarksalmon(); }
        public static int paletteColor33() { return colorIds.getDarkseagreen(); }
        public static int paletteColor34() { return colorIds.getDarkslateblue(); }
        public static int paletteColor35() { return colorIds.getDarkslategray(); }
        public static int paletteColor36() { return colorIds.getDarkturquoise(); }
        public static int paletteColor37() { return colorIds.getDarkviolet(); }
        public static int paletteColor38() { return colorIds.getDeeppink(); }
        public static int paletteColor39() { return colorIds.getDeepskyblue(); }
        public static int paletteColor40() { return colorIds.getDimgray(); }
        public static int paletteColor41() { return colorIds.getDodgerblue(); }
        public static int paletteColor42() { return colorIds.getFirebrick(); }
        public static int paletteColor43() { return colorIds.getFloralwhite(); }
        public static int paletteColor44() { return colorIds.getForestgreen(); }
        public static int paletteColor45() { return colorIds.getFuchsia(); }
        public static int paletteColor46() { return colorIds.getGainsboro(); }
        public static int paletteColor47() { return colorIds.getGhostwhite(); }
        public static int paletteColor48() { return colorIds.getGold(); }
        public static int paletteColor49() { return colorIds.getGoldenrod(); }
        public static int paletteColor50() { return colorIds.getGray(); }
        public static int paletteColor51() { return colorIds.getGreen(); }
        public static int paletteColor52() { return colorIds.getGreenyellow(); }
        public static int paletteColor53() { return colorIds.getHoneydew(); }
        public static int paletteColor54() { return colorIds.getHotpink(); }
        public static int paletteColor55() { return colorIds.getIndianred(); }
        public static int paletteColor56() { return colorIds.getIndigo(); }
        public static int paletteColor57() { return colorIds.getIvory(); }
        public static int paletteColor58() { return colorIds.getKhaki(); }
        public static int paletteColor59() { return colorIds.getLavender(); }
        public static int paletteColor60() { return colorIds.getLavenderblush(); }
        public static int paletteColor61() { return colorIds.getLawngreen(); }
        public static int paletteColor62() { return colorIds.getLemonchiffon(); }
        public static int paletteColor63() { return colorIds.getLightblue(); }
        public static int paletteColor64() { return colorIds.getLightcoral(); }
        public static int paletteColor65() { return colorIds.getLightcyan(); }
        public static int paletteColor66() { return colorIds.getLightgoldenrodyellow(); }
        public static int paletteColor67() { return colorIds.getLightgreen(); }
        public static int paletteColor68() { return colorIds.getLightgrey(); }
        public static int paletteColor69() { return colorIds.getLightpink(); }
        public static int paletteColor70() { return colorIds.getLightsalmon(); }
        public static int paletteColor71() { return colorIds.getLightseagreen(); }
        public static int paletteColor72() { return colorIds.getLightskyblue(); }
        public static int paletteColor73() { return colorIds.getLightslategray(); }
        public static int paletteColor74() { return colorIds.getLightsteelblue(); }
        public static int paletteColor75() { return colorIds.getLightyellow(); }
        public static int paletteColor76() { return colorIds.getLime(); }
        public static int paletteColor77() { return colorIds.getLimegreen(); }
        public static int paletteColor78() { return colorIds.getLinen(); }
        public static int paletteColor79() { return colorIds.getMagenta(); }
        public static int paletteColor80() { return colorIds.getMaroon(); }
        public static int paletteColor81() { return colorIds.getMediumaquamarine(); }
        public static int paletteColor82() { return colorIds.getMediumblue(); }
        public static int paletteColor83() { return colorIds.getMediumorchid(); }
        public static int paletteColor84() { return colorIds.getMediumpurple(); }
        public static int paletteColor85() { return colorIds.getMediumseagreen(); }
        public static int paletteColor86() { return colorIds.getMediumslateblue(); }
        public static int paletteColor87() { return colorIds.getMediumspringgreen(); }
        public static int paletteColor88() { return colorIds.getMediumturquoise(); }
        public static int paletteColor89() { return colorIds.getMediumvioletred(); }
        public static int paletteColor90() { return colorIds.getMidnightblue(); }
        public static int paletteColor91() { return colorIds.getMintcream(); }
        public static int paletteColor92() { return colorIds.getMistyrose(); }
        public static int paletteColor93() { return colorIds.getMoccasin(); }
        public static int paletteColor94() { return colorIds.getNavajowhite(); }
        public static int paletteColor95() { return colorIds.getNavy(); }
        public static int paletteColor96() { return colorIds.getOldlace(); }
        public static int paletteColor97() { return colorIds.getOlive(); }
        public static int paletteColor98() { return colorIds.getOlivedrab(); }
        public static int paletteColor99() { return colorIds.getOrange(); }
        public static int paletteColor100() { return colorIds.getOrangered(); }
        public static int paletteColor101() { return colorIds.getOrchid(); }
        public static int paletteColor102() { return colorIds.getPalegoldenrod(); }
        public static int paletteColor103() { return colorIds.getPalegreen(); }
        public static int paletteColor104() { return colorIds.getPaleturquoise(); }
        public static int paletteColor105() { return colorIds.getPalevioletred(); }
        public static int paletteColor106() { return colorIds.getPapayawhip(); }
        public static int paletteColor107() { return colorIds.getPeachpuff(); }
        public static int paletteColor108() { return colorIds.getPeru(); }
        public static int paletteColor109() { return colorIds.getPink(); }
        public static int paletteColor110() { return colorIds.getPlum(); }
        public static int paletteColor111() { return colorIds.getPowderblue(); }
        public static int paletteColor112() { return colorIds.getPurple(); }
        public static int paletteColor113() { return colorIds.getRed(); }
        public static int paletteColor114() { return colorIds.getRosybrown(); }
        public static int paletteColor115() { return colorIds.getRoyalblue(); }
        public static int paletteColor116() { return colorIds.getSaddlebrown(); }
        public static int paletteColor117() { return colorIds.getSalmon(); }
        public static int paletteColor118() { return colorIds.getSandybrown(); }
        public static int paletteColor119() { return colorIds.getSeagreen(); }
        public static int paletteColor120() { return colorIds.getSeashell(); }
        public static int paletteColor121() { return colorIds.getSienna(); }
        public static int paletteColor122() { return colorIds.getSilver(); }
        public static int paletteColor123() { return colorIds.getSkyblue(); }
        public static int paletteColor124() { return colorIds.getSlateblue(); }
        public static int paletteColor125() { return colorIds.getSlategray(); }
        public static int paletteColor126() { return colorIds.getSnow(); }
        public static int paletteColor127() { return colorIds.getSpringgreen(); }
        public static int paletteColor128() { return colorIds.getSteelblue(); }
        public static int paletteColor129() { return colorIds.getTan(); }
        public static int paletteColor130() { return colorIds.getTeal(); }
        public static int paletteColor131() { return colorIds.getThistle(); }
        public static int paletteColor132() { return colorIds.getTomato(); }
        public static int paletteColor133() { return colorIds.getTurquoise(); }
        public static int paletteColor134() { return colorIds.getViolet(); }
        public static int paletteColor135() { return colorIds.getWheat(); }
        public static int paletteColor136() { return colorIds.getWhite(); }
        public static int paletteColor137() { return colorIds.getWhitesmoke(); }
        public static int paletteColor138() { return colorIds.getYellow(); }
        public static int paletteColor139() { return colorIds.getYellowgreen(); }
    }

    /**
     * Drawable ids under the names callers use.
     */
    public static final class DrawableIds {
        /**
         * Every member reads drawableIds, the same object as the drawables alias.
         */
        private DrawableIds() {
        }

        /**
         * defaultPhoto, getDefaultPhotoDrawable and getDefaultPhotoId all read getDUserImg.
         * getDefaultAvatar reads getDCallendUserImg, a different image getter.
         */
        public static int defaultPhoto() { return drawableIds.getDUserImg(); }
        public static int menuIcon() { return drawableIds.getDSp50MenuBoot(); }
        public static int holdNotificationIcon() { return drawableIds.getDIcStatNotifyHolding(); }
        public static int holdIconActive() { return drawableIds.getDSp50HoldOn(); }
        public static int notification4100Icon() { return drawableIds.getDIcStatNotifyTalking(); }
        public static int notification4101Icon() { return drawableIds.getDIcStatNotifyDeclineg(); }
        public static int holdIconNormal() { return drawableIds.getDSp50HoldOff(); }
        public static int notificationIcon() { return drawableIds.getIcNotifyApp(); }
        public static int getDefaultAvatar() { return drawableIds.getDCallendUserImg(); }
        public static int callIconDisabled() { return drawableIds.getDSp21CallDisabled(); }
        public static int callIconEnabled() { return drawableIds.getDSp21CallEnabled(); }
        public static int switchOffBackground() { return drawableIds.getDSp21SwitchOff(); }
        public static int switchOnBackground() { return drawableIds.getDSp21SwitchOn(); }
        public static int numberEnabledBackground() { return drawableIds.getD1NumberBg(); }
        public static int numberDisabledBackground() { return drawableIds.getD1NumberBgG(); }
        public static int getDefaultPhotoDrawable() { return drawableIds.getDUserImg(); }
        public static int getBackgroundId() { return drawableIds.getD4ListLine(); }
        public static int getDefaultPhotoId() { return drawableIds.getDUserImg(); }
        public static int lockIcon() { return drawableIds.getIcMenuPreferences(); }
        public static int exitIcon() { return drawableIds.getIcMenuCloseClearCancel(); }
        public static int dialerIcon() { return drawableIds.getDSp01TabKeypadIcon(); }
        public static int contactsIcon() { return drawableIds.getDSp01TabContactsIcon(); }
        public static int calllogIcon() { return drawableIds.getDSp01TabHistoryIcon(); }
        public static int disconnectIcon() { return drawableIds.getStatKennelDisconnected(); }
        public static int idleIcon() { return drawableIds.getStatKennelUp(); }
        public static int goodIcon() { return drawableIds.getStatNetworkGood(); }
        public static int badIcon() { return drawableIds.getStatNetworkBad(); }
        /**
         * incomingIcon and iconIncoming match, as do outgoingIcon and iconOutgoing, and sentIcon
         * and iconExtendedCall. missedIcon and iconMissed do not match: the latter reads
         * getD4HistoryIconMissedW.
         */
        public static int incomingIcon() { return drawableIds.getD4HistoryIconIncoming(); }
        public static int outgoingIcon() { return drawableIds.getD4HistoryIconOutgoing(); }
        public static int missedIcon() { return drawableIds.getD4HistoryIconMissed(); }
        public static int sentIcon() { return drawableIds.getD4HistoryIconReturn(); }
        public static int groupCallIcon() { return drawableIds.getReceiveGroupCall(); }
        public static int acceptActionIcon() { return drawableIds.getD22AnswerNNfP(); }
        public static int declineActionIcon() { return drawableIds.getD22DeclineNNfP(); }
        /**
         * listDivider and getBackgroundId both read getD4ListLine.
         */
        public static int listDivider() { return drawableIds.getD4ListLine(); }
        public static int iconOutgoing() { return drawableIds.getD4HistoryIconOutgoing(); }
        public static int iconSubNormal() { return drawableIds.getD4TimeIconTalking(); }
        public static int iconIncoming() { return drawableIds.getD4HistoryIconIncoming(); }
        public static int iconMissed() { return drawableIds.getD4HistoryIconMissedW(); }
        public static int iconSubMissed() { return drawableIds.getD4TimeIconCallingW(); }
        public static int iconExtendedCall() { return drawableIds.getD4HistoryIconReturn(); }
        public static int buttonSelected() { return drawableIds.getD5Costom(); }
        public static int buttonNormal() { return drawableIds.getBtnSelecter(); }
        public static int iconAddUnregGroup() { return drawableIds.getD6MenuIconListPlus(); }
        public static int iconAddGroup() { return drawableIds.getD6MenuIconGroupPlus(); }
        public static int iconEditGroup() { return drawableIds.getD6MenuIconEdit(); }
        public static int iconDeleteGroup() { return drawableIds.getD6MenuIconDelete(); }
        public static int iconButtonColor() { return drawableIds.getD6MenuIconColor(); }
    }

    /**
     * Layout ids under the names callers use.
     */
    public static final class LayoutIds {
        /**
         * Every member reads layoutIds at call time.
         */
        private LayoutIds() {
        }

        public static int callScreen() { return layoutIds.getActSp50(); }
        public static int getCallLayout() { return layoutIds.getCustomIncomingNotification(); }
        public static int dialerFragment() { return layoutIds.getActSp21(); }
        public static int getContactRowLayout() { return layoutIds.getSubSp11Item(); }
        public static int getContactListLayout() { return layoutIds.getActSp11(); }
        /**
         * getNoPermissionLayout and noPermissionLayout read one getter, as do radioButtonWidget
         * and getRadioWidgetLayout.
         */
        public static int getNoPermissionLayout() { return layoutIds.getActSp11ContactNoPermission(); }
        public static int getRowLayoutId() { return layoutIds.getCom0504Item(); }
        public static int getDeleteLayoutId() { return layoutIds.getCom0504(); }
        public static int getContactRowLayoutId() { return layoutIds.getSubCom0407Item(); }
        public static int getListLayoutId() { return layoutIds.getCom0407(); }
        public static int favoritesLayout() { return layoutIds.getCom0501(); }
        public static int noPermissionLayout() { return layoutIds.getActSp11ContactNoPermission(); }
        public static int favoriteItemLayout() { return layoutIds.getCom0501Item(); }
        public static int activityMain() { return layoutIds.getActSp01Container(); }
        public static int dialerTab() { return layoutIds.getDSp01TabKeypad(); }
        public static int favoritesTab() { return layoutIds.getDSp01TabFavorites(); }
        public static int calllogTab() { return layoutIds.getDSp01TabHistory(); }
        public static int contactsTab() { return layoutIds.getDSp01TabContacts(); }
        public static int settingTab() { return layoutIds.getDSp01TabSettings(); }
        public static int mediaListLayoutId() { return layoutIds.getCom0107(); }
        public static int mediaItemLayoutId() { return layoutIds.getCom0107Item(); }
        public static int codecSelectionDialog() { return layoutIds.getCodecselectionPreferenceList(); }
        public static int radioButtonWidget() { return layoutIds.getPreferenceWidgetRadiobutton(); }
        public static int sipPasswordDialog() { return layoutIds.getCom9902Passwd(); }
        public static int statusLayout() { return layoutIds.getNetworkMonitor(); }
        public static int about() { return layoutIds.getActCom0102(); }
        public static int getRadioWidgetLayout() { return layoutIds.getPreferenceWidgetRadiobutton(); }
        public static int callLogItemRow() { return layoutIds.getSubSp32Item(); }
        public static int callLogItem() { return layoutIds.getActSp32(); }
        public static int listFragment() { return layoutIds.getSubSp31List(); }
        public static int listItem() { return layoutIds.getSubSp31Item(); }
        public static int groupButtonItem() { return layoutIds.getSubCom0402ItemA(); }
        public static int memberItem() { return layoutIds.getSubCom0402ItemB(); }
        public static int groupListActivity() { return layoutIds.getCom0402(); }
        public static int preferenceLayout() { return layoutIds.getPreferenceMaterial(); }
    }

    /**
     * More layout ids, under resource-style names.
     */
    public static final class Layouts {
        /**
         * Resource-style layout names on the same layoutIds group.
         */
        private Layouts() {
        }

        public static int contact_tab() { return layoutIds.getComContact(); }
        public static int cost_saving() { return layoutIds.getCostSaving(); }
        public static int main() { return layoutIds.getRemoteControlMain(); }
    }

    /**
     * Preference screen (xml) ids.
     */
    public static final class ConfigProvider {
        /**
         * Every member reads xmlIds; the resources and xml aliases hold the same object.
         */
        private ConfigProvider() {
        }

        public static int com9902Preferences() { return xmlIds.getPrefCom9902(); }
        public static int getPreferenceResId() { return xmlIds.getPrefCom9902s(); }
        public static int com9903Preferences() { return xmlIds.getPrefCom9903(); }
        public static int getPrefsXml9904() { return xmlIds.getPrefCom9904(); }
        public static int getPrefsXml9905() { return xmlIds.getPrefCom9905(); }
        public static int getPrefsXml9906() { return xmlIds.getPrefCom9906(); }
        public static int leadingRtpPrefsXml() { return xmlIds.getPrefCom9917(); }
        public static int debugAppSettingsXml() { return xmlIds.getPrefCom9922(); }
        public static int getWpbPrefsResource() { return xmlIds.getPrefCom9924(); }
        public static int getPushPrefsResource() { return xmlIds.getPrefCom9925(); }
        public static int getCallTestPrefsResource() { return xmlIds.getPrefCom9926(); }
        public static int getControlPlanePrefsResource() { return xmlIds.getPrefControlPlane(); }
        public static int eSoundPreferenceFragment() { return xmlIds.getPrefCom9909(); }
        public static int userPlanePreferenceFragment() { return xmlIds.getPrefUserPlane(); }
        public static int getPreferenceFragmentId() { return xmlIds.getPrefCallSetting(); }
        public static int getPreferenceLayout() { return xmlIds.getPrefCom0106(); }
        public static int debugPreferenceXml() { return xmlIds.getPrefNetworkMonitorDebug(); }
        public static int monitoringPreferenceXml() { return xmlIds.getPrefNetworkMonitor(); }
        public static int getPreferenceXml() { return xmlIds.getPrefCom0103(); }
        public static int preferencesResource() { return xmlIds.getPrefCom0101(); }
    }

    /**
     * Raw sound ids; sstResId has no sound in this app and gives -1.
     */
    public static final class SoundIds {
        /**
         * Every member reads rawIds at call time.
         */
        private SoundIds() {
        }

        public static int ringbackResId() { return rawIds.getRawRbt(); }
        public static int onholdResId() { return rawIds.getRawHold(); }
        public static int sdt5sResId() { return rawIds.getRawSdt5s(); }
        public static int btResId() { return rawIds.getRawBt(); }
        /**
         * Unlike the other members, this reads getUnsetRaw rather than a named sound getter.
         */
        public static int sstResId() { return rawIds.getUnsetRaw(); }
        public static int silentResId() { return rawIds.getRawSilent(); }
    }

    /**
     * Menu ids.
     */
    public static final class MenuRes {
        /**
         * Both members read getMenuCom9902 and return one id.
         */
        private MenuRes() {
        }

        public static int com9902Menu() { return menuIds.getMenuCom9902(); }
        public static int getAdminMenuId() { return menuIds.getMenuCom9902(); }
    }

    /**
     * Dimension ids.
     */
    public static final class DimenRes {
        /**
         * Reads dimenIds, the group StyleIds.getThemeId also reads.
         */
        private DimenRes() {
        }

        public static int getListPaddingId() { return dimenIds.getCommonListPadding(); }
    }

    /**
     * Style ids.
     */
    public static final class StyleIds {
        /**
         * This class reads dimenIds, not styleIds; Theme is the class that reads styleIds.
         */
        private StyleIds() {
        }

        // CallLogDeleteActivity hands this to the list as its empty-text size: a dimen.
        public static int getThemeId() { return dimenIds.getCommonListEmptyTextSize(); }
    }

    /**
     * Theme ids.
     */
    public static final class Theme {
        /**
         * The only reader of styleIds in this file.
         */
        private Theme() {
        }

        public static int getThemeResId() { return styleIds.getSettingsTheme(); }
    }

    /**
     * Array ids.
     */
    public static final class ArrayIds {
        /**
         * The only reader of arrayIds in this file.
         */
        private ArrayIds() {
        }

        public static int getSipTosArrayId() { return arrayIds.getSipIpHeaderTosValues(); }
    }
}
