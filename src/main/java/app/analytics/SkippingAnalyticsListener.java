package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.diagnostics.DiagnosticLogger;

/** An analytics event listener that skips events and only logs that it did so. */
public class SkippingAnalyticsListener implements AnalyticsListener {
    @Override
    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        // Name and params are ignored, and each call only writes this one log line.
        DiagnosticLogger.getDefault()
                .log("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
