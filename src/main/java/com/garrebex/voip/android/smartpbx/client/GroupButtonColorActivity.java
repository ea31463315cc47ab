/*
 * Reuses the base GroupButtonColorActivity unchanged, only adding the WpbActivity marker
 * interface.
 */
package com.garrebex.voip.android.smartpbx.client;

import com.garrebex.voip.android.smartpbx.server.WpbActivityLifecycleCallbacks;

public class GroupButtonColorActivity extends com.altaria.android.ims.call.client.GroupButtonColorActivity
        implements WpbActivityLifecycleCallbacks.WpbActivity {
}
