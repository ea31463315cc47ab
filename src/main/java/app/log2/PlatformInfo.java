package app.log2;

import android.os.Build;

/**
 * The Android release the app runs on.
 */
public class PlatformInfo {

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The platform generation: 1 for 1.5, 2 for 1.6, 3 for 2.0-2.1, 4 for 2.2, 5 for 2.3, 6 for
     * 3.x and 7 from 4.0 on.
     */
    public static int getPlatformType() {
        int api = getApiLevel();
        if (api >= 14) {
            return 7;
        } else if (api >= 11) {
            return 6;
        } else if (api >= 9) {
            return 5;
        } else if (api == 8) {
            return 4;
        } else if (api >= 5) {
            return 3;
        } else if (api == 4) {
            return 2;
        }
        return 1;
    }
}
