/*
 * Holds RECORD_AUDIO as an array, ready for a runtime permission request.
 */
package app.call.events;

import android.Manifest;

public interface RecordPermissions {
    /**
     * 音声関連。RECORD_AUDIO パーミッション。
     */
    String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };


}
