/*
 * Plays a call's local sounds and tones and manages the audio mode they need. The constructor
 * copies the raw sounds listed in SOUND_RESOURCES into the app's files directory, records the
 * audio mode at that moment, and creates a ToneGenerator on the voice-call stream. playTone
 * switches to MODE_IN_COMMUNICATION and marks the tone active in ToneFlags, so stopTone can later
 * return to MODE_NORMAL. On API 31 and above it first waits up to one second for the system to
 * report the switch. playFile drives a MediaPlayer, and release stops every sound and writes the
 * recorded mode back. The playback methods synchronize on the instance.
 */
package app.call;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.AudioManager.OnModeChangedListener;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Vibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.log2.Logger;

import app.log2.SdkCompat;

import app.media.AudioEngine;

public abstract class AbstractSoundManager extends AudioEngine {
    protected AudioManager audioManager;
    protected Context context;
    protected Ringtone ringtone;
    protected MediaPlayer mediaPlayer;
    protected Vibrator vibrator;
    /**
     * Read once here and written back only by release(), which undoes any mode that playTone or
     * stopTone left behind.
     */
    private final int originalMode;// インスタンス作成時のオーディオモードを記憶する。
    protected ToneGenerator toneGenerator;
    /**
     * Shared by the tone methods; within this class only the tone-active bit is read or written.
     */
    protected ToneFlags flags;
    /**
     * unregisterModeListener waits at most this long, so playTone can block for up to a second
     * while it holds the instance lock.
     */
    private final long modeListenerTimeoutMs = 1_000; // AudioManager.OnModeChangedListener#onModeChanged() 受信タイムアウト
    /**
     * Set by registerModeListener and cleared only by the callback once MODE_IN_COMMUNICATION is
     * reported; unregisterModeListener treats null as "already signalled" and skips the wait.
     */
    private OnModeChangedListener modeChangedListener = null;
    /**
     * Single thread on which AudioManager delivers the mode callback; it is created per
     * registration and shut down in unregisterModeListener.
     */
    private ExecutorService modeListenerExecutor = null;

    /**
     * Int bit set in which each setter sets or clears its one mask bit and leaves the others
     * alone, while clear() resets all of them; for example, setToneActive(true) on 0 gives
     * 0x00040000 and setToneActive(false) returns it to 0.
     */
    protected final class ToneFlags {
        int flags = 0;

        ToneFlags() {}

        boolean isModeChanged() { return (flags & 0x00100000) != 0; }
        boolean isBitTwentySet() { return (flags & 0x00020000) != 0; }
        boolean isBitSixteenSet() { return (flags & 0x00010000) != 0; }
        boolean isBitEightySet() { return (flags & 0x00080000) != 0; }
        boolean isToneActive() { return (flags & (1 << 18)) != 0; }// 0x40000 = 2^18
        boolean isEmpty() { return flags == 0; }

        void setModeChanged(boolean b) { if (b) { flags |= 0x00100000; } else { flags &= ~0x00100000; } }
        void setBitTwenty(boolean b) { if (b) { flags |= 0x00020000; } else { flags &= ~0x00020000; } }
        void setBitSixteen(boolean b) { if (b) { flags |= 0x00010000; } else { flags &= ~0x00010000; } }
        void setBitEighty(boolean b) { if (b) { flags |= 0x00080000; } else { flags &= ~0x00080000; } }
        void setBitTwoHundredK(boolean b) {// 0x200000 = 2^21
            if (b) {
                flags |= 0x00200000;
            } else {
                flags &= ~0x00200000;
            }
        }
        void setToneActive(boolean b) {
            // 0x00040000 = 2^18
            if (b) {
                flags |= 0x00040000; // 2^18
            } else {
                flags &= ~0x00040000;
            }
        }
        void clear() { flags = 0; }

        // Named views of the bits above, one per local sound.
        boolean isRingTonePlaying() { return isBitSixteenSet(); }
        void setRingTonePlaying(boolean b) { setBitSixteen(b); }
        boolean isRingbackTonePlaying() { return isBitTwentySet(); }
        void setRingbackTonePlaying(boolean b) { setBitTwenty(b); }
        boolean isSdtPlaying() { return isBitEightySet(); }
        void setSdtPlaying(boolean b) { setBitEighty(b); }
        boolean isSstPlaying() { return (flags & 0x00200000) != 0; }
        void setSstPlaying(boolean b) { setBitTwoHundredK(b); }
        boolean isBluetoothTonePlaying() { return isModeChanged(); }
        void setBluetoothTonePlaying(boolean b) { setModeChanged(b); }
        boolean isRingToneRetained() { return (flags & 0x00400000) != 0; }
    }
    /**
     * Maps this class's tone numbers to the ids passed to ToneGenerator.startTone. Values 0
     * through 9 map to themselves and the rest are permuted, for example 10 gives 12 and 15 gives
     * 10. Any value outside 0 to 28 gives -1.
     */
    private static final int toToneGeneratorId(int toneId) {
        switch (toneId) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            case 7: return 7;
            case 8: return 8;
            case 9: return 9;
            case 10: return 12;
            case 11: return 13;
            case 12: return 14;
            case 13: return 15;
            case 14: return 11;
            case 15: return 10;
            case 16: return 25;
            case 17: return 24;
            case 18: return 28;
            case 19: return 26;
            case 20: return 27;
            case 21: return 17;
            case 22: return 22;
            case 23: return 18;
            case 24: return 16;
            case 25: return 21;
            case 26: return 19;
            case 27: return 20;
            case 28: return 23;
            default: return -1;
        }
    }

    /**
     * Retains information about a single sound that may be played.
     */
    protected static final class SoundResource {
        /**
         * For every entry in SOUND_RESOURCES this equals the entry's position in the array.
         */
        int index;
        int resourceId;
        String fileName;
        boolean loop;
        boolean interruptible;
        /**
         * The copy of the raw resource in the app's files directory, or null when the resource id is invalid.
         */
        File file;

        /**
         * Constructs a SoundResource instance.
         *
         * @param resourceId The raw resource id.
         * @param fileName The name of the file the resource is copied to.
         */
        private SoundResource(int index, int resourceId, String fileName, boolean loop, boolean interruptible) {
            this.index = index;
            this.resourceId = resourceId;
            this.fileName = fileName;
            this.loop = loop;
            this.interruptible = interruptible;
        }

        /**
         * Retrieves the raw resource id.
         *
         * @return The raw resource id.
         */
        int getResourceId() {
            return resourceId;
        }

        /**
         * Returns true when the sound shall be played repeatedly.
         *
         * @return True when the sound shall be played repeatedly and false otherwise.
         */
        boolean isLooping() {
            return loop;
        }

        /**
         * Returns true when the sound shall be interruptible.
         *
         * @return True when interruptible and false otherwise.
         */
        boolean isInterruptible() {
            return interruptible;
        }

        /**
         * Returns true when a file has already been associated with this sound.
         *
         * @return True if a file has already been associated with this sound and false if not.
         */
        boolean hasFile() {
            return file != null;
        }

        String getFileName() {
            return fileName;
        }

        File getFile() {
            return file;
        }

        /**
         * Sets the file to be used for this sound.
         */
        void setFile(File file) {
            this.file = file;
        }
    }
    /**
     * Six entries, each looping and not interruptible; the resource ids are fetched when the class
     * loads, and an id of zero or less leaves that entry without a file.
     */
    protected static SoundResource[] SOUND_RESOURCES = {
            new SoundResource(0, com.altaria.android.ims.call.CallbackBridge.SoundIds.ringbackResId(), "ringback.wav", true, false),
            new SoundResource(1, com.altaria.android.ims.call.CallbackBridge.SoundIds.onholdResId(), "onhold.wav", true, false),
            new SoundResource(2, com.altaria.android.ims.call.CallbackBridge.SoundIds.sdt5sResId(), "sdt5s.wav", true, false),
            new SoundResource(3, com.altaria.android.ims.call.CallbackBridge.SoundIds.btResId(), "bt.wav", true, false),
            new SoundResource(4, com.altaria.android.ims.call.CallbackBridge.SoundIds.sstResId(), "sst.wav", true, false),
            new SoundResource(5, com.altaria.android.ims.call.CallbackBridge.SoundIds.silentResId(), "silent.wav", true, false),
    };
    /**
     * In Vibrator pattern form: start at once, vibrate for 1000 ms, then pause for 1000 ms.
     */
    protected final static long[] VIBRATION_PATTERN = {0, 1000, 1000};

    public AbstractSoundManager(Context context) {
        super();
        this.context = context;
        // Copying uses only the context, so it can run before audioManager is fetched.
        loadAllSounds();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        originalMode = audioManager.getMode();
        // If creation fails, the field stays null and construction still completes; playTone later
        // checks for null and aborts.
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
            Logger.verbose("AbstractSoundMgr", "construct toneGen: " + toneGenerator.hashCode() + " mode: " + originalMode);
        } catch (Exception e) {
            Logger.warnWithCause("AbstractSoundMgr", "ToneGenerator create failed...", e);
        }
        // Flags start at zero, so stopTone does not reset the mode before any tone has played.
        flags = new ToneFlags();// 空で初期化
    }

    private void loadAllSounds() {
        loadSoundResource(SOUND_RESOURCES[0]);
        loadSoundResource(SOUND_RESOURCES[1]);
        loadSoundResource(SOUND_RESOURCES[2]);
        loadSoundResource(SOUND_RESOURCES[3]);
        loadSoundResource(SOUND_RESOURCES[4]);
        loadSoundResource(SOUND_RESOURCES[5]);
    }

    /**
     * Vibrate ringer mode always gives true, and normal mode gives true only when the setting
     * reads 1. Silent mode, or normal mode with a setting of 0, gives false.
     */
    private boolean shouldVibrateWhenRinging() {
        final int ringerMode = audioManager.getRingerMode();
        final int vibrateWhenRinging = SdkCompat.getVibrateWhenRinging(context);
        Logger.debug("AbstractSoundMgr", "    rmode = [" + ringerMode + "] vset = [" + vibrateWhenRinging + "]");
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            return true;
        } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL && vibrateWhenRinging == 1) {
                return true;
        } else {
            return false;
        }
    }

    /**
     * Performs a file copy from an android sound resource into an actual file.
     * The copy is skipped when a file of the same size already exists.
     *
     * @param sound A sound resource.
     */
    private void loadSoundResource(SoundResource sound) {
        int resId = sound.getResourceId();
        // Ids of zero or below skip copying and clear the file, so hasFile() reports false for
        // that sound.
        if (resId <= 0) {
            Logger.warn("AbstractSoundMgr", "sound file: resId not found. file=[" + sound.getFileName() + "]");
            sound.setFile(null);
            return;
        }

        // The path depends only on the file name, so later constructions find the copy made
        // earlier.
        File file = new File(context.getFilesDir(), sound.getFileName());
        sound.setFile(file);
        // Only lengths are compared, so an existing file of the same length is kept even if its
        // content differs. Example: a 48,000-byte resource against a 47,000-byte file causes the
        // file to be deleted and copied again.
        if (file.exists()) {
            AssetFileDescriptor rawFd = context.getResources().openRawResourceFd(resId);
            long rawFileLen = rawFd.getLength();
            // The descriptor is needed only for its length and is closed before the comparison.
            try { rawFd.close(); } catch (IOException e2) { /* do nothing */ }
            if (rawFileLen == file.length()) {
                Logger.verbose("AbstractSoundMgr",
                        "skip copying sound file. file=[" + sound.getFileName() + "], size=[" + file.length() + "]");
                return;
            }
            // ファイルサイズが異なっていた場合は、ファイルを削除して再コピーする。
            Logger.info("AbstractSoundMgr",
                    "sound file is updated. file=[" + sound.getFileName() + "], size=[" + rawFileLen + "]->[" + file.length() + "]");
            // The delete result is ignored; the FileOutputStream opened below truncates the file
            // in any case.
            file.delete();
        }

        InputStream inStream = null;
        OutputStream outStream = null;
        int length = 0;
        int read;

        try {
            inStream = context.getResources().openRawResource(sound.getResourceId());
            outStream = new FileOutputStream(file);

            byte[] buffer = new byte[4 * 1024];
            // read returns -1 at the end of the stream, which ends the loop; data moves in 4 KB
            // chunks.
            while ((read = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, read);
                length += read;
            }
        } catch (IOException e) {
            Logger.warnWithCause("AbstractSoundMgr", "failed to load sound file. file=[" + sound.getFileName() + "]", e);
        } finally {
            // This runs whether or not the copy succeeded; total counts only the bytes written
            // before any failure.
            Logger.info("AbstractSoundMgr", "sound file: file copy done. file=[" + sound.getFileName() + "], total=[" + length + "]");
            if (inStream != null) {
                try { inStream.close(); } catch (IOException e2) { /* do nothing */ }
            }
            if (outStream != null) {
                try { outStream.close(); } catch (IOException e2) { /* do nothing */ }
            }
        }
    }

    private void registerModeListener() {
        // OnModeChangedListener exists only from API 31, so on older releases no listener or
        // executor is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            modeChangedListener = new OnModeChangedListener() {
                @Override
                public void onModeChanged(int i) {
                    Logger.debug("AbstractSoundMgr", "onModeChanged: " + i);
                    // Other modes are ignored, so the waiting thread keeps waiting until
                    // MODE_IN_COMMUNICATION is reported or the timeout expires.
                    if (AudioManager.MODE_IN_COMMUNICATION != i) {
                        return;
                    }
                    if (modeChangedListener == null) {
                        return;
                    }
                    // The lock is the listener object itself, the same monitor that
                    // unregisterModeListener waits on; wait() releases it, which lets this block
                    // run.
                    synchronized (modeChangedListener) {
                        modeChangedListener.notify();
                        if (modeChangedListener != null && audioManager != null) {
                            audioManager.removeOnModeChangedListener(modeChangedListener);
                        }
                        // Clearing the field tells unregisterModeListener that the signal already
                        // arrived.
                        modeChangedListener = null;
                    }
                }
            };

            modeListenerExecutor = Executors.newSingleThreadExecutor();

            if (audioManager != null && modeListenerExecutor != null && modeChangedListener != null) {
                // Callbacks arrive on the executor's thread rather than the caller's, so the
                // signal can come while playTone is blocked waiting.
                audioManager.addOnModeChangedListener(modeListenerExecutor, modeChangedListener);
            }
        }
    }

    private void unregisterModeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // If the callback already fired, the field is null and no wait happens. The callback
            // clears the field on its own thread, so it is read once and checked again under the
            // lock the callback takes.
            final OnModeChangedListener listener = modeChangedListener;
            if (listener != null) {
                synchronized (listener) {
                    try {
                        if (modeChangedListener != null) {
                            // Returns early on notify; an interrupt also ends the wait and is
                            // otherwise ignored.
                            listener.wait(modeListenerTimeoutMs);
                        }
                    } catch (InterruptedException e) {
                        // NOP
                    }

                    // Still set after the wait means no matching callback came in time, so the
                    // listener is removed here and a late callback will not fire.
                    if (modeChangedListener != null && audioManager != null) {
                        audioManager.removeOnModeChangedListener(listener);
                    }
                }
            }

            // Nulling the field makes the next registration create a fresh executor.
            if (modeListenerExecutor != null && !modeListenerExecutor.isShutdown()) {
                modeListenerExecutor.shutdown();
                modeListenerExecutor = null;
            }
        }
    }

    /**
     * Local tones play in MODE_NORMAL while no call audio is up yet (ringback, SDT before the
     * answer), and in the in-call mode once it is.
     */
    protected boolean useNormalModeForTones() {
        int mode = audioManager.getMode();
        // For example, MODE_NORMAL and MODE_RINGTONE both give true.
        return mode != AudioManager.MODE_IN_CALL && mode != AudioManager.MODE_IN_COMMUNICATION;
    }

    protected boolean isVibrationEnabled() {
        Logger.debug("AbstractSoundMgr", "isVibrationEnabled");
        boolean ret = shouldVibrateWhenRinging();
        Logger.debug("AbstractSoundMgr", "    isVibrateWhenRinging = [" + ret + "]");
        return ret;
    }
    /**
     * stopTone runs first so that an active tone's mode is reset before the generator is freed;
     * once the field is null, playTone aborts and stopTone skips the generator.
     */
    protected synchronized void releaseTone() {
        Logger.verbose("AbstractSoundMgr", "releaseTone");
        if (toneGenerator != null) {
            stopTone();
            toneGenerator.release();
            Logger.verbose("AbstractSoundMgr", "release toneGen: " + toneGenerator.hashCode());
            toneGenerator = null;
        }
    }
    /**
     * The mode is set back to MODE_NORMAL only when playTone started a tone; otherwise the mode is
     * left untouched.
     */
    protected synchronized void stopTone() {
        Logger.info("AbstractSoundMgr", "stopTone");
        if (toneGenerator != null) {
            toneGenerator.stopTone();
        }
        if (flags.isToneActive()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            flags.setToneActive(false);
        }
    }

    /**
     * Starts a tone only after the audio mode is in MODE_IN_COMMUNICATION, replacing any tone
     * already playing.
     */
    @Override
    public synchronized void playTone(int tone) {
        // If a tone was active, this resets the mode to MODE_NORMAL, so every call after an active
        // tone goes through the mode switch below again.
        stopTone();
        if (toneGenerator == null) {
            Logger.warn("AbstractSoundMgr", "playTone abort: ToneGenerator is null.");
            return;
        }
        Logger.info("AbstractSoundMgr", "current-mode: " + audioManager.getMode());
        // 通話モードへの切り替え完了を待ってからトーンを鳴らす
        if (AudioManager.MODE_IN_COMMUNICATION != audioManager.getMode()){
            // The listener is registered before setMode so the callback cannot be missed; below
            // API 31, register and unregister do nothing and the tone starts right after setMode.
            registerModeListener();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            unregisterModeListener();
        }
        Logger.info("AbstractSoundMgr", "playTone: tone=[" + AudioEngine.Tone.nameOf(tone) + "], mode=[" + audioManager.getMode() + "]");
        // A tone number outside the mapped range is passed as -1.
        toneGenerator.startTone(toToneGeneratorId(tone));
        // Lets the next stopTone return the mode to MODE_NORMAL.
        flags.setToneActive(true);
    }

    /**
     * Plays a sound file once on the voice-call stream through mediaPlayer.
     */
    @Override
    public synchronized boolean playFile(String path) {
        Logger.info("AbstractSoundMgr", "playFile: path=[" + path + "]");
        // Any previous player is stopped and released, and each call builds a new player.
        stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mediaPlayer.setDataSource(path);
            // prepare() blocks until the source is ready, all while the instance lock is held.
            mediaPlayer.prepare();
            // Looping is never enabled here, so the file plays once.
            mediaPlayer.start();
            return true;
        } catch (Exception e) {
            Logger.warnWithCause("AbstractSoundMgr", "playFile failed", e);
            // The failed player is released and cleared so that later calls see no player, and the
            // caller receives false.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
            return false;
        }
    }

    /** Resumes mediaPlayer when it holds a sound that is not playing. */
    @Override
    public synchronized void startPlayback() {
        // start() is called only when a player exists and is not already playing.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public synchronized void stopPlayback() {
        // stop() is called only while the player is playing; a paused or finished player is left
        // as it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * releaseTone may set MODE_NORMAL, and originalMode is written after it, so the recorded mode
     * is the one that remains.
     */
    @Override
    public synchronized  void release() {
        Logger.info("AbstractSoundMgr", "release");
        stopPlayback();
        if (null != ringtone) { // for safe
            ringtone.stop();
        }
        if (null != mediaPlayer) { // for safe
            mediaPlayer.release();
        }
        releaseTone();
        if (null != audioManager) { // for safe
            audioManager.setMode(originalMode); // 初期モードに戻す
        }
    }

}
