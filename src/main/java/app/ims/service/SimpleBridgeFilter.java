/*
 * Screens incoming SIP requests for the VoIP call enabler and decides whether each may go on or
 * gets a SIP error status. checkRequest runs four checks in a fixed order: request URI, media
 * offer, busy state and session timer. It returns the first non-null FilterResult, or null to
 * accept, and tags accepted group calls with an extra header. The busy flag is shared between the
 * broadcast receiver installed by start and the busy check. Busy rejections and framework
 * rejections go through recordMissedCall, which writes the call log, refreshes notifications and
 * counts the incoming call.
 */
package app.ims.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import app.call.resolve.CallServiceResolver;
import app.call.view.CallIntents;
import app.calling.CallNotifier;
import app.calling.CommonUtil;
import app.analytics2.VoipUtils;
import app.callback.AppIoException;
import app.log2.BackgroundExecutor;
import app.log2.Logger;
import app.log2.TelephonyUtils;

import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallInfoProvider;
import com.altaria.android.ims.core.service.BasicIpphoneService;
import com.altaria.android.ims.core.service.ImsService;
import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsStore;

import config.ConfigKeys;

import i5.SdpBody;

import app.sdp.Attribute;
import app.sdp.MediaLine;
import app.sdp.RtpMap;
import app.sdp.SessionDescription;

import app.sip.InviteRequest;
import sip.SipRequest;

import app.sip.header.HeaderValues;
import app.sip.header.SessionExpiresHeader;

import app.uri.CallTarget;
import p5.SipUri;
import app.sip.uri.TelUri;

import locator.ServiceLocator;

import framework.ConfigProvider;
import app.contacts.ContactsAccessChecker;
import framework.Enabler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class SimpleBridgeFilter implements Enabler.Filter {
  private static final String TAG = "SimpleBridgeFilter";

  private ConfigProvider settings;
  private Context context;
  private boolean voipBusy;
  /**
   * Keeps voipBusy in step with ACTION_BUSY broadcasts; a broadcast without the "phone.state"
   * extra counts as not busy. It only receives between start and stop.
   */
  private BroadcastReceiver busyReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Logger.debug(TAG, "onReceive: " + intent);
      if (CallIntents.ACTION_BUSY.equals(intent.getAction())) {
        voipBusy = intent.getBooleanExtra("phone.state", false);
        Logger.debug(TAG, "onReceive: busy = " + voipBusy);
      }
    }
  };

  SimpleBridgeFilter(ConfigProvider settings, Context context) {
    this.settings = settings;
    this.context = context;
    this.voipBusy = false;
  }

  /**
   * Two busy cases, both answered with 486 and recorded as a missed call. The device case applies
   * only while VoIP is reported disabled and telephony is in a call. The VoIP case applies
   * whenever the last busy broadcast said busy. Null means the request may proceed.
   */
  private Enabler.FilterResult checkBusy(SipRequest request) {
    if (!VoipUtils.isVoipEnabled(this.context)&&TelephonyUtils.isInCall2(this.context)) {
      Logger.info(TAG, "checkBusy: Device call state is busy.");
      recordMissedCall(request);

      // Only a BasicIpphoneService context gets its idle timer restarted with 10000 and the
      // rejection reported as DEVICE_BUSY; any other context is just logged.
      if(context instanceof BasicIpphoneService ){
        ((BasicIpphoneService)context).stopIdleTimer();
        ((BasicIpphoneService)context).startIdleTimer(10000);
        ((BasicIpphoneService)context).onCallRejected(BasicIpphoneService.RejectCause.DEVICE_BUSY);
      }
      else{
        Logger.warning(TAG, "checkBusy: unexpected context,context=["+context+"]");
      }
      return new Enabler.FilterResult(486,
              "Device call state is busy");
    }

    if (voipBusy) {
      Logger.info(TAG, "checkBusy: VoIP client is busy.");
      recordMissedCall(request);
      return new Enabler.FilterResult(486,
              "VoIP client is busy");
    }

    return null;
  }

  /**
   * Accepts when the user and host of the registered URI both equal those of the request URI,
   * compared case-sensitively with equals. Any mismatch gives 404. Any exception inside the
   * comparison, for example a null user or a null registered URI, also gives 404. The whole check
   * is skipped while the random-URI setting is off.
   */
  private Enabler.FilterResult checkRequestUri(SipRequest request) {
    if (!isRandomUriCheckEnabled()) {
      Logger.verbose(TAG, "skip checking random uinfo");
      return null;
    }
    SipUri registeredTarget = (SipUri)getRegisteredUri();
    SipUri requestTarget = (SipUri)request.getRequestUri();
    try {
      if (registeredTarget.getUser().equals(requestTarget.getUser())
              && registeredTarget.getHost().equals(requestTarget.getHost())) {
        Logger.verbose(TAG, "request/registering URI match: req=[" + requestTarget +
                "], reg=[" + registeredTarget + "]");
        return null;
      }
      Logger.warning(TAG ,"request/registering URI mismatch: req=[" + requestTarget +
              "], reg=[" + registeredTarget + "]");
      return new Enabler.FilterResult(404,
              "unexpected request URI");
    }
    catch (Exception e) {
      Logger.error(TAG, "failed to check request/registering URIs: req=[" + requestTarget +
              "], reg=[" + registeredTarget + "]" ,e);
      return new Enabler.FilterResult(404,"unexpected request URI");
    }
  }

  /**
   * Applies only when the request has the "timer" option and a Session-Expires header. The minimum
   * comes from settings, and equal values pass. Example: with a minimum of 90, an offer of 60 is
   * answered 422 with a fresh header carrying 90, while an offer of 90 is accepted.
   */
  private Enabler.FilterResult checkSessionExpires(SipRequest request) {
    if (!request.hasOption(235012178, "timer")) {
      return null;
    }
    SessionExpiresHeader header = (SessionExpiresHeader)request.getHeader(50921549);
    if (header == null) {
      return null;
    }

    long min = SettingsStore.getItem(context, "spitz.call",
      65543).getIntValue();
    long expires = header.getExpires();
    if (min <= expires) {
      return null;
    }
    Logger.info(TAG, "too small session-expires: session-expires=[" +
                    expires +"],min-se=[" + min +"]");
    header = new SessionExpiresHeader();
    header.setExpires(min);
      HeaderValues values = new HeaderValues(
                      17367075, header);
      return new Enabler.FilterResult(
                      422,
                      "Session Interval Too Small", values);
  }

  /**
   * The offer is accepted as soon as one audio line holds any supported codec. Codecs are compared
   * as strings. An offer with no audio lines, or with no match on any of them, gets 488. A request
   * without a body carries no offer and passes; the 200 then carries this side's offer.
   */
  private Enabler.FilterResult checkMediaOffer(SipRequest request) {
    if (request.getBody() == null) {
      return null;
    }
    Set<String> supported = getSupportedCodes();
    StringBuffer buffer = new StringBuffer();
    buffer.append("supported=[");
    Iterator<String> iter = supported.iterator();
    while (iter.hasNext()) {
      buffer.append(iter.next());
      buffer.append(", ");
    }
    buffer.delete(buffer.length() - 2, buffer.length());
    buffer.append("]");
    Logger.warning(TAG, buffer.toString());
    // A body that is not an SdpBody yields zero media lines, so it falls through to 488 like an
    // offer without audio.
    SessionDescription sdp = (request.getBody() instanceof SdpBody)
            ? ((SdpBody)request.getBody()).getSdp() : null;
    int mediaCount = (sdp != null) ? sdp.getMediaCount() : 0;
    for (int i = 0; i < mediaCount; i++) {
      MediaLine audio = sdp.getMedia(i);
      if ("audio".equals(audio.getMediaType())) {
        int codecCount = audio.getCodecCount();
        buffer.setLength(0);
        buffer.append("offer=[");
        for (int j = 0; j < codecCount; j++) {
          if (j > 0) {
            buffer.append(", ");
          }
          buffer.append(audio.getCodec(j));
        }
        buffer.append("]");
        Logger.warning(TAG, buffer.toString());
        // A match on this line accepts at once; otherwise the loop moves on to the next audio line
        // rather than rejecting.
        for (int j = 0; j < codecCount; j++) {
          if (supported.contains(audio.getCodec(j))) {
            return null;
          }
        }
        // In spec mode, a SILK rtpmap attribute on this audio line can still accept the offer when
        // its clock rate is enabled in settings.
        if (ContactsAccessChecker.isSpec(getSpecMode())) {
          for (int j = 0; j < audio.getAttributeCount(); ++j) {
            Attribute rtpmap = audio.getAttribute(j);
            if ((rtpmap instanceof RtpMap)
              && isSilkEnabled((RtpMap)rtpmap)) {
              return null;
            }
          }
        }
      }
    }
    Logger.warning(TAG, "No acceptable media are found.");
    return new Enabler.FilterResult(
                    488,
                    "Media are unacceptable");
  }

  /**
   * Prefers the configured telephone number. Only if reading it throws does it fall back to the
   * user part of the To URI. If the configured value comes back null without an exception, null is
   * returned with no fallback.
   */
  private String getTelNumber(SipRequest request) {
    try {
      return CommonUtil.getDefaultSettingString(context, ConfigKeys.TEL_NUMBER);
    } catch (Exception e) {
      Logger.error(TAG, "failed to get VoIPConfig.S_TELNO", e);
    }
    try {
      SipUri telUri = (SipUri)request.getToHeader().getUri();
      return telUri.getUser();
    } catch (Exception e) {
      Logger.warning(TAG, "failed to get tel number in To header");
    }
    return null;
  }

  /**
   * Returns the number from the P-N-RepNo header: a tel URI gives its number and a SIP URI its
   * user part. It returns null when the header is absent, unparseable or another URI kind.
   */
  private String getRepNoTelNumber(SipRequest request) {
    String raw = request.getHeaderValue("P-N-RepNo");
    if (raw == null) {
      return null;
    }
    try {
      CallTarget uri = CallTarget.parse(raw);
      if (uri.isTel()) {
        TelUri telUri = (TelUri) uri;
        return telUri.getNumber();
      } else if (uri.isSip()) {
        return ((SipUri)uri).getUser();
      } else {
        Logger.warning(TAG, "P-N-RepNo has unknown URI");
        return null;
      }
    } catch (Exception e) {
      Logger.warning(TAG, "failed to parse P-N-RepNo header field: " + raw, e);
    }
    return null;
  }

  /**
   * Null when the settings lookup throws, which makes checkRequestUri answer 404.
   */
  private CallTarget getRegisteredUri() {
    try {
      return settings.getTarget(327683);
    } catch (AppIoException e) {
    }
    return null;
  }

  /**
   * Falls back to DEFAULT_SPEC_MODE when the setting cannot be read.
   */
  private int getSpecMode() {
    try {
      return settings.getInt(65537);
    } catch (AppIoException e) {
      Logger.error(TAG, "stop: failed to get spec mode", e);
    }
    return ContactsAccessChecker.DEFAULT_SPEC_MODE;
  }



  /**
   * Builds the set of codec strings compared against the offered codecs in checkMediaOffer. Each
   * flag sits at a base id plus an offset. Every network type except 0 uses offset 1, including -1
   * after a failed read, so cases 1 and 6 only restate the default. Example: type 0 reads 131082
   * for "0", type 6 reads 131083.
   */
  private Set<String> getSupportedCodes() {
    int networkType = -1;
    try {
      networkType = settings.getInt(65542);
    } catch (AppIoException e) {
      Logger.error(TAG, "failed to get network type", e);
    }
    // network type 0 uses the first setting of each pair, every other type the second
    int offset = 1;
    switch (networkType) {
    case 0:
      offset = 0;
      break;
    case 1:
      offset = 1;
      break;
    case 6:
      offset = 1;
      break;
    }

    Set<String> codecs = new HashSet<String>();
    if (SettingsStore.getItem(context, "spitz.call",
                    131082 + offset).getBoolValue()) {
      codecs.add("0");
    }
    if (SettingsStore.getItem(context, "spitz.call",
                    131080 + offset).getBoolValue()) {
      codecs.add("8");
    }
    if (SettingsStore.getItem(context, "spitz.call",
                    131084 + offset).getBoolValue()) {
      codecs.add("9");
    }
    if (SettingsStore.getItem(context, "spitz.call",
                    131086 + offset).getBoolValue()) {
      codecs.add("18");
    }

    // Codec "3" does not follow the base-plus-offset layout and has its own pair of ids.
    if (offset==0) {
      if (SettingsStore.getItem(context, "spitz.call", 131123).getBoolValue()) {
        codecs.add("3");
      }
    }else  {
      if (SettingsStore.getItem(context, "spitz.call", 131124).getBoolValue()) {
        codecs.add("3");
      }
    }

    return codecs;
  }

  /**
   * A missing settings item counts as disabled.
   */
  private boolean isSettingEnabled(int settingId) {
    ImsSettingsItem item = SettingsStore.getItem(context, "spitz.call", settingId);
    return (item != null && item.getBoolValue());
  }

  /**
   * A call is a group call only in spec mode version 6 or later, with P-N-RepNo present and
   * differing from the own number. Example: own number 100 with P-N-RepNo tel:200 is a group call.
   * An unparseable P-N-RepNo also compares unequal and counts as group, while an unknown own
   * number counts as not group.
   */
  private synchronized boolean isGroupCall(SipRequest request) {
    int specMode = getSpecMode();
    if (ContactsAccessChecker.isSpec(specMode) && ContactsAccessChecker.getVersion(specMode) >= 6) {
      String pNRepNo = request.getHeaderValue("P-N-RepNo");
      if (pNRepNo != null) {
        String telNumber = getTelNumber(request);
        if (telNumber == null) {
          return false;
        }
        Logger.debug(TAG, "isGroupCall: telno=[" + telNumber + "],p-n-repno=[" + pNRepNo + "]");
        return !(telNumber.equals(getRepNoTelNumber(request)));
      }
    }
    return false;
  }

  /**
   * Only SILK at 8000, 12000, 16000 or 24000 can pass; clock rates are compared as strings, and
   * each rate has its own setting. Unlike getSupportedCodes, a failed network-type read (-1)
   * rejects outright instead of using the second set.
   */
  private boolean isSilkEnabled(RtpMap rtpmap) {
    int networkType = -1;
    try {
      networkType = settings.getInt(65542);
    } catch (AppIoException e) {
      Logger.error(TAG, "failed to get network type", e);
    }
    if (networkType == -1) {
      return false;
    }
    if (networkType == 0) {
      if ("SILK".equals(rtpmap.getEncodingName())) {
        if ("8000".equals(rtpmap.getClockRate())) {
          return isSettingEnabled(131099);
        }
        if ("12000".equals(rtpmap.getClockRate())) {
          return isSettingEnabled(131102);
        }
        if ("16000".equals(rtpmap.getClockRate())) {
          return isSettingEnabled(131105);
        }
        if ("24000".equals(rtpmap.getClockRate())) {
          return isSettingEnabled(131108);
        }
      }
      return false;
    } else {
      if ("SILK".equals(rtpmap.getEncodingName())) {
        if ("8000".equals(rtpmap.getClockRate())) {
          return isSettingEnabled(131111);
        }
        if ("12000".equals(rtpmap.getClockRate())) {
          return isSettingEnabled(131114);
        }
        if ("16000".equals(rtpmap.getClockRate())) {
          return isSettingEnabled(131117);
        }
        if ("24000".equals(rtpmap.getClockRate())) {
          return isSettingEnabled(131120);
        }
      }
      return false;
    }
  }

  private boolean isRandomUriCheckEnabled() {
    return settings.getBoolean("framework", 131091);
  }

  private void showMissedCallNotification(final CallInfo callInfo) {
    CallNotifier.refresh(context, null);
  }

  /**
   * Group calls are never recorded. Otherwise a CallInfo of type 3, stamped with the current time,
   * is passed to the call service. Then either the latest push-call record for the number is
   * updated (duration 0, plus identifier, name and type copied) or, without push calls, the info
   * is inserted as a new log entry.
   */
  private void recordMissedCall(SipRequest request) {
    if (isGroupCall(request)) {
      return;
    }
    InviteRequest invite = request.getCaller();
    Logger.info(TAG, "missedNotification: caller=[" + invite + "]");

    CallInfo info = new CallInfo(3);
    info.setDate(System.currentTimeMillis());
    CallServiceResolver callService = (CallServiceResolver) SpitzApplication.getGlobal(2);
    callService.startCall(context, null, invite, info, request);

    if (PushCallUtils.isPushCallEnabled(context)) {
      CallInfo pushcallInfo = PushCallUtils.getLatestPushCallRecord(context, info.getNumber());
      if (pushcallInfo != null) {
        pushcallInfo.setDuration(0L);
        pushcallInfo.setCallIdentifier(info.getCallIdentifier());
        pushcallInfo.setName(info.getDisplayName());
        pushcallInfo.setType(info.getType());
        CallInfoProvider callInfoProvider = (CallInfoProvider) ServiceLocator.get(8);
        callInfoProvider.update(context, pushcallInfo);
      } else {
        Logger.warning(TAG, "Failed to update missed push call record: cannot find record in DB.");
      }

    } else {
      CallInfoProvider callInfoProvider = (CallInfoProvider) ServiceLocator.get(8);
      callInfoProvider.insert(context, info);
    }

    // In smart PBX mode the refresh runs in the background and the push-call dialog is ended;
    // every other case refreshes the notifier directly.
    if (context instanceof BasicIpphoneService  && ((BasicIpphoneService)context).isSmartPbxMode()) {
      BackgroundExecutor.runInBackground((BackgroundExecutor.Task) () -> showMissedCallNotification(info));
      ((BasicIpphoneService)context).onPushCallDialogEnded();
    } else {
      CallNotifier.refresh(context, null);
    }

    // Assumes the application context is a BaseComApplication; the cast throws otherwise.
    BaseComApplication application = (BaseComApplication)context.getApplicationContext();
    application.getPushHandler().logIncomingCount(false, callService.getRawNumber(settings));
  }

  /**
   * Records a missed call for requests the framework rejects.
   */
  @Override 
  public void onRequestRejected(SipRequest request) {
    Logger.debug(TAG, "rejectedRequest");
    recordMissedCall(request);
  }

  /**
   * The order decides the status code: a misaddressed request gets 404 before its media is looked
   * at. Unacceptable media gets 488 and is not recorded as missed, because the busy check never
   * runs for it. Busy is checked before the session timer.
   */
  @Override
  public Enabler.FilterResult checkRequest(SipRequest request) {
    // For a push-call INVITE, the idle timer is stopped and the pending push process cleared
    // before any check can reject.
    if (PushCallUtils.isPushCallEnabled(context) && request.isInvite() && (context instanceof ImsService)) {
      ((ImsService)context).stopIdleTimer();
      ((ImsService)context).setPushProcess(null);
    }

    Enabler.FilterResult result = checkRequestUri(request);
    if (result != null) {
      return result;
    }
    result = checkMediaOffer(request);
    if (result != null) {
      return result;
    }
    result = checkBusy(request);
    if (result != null) {
      return result;
    }
    result = checkSessionExpires(request);
    if (result != null) {
      return result;
    }

    if (isGroupCall(request)) {
      // The header value is the P-N-RepNo number, which may be null when that header could not be
      // parsed.
      request.addHeader("X-ncomfmc-b-group", getRepNoTelNumber(request));
    }

    return null;
  }

  /**
   * Never claims a request; the remaining callbacks do nothing.
   */
  @Override
  public synchronized boolean isRequestHandled(SipRequest request) {
    return false;
  }

  @Override
  public synchronized void onStatusChanged(int status) {
  }

  @Override
  public synchronized void onResponseReceived(SipRequest request) {
  }

  @Override
  public synchronized void onRequestTimeout(SipRequest request, int retry) {
  }

  /**
   * Clears any stale busy state, then listens for busy broadcasts. RECEIVER_NOT_EXPORTED keeps
   * other apps from delivering them.
   */
  public void start() {
    Logger.debug(TAG, "start");
    voipBusy = false;
    ContextCompat.registerReceiver(context, busyReceiver, new IntentFilter(CallIntents.ACTION_BUSY), ContextCompat.RECEIVER_NOT_EXPORTED);
  }

  /**
   * Any Throwable from unregistering is caught, such as the error Android raises when the receiver
   * was never registered.
   */
  public void stop() {
    Logger.debug(TAG, "stop");
    try {
      context.unregisterReceiver(busyReceiver);
    } catch (Throwable e) {
      Logger.error(TAG, "stop: failed to unregister recevier", e);
    }
    voipBusy = false;
  }
}
