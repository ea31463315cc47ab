package remotecontrol;

/**
 * Told by AudioFocusHelper when the audio focus is gained or lost.
 */
public interface AudioFocusListener {
	void onGainedAudioFocus();

	/**
	 * @param canDuck true when the loss lets the holder go on at a low volume
	 */
	void onLostAudioFocus(boolean canDuck);
}
