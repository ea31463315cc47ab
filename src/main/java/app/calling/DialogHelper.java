/*
 * Static hooks for dialog creation, showing, dismissal and cancellation; every body is empty, so
 * calls have no effect whatever context or dialog is passed.
 */
package app.calling;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class DialogHelper
{
    public static void onAlertDialogShown(Context context, AlertDialog dialog)
    {
    }

    public static void onAlertDialogDismissed(Context context, AlertDialog dialog)
    {
    }

    public static void onDialogShown(Context context, Dialog dialog)
    {
    }

    public static void onDialogDismissed(Context context, Dialog dialog)
    {
    }

    public static void onDialogCancelled(Context context, Dialog dialog)
    {
    }

    public static void onDialogCreated(Context context, Dialog dialog)
    {
    }
}
