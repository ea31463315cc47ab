/*
 * Supplies LogcatRecorder with its recording level, tag filters, buffer and file size limits, log
 * file naming, package details and a recording-state callback.
 */
package app.logcat;

import android.content.pm.PackageInfo;

import java.io.File;

public interface LogcatConfig {
    int getMaxFileSize();
    int getMaxBufferSize();
    int getLogLevel();
    String[] getTags();
    void onRecordingState(int state);
    PackageInfo getPackageInfo();
    File getLogDirectory();
    String getLogPrefix();
    String getLogSuffix();
    int getFileIndex();
}
