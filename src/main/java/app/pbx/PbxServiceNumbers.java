package app.pbx;

import android.content.Context;

import com.garrebex.voip.android.smartpbx.R;

/**
 * The PBX service codes the dialer's feature buttons dial (defval_number_*): call pickup, the
 * park slots and the call message box. A dialed number is a service call when it equals one.
 */
public final class PbxServiceNumbers {

    private static final int[] PARK_NUMBERS = {
            R.string.defval_number_park, R.string.defval_number_park1, R.string.defval_number_park2,
            R.string.defval_number_park3, R.string.defval_number_park4, R.string.defval_number_park5,
            R.string.defval_number_park6, R.string.defval_number_park7, R.string.defval_number_park8,
            R.string.defval_number_park9, R.string.defval_number_park10,
    };

    private PbxServiceNumbers() {
    }

    public static boolean isPickupService(Context context, String number) {
        return number != null && number.equals(context.getString(R.string.defval_number_pickup));
    }

    public static boolean isParkService(Context context, String number) {
        if (number == null) {
            return false;
        }
        for (int id : PARK_NUMBERS) {
            if (number.equals(context.getString(id))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMessageService(Context context, String number) {
        return number != null && number.equals(context.getString(R.string.defval_number_callmsg));
    }
}
