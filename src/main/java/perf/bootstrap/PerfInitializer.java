/*
 * The constructor runs startup steps in a fixed order. It hands the app context to two singletons
 * and registers a FirebaseAppForegroundListener. Only when a StartupMarker is given does it submit
 * an AppStartTrace task to the executor. Gauge collection on SessionManager is initialized last.
 */
package perf.bootstrap;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.session.SessionManager;

import java.util.concurrent.Executor;

import appcore.AppHandle;
import appcore.StartupMarker;

public class PerfInitializer {

    public PerfInitializer(AppHandle app, @Nullable StartupMarker remoteConfigProvider, Executor executor) {
        Context context = app.getContext();
        com.google.firebase.perf.config.a_2.g().O(context);

        com.google.firebase.perf.application.a_2 appState = com.google.firebase.perf.application.a_2.b();
        appState.i(context);
        appState.j(new FirebaseAppForegroundListener());
        // The marker is only checked for null; its value is not otherwise used.
        if (remoteConfigProvider != null) {
            AppStartTrace appStartTrace = AppStartTrace.j();
            appStartTrace.t(context);
            executor.execute(new AppStartTrace.c(appStartTrace));
        }
        SessionManager.getInstance().initializeGaugeCollection();
    }

}
