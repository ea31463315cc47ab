/*
 * Base class for call event handlers. It gives every callback a handler can receive about a call a
 * default body, so a subclass overrides only the events it reacts to. Most defaults just write a
 * "do nothing" debug line tagged with getSummary(), so the log shows which handler let an event
 * pass. Two defaults act on the CallContext: onBluetoothConnectionChanged switches the call's
 * audio routing when a global setting allows it, and onRtpSessionEstablished passes the event on
 * to the context's call flow. The key and menu callbacks answer false unless overridden.
 */
package app.call.events;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import app.call.CallHandle;
import app.log2.Logger;
import com.altaria.android.ims.call.SpitzApplication;

/**
 * Abstract because each handler must supply its own name, summary and description; the
 * RecordPermissions contract is taken on here for every subclass.
 */
abstract public class CallEventAdapter implements RecordPermissions {

    /**
     * Read only by toString(), together with getDescription(); no callback here uses it.
     */
    abstract public String                      getName();
    /**
     * Serves as the log tag in the defaults, so each callback that is not overridden calls it at
     * least once per event.
     */
    abstract public String                      getSummary();
    abstract public String                      getDescription();

    @Override
    public String                               toString()
    {
        // Joins name and description with one space, e.g. name "Ringing" and description "waits
        // for answer" give "Ringing waits for answer"; a null from either getter appears as the
        // text "null".
        return getName() + " " + getDescription();
    }

    /**
     * Like most callbacks below, the default only logs and never touches the context, so an
     * override of these logging-only defaults loses nothing by skipping super.
     */
    public void                                 onRetry( CallContext context )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void                                 onRedirected( CallContext context, int code, String reason )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void                                 onCancelled( CallContext context )
    {
        Logger.debug( getSummary(), "do nothing");
    }
    public void                                 onIntentReceived( CallContext context, Intent intent )
    {
        Logger.debug( getSummary(), "do nothing");
    }
    public void                                 onServerResponse( CallContext context, int code, int progress, String message )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void                                 onHangupRequested( CallContext context )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void                                 onHoldRequested( CallContext context, boolean local )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void                                 onCallWaiting( CallContext context )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void                                 onHeld( CallContext context )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void                                 onResumed( CallContext context )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void                                 onRingingChanged( CallContext context, int ringing )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void                                 onQualityChanged( CallContext context, int quality, int strength )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void                                 onSignalLevelChanged( CallContext callContext, int signal )
    {
        Logger.debug( getSummary(), "do nothing");
    }
    public void                                 onParkHold( CallContext context )
    {
        // Unlike most defaults, the log text names the callback, which makes park-hold events easy
        // to pick out in the log.
        Logger.debug( getSummary(), "do nothing (onParkHold)");
    }

    public void                                 onTransferStarted( CallContext context )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void                                 onStandby( CallContext context )
    {
        Logger.debug( getSummary(), "do nothing");
    }
    public void                                 onRegistrationEvent( CallContext context, int registration, int nattingTest, String message )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void                                 onCallForwarded( CallContext context )
    {
        Logger.debug( getSummary(), "do nothing");
    }
    public void onConnected( CallContext callContext )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void onAnswered( CallContext callContext )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void onReconnecting( CallContext callContext )
    {
        Logger.debug( getSummary(), "do nothing");
    }
    public void onNumberChanged( CallContext callContext, String newNumber )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void onTextReceived( CallContext callContext, String s )
    {
        Logger.debug( getSummary(), "do nothing");
    }

    public void onAnswerStarted( CallContext callContext )
    {
        Logger.debug( getSummary(), "do nothing" );
    }


    public void onTransCancelSmartPBX(CallContext callContext ) {
        // The log text names the callback, as in onParkHold and onDtmfAutoSent, so this default is
        // easy to find in the log.
        Logger.debug( getSummary(), "onTransCancelSmartPBX do nothing" );
    }

    public void onStatusChanged(CallContext callContext, int pri, int sub) {
        Logger.debug( getSummary(), "do nothing" );
    }

    public void onMicPermissionChanged( CallContext callContext, boolean isMicPermissionGranted ) {
        // Logs the new permission value as well, so the log shows whether microphone access was
        // granted or withdrawn even when no handler reacts.
        Logger.debug( getSummary(), "onMicPermissionChanged do nothing. isMicPermissionGranted: " + isMicPermissionGranted );
    }

    public void onErrorText( CallContext callContext, int code, String text){
        Logger.debug( getSummary(), "do nothing" );
    }

    public void onDiagnostic(CallContext callContext, int waveLen, int preBuffer, int jitter) {
        // Logged at warning level rather than debug, so unhandled diagnostic reports stay visible
        // when debug output is filtered out; the wave length, buffer and jitter values themselves
        // are dropped.
        Logger.warning( getSummary(), "do nothing" );
    }

    public void onInputLevelChanged( CallContext callContext, int input )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void onVolumeChanged( CallContext callContext, int output )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void onCodecChanged( CallContext context, int codec) {
        Logger.debug( getSummary(), "do nothing" );
    }

    public void onVideoChanged(CallContext callContext, boolean enabled) {
        Logger.debug( getSummary(), "do nothing" );
    }

    public void onRecordingChanged(CallContext callContext, boolean recording) {
        Logger.debug( getSummary(), "do nothing" );
    }
    public void onFlagChanged(CallContext callContext, int type, boolean enabled){
        Logger.debug( getSummary(), "do nothing" );
    }

    public void onDisconnected(CallContext callContext) {
        Logger.debug( getSummary(), "do nothing" );
    }

    /**
     * The CallHandle argument is ignored here; an override receives the updated handle through it.
     */
    public void onCallInfoUpdated(CallContext callContext, CallHandle callHandle) {
        Logger.debug( getSummary(), "do nothing" );
    }

    public void onTimeout(CallContext callContext) {
        Logger.debug( getSummary(), "do nothing" );
    }


    public void onSipInfo(CallContext callContext, int type, String content) {
        Logger.debug( getSummary(), "do nothing" );
    }

    public void onCallRejected(CallContext callContext) {
        Logger.debug( getSummary(), "do nothing" );
    }

    public void onMessageReceived(CallContext callContext, int type, String content) {
        Logger.debug( getSummary(), "do nothing" );
    }

    /**
     * Called when the session's Bluetooth connection changes; switches the
     * audio route when Bluetooth handling is enabled.
     *
     * @param context
     *            the call session.
     * @param value
     *            whether Bluetooth is connected.
     */
    public void onBluetoothConnectionChanged( CallContext context, boolean value ) {
        // Reads global setting 14 and unboxes it; a null value would throw NullPointerException
        // and a value of another type ClassCastException, both before anything is logged.
        boolean support = ( (Boolean) SpitzApplication.getGlobal( 14 ) );
        // With the setting off the event is only logged and the current routing is left as it is.
        if( !support )
        {
            Logger.debug( getSummary(), "do nothing" );
            return;
        }
        // isSpeakerOn() is read only for this log line; the speaker state does not affect which
        // route is chosen below.
        Logger.debug( getSummary(), "onSessionBluetoothConnected connected=[" + value + "], isSpeakerOn=[" +
                context.isSpeakerOn() + "]" );
        // Connected selects routing 3 and disconnected routing 2, e.g. a dropped Bluetooth link
        // leads to setRouting(2) whatever the speaker state.
        if( value )
            context.getCallControl().setRouting(3);
        else context.getCallControl().setRouting(2);

    }

    public void onMuteChanged( CallContext context, boolean muted )
    {
        Logger.debug(getSummary(), "do nothing");

    }

    public void onConferenceJoined(CallContext callContext) {
        Logger.debug(getSummary(), "do nothing");
    }

    public void onTransferCancelled(CallContext callContext ) {
        Logger.debug(getSummary(), "do nothing");
    }


    public void                                 onRemoteInfo( CallContext context, int type, String reason )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onDtmfSent( CallContext context, int ch )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onDtmfAutoSent( CallContext context, String msg )
    {
        Logger.debug(getSummary(), "onDTMFAutoSent do nothing");
    }

    public void                                 onSpeakerChanged( CallContext context, boolean on )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onLocalHoldChanged( CallContext context, boolean held )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onRemoteHoldChanged( CallContext context, boolean held )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onProgressChanged( CallContext context, int progress )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onCallReleased( CallContext context )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onStateChanged( CallContext context, int state )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    /**
     * UI op 3: the user rejects the call.
     */
    public void                                 onRejected( CallContext context )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    /**
     * Message 303: the session of a channel failed with a SIP cause.
     */
    public void                                 onCallFailed( CallContext context, int channel, int cause, String reason )
    {
        // Channel, cause and reason are all dropped by default; a handler that must react to
        // failed sessions has to override this.
        Logger.debug(getSummary(), "do nothing");
    }

    /**
     * Message 304, after onTimerUpdated: the termination with its detail cause.
     */
    public void                                 onSessionDiagnostic( CallContext context, int channel, int cause, int detail )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    /**
     * Message 502 with false: the registration is back.
     */
    public void                                 onSessionStarted( CallContext context )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    /**
     * Message 501: the device's own phone call became active.
     */
    public void                                 onCallActive( CallContext context )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onCallEnded( CallContext context )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onDisplayNameChanged( CallContext context, String name )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    /**
     * Both statistics are discarded by default; an override receives the average jitter and the
     * duration value exactly as passed in.
     */
    public void                                 onRtpStatsUpdated( CallContext context, int avgJitterms, int current_client_to_pbx_duration )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onEchoChanged( CallContext context, boolean echo )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onDialing( CallContext context )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onRinging( CallContext context )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onBusy( CallContext context )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onUnavailable( CallContext context )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onTimerUpdated( CallContext context, int onHour, int onMinute )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onPlaybackChanged( CallContext context, int command )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onPrivacyChanged( CallContext context )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onFaxEvent( CallContext context, int type, String message )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onReferReceived( CallContext context, int type, String message )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public void                                 onRtpSessionEstablished( CallContext context, int type )
    {
        // Besides the Bluetooth handler, the only default that does real work: it logs at info
        // level and forwards the channel type to the context's call flow.
        Logger.info(getSummary(), "onRTPSessionEstablished ch=["+type+"]");
        // A subclass overriding this callback must call super or forward to getCallFlow() itself,
        // otherwise the call flow never learns that the RTP session is up.
        context.getCallFlow().onRtpSessionEstablished( context, type);
    }

    public boolean                              onKeyEvent( CallContext context, KeyEvent message )
    {
        Logger.debug(getSummary(), "do nothing");
        // False is the default result; a subclass that handles the key returns its own value
        // instead.
        return false;
    }

    public void                                 onCallInfoChanged( CallContext context, CallHandle callHandle )
    {
        Logger.debug(getSummary(), "do nothing");
    }

    public boolean  onMenuCreated( CallContext context, Menu menu )
    {
        Logger.debug(getSummary(), "do nothing");
        // Returns false without adding any items to the menu.
        return false;
    }

    public boolean                              onMenuItemSelected(CallContext context, MenuItem menuItem) {
        Logger.debug( getSummary(), "do nothing" );
        // Returns false and leaves the selected item unprocessed by this handler.
        return false;
    }

}
