package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connector.AnalyticsBridge;

/** An analytics event listener which forwards events to the analytics bridge with origin "clx". */
public class CrashlyticsAnalyticsListener implements AnalyticsListener {

    @NonNull
    private final AnalyticsBridge analytics;

    public CrashlyticsAnalyticsListener(@NonNull AnalyticsBridge analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(@NonNull String eventName, @Nullable Bundle params) {
        // Every event is tagged with origin "clx", and a null params bundle is passed on as is.
        analytics.logEvent("clx", eventName, params);
    }
}
