/*
 * Reuses the core group editing screen unchanged, marking it as a WpbActivity for the lifecycle
 * callbacks.
 */
package com.garrebex.voip.android.smartpbx.client;

import com.garrebex.voip.android.smartpbx.server.WpbActivityLifecycleCallbacks;

public class EditGroupActivity extends com.altaria.android.ims.call.client.EditGroupActivity implements WpbActivityLifecycleCallbacks.WpbActivity {
}
