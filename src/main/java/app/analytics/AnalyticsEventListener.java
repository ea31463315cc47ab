package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

/** An event listener to listen to analytics events. */
public interface AnalyticsEventListener {

    /** Receives an event. */
    void onEvent(@NonNull String name, @NonNull Bundle params);
}
