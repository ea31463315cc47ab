/*
 * Records the device log into files by running the logcat command on a background daemon thread.
 * Each line is filtered by level and tag and batched in memory before being appended to a log file
 * that is rotated by size. The public start, stop, pause and resume methods drive the single
 * RecorderThread held in recorder: stopping interrupts it, and pausing only suspends writing to
 * disk. A broadcast receiver, registered for the thread's lifetime, pauses writing when primary
 * storage is unmounted and resumes it after a media scan. The thread's buffer doubles as the lock
 * for appending and flushing, while the tag filters and minimum level are outer fields rebuilt
 * each time a thread is constructed.
 */
package app.logcat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import app.log2.ActivityUtils;
import app.log2.DeviceProfile;
import app.log2.FileUtils;
import app.log2.Logger;
import app.log2.WakeLockManager;

public class LogcatRecorder {
    
    private static final String TAG = "LogcatRecorder";
    
    
    private LogcatConfig config;
    private Context context;
    private WakeLockManager wakeLockManager;
    private Handler handler;
        
    /**
     * The current recorder thread, or null before the first startRecord; a finished thread stays
     * here until startRecord replaces it, which is why callers also check isAlive.
     */
    private RecorderThread recorder = null;
    
    /**
     * One receiver instance is reused: run() registers it at start and unregisters it in its
     * finally block, so it is only registered while a thread runs.
     */
    private MediaMountReceiver mediaReceiver = new MediaMountReceiver();
    
    /**
     * Default only; each RecorderThread constructor overwrites it with config.getLogLevel(), and
     * appendLine keeps rechecked lines whose parsed level is at least this value.
     */
    private int minLevel = Log.ERROR;
    
    /**
     * Exact tag names and prefixes (trailing asterisk removed) built by the RecorderThread
     * constructor; both empty means every tag passes matchesTag.
     */
    private String[] filterTags = null;
    private String[] prefixTags = null;
    
    /**
     * Static, so it keeps counting across recorder instances and threads; appendLine advances it
     * for each rechecked line even when that line is then dropped or fails to parse.
     */
    private static long sequenceNumber = 0;
    
    
    
    /**
     * Maps an android.util.Log priority to the logcat filter expression used on the command line;
     * for example Log.WARN (5) gives "*:W". 0 is treated as verbose, and any value not listed,
     * such as Log.ASSERT, falls back to info level.
     */
    private static String levelToFilterSpec(int level) {
        switch (level) {
        case 0:
        case Log.VERBOSE:
            return "*:V";
        case Log.DEBUG:
            return "*:D";
        case Log.INFO:
            return "*:I";
        case Log.WARN:
            return "*:W";
        case Log.ERROR:
            return "*:E";
        }
        return "*:I";
    }
    
    /**
     * Ignores events whose data path fails isPrimaryStorage. An unmount pauses flushing, and a
     * finished media scan resumes it only if FileUtils reports external storage mounted. The other
     * registered actions, such as eject or removal, are only logged.
     */
    private class MediaMountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info(TAG, "MediaMountReceiver: action=[" + action + "]");
            if (!isPrimaryStorage(context, intent.getData())) {
                Logger.warn(TAG, "MediaMountReceiver: Ignore the media event");
                return;
            }
            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                pauseRecord();
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                if (isExternalStorageMounted()) {
                    resumeRecord();
                }
            }
        }
    }   
    
    
    private class RecorderThread extends Thread {
        
        /**
         * File currently appended to; chosen in run() and replaced by flushBuffer once it reaches
         * the configured maximum size.
         */
        private File logFile;
        private boolean append;
        
        /**
         * Pending lines, also used as the lock by appendLine, flushBuffer and the interrupt check
         * in run(); capped at 3000 entries by appendLine.
         */
        private List<String> buffer = new LinkedList<String>();
        private boolean exitOnNullLine = false;
        /**
         * Volatile because pause and resumeRecorder are called from other threads, such as the
         * media receiver, while this thread reads the flag in flushBuffer.
         */
        private volatile boolean paused = false;
        /**
         * Set when the first line is dropped at the 3000-line cap, so the overflow is logged once
         * per flush cycle; flushBuffer resets it.
         */
        private boolean bufferOverflow = false;
        
        private Process logcatProcess = null;
        private BufferedReader outputReader = null;
        private BufferedReader errorReader = null;
        
        /**
         * Exit value recorded by processExited and reported in the restart reason.
         */
        private int exitCode = 0;
        /**
         * Counts processExited calls so that, while stderr is quiet, the exit status is polled
         * only on every 15th call.
         */
        private long checkCounter = 0;
                
        /**
         * Runs as a daemon so it does not keep the process alive, and rebuilds the recorder's
         * minLevel and tag filters from the config. Non-empty tags ending in "*" become prefixes
         * with the asterisk stripped, and the others exact names: {"App", "Net*", "", null} gives
         * filterTags {"App"} and prefixTags {"Net"}. The first pass counts each kind so that both
         * arrays can be sized exactly before the second pass fills them.
         */
        RecorderThread(boolean append) {
            super("RecorderThread");
            
            setDaemon(true);
            
            Logger.debug(TAG, "RecorderThread: append=[" + append + "]");
            this.append = append;
            minLevel = config.getLogLevel();
            String[] tags = config.getTags();
            // A null tag list yields two empty arrays, which matchesTag treats as accept-all.
            if (tags == null) {
                Logger.debug(TAG, "no tags are specified. all logs will be recorded");
                filterTags = new String[0];
                prefixTags = new String[0];
            } else {
                int filterSize = 0;
                int prefixSize = 0;
                for (int i = 0; i < tags.length; i++) {
                    String tag = tags[i];
                    if (!TextUtils.isEmpty(tag)) {
                        if (tag.endsWith("*")) {
                            prefixSize++;
                        } else {
                            filterSize++;
                        }
                    }
                }
                filterTags = new String[filterSize];
                prefixTags = new String[prefixSize];
                int filterIndex = 0;
                int prefixIndex = 0;
                for (int i = 0; i < tags.length; i++) {
                    String tag = tags[i];
                    if (!TextUtils.isEmpty(tag)) {
                        if (tag.endsWith("*")) {
                            prefixTags[prefixIndex] = tag.substring(0, tag.length() - 1);
                            prefixIndex++;
                        } else {
                            filterTags[filterIndex] = tag;
                            filterIndex++;
                        }
                    }
                }
            }
            // The filter dump is only built when the Logger level allows debug output.
            if (Logger.getLevel() <= Log.DEBUG) {
                StringBuffer buff = new StringBuffer();
                buff.append("filterTags=");
                for (int i = 0; i < filterTags.length; i++) {
                    if (i > 0) {
                        buff.append(", ");
                    }
                    buff.append("[");
                    buff.append(filterTags[i]);
                    buff.append("]");
                }
                Logger.debug(TAG, buff.toString());
                buff = new StringBuffer();
                buff.append("prefixTags=");
                for (int i = 0; i < prefixTags.length; i++) {
                    if (i > 0) {
                        buff.append(", ");
                    }
                    buff.append("[");
                    buff.append(prefixTags[i]);
                    buff.append("]");
                }
                Logger.debug(TAG, buff.toString());
            }
        }
        
        /**
         * Drains any pending stderr output into warnings, then polls the exit status when stderr
         * produced something or on every 15th call. exitValue throws IllegalThreadStateException
         * while logcat is still running, so reaching exited = true means the process has ended.
         * run() calls this about every 2 seconds while no output is ready, so a silent exit is
         * noticed after roughly 15 idle rounds.
         */
        private boolean processExited() throws IOException {
            boolean exited = false;
            boolean checkReader = false;
            while(errorReader.ready()) {
                Logger.warn(TAG, "Error on logcat process: " + errorReader.readLine());
                checkReader = true;
            }
            // The non-short-circuit | makes the counter increment on every call, even when stderr
            // output already forces a check.
            if (checkReader | ((++checkCounter % 15) == 0)) {
                try {
                    exitCode = logcatProcess.exitValue();
                    exited = true;
                } catch (IllegalThreadStateException e) {
                    // process is still running
                }
                checkCounter = 0;
            }
            return exited;
        }
        
        /**
         * Queues a header of build fields, the package name and version, and any recent process
         * exit reasons that ActivityUtils returns. These lines go into the buffer directly,
         * bypassing the level and tag filter, and are written at the first flush.
         */
        private void addDeviceInfo() {
            buffer.add("[Build]");
            buffer.add("Build.DEVICE=[" + Build.DEVICE + "]");
            buffer.add("Build.DISPLAY=[" + Build.DISPLAY + "]");
            buffer.add("Build.MODEL=[" + Build.MODEL + "]");
            buffer.add("Build.PRODUCT=[" + Build.PRODUCT + "]");
            buffer.add("Build.VERSION.CODENAME=[" + Build.VERSION.CODENAME + "]");
            buffer.add("Build.VERSION.RELEASE=[" + Build.VERSION.RELEASE + "]");
            buffer.add("Build.VERSION.SDK_INT=[" + Build.VERSION.SDK_INT + "]");
            
            buffer.add("----");
            
            buffer.add("[PackageInfo]");
            buffer.add("TAG=[" + Logger.getTag() + "]");
            PackageInfo packageInfo = config.getPackageInfo();
            if (packageInfo != null) {
                buffer.add("packageName=[" + packageInfo.packageName + "]");
                buffer.add("versionName=[" + packageInfo.versionName + "]");
                buffer.add("versionCode=[" + DeviceProfile.getVersionCode(context) + "]");
            } else {
                buffer.add("no package info");
            }
            
            buffer.add("----");
            
            ArrayList<String> reasons = ActivityUtils.getProcessExitReasons(context, true);
            if (reasons != null && reasons.size() > 0) {
                buffer.add("[ApplicationExitInfo]");
                for (String reason : reasons) {
                    buffer.add(reason);
                }
                buffer.add("----");
            }
        }
        
        private BufferedReader openErrorReader(Process process) {
            return new BufferedReader(new InputStreamReader(process.getErrorStream()), 1024);
        }
        
        /**
         * Streams the log with timestamps, already filtered by logcat to the configured level;
         * appendLine then checks that level again, together with the tags.
         */
        private Process startLogcatProcess() throws IOException {
            Process process = Runtime.getRuntime().exec(new String[] {
                    "logcat",
                    "-v",
                    "time",
                    levelToFilterSpec(config.getLogLevel()),
            });
            Logger.info(TAG, "starting...: logcat -v time " + levelToFilterSpec(config.getLogLevel()));
            return process;
        }
        
        private BufferedReader openOutputReader(Process process) {
            return new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
        }
        
        /**
         * Used when logcat exits or its output reaches end of stream; a non-null reason is also
         * written into the log as an unfiltered marker line. The old readers are closed and the
         * process destroyed before a new process and new readers replace them, so run() continues
         * with the new stream.
         */
        private void restartLogcat(String reason) throws IOException {
            if (reason != null) {
                Logger.warn(TAG, "restartLogcat: " + reason);
                appendLine("--------- Logcat Recorder restart [" + DateFormat.format("yyyy MM/dd kk:mm:ss", new Date()) + "] " + reason + " ---------", false);
            }
            outputReader.close();
            errorReader.close();
            logcatProcess.destroy();
            logcatProcess = startLogcatProcess();
            outputReader = openOutputReader(logcatProcess);
            errorReader = openErrorReader(logcatProcess);
        }
        
        /*
         * Add the line to the buffer.
         * 
         * @return true if the buffer is to be flushed
         */
        boolean appendLine(String line, boolean recheck) {
            // At the 3000-line cap the oldest line is dropped first; the cap only comes into play
            // while flushBuffer returns early because of a pause or unmounted storage. The flush
            // flag is decided before the new line is added: with getMaxBufferSize() at 500, the
            // call that finds 500 lines returns true and leaves 501 for the caller to flush. With
            // recheck, a line is kept only if its parsed level is at least minLevel and its tag
            // passes matchesTag; marker lines pass recheck false and are stored as they are.
            boolean flush = false;
            synchronized (buffer) {
                if (buffer.size() >= 3000) {
                    if (!bufferOverflow) {
                        Logger.info(TAG, "buffer overflowing");
                        bufferOverflow = true;
                    }
                    buffer.remove(0);
                }
                
                if (buffer.size() >= config.getMaxBufferSize()) {
                    flush = true;
                }
                
                try {
                    if (recheck) {
                        LogcatLine logLine = new LogcatLine(line, sequenceNumber++);
                        if (minLevel <= logLine.getLevel() && matchesTag(logLine.getTag(), filterTags, prefixTags)) {
                            buffer.add(line);
                        }
                    } else {
                        buffer.add(line);
                    }
                } catch (Exception ex) {
                    // lines that cannot be parsed are dropped
                }
            }
            return flush;
        }
        
        /**
         * Writing is skipped while paused or when external storage is not mounted, leaving the
         * lines in the buffer for a later flush. Otherwise the whole buffer is written as UTF-8 to
         * the end of logFile and cleared while the buffer lock is held, so appendLine waits until
         * the copy finishes. If the file has reached getMaxFileSize() or more, a new timestamped
         * file becomes logFile for the next flush, and the current batch stays in the old file.
         */
        void flushBuffer() {
            if (paused) {
                Logger.warn(TAG, "flushBuffer is aborted on pause.");
                return;
            }
            
            if (!FileUtils.isExternalStorageMounted()) {
                Logger.warn(TAG, "flushBuffer is aborted on external card is not mounted.");
                return;
            }
            
            FileOutputStream fos = null;
            BufferedWriter out = null;
            try {
                // Append mode keeps the earlier content, which run() relies on when it continues
                // the last existing file.
                fos = new FileOutputStream(logFile, true);
                out = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"), 8192);
                synchronized (buffer) {
                    Logger.info(TAG, "flush buffer lines=[" + buffer.size() + "]");
                    for (String line : buffer) {
                        out.write(line);
                        out.newLine();
                    }
                    buffer.clear();
                    bufferOverflow = false;
                }
                out.flush();
                
                long fileSize = logFile.length();
                // Rotation is checked after writing, so a file can exceed the maximum by up to one
                // batch.
                if (config.getMaxFileSize() <= fileSize) {
                    File newFile = FileUtils.createTimestampedFile(
                            config.getLogDirectory(),
                            config.getFileIndex(),
                            config.getLogPrefix(),
                            config.getLogSuffix());
                    
                    Logger.info(TAG, "rotate log file. [" + logFile.getName() + "]->[" + newFile.getName() + "]");
                    logFile = newFile;
                }
                
            } catch (IOException ex) {
                // An IOException thrown before the clear leaves the buffer intact for the next
                // attempt.
                Logger.error(TAG, "got IOException", ex);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        // ignore
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        // ignore
                    }
                }
            }
            Logger.info(TAG, "flush buffer done");
        }
        
        /**
         * Only blocks flushing: run() keeps reading logcat, so lines accumulate up to the 3000
         * cap. Returns true only if this call changed the state.
         */
        boolean pause() {
            Logger.debug(TAG, "pauseRecord : current pause=[" + paused + "]");
            if (!paused) {
                paused = true;
                return true;
            } else {
                return false;
            }
        }
        
        /**
         * Returns true only if the thread was paused; the next flushBuffer call then writes
         * everything buffered in the meantime.
         */
        boolean resumeRecorder() {
            Logger.debug(TAG, "resumeRecord : current pause=[" + paused + "]");
            if (paused) {
                paused = false;
                return true;
            } else {
                return false;
            }
        }
        
        /**
         * Runs for the thread's lifetime. It reports state 0, queues the start marker and device
         * info, picks the log file, registers the media receiver, takes the wake lock and clears
         * the device log, then reads logcat line by line until interrupted. The finally block
         * closes the readers, destroys the process, releases the wake lock and receiver, and
         * discards unflushed lines before state 1 is reported.
         */
        @Override
        public void run() {
            Logger.info(TAG, "start logcat thread");
            // Without a handler no state callbacks are made; with one, config.onRecordingState
            // runs on the handler's thread.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        config.onRecordingState(0);
                    }
                });
            }
            buffer.add("--------- Logcat Recorder start [" + DateFormat.format("yyyy MM/dd kk:mm:ss", new Date()) + "] ---------");
            addDeviceInfo();
            
            // startRecord always builds threads with append true, so recording continues the last
            // file in the log directory whenever FileUtils finds one.
            if (!append) {
                logFile = FileUtils.createTimestampedFile(
                        config.getLogDirectory(),
                        config.getFileIndex(),
                        config.getLogPrefix(),
                        config.getLogSuffix());
                Logger.debug(TAG, "create new file. file=[" + logFile.getPath() + "]");
            } else {
                logFile = FileUtils.getLastFile(config.getLogDirectory());
                if (logFile == null) {
                    logFile = FileUtils.createTimestampedFile(
                            config.getLogDirectory(),
                            config.getFileIndex(),
                            config.getLogPrefix(),
                            config.getLogSuffix());
                    Logger.debug(TAG, "no file found. create new file. file=[" + logFile.getPath() + "]");
                } else {
                    Logger.debug(TAG, "append to existing file. file=[" + logFile.getPath() + "]");
                }
            }
            IntentFilter mediaIntentFilter = new IntentFilter();
            mediaIntentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            mediaIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            mediaIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            mediaIntentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            mediaIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            mediaIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            mediaIntentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            mediaIntentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
            // With the "file" data scheme only media intents carrying a file URI match, and that
            // URI is what isPrimaryStorage inspects.
            mediaIntentFilter.addDataScheme("file");
            ContextCompat.registerReceiver(context, mediaReceiver, mediaIntentFilter, ContextCompat.RECEIVER_EXPORTED);
            
            if (wakeLockManager != null) {
                wakeLockManager.acquire(TAG, 0);
            }
            try {
                // logcat -c clears the device log buffer so the recording starts with new entries.
                // Its completion is awaited and the process is then destroyed.
                Process clearProcess = Runtime.getRuntime().exec(new String[] {
                        "logcat",
                        "-c"
                });
                try {
                    clearProcess.waitFor();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    clearProcess.destroy();
                }
                logcatProcess = startLogcatProcess();
                outputReader = openOutputReader(logcatProcess);
                errorReader = openErrorReader(logcatProcess);
                
                Logger.info(TAG, "start reading logcat");
                while(true) {
                    boolean isInterrupted;
                    synchronized (buffer) {
                        isInterrupted = isInterrupted();
                    }
                    // stopRecord arrives here through interrupt(): a done marker is queued and
                    // flushed before leaving the loop. If flushing is paused or storage is
                    // unmounted, those lines are discarded by the finally block instead.
                    if (isInterrupted) {
                        Logger.info(TAG, "stopping logcat thread");
                        appendLine("--------- Logcat Recorder done  [" + DateFormat.format("yyyy MM/dd kk:mm:ss", new Date()) + "] ---------", false);
                        flushBuffer();
                        break;
                    }
                    
                    // When no output is ready, the loop checks whether logcat has exited and
                    // restarts it if so; otherwise it sleeps 2 seconds instead of blocking in
                    // readLine.
                    if (!outputReader.ready()) {
                        if (processExited()) {
                            restartLogcat("logcat process suddenly exit: " + exitCode);
                            continue;
                        }
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            // Catching InterruptedException clears the interrupt flag, so it is
                            // set again here for the next loop pass to see and stop.
                            Thread.currentThread().interrupt();
                            Logger.info(TAG, "interrupting logcat thread: Waiting until logcat readable.");
                            appendLine("--------- Logcat Recorder " + "interrupting logcat thread: Waiting until logcat readable." + " ---------", false);
                        }
                        continue;
                    }
                    String line = outputReader.readLine();
                    // A null line means the output stream ended, so logcat is restarted rather
                    // than the thread exiting.
                    if (line == null) {
                        restartLogcat("readLine() is null.");
                        continue;
                    } else if (line.length() == 0) {
                        Logger.warn(TAG, "line.length()==[0]");
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            Logger.info(TAG, "interrupting logcat thread: line.length()==[0]");
                            appendLine("--------- Logcat Recorder " + "interrupting logcat thread: line.length()==[0]" + " ---------", false);
                        }
                        continue;
                    }
                    // Flushing happens on this thread once appendLine reports that the buffer
                    // reached getMaxBufferSize().
                    if (appendLine(line, true)) {
                        flushBuffer();
                    }
                }
            } catch (IOException ex) {
                // An IOException from reading or restarting ends recording; the finally block then
                // cleans up without a final flush.
                Logger.error(TAG, "got IOE while reading process output", ex);
            } finally {
                if (outputReader != null) {
                    try {
                        outputReader.close();
                        errorReader.close();
                    } catch (IOException ex) {
                        Logger.error(TAG, "got IOE while closing reader", ex);
                    }
                }
                // Lines not yet flushed are discarded here.
                if (buffer != null) {
                    buffer.clear();
                }
                bufferOverflow = false;
                if (logcatProcess != null) {
                    logcatProcess.destroy();
                    logcatProcess = null;
                }
                if (wakeLockManager != null) {
                    wakeLockManager.release(TAG, 0);
                }
                try {
                    context.unregisterReceiver(mediaReceiver);
                } catch (Exception ex) {
                    // Failure is only logged, so the state-1 callback below still runs.
                    Logger.error(TAG, "failed to unmount media mount receiver", ex);
                }
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        config.onRecordingState(1);
                    }
                });
            }
            if (exitOnNullLine) {
                exitOnNullLine = false;
                Logger.warn(TAG, "exiting logcat thread by getting null line");
            }
        }
    }
    
    /**
     * Accepts everything when both lists are null or empty; otherwise an empty tag never matches.
     * A tag passes if it equals an exact entry or starts with a prefix entry: with prefixTags
     * {"Net"}, "NetClient" matches and "AppNet" does not. An empty prefix, produced by the tag
     * "*", matches every non-empty tag.
     */
    public static boolean matchesTag(String tag, String[] tags, String[] prefixTags) {
        if ((tags == null || tags.length == 0) && (prefixTags == null || prefixTags.length == 0)) {
            return true;
        }
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        if (tags != null && tags.length > 0) {
            for (String testingTag : tags) {
                if (tag.equals(testingTag)) {
                    return true;
                }
            }
        }
        if (prefixTags != null && prefixTags.length > 0) {
            for (String testingTag : prefixTags) {
                if (tag.startsWith(testingTag)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    
    /**
     * A null URI counts as primary. Otherwise the event is for primary storage when the app's
     * external files path starts with the URI path: a URI path /mnt/a matches the files path
     * /mnt/a/Android/data/..., while a URI path /mnt/b does not.
     */
    public static boolean isPrimaryStorage(Context context, Uri uri) {
        String primaryPath = context.getExternalFilesDir(null).getPath();
        String currentPath = (uri != null)? uri.getPath(): null;
        Logger.debug(TAG, "isPrimaryStorage: Primary path=" + primaryPath + " Current path=" + currentPath);
        if (uri != null) {
            if (!primaryPath.startsWith(currentPath)) {
                Logger.warn(TAG, "isPrimaryStorage: Not the primary storage.");
                return false;
            }
        }
        return true;
    }

    public boolean isExternalStorageMounted() {
        return FileUtils.isExternalStorageMounted();
    }
    
    /**
     * True only while the current thread is alive; a thread that has finished reports false.
     */
    public boolean isRecording() {
        boolean result = (recorder != null)? recorder.isAlive(): false;
        Logger.info(TAG,  "isRecording=[" + result + "]");
        return result;
    }
    
    /**
     * Returns false when no thread was ever started or when it is already paused.
     */
    public boolean pauseRecord() {
        if (recorder == null) {
            Logger.info(TAG, "pauseRecord: no recorder thread found.");
            return false;
        }
        return recorder.pause();
    }
    
    public boolean resumeRecord() {
        if (recorder == null) {
            Logger.info(TAG, "resumeRecord: no recorder thread found.");
            return false;
        }
        return recorder.resumeRecorder();
    }

    /**
     * Starts a new thread when none exists or the last one has finished; a running thread is
     * resumed instead, and the result then tells whether it had been paused. New threads append to
     * the most recent log file.
     */
    public boolean startRecord() {
        if (recorder == null || !recorder.isAlive()) {
            try {
                Logger.info(TAG, "start new recorder thread");
                recorder = new RecorderThread(true);
                recorder.start();
                return true;
            } catch (Exception ex) {
                Logger.error(TAG, "failed to start record logging", ex);
                return false;
            }
        } else {
            Logger.debug(TAG, "recorder thread is already running");
            return recorder.resumeRecorder();
        }
    }
    
    /**
     * Only requests the stop: the thread notices the interrupt at its next loop check or during a
     * sleep, flushes a done marker and reports state 1 asynchronously, so isRecording can still
     * return true right after this call.
     */
    public void stopRecord() {
        if (recorder == null) {
            Logger.info(TAG, "stopRecord: no recorder thread found.");
            return;
        }
        recorder.interrupt();
    }
    
    /**
     * Keeps the application context, so the receiver registration and storage queries are not tied
     * to the caller's activity. handler may be null, which turns off the onRecordingState
     * callbacks.
     */
    public LogcatRecorder(LogcatConfig config, Context context, Handler handler) {
        this.config = config;
        this.context = context.getApplicationContext();
        this.handler = handler;
        if (wakeLockManager == null) {
            Logger.warn(TAG, "WakeLockManager is null");
        }
    }
}
