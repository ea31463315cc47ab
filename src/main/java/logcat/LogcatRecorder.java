package logcat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.core.service.PugService;

import java.io.File;

import app.crash.CrashHandler;
import app.ims.service.ServiceResolver;
import app.log2.Logger;
import app.support.AppEnvironment;
import constants.ActionConstants;
import pugstate.PugStateHelper;

/**
 * The screen side of log recording: binds the IMS service's log recorder (IPugService) while
 * active, starts and stops the recording there, and finds and clears the recorded log and crash
 * files. The listener learns whether the recorder can be used each time its state may have
 * changed.
 */
public class LogcatRecorder {
    private static final String TAG = "LogcatRecorder";

    public interface Listener {
        void onRefresh(boolean isLogRecorderReady);
    }

    protected final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AppEnvironment environment;
    private Listener listener;
    private PugService service;
    private boolean bound = false;

    private final PugService.PugServiceListener stateListener = new PugService.PugServiceListener() {
        @Override
        public void onStateChanged(boolean recording) {
            postRefresh();
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.debug(TAG, "onServiceConnected");
            service = PugService.Stub.asInterface(binder);
            service.setListener(stateListener);
            refresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug(TAG, "onServiceDisconnected");
            service = null;
            refresh();
        }
    };

    public LogcatRecorder(Context context) {
        this.context = context.getApplicationContext();
        this.environment = new AppEnvironment(this.context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Binds the recorder of the IMS service while active. */
    public void setActive(boolean active) {
        if (active && !bound) {
            ServiceResolver resolver = (ServiceResolver) SpitzApplication.getGlobal(1);
            Intent intent = new Intent(ActionConstants.ACTION_PREFIX + "IPugService")
                    .setComponent(resolver.createStartIntent(context).getComponent());
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                Logger.warn(TAG, "failed to bind the log recorder");
                refresh();
            }
        } else if (!active && bound) {
            context.unbindService(connection);
            bound = false;
            service = null;
        }
    }

    public void release() {
        setActive(false);
        listener = null;
    }

    public boolean isRecording() {
        try {
            return service != null && service.isRunning();
        } catch (RemoteException e) {
            Logger.warn(TAG, "isRecording failed", e);
            return false;
        }
    }

    public void startRecording() {
        try {
            if (service != null && service.isConnected()) {
                new PugStateHelper(context).setRecordStarted(true);
            }
        } catch (RemoteException e) {
            Logger.warn(TAG, "startRecording failed", e);
        }
        refresh();
    }

    public void stopRecording() {
        try {
            if (service != null) {
                service.disconnect();
                new PugStateHelper(context).setRecordStarted(false);
            }
        } catch (RemoteException e) {
            Logger.warn(TAG, "stopRecording failed", e);
        }
        refresh();
    }

    /** Pauses writing to the log files, for example while they are read. */
    protected void pauseRecording() {
        try {
            if (service != null) {
                service.isBound();
            }
        } catch (RemoteException e) {
            Logger.warn(TAG, "pauseRecording failed", e);
        }
    }

    protected void resumeRecording() {
        try {
            if (service != null) {
                service.isStarted();
            }
        } catch (RemoteException e) {
            Logger.warn(TAG, "resumeRecording failed", e);
        }
    }

    /**
     * Whether the logs have their folder: it is there or can be made. The screen lets the user
     * start recording, set the file count and send on it (sending with no files says so); a
     * first recording must be possible before any file exists.
     */
    public boolean hasLogs() {
        File dir = getLogDirectory();
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /** Whether there are log or crash files to clear. */
    public boolean isClearable() {
        return getLogFiles().length > 0 || getCrashFiles().length > 0;
    }

    /** Deletes the recorded log and crash files. */
    public void clearLogs() {
        for (File file : getLogFiles()) {
            file.delete();
        }
        for (File file : getCrashFiles()) {
            file.delete();
        }
        refresh();
    }

    protected File getLogDirectory() {
        return environment.getLogDirectory();
    }

    protected String getLogPrefix() {
        return environment.getLogPrefix();
    }

    protected File getCrashDirectory() {
        return CrashHandler.getCrashDirectory();
    }

    protected File[] getLogFiles() {
        return listFiles(getLogDirectory(), getLogPrefix());
    }

    protected File[] getCrashFiles() {
        return listFiles(getCrashDirectory(), CrashHandler.getCrashPrefix());
    }

    private static File[] listFiles(File dir, final String prefix) {
        File[] files = (dir == null) ? null : dir.listFiles(file -> file.isFile()
                && (prefix == null || file.getName().startsWith(prefix)));
        return files == null ? new File[0] : files;
    }

    private boolean isReady() {
        try {
            return service != null && service.isReady();
        } catch (RemoteException e) {
            Logger.warn(TAG, "isReady failed", e);
            return false;
        }
    }

    protected void refresh() {
        Listener current = listener;
        if (current != null) {
            current.onRefresh(isReady());
        }
    }

    private void postRefresh() {
        handler.post(this::refresh);
    }
}
