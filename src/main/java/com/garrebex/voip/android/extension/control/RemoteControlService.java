/*
 * Keeps a media session active while a call is in mode 3, 4 or 5, so that hardware media buttons
 * become call commands. onStartCommand handles three actions. START reads a CallInfo, stores its
 * mode and activates or stops the service. STOP resets the mode and stops the service. A
 * media-button action, with its "key_code" extra, sends ACCEPT, REJECT, CANCEL or END through the
 * ExtensionServiceBinder bound in onCreate. The session callback passes raw button intents to
 * MediaButtonHandler. Audio focus is requested on activation and given up on deactivation, with
 * audioFocusState also updated by the focus listener callbacks.
 */
package com.garrebex.voip.android.extension.control;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import remotecontrol.AudioFocusHelper;
import remotecontrol.AudioFocusListener;
import remotecontrol.MediaButtonHandler;
import com.altaria.android.ims.call.CallbackBridge.Strings;

import app.call2.CallCommand;
import app.call2.CallInfo;
import app.call2.ExtensionServiceBinder;

import app.log2.Logger;
import app.log2.SdkCompat;

/**
 * Implements a Service that maps media button events to call commands
 * through a media session.
 */
@SuppressLint("InlinedApi")
@TargetApi(14)
public class RemoteControlService extends Service implements AudioFocusListener {
	/**
	 * Set true in onCreate and false in onDestroy.
	 */
	private static boolean running;

	/**
	 * Static, so it survives between instances; it is written by START and STOP and reset on
	 * create and destroy. It decides what each button does.
	 */
	private static int currentMode;
	
	private AudioManager audioManager = null;
	private AudioFocusHelper audioFocusHelper = null;
	private MediaSessionCompat mediaSession = null;
	/**
	 * Points at MediaActionReceiver, so button broadcasts from the session reach that receiver.
	 */
	private ComponentName mediaButtonComponent;	
	private ExtensionServiceBinder callController;
	
	enum AudioFocusState {
		NoFocusNoDuck,    // we don't have audio focus, and can't duck
		NoFocusCanDuck,   // we don't have focus, but can play at a low volume
						  // ("ducking")
		Focused       // we have full audio focus
	}
	/**
	 * Starts unfocused, so the first activation requests focus.
	 */
	private AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;
		
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
    	running = true;

    	currentMode = 0;
    	
        Logger.trace("RemoteControlService", "onCreate");
        super.onCreate();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The helper reports focus changes back through onGainedAudioFocus and onLostAudioFocus.
        audioFocusHelper = new AudioFocusHelper(audioManager, this);

        //Create component name so we can create a media session
    	String packageName = getPackageName();
        String mediaButtonReceiverClass = MediaActionReceiver.class.getName();
        mediaButtonComponent = new ComponentName(packageName, mediaButtonReceiverClass);

        // init extension service binder
        callController = new ExtensionServiceBinder(getApplicationContext());
        // Bound once here and unbound in onDestroy; all four call-command helpers send through it.
        callController.bind();

        // create media session
        mediaSession = new MediaSessionCompat(getApplicationContext(), "RemoteControlService", mediaButtonComponent, null);
        mediaSession.setCallback(new MediaButtonCallback());   
    }

    @Override
    public void onDestroy() {
    	running = false;

    	currentMode = 0;

        // Clears metadata, sets STOPPED and gives up focus before the session is released below.
        stopPlayback();

		if (callController != null)
			callController.unbind();

        if (mediaSession != null) {
        	mediaSession.release();
        }

    	Logger.debug("RemoteControlService", "onDestroy.");
    	
        super.onDestroy();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent leaves action null, which matches no branch, so the service simply
		// returns.
		String action = intent == null ? null : intent.getAction();

		Logger.trace("RemoteControlService", "onStartCommand action: "+action+" curMode: "+MediaButtonHandler.modeToString(currentMode));

		if ("com.garrebex.voip.android.extension.action.START".equals(action)) {
			// getMode is called without a null check, so a START intent must carry "call_state".
			CallInfo call = SdkCompat.getSerializableExtra(intent, "call_state", CallInfo.class);

			currentMode = call.getMode();

			// Call modes 3 to 5 keep the media session active.
			if (currentMode == 3 || currentMode == 4 || currentMode == 5) {
				startPlayback(call);
				
			} else {
				stopSelf();
			}
			
		} else if ("com.garrebex.voip.android.extension.action.STOP".equals(action)) {
			currentMode = 0;
			stopSelf();
			
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
        	// Read from the "key_code" extra; an absent key gives -1, which matches no case and is
        	// ignored.
        	int keyCode = intent.getIntExtra("key_code", -1);

            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // For example, during an incoming call (mode 4), play/pause sends ACCEPT_CALL;
                    // modes 3 and 5 ignore it, and any other mode stops the service.
                    switch (currentMode) {
                        case 3:
                        case 5:
                            break;
                        case 4:
                            acceptCall();
                            break;
                        default:
                            stopSelf();
                            break;
                    }
                    break;
                case KeyEvent.KEYCODE_ENDCALL:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    // Mode 3 cancels, 4 rejects and 5 ends the call; any other mode stops the
                    // service.
                    switch (currentMode) {
                        case 3:
                            cancelCall();
                            break;
                        case 4:
                            rejectCall();
                            break;
                        case 5:
                            endCall();
                            break;
                        default:
                            stopSelf();
					}
                    break;
			}

		}

		return Service.START_NOT_STICKY;
	}	

	private final class MediaButtonCallback extends MediaSessionCompat.Callback {

		@Override
		public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
			Context context = getApplicationContext();

			MediaButtonHandler.handleMediaButton(context, mediaButtonEvent, "onMediaButtonEvent");

			// Returning true marks the event as handled, so the session does no default processing
			// of it.
			return true;
		}

	}	
    
    /**
     * Focus and activation come first, then the PLAYING state, then the call details as metadata.
     */
    private void startPlayback(CallInfo call) {
    	activateSession();
    	setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
    	updateMetadata(call);
    }

    /**
     * Reverses startPlayback: metadata is cleared and the state set to STOPPED before the session
     * goes inactive.
     */
    private void stopPlayback() {
    	updateMetadata(null);
    	setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
    	deactivateSession();
    }

    private void setPlaybackState(int state) {
        if (mediaSession != null) {
        	PlaybackStateCompat.Builder ret = new PlaybackStateCompat.Builder();
        	// There is no real media, so the position is unknown and the speed is 0.
        	ret.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0.0f);

        	mediaSession.setPlaybackState(ret.build());
        }
    }
    
    private void acceptCall() {
    	callController.sendMessage(CallCommand.ACCEPT_CALL.getId(), null);
    }
    
    private void rejectCall() {
    	callController.sendMessage(CallCommand.REJECT_CALL.getId(), null);
    }

    private void cancelCall() {
    	callController.sendMessage(CallCommand.CANCEL_CALL.getId(), null);
    }

    private void endCall() {
    	callController.sendMessage(CallCommand.END_CALL.getId(), null);
    }
    
    /**
     * Update the state based on a change on the audio focus. Called when we
     * regain focus, or lose focus, or gain permission to duck volume
     * (e.g. due to notification sounds).
     */
	@Override
    public void onGainedAudioFocus() {
        Logger.debug("RemoteControlService", "onGainedAudioFocus.");
        audioFocusState = AudioFocusState.Focused;
        
    }

	@Override
    public void onLostAudioFocus(boolean canDuck) {
        Logger.debug("RemoteControlService", "onLostAudioFocus: canDuck=[" + canDuck + "]");
        audioFocusState = canDuck ? AudioFocusState.NoFocusCanDuck :
                AudioFocusState.NoFocusNoDuck;
        
    }

    private void tryToGetAudioFocus() {
        // Focus is requested only when not already focused; a refused request leaves the state
        // unchanged.
        if (audioFocusState != AudioFocusState.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus()) {
            audioFocusState = AudioFocusState.Focused;
        }
        Logger.debug("RemoteControlService", "tryToGetAudioFocus: AudioFocus=[" + audioFocusState.name() + "]");
    }

    private void giveUpAudioFocus() {
        // Focus is abandoned only when focused; if abandoning fails, the state stays Focused.
        if (audioFocusState == AudioFocusState.Focused && audioFocusHelper != null && audioFocusHelper.abandonFocus()) {
            audioFocusState = AudioFocusState.NoFocusNoDuck;
        }
        Logger.debug("RemoteControlService", "giveUpAudioFocus: AudioFocus=[" + audioFocusState.name() + "]");
    }
    
    private void activateSession() {
    	tryToGetAudioFocus();
    	
    	if (mediaSession != null) {
    		mediaSession.setActive(true);
    	}
    }

    private void deactivateSession() {
        if (mediaSession != null) {
        	mediaSession.setActive(false);
        }

    	giveUpAudioFocus();
    }
    
    /**
     * Function to update the now playing metadata to represent the media info
     *
     */
    private void updateMetadata(CallInfo call){
        // A null call leaves this null, which clears the session's metadata.
        MediaMetadataCompat trackMetadata = null;

        if (call != null) {
        	String title = call.getNumber();
        	
            // An empty name is replaced in the caller's CallInfo itself. The number becomes the
            // title, and the name fills both album and artist.
            if (call.isNameEmpty()) {
            	call.setName(this.getString(Strings.defaultName()));
            }

        	String album = call.getName();
        	String artist = call.getName();

            // Notify system of new track metadata
            MediaMetadataCompat.Builder putBuilder = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
            
            trackMetadata = putBuilder.build();
        }

        if (mediaSession != null) {
            mediaSession.setMetadata(trackMetadata);
        }
    }

}
