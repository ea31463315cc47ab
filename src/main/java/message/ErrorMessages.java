package message;

import android.content.Context;
import android.text.TextUtils;

import resources.ResourceIds;

/**
 * The text shown for a failure without its own message: the failure's message, or the general
 * error text when it has none.
 */
public class ErrorMessages {

    public static String formatMessage(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        return context.getString(ResourceIds.TlsDefaults.getErrorTitleDefault());
    }
}
