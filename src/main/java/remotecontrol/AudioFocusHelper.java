/*
 * Wraps AudioManager focus for voice calls. One speech AudioFocusRequest is built up front and
 * used both to request and to abandon focus. Focus changes become the two AudioFocusListener
 * callbacks.
 */
package remotecontrol;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Requests and abandons the audio focus for a call and reports focus changes to its listener.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioManager audioManager;
	private final AudioFocusListener listener;
	private final AudioFocusRequest focusRequest;

	public AudioFocusHelper(AudioManager audioManager, AudioFocusListener listener) {
		this.audioManager = audioManager;
		this.listener = listener;
		// abandonAudioFocusRequest must get the same request object that was used to request
		// focus, so it is built once and kept in a field.
		this.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
						.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
						.build())
				.setOnAudioFocusChangeListener(this)
				.build();
	}

	/**
	 * @return true when the focus was granted
	 */
	public boolean requestFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(focusRequest);
	}

	/**
	 * @return true when the focus was given up
	 */
	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocusRequest(focusRequest);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				listener.onGainedAudioFocus();
				break;
			// Permanent and transient losses both report no ducking. Only the can-duck loss passes
			// true, and any other value is ignored.
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				listener.onLostAudioFocus(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				listener.onLostAudioFocus(true);
				break;
			default:
				break;
		}
	}
}
