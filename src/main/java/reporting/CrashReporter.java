package reporting;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import app.log2.Logger;

/**
 * Readies the Firebase app that crash reporting, analytics and push messaging use. Firebase
 * initializes itself only in the default process, so each process of the app calls this when it
 * starts.
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";

    public static void init(Context context) {
        if (!FirebaseApp.getApps(context).isEmpty()) {
            return;
        }
        FirebaseApp app = FirebaseApp.initializeApp(context);
        Logger.info(TAG, "init: firebase app " + (app != null ? "initialized" : "not configured"));
    }
}
