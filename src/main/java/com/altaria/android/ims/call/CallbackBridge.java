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
    public static CallServiceApi delegate;
    public static CallServiceApi.CallStateCodes drawableIds;
    public static CallServiceApi.MediaCodes layoutIds;
    public static CallServiceApi.SessionCodes viewIds;
    public static CallServiceApi.ConfigKeys configKeys;
    public static CallServiceApi.CallListener callListener;
    public static CallServiceApi.RegistrationCodes registrationCodes;
    public static CallServiceApi.ServiceCodes serviceCodes;
    public static CallServiceApi.CapabilityCodes capabilityCodes;
    public static CallServiceApi.EmptyHolder emptyHolder;
    public static CallServiceApi.ErrorCodes errorCodes;
    public static CallServiceApi.CallOptions callOptions;
    public static CallServiceApi.CallCallback callCallback;
    public static CallServiceApi.MenuResources menuResources;
    public static CallServiceApi.XmlResources xmlResources;

    // The same groups under the names some callers use.
    public static CallServiceApi.StringResources strings;
    public static CallServiceApi.CallStateCodes drawables;
    public static CallServiceApi.MediaCodes fCallback;
    public static CallServiceApi.CallListener aCallback;
    public static CallServiceApi.XmlResources lCallback;
    public static CallServiceApi.XmlResources resources;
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
        delegate = callService;
        drawableIds = callService.getDrawableIds();
        layoutIds = callService.getLayoutIds();
        viewIds = callService.getViewIds();
        configKeys = callService.getStringIds();
        callListener = callService.getArrayIds();
        registrationCodes = callService.getRawIds();
        capabilityCodes = callService.getColorIds();
        emptyHolder = callService.getAttrIds();
        callOptions = callService.getDimenIds();
        callCallback = callService.getStyleIds();
        menuResources = callService.getMenuIds();
        xmlResources = callService.getXmlIds();
        strings = configKeys;
        drawables = drawableIds;
        fCallback = layoutIds;
        aCallback = callListener;
        lCallback = xmlResources;
        resources = xmlResources;
        xml = xmlResources;
    }

    /**
     * String ids under the names callers use.
     */
    public static final class StringIds {
        private StringIds() {
        }

        public static int DEF_NWPROF_7_VPN_PING_INTERVAL() { return configKeys.getDefvalNwprof7VpnPingInterval(); }
        public static int DEF_WPB_RETRY_COUNT() { return configKeys.getDefvalWpbRetryCount(); }
        public static int DEF_NWPROF_8_VPN_ENABLE_PING() { return configKeys.getDefvalNwprof8VpnEnablePing(); }
        public static int DEF_WPB_SERVER_URL() { return configKeys.getDefvalWpbServerUrl(); }
        public static int DEF_NWPROF_8_VPN_PING_INTERVAL() { return configKeys.getDefvalNwprof8VpnPingInterval(); }
        public static int DEF_WPB_SHOWLOG_REQ_TIMEOUT() { return configKeys.getDefvalWpbShowlogReqTimeout(); }
        public static int DEF_NWPROF_VPN_3G_PING_INTERVAL() { return configKeys.getDefvalNwprofVpn3gPingInterval(); }
        public static int DEF_USER_MANUAL_URL() { return configKeys.getDefvalUserManualUrl(); }
        public static int DEF_CALL_TRANSFER_TIMER_TN() { return configKeys.getDefvalCallTransferTimerTn(); }
        public static int DEF_CALL_TRANSFER_TIMER_TR() { return configKeys.getDefvalCallTransferTimerTr(); }
        public static int DEF_DTMF_DELAY_PERIOD() { return configKeys.getDefvalDtmfDelayPeriod(); }
        public static int DEF_DTMF_INTERVAL() { return configKeys.getDefvalDtmfInterval(); }
        public static int DEF_FLOW_RECOVER_BASE() { return configKeys.getDefvalFlowRecoverBase(); }
        public static int DEF_FLOW_RECOVER_MAX() { return configKeys.getDefvalFlowRecoverMax(); }
        public static int DEF_INVITE_RESPONSE_TIMER() { return configKeys.getDefvalInviteResponseTimer(); }
        public static int DEF_OPTIONS_REQ_TIMEOUT() { return configKeys.getDefvalOptionsReqTimeout(); }
        public static int DEF_PING_INTERVAL() { return configKeys.getDefvalPingInterval(); }
        public static int DEF_PONG_EXPIRES() { return configKeys.getDefvalPongExpires(); }
        public static int DEF_REG_EXPIRES() { return configKeys.getDefvalRegExpires(); }
        public static int DEF_REG_FORCING_GUARD_TIMER() { return configKeys.getDefvalRegForcingGuardTimer(); }
        public static int DEF_SEND_INVITE_TIMER() { return configKeys.getDefvalSendInviteTimer(); }
        public static int DEF_SESSION_EXPIRES() { return configKeys.getDefvalSessionExpires(); }
        public static int DEF_TCP_RECOVERY_X1() { return configKeys.getDefvalTcpRecoveryX1(); }
        public static int DEF_TCP_RECOVERY_X2_1() { return configKeys.getDefvalTcpRecoveryX21(); }
        public static int DEF_TCP_RECOVERY_X2_2() { return configKeys.getDefvalTcpRecoveryX22(); }
        public static int DEF_TLS_SRTP() { return configKeys.getDefvalTlsSrtp(); }
        public static int DEF_UDP_PING_INTERVAL() { return configKeys.getDefvalUdpPingInterval(); }
        public static int DEF_COST_SAVING_PLAN() { return configKeys.getDefvalCsCarrierPlan(); }
        public static int DEF_NWPROF_VPN_3G_PONG_EXPIRES() { return configKeys.getDefvalNwprofVpn3gPongExpires(); }
        public static int DEF_SERVICE_RECOVERY_INTERVAL() { return configKeys.getDefvalServiceRecoveryInterval(); }
        public static int E8() { return configKeys.getDefvalVersionCheckUrl(); }
        public static int DEF_WPB_ACCOUNT() { return configKeys.getDefvalWpbUsername(); }
        public static int DEF_COST_SAVING_CARRIER() { return configKeys.getDefvalCsOtokuCarrier(); }
        public static int DEF_NWPROF_VPN_DEFAULT_PING_INTERVAL() { return configKeys.getDefvalNwprofVpnDefaultPingInterval(); }
        public static int F8() { return configKeys.getDefvalVersionInfoCode(); }
        public static int DEF_DEFAULT_CALL_BUTTON() { return configKeys.getDefvalDefaultCallButton(); }
        public static int DEF_NWPROF_VPN_DEFAULT_PONG_EXPIRES() { return configKeys.getDefvalNwprofVpnDefaultPongExpires(); }
        public static int G8() { return configKeys.getDefvalVersionInterval(); }
        public static int DEF_NWPROF_VPN_WIFI_PING_INTERVAL() { return configKeys.getDefvalNwprofVpnWifiPingInterval(); }
        public static int H8() { return configKeys.getDefvalVersionName(); }
        public static int DEF_NWPROF_VPN_WIFI_PONG_EXPIRES() { return configKeys.getDefvalNwprofVpnWifiPongExpires(); }
        public static int DEF_SHOW_DIALER_SPECIAL_BUTTONS() { return configKeys.getDefvalShowDialerSpecialButtons(); }
        public static int I8() { return configKeys.getDefvalVersionPass(); }
        public static int DEF_GCM_REQUEST_TIMEOUT() { return configKeys.getDefvalGcmRequestTimeout(); }
        public static int J8() { return configKeys.getDefvalVersionUpUrl(); }
        public static int K8() { return configKeys.getDefvalVersionUpUrl2(); }
        public static int DEF_CELULAR_DEFAULT() { return configKeys.getDefval0035Call(); }
        public static int DEF_VOICE_MAIL_COUNT() { return configKeys.getDefvalVoiceMailCount(); }
        public static int DEF_PRIVACY_MODE() { return configKeys.getDefval0035PrivacyMode(); }
        public static int DEF_KEY_MODE() { return configKeys.getDefvalModeInitial(); }
        public static int DEF_VPN_ADDR_MODE() { return configKeys.getDefvalVpnAddrMode(); }
        public static int DEF_MONITOR_ALARM() { return configKeys.getDefvalMonitorAlarm(); }
        public static int DEF_OTOKU_INFO() { return configKeys.getDefvalShowOtokuInfo(); }
        public static int DEF_VPN_DEFAULT_APN() { return configKeys.getDefvalVpnDefaultApn(); }
        public static int DEF_PHONE_CALL_BUTTON() { return configKeys.getDefvalEnablePhoneCallButton(); }
        public static int DEF_MONITOR_CHECK() { return configKeys.getDefvalMonitorCheck(); }
        public static int DEF_VPN_MODE() { return configKeys.getDefvalVpnMode(); }
        public static int DEF_PHONE_CALL_BUTTON_ROS() { return configKeys.getDefvalEnablePhoneCallButtonRos(); }
        public static int DEF_MONITOR_CHECK_AUTO_DURATION() { return configKeys.getDefvalMonitorCheckAutoDuration(); }
        public static int DEF_VPN_SERVER_ADDR() { return configKeys.getDefvalVpnServerAddr(); }
        public static int DEF_MONITOR_CHECK_INTERVAL() { return configKeys.getDefvalMonitorCheckInterval(); }
        public static int DEF_VPN_SERVER_ADDR_ANY() { return configKeys.getDefvalVpnServerAddrAny(); }
        public static int DEF_ENABLE_SLIDE_END_CALL_BUTTON() { return configKeys.getDefvalEnableSlideEndCallButton(); }
        public static int DEF_MONITOR_CHECK_MANUAL_DURATION() { return configKeys.getDefvalMonitorCheckManualDuration(); }
        public static int DEF_MONITOR_DELETE_TIMER() { return configKeys.getDefvalMonitorDeleteTimer(); }
        public static int DEF_MONITOR_INCOMING_CHECK() { return configKeys.getDefvalMonitorIncomingCheck(); }
        public static int DEF_VPN_SERVER_PORT() { return configKeys.getDefvalVpnServerPort(); }
        public static int DEF_MONITOR_INCOMING_CHECK_INTERVAL() { return configKeys.getDefvalMonitorIncomingCheckInterval(); }
        public static int DEF_MONITOR_SETTING_DONE() { return configKeys.getDefvalMonitorSettingDone(); }
        public static int DEF_WPB_CALLLOG_REQ_TIMEOUT() { return configKeys.getDefvalWpbCalllogReqTimeout(); }
        public static int DEF_WPB_CALLLOG_RETRY_COUNT() { return configKeys.getDefvalWpbCalllogRetryCount(); }
        public static int DEF_ESOUND_IP_PRECEDENCE() { return configKeys.getDefvalEsoundIpPrecedenceNetworkMonitor(); }
        public static int DEF_NICKNAME() { return configKeys.getDefvalNickname(); }
        public static int DEF_WPB_CALLLOG_RETRY_TIMER_MAX() { return configKeys.getDefvalWpbCalllogRetryTimerMax(); }
        public static int acceptActionLabel() { return configKeys.getSp52Accept(); }
        public static int accountType() { return configKeys.getCom0402AccountGoogle(); }
        public static int addLabel() { return configKeys.getCom0404AddFavorite(); }
        public static int addToContacts() { return configKeys.getSp31MenuAddContact(); }
        public static int adminTextId() { return configKeys.getCom9902ServiceCodeMessage(); }
        public static int alreadySendingMessage() { return configKeys.getPushCallAppErr8911(); }
        public static int alternativeTitle() { return configKeys.getCom0102Txt01Smartpbx(); }
        public static int anonymousName() { return configKeys.getUtilDispAnonymous(); }
        public static int appName() { return configKeys.getAppSpitz(); }
        public static int appTitle() { return configKeys.getAppSpitz(); }
        public static int autoBootSummaryRes() { return configKeys.getCom0103AutoBootSummarySmartpbx(); }
        public static int DEF_MOBILE_CODEC_AUTO_SELECT() { return configKeys.getDefvalAutoSelectMobileCodec(); }
        public static int DEF_PUSH_CALL_SETTING_IS_CHECK_CERT() { return configKeys.getDefvalPushCallSettingIsCheckCert(); }
        public static int DEF_SIP_DOMAIN() { return configKeys.getDefvalSipDomain(); }
        public static int DEF_WPB_CALLLOG_RETRY_TIMER_MIN() { return configKeys.getDefvalWpbCalllogRetryTimerMin(); }
        public static int badNetworkMessage() { return configKeys.getMonitorStateBadCall(); }
        public static int badText() { return configKeys.getNotifyTextBad(); }
        public static int badTitle() { return configKeys.getNotifyTickBad(); }
        public static int bluetoothSummaryRes() { return configKeys.getCom0103UseBluetoothSummarySmartpbx(); }
        public static int browserLaunchFailed() { return configKeys.getSp50NoValidBrowser(); }
        public static int browserLaunchFailedMessage() { return configKeys.getSp50NoValidBrowser(); }
        public static int busyMessage() { return configKeys.getCom0105Busy(); }
        public static int DEF_WIFI_CODEC_AUTO_SELECT() { return configKeys.getDefvalAutoSelectWifiCodec(); }
        public static int DEF_PUSH_CALL_SETTING_IS_SECURE() { return configKeys.getDefvalPushCallSettingIsSecure(); }
        public static int DEF_WPB_CHECK_LOGIN_TIMEOUT() { return configKeys.getDefvalWpbCheckLoginTimeout(); }
        public static int callCanceledText() { return configKeys.getSp54CauseCancel(); }
        public static int callEndedText() { return configKeys.getSp54Stat(); }
        public static int callLabel() { return configKeys.getCom0404Callto(); }
        public static int callLogItemTitle() { return configKeys.getSp32UnknownRedial(); }
        public static int callLogItemTitleFirstTab() { return configKeys.getSp32UnknownCallback(); }
        public static int callNumber() { return configKeys.getSp32LabelDial(); }
        public static int callNumberFirstTab() { return configKeys.getSp32LabelCall(); }
        public static int callOtherNumber() { return configKeys.getSp32DoCall(); }
        public static int callSameNumber() { return configKeys.getSp32DoRedial(); }
        public static int callSameNumberFirstTab() { return configKeys.getSp32DoCallback(); }
        public static int callerAnonymous() { return configKeys.getUtilDispAnonymous(); }
        public static int callerCoinLine() { return configKeys.getUtilDispCoinline(); }
        public static int callerInteraction() { return configKeys.getUtilDispInteraction(); }
        public static int callerUnavailable() { return configKeys.getUtilDispUnavailable(); }
        public static int callingText() { return configKeys.getSp51Stat(); }
        public static int calllogTabTitle() { return configKeys.getSp01TabSp31(); }
        public static int cancel() { return configKeys.getCommonCancel(); }
        public static int causeBusy() { return configKeys.getSp54CauseBusy(); }
        public static int causeBusyText() { return configKeys.getCom0106StatSip486(); }
        public static int causeCanceled() { return configKeys.getSp54CauseCancel(); }
        public static int causeCodeFormat() { return configKeys.getCom0106StatSipXxx(); }
        public static int causeDeclineText() { return configKeys.getCom0106StatSip603(); }
        public static int causeMissed() { return configKeys.getSp54CauseMiss(); }
        public static int causeNetwork() { return configKeys.getSp54CauseNetwork(); }
        public static int causeNetworkText() { return configKeys.getCom0106StatAppNetwork(); }
        public static int causeNormalText() { return configKeys.getCom0106StatNone(); }
        public static int causeNotRegistered() { return configKeys.getSp54CauseNotreg(); }
        public static int causeRegistrationText() { return configKeys.getCom0106StatAppNolink(); }
        public static int causeRejected() { return configKeys.getSp54CauseReject(); }
        public static int causeServerText() { return configKeys.getCom0106StatAppInternal(); }
        public static int causeSipError() { return configKeys.getSp54CauseFail(); }
        public static int causeTerminatedText() { return configKeys.getCom0106StatSip487(); }
        public static int causeTimeoutText() { return configKeys.getCom0106StatAppTimeout(); }
        public static int causeUnknownText() { return configKeys.getCom0106StatAppUndef(); }
        public static int cellularPrimaryCodecTitle() { return configKeys.getCodecMobilePrimaryTitle(); }
        public static int cellularSecondaryCodecTitle() { return configKeys.getCodecMobileSecondaryTitle(); }
        public static int codecSelectionEnabled() { return configKeys.getDefvalShowCodecSettings(); }
        public static int confirmMessage() { return configKeys.getSp50DlgTransMsg(); }
        public static int confirmNegative() { return configKeys.getSp50DlgTransNbtn(); }
        public static int confirmPositive() { return configKeys.getSp50DlgTransPbtn(); }
        public static int contactSubtitle() { return configKeys.getSp50IncomingCallResponded(); }
        public static int contactsTabTitle() { return configKeys.getSp01TabSp11(); }
        public static int copyNumber() { return configKeys.getSp21DialogClipboadCopy(); }
        public static int coworkersDisplay() { return configKeys.getCom0402Coworkers(); }
        public static int coworkersTitle() { return configKeys.getCom0402CoworkersSys(); }
        public static int DEF_WPB_ERROR_STRING_ALPHA() { return configKeys.getDefvalWpbErrorStringAlpha(); }
        public static int declineActionLabel() { return configKeys.getSp52Reject(); }
        public static int defaultClearedMessage() { return configKeys.getCom0101ClearDefaultCompleteMsg(); }
        public static int defaultFor1114113() { return configKeys.getDefvalLogLevel(); }
        public static int defaultFor1114114() { return configKeys.getDefvalLogPageSize(); }
        public static int defaultFor1114115() { return configKeys.getDefvalClose(); }
        public static int defaultFor1114116() { return configKeys.getDefvalCloseOnCancel(); }
        public static int defaultFor1114117() { return configKeys.getDefvalCloseOnFail(); }
        public static int defaultFor1114118() { return configKeys.getDefvalCloseOnMiss(); }
        public static int defaultFor1114119() { return configKeys.getDefvalLeadingRtpRemotePort(); }
        public static int defaultFor1114120() { return configKeys.getDefvalLeadingRtpLocalPort(); }
        public static int defaultFor1114121() { return configKeys.getDefvalLeadingRtpCallerPlength(); }
        public static int defaultFor1114122() { return configKeys.getDefvalLeadingRtpCallerPtime(); }
        public static int defaultFor1114123() { return configKeys.getDefvalLeadingRtpTimerL1a(); }
        public static int defaultFor1114124() { return configKeys.getDefvalLeadingRtpTimerL1b(); }
        public static int defaultFor1114125() { return configKeys.getDefvalLeadingRtpCalleePlength(); }
        public static int defaultFor1114126() { return configKeys.getDefvalLeadingRtpCalleePtime(); }
        public static int defaultFor1114127() { return configKeys.getDefvalLeadingRtpTimerL2a(); }
        public static int defaultFor1114128() { return configKeys.getDefvalLeadingRtpTimerL2b(); }
        public static int defaultFor1114129() { return configKeys.getDefvalUseAgc(); }
        public static int defaultFor1114130() { return configKeys.getDefvalAgcTargetlevel(); }
        public static int defaultFor1114131() { return configKeys.getDefvalSilkNbPriority3g(); }
        public static int defaultFor1114132() { return configKeys.getDefvalSilkNbMarbr3g(); }
        public static int defaultFor1114133() { return configKeys.getDefvalSilkNbPacketLossRate3g(); }
        public static int defaultFor1114134() { return configKeys.getDefvalSilkNbComplexity3g(); }
        public static int defaultFor1114135() { return configKeys.getDefvalSilkMbPriority3g(); }
        public static int defaultFor1114136() { return configKeys.getDefvalSilkMbMarbr3g(); }
        public static int defaultFor1114137() { return configKeys.getDefvalSilkMbPacketLossRate3g(); }
        public static int defaultFor1114138() { return configKeys.getDefvalSilkMbComplexity3g(); }
        public static int defaultFor1114139() { return configKeys.getDefvalSilkWbPriority3g(); }
        public static int defaultFor1114140() { return configKeys.getDefvalSilkWbMarbr3g(); }
        public static int defaultFor1114141() { return configKeys.getDefvalSilkWbPacketLossRate3g(); }
        public static int defaultFor1114142() { return configKeys.getDefvalSilkWbComplexity3g(); }
        public static int defaultFor1114143() { return configKeys.getDefvalSilkSbPriority3g(); }
        public static int defaultFor1114144() { return configKeys.getDefvalSilkSbMarbr3g(); }
        public static int defaultFor1114145() { return configKeys.getDefvalSilkSbPacketLossRate3g(); }
        public static int defaultFor1114146() { return configKeys.getDefvalSilkSbComplexity3g(); }
        public static int defaultFor1114147() { return configKeys.getDefvalSilkNbPriorityWifi(); }
        public static int defaultFor1114148() { return configKeys.getDefvalSilkNbMarbrWifi(); }
        public static int defaultFor1114149() { return configKeys.getDefvalSilkNbPacketLossRateWifi(); }
        public static int defaultFor1114150() { return configKeys.getDefvalSilkNbComplexityWifi(); }
        public static int defaultFor1114151() { return configKeys.getDefvalSilkMbPriorityWifi(); }
        public static int defaultFor1114152() { return configKeys.getDefvalSilkMbMarbrWifi(); }
        public static int defaultFor1114153() { return configKeys.getDefvalSilkMbPacketLossRateWifi(); }
        public static int defaultFor1114154() { return configKeys.getDefvalSilkMbComplexityWifi(); }
        public static int defaultFor1114155() { return configKeys.getDefvalSilkWbPriorityWifi(); }
        public static int defaultFor1114156() { return configKeys.getDefvalSilkWbMarbrWifi(); }
        public static int defaultFor1114157() { return configKeys.getDefvalSilkWbPacketLossRateWifi(); }
        public static int defaultFor1114158() { return configKeys.getDefvalSilkWbComplexityWifi(); }
        public static int defaultFor1114159() { return configKeys.getDefvalSilkSbPriorityWifi(); }
        public static int defaultFor1114160() { return configKeys.getDefvalSilkSbMarbrWifi(); }
        public static int defaultFor1114161() { return configKeys.getDefvalSilkSbPacketLossRateWifi(); }
        public static int defaultFor1114162() { return configKeys.getDefvalSilkSbComplexityWifi(); }
        public static int defaultFor1114163() { return configKeys.getDefvalSilkNbPtNum(); }
        public static int defaultFor1114164() { return configKeys.getDefvalSilkMbPtNum(); }
        public static int defaultFor1114165() { return configKeys.getDefvalSilkWbPtNum(); }
        public static int defaultFor1114166() { return configKeys.getDefvalSilkSbPtNum(); }
        public static int defaultFor1114167() { return configKeys.getDefvalGsmFrPriority3g(); }
        public static int defaultFor1114168() { return configKeys.getDefvalGsmFrPriorityWifi(); }
        public static int defaultFor1114169() { return configKeys.getDefvalLeadingRtpTimerPushL2a(); }
        public static int defaultFor1114170() { return configKeys.getDefvalEsoundIpPrecedence(); }
        public static int defaultFor1114171() { return configKeys.getDefvalEsoundSamplingRate(); }
        public static int defaultFor1114172() { return configKeys.getDefvalEsoundSpkChannel(); }
        public static int defaultFor1114173() { return configKeys.getDefvalEsoundMicChannel(); }
        public static int defaultFor1114174() { return configKeys.getDefvalEsoundDtmfDuration(); }
        public static int defaultFor1114175() { return configKeys.getDefvalEsoundNoiseReduction(); }
        public static int defaultFor1114176() { return configKeys.getDefvalEsoundModeDevice(); }
        public static int defaultFor1114177() { return configKeys.getDefvalEsoundModeBluetooth(); }
        public static int defaultFor1114178() { return configKeys.getDefvalEsoundModeRingtone(); }
        public static int defaultFor1114179() { return configKeys.getDefvalEsoundLocalPlayback(); }
        public static int defaultFor1114180() { return configKeys.getDefvalEsoundBluetoothConnect(); }
        public static int defaultFor1114181() { return configKeys.getDefvalEsoundIpPrecedenceNetworkMonitor(); }
        public static int defaultFor1114182() { return configKeys.getDefvalEsoundEchoTail(); }
        public static int defaultFor1114183() { return configKeys.getDefvalEsoundOutputLevel(); }
        public static int defaultFor1114184() { return configKeys.getDefvalPingRemotePort(); }
        public static int defaultFor1179649() { return configKeys.getDefvalStaticFlag(); }
        public static int defaultFor1245186() { return configKeys.getDefvalLeadingRtpRemoteHost(); }
        public static int defaultFor1245187() { return configKeys.getDefvalLeadingRtpLocalHost(); }
        public static int defaultFor1245188() { return configKeys.getDefvalPingRemoteAddress(); }
        public static int defaultFor131073() { return configKeys.getDefvalPrivacyMode(); }
        public static int defaultFor131074() { return configKeys.getDefvalUseRtcp(); }
        public static int defaultFor131075() { return configKeys.getDefvalUseDefaultRtcpBw(); }
        public static int defaultFor131076() { return configKeys.getDefvalForceCompression(); }
        public static int defaultFor131077() { return configKeys.getDefvalUseStun(); }
        public static int defaultFor131078() { return configKeys.getDefvalAmrSupport3g(); }
        public static int defaultFor131079() { return configKeys.getDefvalAmrSupportWifi(); }
        public static int defaultFor131080() { return configKeys.getDefvalG711aSupport3g(); }
        public static int defaultFor131081() { return configKeys.getDefvalG711aSupportWifi(); }
        public static int defaultFor131082() { return configKeys.getDefvalG711uSupport3g(); }
        public static int defaultFor131083() { return configKeys.getDefvalG711uSupportWifi(); }
        public static int defaultFor131084() { return configKeys.getDefvalG722Support3g(); }
        public static int defaultFor131085() { return configKeys.getDefvalG722SupportWifi(); }
        public static int defaultFor131086() { return configKeys.getDefvalG729Support3g(); }
        public static int defaultFor131087() { return configKeys.getDefvalG729SupportWifi(); }
        public static int defaultFor131088() { return configKeys.getDefvalH263Support3g(); }
        public static int defaultFor131089() { return configKeys.getDefvalH263SupportWifi(); }
        public static int defaultFor131090() { return configKeys.getDefvalSrtpSupport3g(); }
        public static int defaultFor131091() { return configKeys.getDefvalSrtpSupportWifi(); }
        public static int defaultFor131092() { return configKeys.getDefvalSupportHandover(); }
        public static int defaultFor131093() { return configKeys.getDefvalEchoReduction(); }
        public static int defaultFor131094() { return configKeys.getDefvalUseBluetooth(); }
        public static int defaultFor131095() { return configKeys.getDefvalForceCompression(); }
        public static int defaultFor131096() { return configKeys.getDefvalForceDelayRecoveryControl(); }
        public static int defaultFor131097() { return configKeys.getDefvalEchoCancellerNormal(); }
        public static int defaultFor131098() { return configKeys.getDefvalEchoCancellerSpeaker(); }
        public static int defaultFor131099() { return configKeys.getDefvalSilkNbSupport3g(); }
        public static int defaultFor131100() { return configKeys.getDefvalSilkNbInbandFec3g(); }
        public static int defaultFor131101() { return configKeys.getDefvalSilkNbDtx3g(); }
        public static int defaultFor131102() { return configKeys.getDefvalSilkMbSupport3g(); }
        public static int defaultFor131103() { return configKeys.getDefvalSilkMbInbandFec3g(); }
        public static int defaultFor131104() { return configKeys.getDefvalSilkMbDtx3g(); }
        public static int defaultFor131105() { return configKeys.getDefvalSilkWbSupport3g(); }
        public static int defaultFor131106() { return configKeys.getDefvalSilkWbInbandFec3g(); }
        public static int defaultFor131107() { return configKeys.getDefvalSilkWbDtx3g(); }
        public static int defaultFor131108() { return configKeys.getDefvalSilkSbSupport3g(); }
        public static int defaultFor131109() { return configKeys.getDefvalSilkSbInbandFec3g(); }
        public static int defaultFor131110() { return configKeys.getDefvalSilkSbDtx3g(); }
        public static int defaultFor131111() { return configKeys.getDefvalSilkNbSupportWifi(); }
        public static int defaultFor131112() { return configKeys.getDefvalSilkNbInbandFecWifi(); }
        public static int defaultFor131113() { return configKeys.getDefvalSilkNbDtxWifi(); }
        public static int defaultFor131114() { return configKeys.getDefvalSilkMbSupportWifi(); }
        public static int defaultFor131115() { return configKeys.getDefvalSilkMbInbandFecWifi(); }
        public static int defaultFor131116() { return configKeys.getDefvalSilkMbDtxWifi(); }
        public static int defaultFor131117() { return configKeys.getDefvalSilkWbSupportWifi(); }
        public static int defaultFor131118() { return configKeys.getDefvalSilkWbInbandFecWifi(); }
        public static int defaultFor131119() { return configKeys.getDefvalSilkWbDtxWifi(); }
        public static int defaultFor131120() { return configKeys.getDefvalSilkSbSupportWifi(); }
        public static int defaultFor131121() { return configKeys.getDefvalSilkSbInbandFecWifi(); }
        public static int defaultFor131122() { return configKeys.getDefvalSilkSbDtxWifi(); }
        public static int defaultFor131123() { return configKeys.getDefvalGsmFrSupport3g(); }
        public static int defaultFor131124() { return configKeys.getDefvalGsmFrSupportWifi(); }
        public static int defaultFor1507329() { return configKeys.getDefvalLastCheckLog(); }
        public static int defaultFor196609() { return configKeys.getDefvalNickname(); }
        public static int defaultFor196610() { return configKeys.getDefvalTelno(); }
        public static int defaultFor196611() { return configKeys.getDefvalCallCryptType(); }
        public static int defaultFor65537() { return configKeys.getDefvalMaxSessions(); }
        public static int defaultFor65538() { return configKeys.getDefvalAppMode(); }
        public static int defaultFor65539() { return configKeys.getDefval100relTag(); }
        public static int defaultFor65540() { return configKeys.getDefvalTimerTag(); }
        public static int defaultFor65541() { return configKeys.getDefvalPrecTag(); }
        public static int defaultFor65542() { return configKeys.getDefvalSessionExpires(); }
        public static int defaultFor65543() { return configKeys.getDefvalMinSe(); }
        public static int defaultFor65544() { return configKeys.getDefvalAutoDropTimer(); }
        public static int defaultFor65545() { return configKeys.getDefvalSendInviteTimer(); }
        public static int defaultFor65546() { return configKeys.getDefvalInviteResponseTimer(); }
        public static int defaultFor65547() { return configKeys.getDefvalByecancelTimer(); }
        public static int defaultFor65548() { return configKeys.getDefvalCoverageOutTimer(); }
        public static int defaultFor65549() { return configKeys.getDefvalMinRtpPort(); }
        public static int defaultFor65550() { return configKeys.getDefvalMaxRtpPort(); }
        public static int defaultFor65551() { return configKeys.getDefvalVideoPort(); }
        public static int defaultFor65552() { return configKeys.getDefvalMaxSessions(); }
        public static int defaultFor65553() { return configKeys.getDefvalMaxBandwidth(); }
        public static int defaultFor65554() { return configKeys.getDefvalRsBandwidth(); }
        public static int defaultFor65555() { return configKeys.getDefvalRrBandwidth(); }
        public static int defaultFor65556() { return configKeys.getDefvalPacketTime(); }
        public static int defaultFor65557() { return configKeys.getDefvalMaxPacketTime(); }
        public static int defaultFor65558() { return configKeys.getDefvalJitterSize(); }
        public static int defaultFor65559() { return configKeys.getDefvalRecoveryStart(); }
        public static int defaultFor65560() { return configKeys.getDefvalRecoveryStop(); }
        public static int defaultFor65561() { return configKeys.getDefvalTransferTimeout(); }
        public static int defaultFor65562() { return configKeys.getDefvalDtmfDelayPeriod(); }
        public static int defaultFor65563() { return configKeys.getDefvalDtmfInterval(); }
        public static int defaultFor65564() { return configKeys.getDefvalDtmfMode(); }
        public static int defaultFor65565() { return configKeys.getDefvalTelEventPtNum(); }
        public static int defaultFor65566() { return configKeys.getDefvalAmrOctetAlign(); }
        public static int defaultFor65567() { return configKeys.getDefvalAmrModeset3g(); }
        public static int defaultFor65568() { return configKeys.getDefvalAmrModesetWifi(); }
        public static int defaultFor65569() { return configKeys.getDefvalAmrPtNum(); }
        public static int defaultFor65570() { return configKeys.getDefvalAmrPriority3g(); }
        public static int defaultFor65571() { return configKeys.getDefvalAmrPriorityWifi(); }
        public static int defaultFor65572() { return configKeys.getDefvalG711aPriority3g(); }
        public static int defaultFor65573() { return configKeys.getDefvalG711aPriorityWifi(); }
        public static int defaultFor65574() { return configKeys.getDefvalG711uPriority3g(); }
        public static int defaultFor65575() { return configKeys.getDefvalG711uPriorityWifi(); }
        public static int defaultFor65576() { return configKeys.getDefvalG722PriorityWifi3g(); }
        public static int defaultFor65577() { return configKeys.getDefvalG722PriorityWifi(); }
        public static int defaultFor65578() { return configKeys.getDefvalG729Priority3g(); }
        public static int defaultFor65579() { return configKeys.getDefvalG729PriorityWifi(); }
        public static int defaultFor65580() { return configKeys.getDefvalH263Priority3g(); }
        public static int defaultFor65581() { return configKeys.getDefvalH263PriorityWifi(); }
        public static int defaultFor65582() { return configKeys.getDefvalH263PtNum(); }
        public static int defaultFor65583() { return configKeys.getDefvalSendGain(); }
        public static int defaultFor65584() { return configKeys.getDefvalReceiveGain(); }
        public static int defaultFor65585() { return configKeys.getDefvalSdt5s(); }
        public static int defaultFor65586() { return configKeys.getDefvalHoldMode(); }
        public static int defaultFor65587() { return configKeys.getDefvalCallMonitor(); }
        public static int defaultFor65588() { return configKeys.getDefvalAttentionThreshold(); }
        public static int defaultFor65589() { return configKeys.getDefvalCautionThreshold(); }
        public static int defaultFor65590() { return configKeys.getDefvalLossSeq(); }
        public static int defaultFor65591() { return configKeys.getDefvalGoodSeq(); }
        public static int defaultFor65592() { return configKeys.getDefvalErrorCount(); }
        public static int defaultFor65593() { return configKeys.getDefvalReportHangover(); }
        public static int defaultFor65594() { return configKeys.getDefvalRfactorMode(); }
        public static int defaultFor65595() { return configKeys.getDefvalRfEchoLevel(); }
        public static int defaultFor65596() { return configKeys.getDefvalRfNetDelay(); }
        public static int defaultFor65597() { return configKeys.getDefvalRfCalcPeriod(); }
        public static int defaultFor65598() { return configKeys.getDefvalEnhanceMode(); }
        public static int defaultLabel() { return configKeys.getSp32LabelCall(); }
        public static int defaultNumberLabel() { return configKeys.getSp32UnknownRegister(); }
        public static int defaultPcscfAddress() { return configKeys.getDefvalPcscfAddr(); }
        public static int defaultPcscfDomain() { return configKeys.getDefvalPcscfAddrDomainSmartpbx(); }
        public static int defaultSettingEnabled() { return configKeys.getDefvalPushCallSettingIsSecure(); }
        public static int defaultVoiceMailPassword() { return configKeys.getDefvalVoiceMailPasswd(); }
        public static int defvalHash() { return configKeys.getDefvalHash(); }
        public static int deleteGroupMessage() { return configKeys.getCom0402DeleteMessage(); }
        public static int deleteGroupTitle() { return configKeys.getCom0402DeleteTitle(); }
        public static int deleteLabel() { return configKeys.getCom0404DeleteFavorite(); }
        public static int deleteTimerKey() { return configKeys.getMonitorKeyDeleteTimer(); }
        public static int detourCallbackButton() { return configKeys.getSp50DetourBtnCall(); }
        public static int detourCallbackMessage() { return configKeys.getSp50DetourMsg484Smartpbx(); }
        public static int detourCloseButton() { return configKeys.getSp50TransDetourBtnCancel(); }
        public static int detourMessage() { return configKeys.getSp50TransDetourMsgSmartpbx(); }
        public static int deviceModel() { return configKeys.getDefvalPushCallSettingAplid(); }
        public static int dialMessage() { return configKeys.getSp50DetourMsgSmartpbx(); }
        public static int dialNegative() { return configKeys.getSp50DetourBtnCancel(); }
        public static int dialPositive() { return configKeys.getSp50DetourBtnCall(); }
        public static int dialUnavailableMessage() { return configKeys.getSp50UnreachableMsgSmartpbx(); }
        public static int dialerTabTitle() { return configKeys.getSp01TabSp21(); }
        public static int dialogMessage() { return configKeys.getSp01ExitMsgSmartpbx(); }
        public static int dialogNegative() { return configKeys.getCommonCancel(); }
        public static int dialogPositive() { return configKeys.getCommonOk(); }
        public static int dialogTitle() { return configKeys.getSp01ExitTitle(); }
        public static int discardChangesMessage() { return configKeys.getCom9902DialogDismissChangeMsg(); }
        public static int disconnectText() { return configKeys.getNotifyTextDisconnect(); }
        public static int disconnectTitle() { return configKeys.getNotifyTickDisconnect(); }
        public static int durationHmsFormat() { return configKeys.getUtilDurationLong(); }
        public static int durationHoursFormat() { return configKeys.getUtilOtokuDurationLong(); }
        public static int durationMinutesFormat() { return configKeys.getUtilOtokuDurationShort(); }
        public static int durationMsFormat() { return configKeys.getUtilDurationShort(); }
        public static int DEF_DELAY_ACCEPT_CALL() { return configKeys.getDefvalCallAutomationDelayAccept(); }
        public static int DEF_WPB_ERROR_STRING_FADEOUT_TIME() { return configKeys.getDefvalWpbErrorStringFadeoutTime(); }
        public static int editLabel() { return configKeys.getCom0501MenuEditContact(); }
        public static int encryptionIv() { return configKeys.getDefvalPushCallSettingEncodeAesIv(); }
        public static int encryptionKey() { return configKeys.getDefvalPushCallSettingEncodeAesKey(); }
        public static int errorApp() { return configKeys.getPushCallAppErr8998(); }
        public static int errorBadRequest() { return configKeys.getPushCallAppErr8930400(); }
        public static int errorConnectionClosed() { return configKeys.getPushCallAppErr8950(); }
        public static int errorGeneral() { return configKeys.getPushCallAppErr8913(); }
        public static int errorHttp() { return configKeys.getPushCallAppErr8930400(); }
        public static int errorInternalServer() { return configKeys.getPushCallAppErr8961(); }
        public static int errorMalformedUrl() { return configKeys.getPushCallAppErr8960(); }
        public static int errorRegistration() { return configKeys.getPushCallAppErr8962(); }
        public static int errorResponseCode() { return configKeys.getPushCallAppErr8932Other(); }
        public static int errorServiceUnavailable() { return configKeys.getPushCallAppErr893150X(); }
        public static int errorSocket() { return configKeys.getPushCallAppErr8924(); }
        public static int errorSsl() { return configKeys.getPushCallAppErr8914(); }
        public static int errorTimeout() { return configKeys.getPushCallAppErr8915(); }
        public static int errorUnknownHost() { return configKeys.getPushCallAppErr8925(); }
        public static int errorUnknownStatus() { return configKeys.getGcmAppErr9111(); }
        public static int exitMenuTitle() { return configKeys.getSp01MenuExit(); }
        public static int DEF_DELAY_CLOSE_OTOKU() { return configKeys.getDefvalCallAutomationDelayCloseOtoku(); }
        public static int DEF_PUSH_EMAIL_OF_SENDER() { return configKeys.getDefvalPushEmailOfSender(); }
        public static int DEF_WPB_ERROR_STRING_SHOW_TIME() { return configKeys.getDefvalWpbErrorStringShowTime(); }
        public static int familyDisplay() { return configKeys.getCom0402Family(); }
        public static int familyTitle() { return configKeys.getCom0402FamilySys(); }
        public static int favoritesTabTitle() { return configKeys.getSp01TabFavorites(); }
        public static int firstBootAfterDeleteDefault() { return configKeys.getDefvalFirstBootAfterDeleteWebPhoneBook(); }
        public static int folderId() { return configKeys.getDefvalCrashFolder(); }
        public static int friendsDisplay() { return configKeys.getCom0402Friends(); }
        public static int friendsTitle() { return configKeys.getCom0402FriendsSys(); }
        public static int DEF_DELAY_DIAL() { return configKeys.getDefvalCallAutomationDelayDial(); }
        public static int DEF_PUSH_PROVIDER_ADDR() { return configKeys.getDefvalPushProviderAddr(); }
        public static int DEF_WPB_IS_CHECK_CERT() { return configKeys.getDefvalWpbIsCheckCert(); }
        public static int generalLabel() { return configKeys.getSp11TitleOther(); }
        public static int getAboutTitleId() { return configKeys.getCom0102Txt01Smartpbx(); }
        public static int getAccountTitleId() { return configKeys.getCom9902Label(); }
        public static int getAddContactLabel() { return configKeys.getSp11MenuAdd(); }
        public static int getAddFavoriteLabel() { return configKeys.getSp11MenuAddFavorites(); }
        public static int getAdditionalCipherSuitesResId() { return configKeys.getDefvalHttpsCipherSuites(); }
        public static int getAppPrefTitleId() { return configKeys.getSettingIndexAppPref(); }
        public static int getBootMenuItemId() { return configKeys.getSp50MenuBoot(); }
        public static int getCallLabel() { return configKeys.getSp11MenuCall(); }
        public static int getCallPrefTitleId() { return configKeys.getSettingIndexCallPref(); }
        public static int getCallSettingTitleId() { return configKeys.getSettingIndexCall(); }
        public static int getCallsTabTitle() { return configKeys.getCalllogTabCalls(); }
        public static int getChooseNumberTitle() { return configKeys.getSp11SetCallTitle(); }
        public static int getDefaultSummaryId() { return configKeys.getCom0103PrivacyUndef(); }
        public static int getDefvalPushCallReceiveDelayId() { return configKeys.getDefvalPushCallReceiveDelay(); }
        public static int getDeleteDialogMessage() { return configKeys.getSp12DeleteMsg(); }
        public static int getDeleteDialogTitle() { return configKeys.getSp12DeleteTitle(); }
        public static int getDeleteLabel() { return configKeys.getSp11MenuDelete(); }
        public static int getDeleteMessage() { return configKeys.getCom0504aMessage(); }
        public static int getDeleteTitle() { return configKeys.getCom0504aTitle(); }
        public static int getDialogMessageId() { return configKeys.getPushCallDialogSetting(); }
        public static int getDtmfDurationBaseId() { return configKeys.getDefvalDtmfDurationFirstOffset(); }
        public static int getDtmfDurationOffsetId() { return configKeys.getDefvalDtmfDurationSecondOffset(); }
        public static int getEchoCancellerNormalId() { return configKeys.getDefvalEchoCancellerNormal(); }
        public static int getEditLabel() { return configKeys.getSp11MenuEdit(); }
        public static int getEmptyListTextId() { return configKeys.getCom0501Nodata(); }
        public static int getEmptyNameMessageId() { return configKeys.getCom0407Notitle(); }
        public static int getEncryptedDefaultRes() { return configKeys.getDefvalLogLevel(); }
        public static int getEsDtmfDurationId() { return configKeys.getDefvalEsoundDtmfDuration(); }
        public static int getEsIpPrecedenceId() { return configKeys.getDefvalEsoundIpPrecedence(); }
        public static int getEsMicChannelId() { return configKeys.getDefvalEsoundMicChannel(); }
        public static int getEsModeBluetoothId() { return configKeys.getDefvalEsoundModeBluetooth(); }
        public static int getEsModeDeviceId() { return configKeys.getDefvalEsoundModeDevice(); }
        public static int getEsModeRingtoneId() { return configKeys.getDefvalEsoundModeRingtone(); }
        public static int getEsNoiseReductionId() { return configKeys.getDefvalEsoundNoiseReduction(); }
        public static int getEsPingRemoteAddressId() { return configKeys.getDefvalPingRemoteAddress(); }
        public static int getEsPingRemotePortId() { return configKeys.getDefvalPingRemotePort(); }
        public static int getEsSamplingRateId() { return configKeys.getDefvalEsoundSamplingRate(); }
        public static int getEsSpkChannelId() { return configKeys.getDefvalEsoundSpkChannel(); }
        public static int getFallbackModeResId() { return configKeys.getDefvalLogcatFilterLevel(); }
        public static int getFolderKey() { return configKeys.getDefvalCrashFolder(); }
        public static int getFrameworkDefaultKey() { return configKeys.getDefvalSpecMode(); }
        public static int getGroupExistsMessageId() { return configKeys.getCom0407Alreadytitle(); }
        public static int getIdSummaryId() { return configKeys.getCom0103PrivacyId(); }
        public static int getImsAdminTitleId() { return configKeys.getCom9901Label(); }
        public static int getIncomingCallId() { return configKeys.getDefvalEnablePushCall(); }
        public static int getLogRecordingId() { return configKeys.getDefvalLogRecording(); }
        public static int getMissedTabTitle() { return configKeys.getCalllogTabMissed(); }
        public static int getModeResId() { return configKeys.getBuildChannel(); }
        public static int getNegativeButtonText() { return configKeys.getCommonCancel(); }
        public static int getNegativeLabelId() { return configKeys.getPushCallDialogNegative(); }
        public static int getNegativeLabelOffId() { return configKeys.getPushCallDialogNegativeForPushSetting(); }
        public static int getNegativeLabelOnId() { return configKeys.getPushCallDialogNegative(); }
        public static int getNeutralLabel() { return configKeys.getCom0504aCancel(); }
        public static int getNoneSummaryId() { return configKeys.getCom0103PrivacyNone(); }
        public static int getNumberLabel() { return configKeys.getSp11TitleNumber(); }
        public static int getNumberLabelId() { return configKeys.getSp11TitleNumber(); }
        public static int getOkLabel() { return configKeys.getCommonOk(); }
        public static int getOtherLabel() { return configKeys.getSp11TitleOther(); }
        public static int getOtherLabelId() { return configKeys.getSp11TitleOther(); }
        public static int getPermissionMessage() { return configKeys.getPermissionAlertMessageStorage(); }
        public static int getPhoneTypeFormat() { return configKeys.getSp21NamefieldFormatMulti(); }
        public static int getPositiveButtonText() { return configKeys.getCommonOk(); }
        public static int getPositiveLabel() { return configKeys.getCommonOk(); }
        public static int getPositiveLabelId() { return configKeys.getPushCallDialogPositive(); }
        public static int getPrefixKey() { return configKeys.getDefvalCrashPrefix(); }
        public static int getPrimaryKeyId() { return configKeys.getCom9925KeyPushCallSettingIsCheckCert(); }
        public static int getProgressMessageId() { return configKeys.getCommonProgress(); }
        public static int getReceiveGainId() { return configKeys.getDefvalReceiveGain(); }
        public static int getRemoteNumberKeyId() { return configKeys.getCom9925KeyPuchCallAddr(); }
        public static int getRemoveFavoriteLabel() { return configKeys.getSp11MenuRemoveFavorites(); }
        public static int getResponderPathResId() { return configKeys.getDefvalIncomeResponderServer(); }
        public static int getRetryCountKey() { return configKeys.getDefvalCrashMaxFiles(); }
        public static int getScreenLabel() { return configKeys.getViewsCalllogEmpty(); }
        public static int getSecondaryKeyId() { return configKeys.getCom9925KeyPushCallSettingIsSecure(); }
        public static int getSendGainId() { return configKeys.getDefvalSendGain(); }
        public static int getServiceCodeKey() { return configKeys.getMonitorKeyCheck(); }
        public static int getSoundSettingTitleId() { return configKeys.getCom9909Label(); }
        public static int getStoragePermissionMessageId() { return configKeys.getPermissionAlertMessageStorage(); }
        public static int getSuffixKey() { return configKeys.getDefvalCrashSuffix(); }
        public static int getTickerText() { return configKeys.getSp50CustomNotifyIncoming(); }
        public static int getTitleText() { return configKeys.getSp50NotifyTitleSmartpbx(); }
        public static int getUnknownLabel() { return configKeys.getSp11UnknownName(); }
        public static int getUnknownLabelId() { return configKeys.getSp11UnknownName(); }
        public static int getUnknownTitle() { return configKeys.getCom0106NoSelect(); }
        public static int getUnknownTitleResId() { return configKeys.getCom0106NoSelect(); }
        public static int getViewContactLabel() { return configKeys.getSp11MenuDetail(); }
        public static int goodText() { return configKeys.getNotifyTextGood(); }
        public static int goodTitle() { return configKeys.getNotifyTickGood(); }
        public static int groupAll() { return configKeys.getCom0402Allcontact(); }
        public static int groupMemberFormat() { return configKeys.getSp50NotifyMissedGroup(); }
        public static int groupUnregistered() { return configKeys.getCom0402Unregisterd(); }
        public static int groupWaiting() { return configKeys.getCom0402Freecall(); }
        public static int gsmSelectableModeRes() { return configKeys.getDefvalShowCodecSettingsGsm(); }
        public static int DEF_DELAY_INITIAL() { return configKeys.getDefvalCallAutomationDelayInitial(); }
        public static int DEF_PUSH_PROVIDER_HTTP_TIMEOUT() { return configKeys.getDefvalPushProviderHttpTimeout(); }
        public static int DEF_KEY_IS_ENABLED() { return configKeys.getDefvalWpbIsEnabled(); }
        public static int holdNotificationText() { return configKeys.getSp50NotifyHold(); }
        public static int holdingMessage() { return configKeys.getSp50NotifyHold(); }
        public static int holdingTitle() { return configKeys.getSp50NotifyTitleSmartpbx(); }
        public static int DEF_DELAY_START_CALL() { return configKeys.getDefvalCallAutomationDelayStart(); }
        public static int DEF_PUSH_REQUEST_RETRY_COUNT() { return configKeys.getDefvalPushRequestRetryCount(); }
        public static int DEF_KEY_IS_SECURE() { return configKeys.getDefvalWpbIsSecure(); }
        public static int idleText() { return configKeys.getNotifyTextUnknown(); }
        public static int idleTitle() { return configKeys.getNotifyTickUnknown(); }
        public static int incomeResponderPath() { return configKeys.getDefvalIncomeResponderServer(); }
        public static int incomingCallText() { return configKeys.getSp50NotifyIncoming(); }
        public static int incomingCheckKey() { return configKeys.getMonitorKeyIncomingCheck(); }
        public static int incomingText() { return configKeys.getSp52Stat(); }
        public static int inflateErrorMessage() { return configKeys.getEsndSessStartError(); }
        public static int infoDialogMessage() { return configKeys.getSp01WpbModeChangeToInternet(); }
        public static int initialTab() { return configKeys.getSp01CurrentTab(); }
        public static int invalidCallOkLabel() { return configKeys.getCommonOk(); }
        public static int DEF_DELAY_STOP_CALL() { return configKeys.getDefvalCallAutomationDelayStop(); }
        public static int DEF_PUSH_REQUEST_RETRY_INTERVAL() { return configKeys.getDefvalPushRequestRetryInterval(); }
        public static int DEF_KEY_IS_SECURE_FOR_UNO() { return configKeys.getDefvalWpbIsSecureForUno(); }
        public static int DEF_IS_OUTGOING() { return configKeys.getDefvalCallAutomationIsOutgoing(); }
        public static int DEF_TEST_CALL_NUMBER() { return configKeys.getDefvalTcallTelnos(); }
        public static int DEF_KEY_IS_UNO_ENABLED() { return configKeys.getDefvalWpbIsUnoEnabled(); }
        public static int DEF_MAX_TEST_COUNT() { return configKeys.getDefvalCallAutomationMaxTestCount(); }
        public static int DEF_WPB_PASSWORD() { return configKeys.getDefvalWpbPassword(); }
        public static int linkLabel() { return configKeys.getCom0102LicenseText(); }
        public static int linkUrl() { return configKeys.getDefvalLicenseUrl(); }
        public static int lockMenuTitle() { return configKeys.getSp01MenuSetting(); }
        public static int logDirectoryKey() { return configKeys.getDefvalLogcatFolder(); }
        public static int logPrefixKey() { return configKeys.getDefvalLogcatPrefix(); }
        public static int logSuffixKey() { return configKeys.getDefvalLogcatSuffix(); }
        public static int DEF_REMOTE_NUMBER() { return configKeys.getDefvalCallAutomationRemoteNumber(); }
        public static int DEF_FIREBASE_ENABLED() { return configKeys.getDefvalFirebaseEnabled(); }
        public static int DEF_KEY_AUTH_PATH() { return configKeys.getDefvalWpbPhonebookMoconaviAuthPath(); }
        public static int manualTimerKey() { return configKeys.getMonitorKeyCheckManualDuration(); }
        public static int maxBufferSizeKey() { return configKeys.getDefvalLogcatFlushLines(); }
        public static int maxFilesId() { return configKeys.getDefvalCrashMaxFiles(); }
        public static int maxRowsSetting() { return configKeys.getDefvalMaxMissedNotification(); }
        public static int menuAddContact() { return configKeys.getCom0402MenuAddtocontact(); }
        public static int menuAddGroup() { return configKeys.getCom0402GroupaddTitle(); }
        public static int menuAddUnregGroup() { return configKeys.getCom0402MenuAddagroup(); }
        public static int menuButtonColor() { return configKeys.getCom0402MenuButtoncolor(); }
        public static int menuDelete() { return configKeys.getSp31MenuClear(); }
        public static int menuDeleteGroup() { return configKeys.getCom0402MenuDeletegroup(); }
        public static int menuDial() { return configKeys.getSp31MenuAddContact(); }
        public static int menuEditGroup() { return configKeys.getCom0402MenuEditgroup(); }
        public static int menuOpenPrimary() { return configKeys.getSp31MenuCall(); }
        public static int menuOpenSecondary() { return configKeys.getSp31MenuCall(); }
        public static int menuTitle() { return configKeys.getSp50MenuBoot(); }
        public static int messageDialogText() { return configKeys.getSp50InvalidCall(); }
        public static int microphonePermissionMessage() { return configKeys.getPermissionAlertMessageMic(); }
        public static int missingDurationText() { return configKeys.getSp32PushCallDuration(); }
        public static int monitorAlarmKey() { return configKeys.getMonitorKeyAlarm(); }
        public static int monitorCheckKey() { return configKeys.getMonitorKeyCheck(); }
        public static int myContactsDisplay() { return configKeys.getCom0402Mycontact(); }
        public static int myContactsTitle() { return configKeys.getCom0402MycontactSys(); }
        public static int DEF_NWPROF_1_VPN_ENABLE_PING() { return configKeys.getDefvalNwprof1VpnEnablePing(); }
        public static int DEF_KEY_CALL_HISTORY_PATH() { return configKeys.getDefvalWpbPhonebookMoconaviCallHistoryPath(); }
        public static int negativeButtonText() { return configKeys.getCommonCancel(); }
        public static int neutralButtonLabel() { return configKeys.getCommonClose(); }
        public static int noButton() { return configKeys.getCommonNo(); }
        public static int noLabel() { return configKeys.getCommonNo(); }
        public static int noNameLabel() { return configKeys.getSp31UnknownLabel(); }
        public static int noResponseSubtitle() { return configKeys.getSp50IncomingCallNoResponse(); }
        public static int noServiceId() { return configKeys.getSp32NoServiceId(); }
        public static int normalTimerKey() { return configKeys.getMonitorKeyCheckAutoDuration(); }
        public static int noticeDialogMessage() { return configKeys.getSp01WpbModeChangeToUno(); }
        public static int notification4100Text() { return configKeys.getSp50NotifyOnline(); }
        public static int notification4101Text() { return configKeys.getSp50NotifyIncoming(); }
        public static int notificationSubText() { return configKeys.getMonitorDebugLabel(); }
        public static int notificationText() { return configKeys.getSp53Stat(); }
        public static int notificationTitle() { return configKeys.getSp50NotifyOnline(); }
        public static int DEF_NWPROF_1_VPN_PING_INTERVAL() { return configKeys.getDefvalNwprof1VpnPingInterval(); }
        public static int DEF_MOCONAVI_CONTACTS_URI() { return configKeys.getDefvalWpbPhonebookMoconaviContact(); }
        public static int ok() { return configKeys.getCommonOk(); }
        public static int okButton() { return configKeys.getCommonOk(); }
        public static int okLabel() { return configKeys.getCommonOk(); }
        public static int optionalSettingEnabled() { return configKeys.getDefvalPushCallSettingIsCheckCert(); }
        public static int osName() { return configKeys.getDefvalPushCallSettingOsid(); }
        public static int outgoingFailedOkLabel() { return configKeys.getCommonOk(); }
        public static int DEF_NWPROF_2_VPN_ENABLE_PING() { return configKeys.getDefvalNwprof2VpnEnablePing(); }
        public static int DEF_TELECOM_FRAMEWORK_ENABLED() { return configKeys.getDefvalTelecomFrameworkEnabled(); }
        public static int DEF_MOCONAVI_CALLLOG_URI() { return configKeys.getDefvalWpbPhonebookMoconaviHistory(); }
        public static int parameterErrorMessage() { return configKeys.getPushCallAppErr8900(); }
        public static int passwdEmptyMessage() { return configKeys.getCom9902AlertInvalPass(); }
        public static int passwdInvalidMessage() { return configKeys.getCom9902AlertInvalChar(); }
        public static int passwordEmptyMessage() { return configKeys.getCom9902AlertInvalPass(); }
        public static int passwordInvalidMessage() { return configKeys.getCom9902AlertInvalChar(); }
        public static int pasteNumber() { return configKeys.getSp21DialogClipboadPaste(); }
        public static int payphoneName() { return configKeys.getClogPayphone(); }
        public static int pcscfPortSummary() { return configKeys.getCom9903PcscfSipPortMsg(); }
        public static int photoIdTagKey() { return configKeys.getCom0501TagResourceId(); }
        public static int policyTitle() { return configKeys.getCom0102PrivacyPolicy(); }
        public static int policyUrl() { return configKeys.getDefvalPrivacyPolicyUrl(); }
        public static int positiveButtonText() { return configKeys.getCommonOk(); }
        public static int prefixId() { return configKeys.getDefvalCrashPrefix(); }
        public static int privacyDefaultRes() { return configKeys.getCom0103PrivacyUndef(); }
        public static int privacyIdRes() { return configKeys.getCom0103PrivacyId(); }
        public static int privacyNoneRes() { return configKeys.getCom0103PrivacyNone(); }
        public static int privacyPolicyLabel() { return configKeys.getCom0102PrivacyPolicy(); }
        public static int privacyPolicyUrl() { return configKeys.getDefvalPrivacyPolicyUrl(); }
        public static int pushCallEnabledDefault() { return configKeys.getDefvalEnablePushCall(); }
        public static int pushCallServerPath() { return configKeys.getDefvalPushCallSettingServer(); }
        public static int pushCallSettingPath() { return configKeys.getDefvalPushCallSettingServer(); }
        public static int DEF_NWPROF_2_VPN_PING_INTERVAL() { return configKeys.getDefvalNwprof2VpnPingInterval(); }
        public static int DEF_TEL_NO() { return configKeys.getDefvalTelno(); }
        public static int DEF_KEY_SEARCH_PATH() { return configKeys.getDefvalWpbPhonebookMoconaviSearchPath(); }
        public static int DEF_NWPROF_3_VPN_ENABLE_PING() { return configKeys.getDefvalNwprof3VpnEnablePing(); }
        public static int DEF_TORERUKUNN_CONTACTS_URI() { return configKeys.getDefvalWpbPhonebookRenrakutorerukunContact(); }
        public static int recordSettingFlag() { return configKeys.getDefvalLogRecordingMenu(); }
        public static int recordSettingMenuTitle() { return configKeys.getCom9901Label(); }
        public static int removeLabel() { return configKeys.getCom0404DeleteFavorite(); }
        public static int resetAllSettingsItem() { return configKeys.getCom9923Reset(); }
        public static int resetDoneMessage() { return configKeys.getCom9923Comp(); }
        public static int resetMessage() { return configKeys.getCom9902DialogDeleteSettingsMsg(); }
        public static int resetTitle() { return configKeys.getCom9902DialogDeleteSettingsTitle(); }
        public static int resettingMessage() { return configKeys.getCom9923Wait(); }
        public static int restrictedName() { return configKeys.getClogPrivateNum(); }
        public static int restrictedNumberLabel() { return configKeys.getUtilDispAnonymous(); }
        public static int retryCountKey() { return configKeys.getDefvalGcmRequestRetryCount(); }
        public static int rfCalcPeriodWarning() { return configKeys.getEsoundRfCalcPeriodWarning(); }
        public static int rfEchoLevelWarning() { return configKeys.getEsoundRfEchoLevelWarning(); }
        public static int DEF_NWPROF_3_VPN_PING_INTERVAL() { return configKeys.getDefvalNwprof3VpnPingInterval(); }
        public static int DEF_TORERUKUNN_CALLLOG_URI() { return configKeys.getDefvalWpbPhonebookRenrakutorerukunHistory(); }
        public static int saveButton() { return configKeys.getCommonSave(); }
        public static int scoDelayKey() { return configKeys.getDefvalDelayToCheckScoDisconnection(); }
        public static int selectAccount() { return configKeys.getCom0419DlgTitle(); }
        public static int serverHost() { return configKeys.getDefvalPushCallSettingIfVer(); }
        public static int serviceCodeErrorMessage() { return configKeys.getCom9902AlertInvalServiceCode(); }
        public static int settingNoticeMessage() { return configKeys.getSp01WpbModeChangeToUnoServiceCode(); }
        public static int settingsDialogButton() { return configKeys.getSp01InsuffSettingsButton(); }
        public static int settingsDialogMessage() { return configKeys.getSp01InsuffSettingsMsg(); }
        public static int settingsDialogTitle() { return configKeys.getSp01InsuffSettingsTitle(); }
        public static int showEsoundDtmfDuration() { return configKeys.getDefvalShowEsoundDtmfDuration(); }
        public static int showEsoundIpPrecedence() { return configKeys.getDefvalShowEsoundIpPrecedence(); }
        public static int showEsoundMicChannel() { return configKeys.getDefvalShowEsoundMicChannel(); }
        public static int showEsoundNoiseReduction() { return configKeys.getDefvalShowEsoundNoiseReduction(); }
        public static int showEsoundSamplingRate() { return configKeys.getDefvalShowEsoundSamplingRate(); }
        public static int showEsoundSpkChannel() { return configKeys.getDefvalShowEsoundSpkChannel(); }
        public static int showInviteWaitTimer() { return configKeys.getDefvalShowInviteWaitTimer(); }
        public static int showSipIpHeaderTos() { return configKeys.getDefvalShowSipIpHeaderTos(); }
        public static int silkBitrateDefault() { return configKeys.getDefvalSpbxSilkMiddleMarbr(); }
        public static int silkBitrateSoftbank() { return configKeys.getDefvalSpbxSilkSbMarbr(); }
        public static int sipIdEmptyMessage() { return configKeys.getCom9902AlertInvalSipid(); }
        public static int sipIdInvalidMessage() { return configKeys.getCom9902AlertInvalChar(); }
        public static int sipInfoNullMessage() { return configKeys.getPushCallAppErr8910(); }
        public static int sipServerEmptyMessage() { return configKeys.getCom9902AlertInvalSipserver(); }
        public static int sipServerFormatMessage() { return configKeys.getCom9902AlertInvalDotSipserver(); }
        public static int sipServerInvalidCharsMessage() { return configKeys.getCom9902AlertInvalChar(); }
        public static int sipStatusFormat() { return configKeys.getCom0106StatSipXxx(); }
        public static int starredDisplay() { return configKeys.getCom0402StarredinandroidInAndroid(); }
        public static int starredTitle() { return configKeys.getCom0402StarredinandroidSys(); }
        public static int startCallActivityCountKey() { return configKeys.getDefvalStartCallActivityCount(); }
        public static int startCallActivityTimeoutKey() { return configKeys.getDefvalStartCallActivityTimeout(); }
        public static int stateCheckKey() { return configKeys.getMonitorKeyCheckInterval(); }
        public static int stateOneMessage() { return configKeys.getToastLogStart(); }
        public static int stateZeroMessage() { return configKeys.getToastLogStop(); }
        public static int statusBad() { return configKeys.getMonitorStateBad(); }
        public static int statusDefault() { return configKeys.getMonitorStateDisconnect(); }
        public static int statusError() { return configKeys.getPushCallAppErr8970(); }
        public static int statusErrorAuth() { return configKeys.getPushCallAppErr8966(); }
        public static int statusExpired() { return configKeys.getMonitorStateExpired(); }
        public static int statusGood() { return configKeys.getMonitorStateGood(); }
        public static int statusNothing() { return configKeys.getPushCallAppErr8971(); }
        public static int statusOff() { return configKeys.getPushCallAppErr8964(); }
        public static int statusOn() { return configKeys.getPushCallAppErr8963(); }
        public static int statusProceeding() { return configKeys.getPushCallAppErr8965(); }
        public static int statusUnknown() { return configKeys.getMonitorStateUnknown(); }
        public static int storedIntKey() { return configKeys.getDefvalServiceMode(); }
        public static int suffixId() { return configKeys.getDefvalCrashSuffix(); }
        public static int switchOffLabel() { return configKeys.getDialerSwitchOff(); }
        public static int switchOnLabel() { return configKeys.getDialerSwitchOn(); }
        public static int systemErrorMessage() { return configKeys.getEsndSessStartError(); }
        public static int DEF_DEFAULT_MOBILE_WIDE_BAND_CODEC_CHANGED() { return configKeys.getDefvalChangeDefaultMobileWideBandCodec(); }
        public static int DEF_NWPROF_4_VPN_ENABLE_PING() { return configKeys.getDefvalNwprof4VpnEnablePing(); }
        public static int DEF_SALESFORCE_CONTACTS_PATH() { return configKeys.getDefvalWpbPhonebookSalesforceContact(); }
        public static int telNoEmptySummary() { return configKeys.getCom0101TelnoAlertNone(); }
        public static int telnoEmptyMessage() { return configKeys.getCom0101TelnoAlertNone(); }
        public static int telnoNotNumericMessage() { return configKeys.getCom9902AlertInvalChar(); }
        public static int telnoPrefixMessage() { return configKeys.getCom9902AlertInvalPrefix(); }
        public static int telnoTooLongMessage() { return configKeys.getCom9902AlertTooLong(); }
        public static int telnoTooShortMessage() { return configKeys.getCom9902AlertTooShort(); }
        public static int terminateDelayDefault() { return configKeys.getDefvalDelayToEnableTerminateButton(); }
        public static int testProgressFormat() { return configKeys.getCom9926TestProgress(); }
        public static int titleSuffix() { return configKeys.getCom9902AccountEssentialSuffix(); }
        public static int transButtonActiveDelayKey() { return configKeys.getDefvalCallTransferTimerTr(); }
        public static int transCallingState() { return configKeys.getSp51TCall2failedState(); }
        public static int transConnectedState() { return configKeys.getSp54TTransState(); }
        public static int typeNumber() { return configKeys.getSp11TitleNumber(); }
        public static int typeOther() { return configKeys.getSp11TitleOther(); }
        public static int typeUnknown() { return configKeys.getSp11UnknownName(); }
        public static int DEF_LOG_LEVEL() { return configKeys.getDefvalLogcatFilterLevel(); }
        public static int DEF_NWPROF_4_VPN_PING_INTERVAL() { return configKeys.getDefvalNwprof4VpnPingInterval(); }
        public static int DEF_SALESFORCE_CALLLOG_PATH() { return configKeys.getDefvalWpbPhonebookSalesforceHistory(); }
        public static int unavailableNumberLabel() { return configKeys.getClogUnknown(); }
        public static int unknownName() { return configKeys.getClogUnknown(); }
        public static int DEF_LOG_TAGS() { return configKeys.getDefvalLogcatFilterTags(); }
        public static int DEF_NWPROF_5_VPN_ENABLE_PING() { return configKeys.getDefvalNwprof5VpnEnablePing(); }
        public static int DEF_WPB_PHONEBOOK_SERVICE() { return configKeys.getDefvalWpbPhonebookService(); }
        public static int viewLabel() { return configKeys.getCom0501MenuDetail(); }
        public static int voiceMailEnabledDefault() { return configKeys.getDefvalVoiceMailNotification(); }
        public static int voiceMailPasswordErrorMessage() { return configKeys.getCom9902AlertInvalVoiceMailPasswd(); }
        public static int vpnModeEnabledKey() { return configKeys.getDefvalShowVpnSettings(); }
        public static int vpnModeVisibleResId() { return configKeys.getDefvalShowVpnSettings(); }
        public static int DEF_NWPROF_5_VPN_PING_INTERVAL() { return configKeys.getDefvalNwprof5VpnPingInterval(); }
        public static int DEF_WPB_PHOTO_CANCEL_ON_ACCEPT() { return configKeys.getDefvalWpbPhotoCancelOnAccept(); }
        public static int waitingText() { return configKeys.getCom9926Waiting(); }
        public static int webRtcCallLabel() { return configKeys.getSp21Call(); }
        public static int webRtcCallText() { return configKeys.getSp21Freecall(); }
        public static int wifiCodecMode() { return configKeys.getDefvalAutoSelectWifiCodec(); }
        public static int wifiPrimaryCodecTitle() { return configKeys.getCodecWifiPrimaryTitle(); }
        public static int wifiSecondaryCodecTitle() { return configKeys.getCodecWifiSecondaryTitle(); }
        public static int withheldNumberLabel() { return configKeys.getClogPrivateNum(); }
        public static int wpbLoggedInSummaryRes() { return configKeys.getCom0103WpbEnabled(); }
        public static int wpbSummaryRes() { return configKeys.getCom0103WpbDisabled(); }
        public static int DEF_NWPROF_6_VPN_ENABLE_PING() { return configKeys.getDefvalNwprof6VpnEnablePing(); }
        public static int DEF_WPB_PHOTO_ENABLED() { return configKeys.getDefvalWpbPhotoEnabled(); }
        public static int DEF_LOG_MAX_FILES() { return configKeys.getDefvalLogcatMaxFiles(); }
        public static int DEF_NWPROF_6_VPN_PING_INTERVAL() { return configKeys.getDefvalNwprof6VpnPingInterval(); }
        public static int DEF_WPB_REQ_PICTURE_TIMEOUT() { return configKeys.getDefvalWpbReqPictureTimeout(); }
        public static int yesButton() { return configKeys.getCommonYes(); }
        public static int yesLabel() { return configKeys.getCommonYes(); }
        public static int DEF_LOG_MAX_FILE_SIZE() { return configKeys.getDefvalLogcatMaxSize(); }
        public static int DEF_NWPROF_7_VPN_ENABLE_PING() { return configKeys.getDefvalNwprof7VpnEnablePing(); }
        public static int DEF_WPB_REQ_WPB_TIMEOUT() { return configKeys.getDefvalWpbReqWpbTimeout(); }
        public static int getPrivacyVersionSettingId() { return configKeys.getDefvalPrivacyPolicyAgreementVersion(); }
        public static int getPushTimeoutDefaultId() { return configKeys.getDefvalPushCallHttpReqTimeout(); }
    }

    /**
     * More string ids, under resource-style names.
     */
    public static final class Strings {
        private Strings() {
        }

        public static int cost_saving_display_url() { return configKeys.getCostSavingDisplayUrl(); }
        public static int defaultName() { return configKeys.getSp50NameCallmsg(); }
        public static int saving_suggestion_cost_one() { return configKeys.getSavingSuggestionCostOne(); }
        public static int saving_suggestion_effect() { return configKeys.getSavingSuggestionEffect(); }
        public static int saving_suggestion_save() { return configKeys.getSavingSuggestionSave(); }
        public static int saving_suggestion_sugesstion() { return configKeys.getSavingSuggestionSugesstion(); }
        public static int saving_suggestion_total_save() { return configKeys.getSavingSuggestionTotalSave(); }
    }

    /**
     * View ids under the names callers use.
     */
    public static final class ViewIds {
        private ViewIds() {
        }

        public static int acceptButton() { return viewIds.getSp52BtnAccept(); }
        public static int addContactButton() { return viewIds.getSp21BtnPlus(); }
        public static int adminTextViewId() { return viewIds.getPreferenceMessage(); }
        public static int bluetoothButton() { return viewIds.getSp50BtnBluetooth(); }
        public static int callButton() { return viewIds.getSp21BtnTel(); }
        public static int callButtonLabel() { return viewIds.getSp21TextTel(); }
        public static int callIcon() { return viewIds.getSp21IconCall(); }
        public static int callLabel() { return viewIds.getSp21TextCall(); }
        public static int callLogItemList() { return viewIds.getSp32ListContainer(); }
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
        public static int durationLabel() { return viewIds.getSp50DurationLabel(); }
        public static int durationText() { return viewIds.getSp50Duration(); }
        public static int elapsedTime() { return viewIds.getSp50Duration(); }
        public static int elapsedTimeLabel() { return viewIds.getSp50DurationLabel(); }
        public static int endedPanel() { return viewIds.getSp54(); }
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
        public static int homeItemId() { return viewIds.getCom9902MenuDeleteSettings(); }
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
        private ColorIds() {
        }

        public static int colorGood() { return capabilityCodes.getMonitorGood(); }
        public static int colorBad() { return capabilityCodes.getMonitorBad(); }
        public static int colorNeutral() { return capabilityCodes.getMonitorNeutral(); }
        public static int getSearchTextColorId() { return capabilityCodes.getSearchText(); }
        public static int paletteColor0() { return capabilityCodes.getAliceblue(); }
        public static int paletteColor1() { return capabilityCodes.getAntiquewhite(); }
        public static int paletteColor2() { return capabilityCodes.getAqua(); }
        public static int paletteColor3() { return capabilityCodes.getAquamarine(); }
        public static int paletteColor4() { return capabilityCodes.getAzure(); }
        public static int paletteColor5() { return capabilityCodes.getBeige(); }
        public static int paletteColor6() { return capabilityCodes.getBisque(); }
        public static int paletteColor7() { return capabilityCodes.getBlack(); }
        public static int paletteColor8() { return capabilityCodes.getBlanchedalmond(); }
        public static int paletteColor9() { return capabilityCodes.getBlue(); }
        public static int paletteColor10() { return capabilityCodes.getBlueviolet(); }
        public static int paletteColor11() { return capabilityCodes.getBrown(); }
        public static int paletteColor12() { return capabilityCodes.getBurlywood(); }
        public static int paletteColor13() { return capabilityCodes.getCadetblue(); }
        public static int paletteColor14() { return capabilityCodes.getChartreuse(); }
        public static int paletteColor15() { return capabilityCodes.getChocolate(); }
        public static int paletteColor16() { return capabilityCodes.getCoral(); }
        public static int paletteColor17() { return capabilityCodes.getCornflowerblue(); }
        public static int paletteColor18() { return capabilityCodes.getCornsilk(); }
        public static int paletteColor19() { return capabilityCodes.getCrimson(); }
        public static int paletteColor20() { return capabilityCodes.getCyan(); }
        public static int paletteColor21() { return capabilityCodes.getDarkblue(); }
        public static int paletteColor22() { return capabilityCodes.getDarkcyan(); }
        public static int paletteColor23() { return capabilityCodes.getDarkgoldenrod(); }
        public static int paletteColor24() { return capabilityCodes.getDarkgray(); }
        public static int paletteColor25() { return capabilityCodes.getDarkgreen(); }
        public static int paletteColor26() { return capabilityCodes.getDarkkhaki(); }
        public static int paletteColor27() { return capabilityCodes.getDarkmagenta(); }
        public static int paletteColor28() { return capabilityCodes.getDarkolivegreen(); }
        public static int paletteColor29() { return capabilityCodes.getDarkorange(); }
        public static int paletteColor30() { return capabilityCodes.getDarkorchid(); }
        public static int paletteColor31() { return capabilityCodes.getDarkred(); }
        public static int paletteColor32() { return capabilityCodes.getDarksalmon(); }
        public static int paletteColor33() { return capabilityCodes.getDarkseagreen(); }
        public static int paletteColor34() { return capabilityCodes.getDarkslateblue(); }
        public static int paletteColor35() { return capabilityCodes.getDarkslategray(); }
        public static int paletteColor36() { return capabilityCodes.getDarkturquoise(); }
        public static int paletteColor37() { return capabilityCodes.getDarkviolet(); }
        public static int paletteColor38() { return capabilityCodes.getDeeppink(); }
        public static int paletteColor39() { return capabilityCodes.getDeepskyblue(); }
        public static int paletteColor40() { return capabilityCodes.getDimgray(); }
        public static int paletteColor41() { return capabilityCodes.getDodgerblue(); }
        public static int paletteColor42() { return capabilityCodes.getFirebrick(); }
        public static int paletteColor43() { return capabilityCodes.getFloralwhite(); }
        public static int paletteColor44() { return capabilityCodes.getForestgreen(); }
        public static int paletteColor45() { return capabilityCodes.getFuchsia(); }
        public static int paletteColor46() { return capabilityCodes.getGainsboro(); }
        public static int paletteColor47() { return capabilityCodes.getGhostwhite(); }
        public static int paletteColor48() { return capabilityCodes.getGold(); }
        public static int paletteColor49() { return capabilityCodes.getGoldenrod(); }
        public static int paletteColor50() { return capabilityCodes.getGray(); }
        public static int paletteColor51() { return capabilityCodes.getGreen(); }
        public static int paletteColor52() { return capabilityCodes.getGreenyellow(); }
        public static int paletteColor53() { return capabilityCodes.getHoneydew(); }
        public static int paletteColor54() { return capabilityCodes.getHotpink(); }
        public static int paletteColor55() { return capabilityCodes.getIndianred(); }
        public static int paletteColor56() { return capabilityCodes.getIndigo(); }
        public static int paletteColor57() { return capabilityCodes.getIvory(); }
        public static int paletteColor58() { return capabilityCodes.getKhaki(); }
        public static int paletteColor59() { return capabilityCodes.getLavender(); }
        public static int paletteColor60() { return capabilityCodes.getLavenderblush(); }
        public static int paletteColor61() { return capabilityCodes.getLawngreen(); }
        public static int paletteColor62() { return capabilityCodes.getLemonchiffon(); }
        public static int paletteColor63() { return capabilityCodes.getLightblue(); }
        public static int paletteColor64() { return capabilityCodes.getLightcoral(); }
        public static int paletteColor65() { return capabilityCodes.getLightcyan(); }
        public static int paletteColor66() { return capabilityCodes.getLightgoldenrodyellow(); }
        public static int paletteColor67() { return capabilityCodes.getLightgreen(); }
        public static int paletteColor68() { return capabilityCodes.getLightgrey(); }
        public static int paletteColor69() { return capabilityCodes.getLightpink(); }
        public static int paletteColor70() { return capabilityCodes.getLightsalmon(); }
        public static int paletteColor71() { return capabilityCodes.getLightseagreen(); }
        public static int paletteColor72() { return capabilityCodes.getLightskyblue(); }
        public static int paletteColor73() { return capabilityCodes.getLightslategray(); }
        public static int paletteColor74() { return capabilityCodes.getLightsteelblue(); }
        public static int paletteColor75() { return capabilityCodes.getLightyellow(); }
        public static int paletteColor76() { return capabilityCodes.getLime(); }
        public static int paletteColor77() { return capabilityCodes.getLimegreen(); }
        public static int paletteColor78() { return capabilityCodes.getLinen(); }
        public static int paletteColor79() { return capabilityCodes.getMagenta(); }
        public static int paletteColor80() { return capabilityCodes.getMaroon(); }
        public static int paletteColor81() { return capabilityCodes.getMediumaquamarine(); }
        public static int paletteColor82() { return capabilityCodes.getMediumblue(); }
        public static int paletteColor83() { return capabilityCodes.getMediumorchid(); }
        public static int paletteColor84() { return capabilityCodes.getMediumpurple(); }
        public static int paletteColor85() { return capabilityCodes.getMediumseagreen(); }
        public static int paletteColor86() { return capabilityCodes.getMediumslateblue(); }
        public static int paletteColor87() { return capabilityCodes.getMediumspringgreen(); }
        public static int paletteColor88() { return capabilityCodes.getMediumturquoise(); }
        public static int paletteColor89() { return capabilityCodes.getMediumvioletred(); }
        public static int paletteColor90() { return capabilityCodes.getMidnightblue(); }
        public static int paletteColor91() { return capabilityCodes.getMintcream(); }
        public static int paletteColor92() { return capabilityCodes.getMistyrose(); }
        public static int paletteColor93() { return capabilityCodes.getMoccasin(); }
        public static int paletteColor94() { return capabilityCodes.getNavajowhite(); }
        public static int paletteColor95() { return capabilityCodes.getNavy(); }
        public static int paletteColor96() { return capabilityCodes.getOldlace(); }
        public static int paletteColor97() { return capabilityCodes.getOlive(); }
        public static int paletteColor98() { return capabilityCodes.getOlivedrab(); }
        public static int paletteColor99() { return capabilityCodes.getOrange(); }
        public static int paletteColor100() { return capabilityCodes.getOrangered(); }
        public static int paletteColor101() { return capabilityCodes.getOrchid(); }
        public static int paletteColor102() { return capabilityCodes.getPalegoldenrod(); }
        public static int paletteColor103() { return capabilityCodes.getPalegreen(); }
        public static int paletteColor104() { return capabilityCodes.getPaleturquoise(); }
        public static int paletteColor105() { return capabilityCodes.getPalevioletred(); }
        public static int paletteColor106() { return capabilityCodes.getPapayawhip(); }
        public static int paletteColor107() { return capabilityCodes.getPeachpuff(); }
        public static int paletteColor108() { return capabilityCodes.getPeru(); }
        public static int paletteColor109() { return capabilityCodes.getPink(); }
        public static int paletteColor110() { return capabilityCodes.getPlum(); }
        public static int paletteColor111() { return capabilityCodes.getPowderblue(); }
        public static int paletteColor112() { return capabilityCodes.getPurple(); }
        public static int paletteColor113() { return capabilityCodes.getRed(); }
        public static int paletteColor114() { return capabilityCodes.getRosybrown(); }
        public static int paletteColor115() { return capabilityCodes.getRoyalblue(); }
        public static int paletteColor116() { return capabilityCodes.getSaddlebrown(); }
        public static int paletteColor117() { return capabilityCodes.getSalmon(); }
        public static int paletteColor118() { return capabilityCodes.getSandybrown(); }
        public static int paletteColor119() { return capabilityCodes.getSeagreen(); }
        public static int paletteColor120() { return capabilityCodes.getSeashell(); }
        public static int paletteColor121() { return capabilityCodes.getSienna(); }
        public static int paletteColor122() { return capabilityCodes.getSilver(); }
        public static int paletteColor123() { return capabilityCodes.getSkyblue(); }
        public static int paletteColor124() { return capabilityCodes.getSlateblue(); }
        public static int paletteColor125() { return capabilityCodes.getSlategray(); }
        public static int paletteColor126() { return capabilityCodes.getSnow(); }
        public static int paletteColor127() { return capabilityCodes.getSpringgreen(); }
        public static int paletteColor128() { return capabilityCodes.getSteelblue(); }
        public static int paletteColor129() { return capabilityCodes.getTan(); }
        public static int paletteColor130() { return capabilityCodes.getTeal(); }
        public static int paletteColor131() { return capabilityCodes.getThistle(); }
        public static int paletteColor132() { return capabilityCodes.getTomato(); }
        public static int paletteColor133() { return capabilityCodes.getTurquoise(); }
        public static int paletteColor134() { return capabilityCodes.getViolet(); }
        public static int paletteColor135() { return capabilityCodes.getWheat(); }
        public static int paletteColor136() { return capabilityCodes.getWhite(); }
        public static int paletteColor137() { return capabilityCodes.getWhitesmoke(); }
        public static int paletteColor138() { return capabilityCodes.getYellow(); }
        public static int paletteColor139() { return capabilityCodes.getYellowgreen(); }
    }

    /**
     * Drawable ids under the names callers use.
     */
    public static final class DrawableIds {
        private DrawableIds() {
        }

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
        public static int incomingIcon() { return drawableIds.getD4HistoryIconIncoming(); }
        public static int outgoingIcon() { return drawableIds.getD4HistoryIconOutgoing(); }
        public static int missedIcon() { return drawableIds.getD4HistoryIconMissed(); }
        public static int sentIcon() { return drawableIds.getD4HistoryIconReturn(); }
        public static int groupCallIcon() { return drawableIds.getReceiveGroupCall(); }
        public static int acceptActionIcon() { return drawableIds.getD22AnswerNNfP(); }
        public static int declineActionIcon() { return drawableIds.getD22DeclineNNfP(); }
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
        private LayoutIds() {
        }

        public static int callScreen() { return layoutIds.getActSp50(); }
        public static int getCallLayout() { return layoutIds.getCustomIncomingNotification(); }
        public static int dialerFragment() { return layoutIds.getActSp21(); }
        public static int getContactRowLayout() { return layoutIds.getSubSp11Item(); }
        public static int getContactListLayout() { return layoutIds.getActSp11(); }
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
        private ConfigProvider() {
        }

        public static int com9902Preferences() { return xmlResources.getPrefCom9902(); }
        public static int getPreferenceResId() { return xmlResources.getPrefCom9902s(); }
        public static int com9903Preferences() { return xmlResources.getPrefCom9903(); }
        public static int getPrefsXml9904() { return xmlResources.getPrefCom9904(); }
        public static int getPrefsXml9905() { return xmlResources.getPrefCom9905(); }
        public static int getPrefsXml9906() { return xmlResources.getPrefCom9906(); }
        public static int leadingRtpPrefsXml() { return xmlResources.getPrefCom9917(); }
        public static int debugAppSettingsXml() { return xmlResources.getPrefCom9922(); }
        public static int getWpbPrefsResource() { return xmlResources.getPrefCom9924(); }
        public static int getPushPrefsResource() { return xmlResources.getPrefCom9925(); }
        public static int getCallTestPrefsResource() { return xmlResources.getPrefCom9926(); }
        public static int getControlPlanePrefsResource() { return xmlResources.getPrefControlPlane(); }
        public static int eSoundPreferenceFragment() { return xmlResources.getPrefCom9909(); }
        public static int userPlanePreferenceFragment() { return xmlResources.getPrefUserPlane(); }
        public static int getPreferenceFragmentId() { return xmlResources.getPrefCallSetting(); }
        public static int getPreferenceLayout() { return xmlResources.getPrefCom0106(); }
        public static int debugPreferenceXml() { return xmlResources.getPrefNetworkMonitorDebug(); }
        public static int monitoringPreferenceXml() { return xmlResources.getPrefNetworkMonitor(); }
        public static int getPreferenceXml() { return xmlResources.getPrefCom0103(); }
        public static int preferencesResource() { return xmlResources.getPrefCom0101(); }
    }

    /**
     * Raw sound ids; sstResId has no sound in this app and gives -1.
     */
    public static final class SoundIds {
        private SoundIds() {
        }

        public static int ringbackResId() { return registrationCodes.getRawRbt(); }
        public static int onholdResId() { return registrationCodes.getRawHold(); }
        public static int sdt5sResId() { return registrationCodes.getRawSdt5s(); }
        public static int btResId() { return registrationCodes.getRawBt(); }
        public static int sstResId() { return registrationCodes.getUnsetRaw(); }
        public static int silentResId() { return registrationCodes.getRawSilent(); }
    }

    /**
     * Menu ids.
     */
    public static final class MenuRes {
        private MenuRes() {
        }

        public static int com9902Menu() { return menuResources.getMenuCom9902(); }
        public static int getAdminMenuId() { return menuResources.getMenuCom9902(); }
    }

    /**
     * Dimension ids.
     */
    public static final class DimenRes {
        private DimenRes() {
        }

        public static int getListPaddingId() { return callOptions.getCommonListPadding(); }
    }

    /**
     * Style ids.
     */
    public static final class StyleIds {
        private StyleIds() {
        }

        // CallLogDeleteActivity hands this to the list as its empty-text size: a dimen.
        public static int getThemeId() { return callOptions.getCommonListEmptyTextSize(); }
    }

    /**
     * Theme ids.
     */
    public static final class Theme {
        private Theme() {
        }

        public static int getThemeResId() { return callCallback.getSettingsTheme(); }
    }

    /**
     * Array ids.
     */
    public static final class ArrayIds {
        private ArrayIds() {
        }

        public static int getSipTosArrayId() { return callListener.getSipIpHeaderTosValues(); }
    }
}
