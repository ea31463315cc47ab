/*
 * Empty subclass that takes all its behavior from BaseListActivity.
 */
package com.garrebex.voip.android.smartpbx.setting;

import com.altaria.android.ims.call.BaseListActivity;

public class SettingIndexActivity extends BaseListActivity {
}
