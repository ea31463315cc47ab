package com.garrebex.voip.android.service;

import android.os.AsyncTask;

import app.log2.Logger;

/**
 * Keeps the background work of the version check that runs now, so that stopping the check also
 * cancels the work in progress.
 */
public class ServiceController {
    private static AsyncTask<?, ?, ?> runningTask;

    public static synchronized void setRunningTask(AsyncTask<?, ?, ?> task) {
        runningTask = task;
    }

    public static synchronized void clearRunningTask(AsyncTask<?, ?, ?> task) {
        if (runningTask == task) {
            runningTask = null;
        }
    }

    public static synchronized void stop() {
        if (runningTask != null) {
            Logger.debug("ServiceController", "stop: cancel the running version check");
            runningTask.cancel(true);
            runningTask = null;
        }
    }
}
