/*
 * Checks whether some activity can handle an intent built from the given action string. It queries
 * the package manager through SdkCompat with MATCH_DEFAULT_ONLY, which counts only activities that
 * accept the DEFAULT category, as an implicit startActivity requires.
 */
package app.log2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

public class IntentResolver {

    public static boolean isIntentResolvable(Context context, String intent2) {
        PackageManager pm = context.getPackageManager();
        Intent i = new Intent(intent2);
        List resolvedList = SdkCompat.queryActivities(pm, i, PackageManager.MATCH_DEFAULT_ONLY);
        return (resolvedList.size() > 0);
    }
}
