/*
 * Base for screens that send a setting command: it shows a preference list with one action button
 * and keeps that button's enabled state in step with call and network conditions. onCreate loads
 * the layout and the subclass's preference XML. Once preferences are ready, it runs initKeys,
 * bindListeners and loadPreferences in that order, reads push and VoIP readiness, starts listening
 * to network and call state, and refreshes the button. Preference changes, network reports and
 * call-state events all end in the subclass's updateButtonState, which consults isCallReady.
 * Changed values are cached in MemoryCache so they can be restored later.
 */
package com.garrebex.voip.android.smartpbx.setting.scc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;

import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BasePreferenceActivity;

import app.analytics2.VoipUtils;
import app.cache.MemoryCache;
import app.calling.CallingStateMonitor;
import app.log2.Logger;
import app.ssl.NetworkMonitor;

public abstract class SccActivity extends BasePreferenceActivity implements Preference.OnPreferenceChangeListener {

    private boolean pushEnabled;
    private CallingStateMonitor callManager;
    private NetworkMonitor connectionMonitor;

    /**
     * Null until the monitor first reports, which isConnected treats as not connected.
     */
    private NetworkMonitor.ConnectionState connectionState;

    /**
     * Set only by the call-state listener; when true, it makes isCallReady true regardless of the
     * other checks.
     */
    private boolean callable = false;

    /**
     * VoIP readiness, read once in onPreferencesReady.
     */
    private boolean enabled = false;

    private boolean isConnected() {
        return connectionState == NetworkMonitor.ConnectionState.CONNECTED;
    }

    private void initConnectionMonitor() {
        // Both the first reported state and every later change are stored and trigger a button
        // refresh.
        connectionMonitor = new NetworkMonitor(this, new NetworkMonitor.NetworkStateListener() {

            @Override
            public void onStateChanged( NetworkMonitor.ConnectionState state ) {
                connectionState = state;
                updateButtonState();
            }

            @Override
            public void onInitialState( NetworkMonitor.ConnectionState state ) {
                connectionState = state;
                updateButtonState();
            }
        });
    }

    @Override
    public void onPreferencesReady() {

        // Keys must exist before listeners are bound and cached values are loaded, since both
        // steps look up preferences by key.
        initKeys();
        bindListeners();
        loadPreferences();

        pushEnabled = PushCallUtils.isPushCallEnabled( this );
        initConnectionMonitor();

        enabled = VoipUtils.isVoipReady( this );

        callManager = CallingStateMonitor.getInstance();
        callManager.registerListener( callEventListener );
        updateButtonState();
    }

    protected abstract int getPreferenceXml();

    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    protected abstract void updateButtonState();

    /**
     * Every change goes to MemoryCache under the preference key, which is where the subclasses'
     * loadPreferences and checks read it back.
     */
    protected void storePreferenceValue( String key, Object val ) {
        Logger.log( getLogTag(), "onValueChange: key=[" + key + "], newValue=[" + val + "]" );
        MemoryCache.put( key, val );
    }

    public void setButtonClickListener( View.OnClickListener lsnr ) {
        findViewById( android.R.id.button1 ).setOnClickListener( lsnr );
    }

    public void setButtonTitle( int res ) {
        ((TextView)findViewById( android.R.id.button1 )).setText( res );
    }

    protected abstract void initKeys();

    protected abstract void loadPreferences();

    protected abstract void bindListeners();

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        Logger.log( getLogTag(), "onCreate." );
        setContentView( R.layout.button_preferences );
        setPreferenceFragment( getPreferenceXml() );
    }

    @Override
    protected void onDestroy() {
        Logger.log( getLogTag(), "onDestroy." );
        callManager.unregisterListener( callEventListener );
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Monitoring is started and stopped only when push calls were found enabled.
        if ( pushEnabled ) {
            connectionMonitor.stopMonitoring();
        }
    }

    @Override
    public boolean onPreferenceChange( Preference preference, Object newValue ) {
        storePreferenceValue( preference.getKey(), newValue );
        updateButtonState();
        // Returning true lets the preference accept the new value.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ( pushEnabled ) {
            connectionMonitor.startMonitoring();
        }
    }

    public boolean isCallReady() {
        // True when the listener reports calls possible, or when the push path is usable: push
        // enabled, VoIP ready, phone idle and network connected. For example, with callable false,
        // push on, VoIP ready and the phone idle but the network disconnected, the result is
        // false.
        return this.callable || ( pushEnabled && this.enabled && callManager.isPhoneIdle() && isConnected() );
    }

    private final CallingStateMonitor.CallStateListener callEventListener = new CallingStateMonitor.CallStateListener() {

        @Override
        public void onCallingChanged( boolean on ) {
            Logger.log( getLogTag(), "onCallableChanged: callable=[" + on + "]" );
            callable = on;
            updateButtonState();
        }

        @Override
        public void onUnregisteringChanged( boolean on ) {
        }

        @Override
        public void onDevicePhoneActiveChanged( boolean on ) {
            // An active-state change alters no field; the refresh rereads isPhoneIdle through
            // isCallReady.
            Logger.log( getLogTag(), "onCallActiveChanged: active=[" + on + "]" );
            updateButtonState();
        }
    };
}
