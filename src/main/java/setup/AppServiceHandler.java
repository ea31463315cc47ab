package setup;

import android.content.Context;
import android.content.Intent;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.service.Com050BizService;
import com.garrebex.voip.android.smartpbx.service.SpbxCallService;

import app.enabler.EnablerActions;
import constants.ActionConstants;

/**
 * This app's ActionConstants (global 10): enablers run in SpbxCallService (the call service the
 * manifest declares), and the master bus is
 * bound from the IMS service Com050BizService.
 */
public class AppServiceHandler extends ActionConstants {

    @Override
    public Intent createStartIntent(Context context) {
        return new Intent(EnablerActions.startEnablerAction).setClass(context, SpbxCallService.class);
    }

    @Override
    public Intent getMasterBusIntent(Context context) {
        return new Intent(EnablerActions.iMasterBusAction).setClass(context, Com050BizService.class);
    }

    @Override
    public String getLaunchFailedMessage(Context context) {
        return context.getString(R.string.launch_failed_message);
    }
}
