/*
 * Offers a one-item list that wipes the app's stored data. Tapping the item deletes call-log,
 * summary, favorites and button-color rows, clears several preference files, VPN settings and
 * service codes, and notifies the push handler. A non-cancelable spinner (dialog 1) then stays up
 * for a fixed three seconds. After that, a notice (dialog 2) appears, and its OK button finishes
 * the activity. The scheduled end task is re-posted after recreation. A dialog that comes due
 * while the activity is not resumed waits in pendingDialogId until onResume.
 */
package com.altaria.android.ims.call.admin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.ims.service.SettingsHandler;

import app.log2.CommonDialogFragment;
import app.log2.Logger;

import app.vpn.VpnSettingsHandler;

import com.garrebex.voip.android.smartpbx.util.ServiceCodeManager;

import com.altaria.android.ims.call.BaseComApplication;
import helper.AppHelper;
import com.altaria.android.ims.call.BaseListActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.settings.SettingsStore;

import resources.ResourceIds;

public class Com9923Activity extends BaseListActivity
{
	// Constants
	private static final String TAG = "Com9923Activity";
	
	private boolean resumed = false;
	/**
	 * Holds at most one postponed dialog id, with -1 meaning none; a later postponement overwrites
	 * an earlier one.
	 */
	private int pendingDialogId = -1; 
	
	/**
	 * Uptime at which the spinner ends, kept across recreation; 0 means no spinner is running.
	 */
	private static final String KEY_RESET_DONE_AT = "resetDoneAt";
	/**
	 * Written to the saved state and passed to Handler.postAtTime, which takes this same uptime
	 * time base.
	 */
	private long resetDoneAt = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * resetDoneAt is cleared first, so a state save after this point does not re-post the task.
	 */
	private final Runnable resetDoneTask = new Runnable() {
		@Override
		public void run() {
			resetDoneAt = 0;
			// dismiss progress
			CommonDialogFragment.dismissActivityDialog(Com9923Activity.this, 1);
			// show informative dialog
			showDialogWhenVisible(2);
		}
	};
	
	/**
	 * Build AlertDialog to confirm the reset
	 * @return Dialog
	 */
	private Dialog buildResetConfirmDialog()
	{
		// Create dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        // Set dialog content
        builder.setMessage(getString(CallbackBridge.StringIds.resetDoneMessage()))
        	.setPositiveButton(CallbackBridge.StringIds.okButton(), new DialogInterface.OnClickListener()
			{
				// This is the only way out of the notice, since createDialog makes it
				// non-cancelable.
				public void onClick(DialogInterface dialog, int which)
				{
					// Close this activity
					finish();
				}
			});
 
        return builder.create();
	}

	/**
	 * Mask the activity until settings reset finished
	 * @return Dialog
	 */
	private Dialog buildProgressDialog()
	{
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(CallbackBridge.StringIds.resettingMessage()));
		// The key listener swallows back, menu and search presses, so those keys do not close the
		// spinner.
		progressDialog.setOnKeyListener(new KeyDismissListener());
		
		return progressDialog;
	}

	@Override
	public Dialog createDialog(int id, Bundle args, CommonDialogFragment fragment)
	{
		Dialog dialog = null;
		
		switch(id)
		{
			case 1:
				// Ids 1 and 2 are this screen's own dialogs, and neither can be cancelled; any
				// other id goes to the parent.
				fragment.setCancelable(false);
				dialog = buildProgressDialog();
				break;

			case 2:
				fragment.setCancelable(false);
				dialog = buildResetConfirmDialog();
				break;
				
			default:
				dialog = super.createDialog(id, args, fragment);
				break;
		}
		
		return dialog;
	}
	
    private void showDialogWhenVisible(int id) {
        if (resumed) {
            CommonDialogFragment.showActivityDialog(this, id, null);
            // Clears the pending id only when it matches the dialog just shown, so showing a
            // different dialog does not drop a postponed one.
            if (id == pendingDialogId) {
                pendingDialogId = -1;
            }
        } else {
            pendingDialogId = id;
            Logger.info(TAG, "App is in background. Pending showDialog id: "
                    + pendingDialogId);
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupListView(ResourceIds.Layout.listScreen(), ResourceIds.Id.listView());
		if (savedInstanceState != null) {
			resetDoneAt = savedInstanceState.getLong(KEY_RESET_DONE_AT, 0);
			// Re-posts the task at the saved uptime so the spinner ends on schedule. For example,
			// a tap at uptime 100000 sets 103000. If the activity is recreated at 101500, the task
			// runs 1500 ms later. If 103000 has already passed, it runs as soon as possible.
			if (resetDoneAt != 0) {
				handler.postAtTime(resetDoneTask, resetDoneAt);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(KEY_RESET_DONE_AT, resetDoneAt);
	}

	@Override
	protected void onDestroy() {
		// Removes the queued task so it does not run against this destroyed instance; a recreated
		// instance posts its own copy from the saved state.
		handler.removeCallbacks(resetDoneTask);
		super.onDestroy();
	}

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Set before the pending dialog is retried below, because showDialogWhenVisible checks
        // this flag and would otherwise postpone the id again.
        resumed = true;
        super.onResume();
        // Handle postponed dialog 
        if (-1 != pendingDialogId) {
            showDialogWhenVisible(pendingDialogId);
        }
    }

    @Override
	public void onViewInflated(View view) {
		// Apply list adapter
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, 
				new String[] { getString(CallbackBridge.StringIds.resetAllSettingsItem()) });
		
		applyListAdapter(listAdapter);
		
		// Configure the list view interactions
        getListView2().setOnItemClickListener(new AdapterView.OnItemClickListener()
   		{
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
    			String itemAtPosition = (String) parent.getItemAtPosition(position);
                Logger.info(TAG, "[" + itemAtPosition + "] is clicked.");
    			
    			switch(position) {
                    case 0:
                        SettingsHandler settingsHandler = new SettingsHandler(Com9923Activity.this);
                        // The version number is only logged; nothing in the reset depends on it.
                        int updated = settingsHandler.getVersion();
                        Logger.debug(TAG, "resetAllSetting: reset all setting items." + " updated=[" + updated + "]");

                        Logger.debug(TAG, "reset application database");
                        // Each call deletes all rows of its table, since the selection and its
                        // arguments are null.
                        getContentResolver().delete(CallLogContract.Calls.CONTENT_URI, null, null);
                        getContentResolver().delete(CallLogContract.MonthlySummary.CONTENT_URI, null, null);
                        getContentResolver().delete(CallLogContract.FavoritesContract.CONTENT_URI, null, null);
                        getContentResolver().delete(com.altaria.android.ims.call.provider.ProviderContract.ButtonColor.CONTENT_URI, null, null);

                        Logger.debug(TAG, "resetAllSetting: reset shared preferences");
                        // Clears the default preferences and three named files, two of which are
                        // named from the package name.
                        SettingsStore.clearPreferences(Com9923Activity.this);
                        SettingsStore.clearNamedPreferences(Com9923Activity.this, "enablerInfo");
                        SettingsStore.clearNamedPreferences(Com9923Activity.this, getPackageName() + "_push");
                        SettingsStore.clearNamedPreferences(Com9923Activity.this, getPackageName() + "_push_call");

                        new VpnSettingsHandler(Com9923Activity.this).clearAll();

                        // clear service codes
                        ServiceCodeManager.getInstance().clearServiceCode();

                        ((AppHelper) ((BaseComApplication) getApplicationContext())
                                .getPushHandler()).onSettingsReset(Com9923Activity.this);

                        // The spinner is shown only after every reset call above has returned.
                        // resetDoneTask dismisses it 3000 ms of uptime later, not on any signal
                        // from the reset itself.
                        CommonDialogFragment.showActivityDialog(Com9923Activity.this, 1, null);
                        resetDoneAt = SystemClock.uptimeMillis() + 3000;
                        handler.postAtTime(resetDoneTask, resetDoneAt);
                        break;
    			}
			}
   		});
	}

    /*
     * A listener for getting notified when the user tries to dismiss the ProgressDialog
     * by pressing back, menu or search keys.
     */
    private class KeyDismissListener implements DialogInterface.OnKeyListener {

		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes only the key-down of these three keys; any other key, or a
			// key-up, is passed on.
			return event.getAction() == KeyEvent.ACTION_DOWN
					&& (keyCode == KeyEvent.KEYCODE_BACK
							|| keyCode == KeyEvent.KEYCODE_MENU
							|| keyCode == KeyEvent.KEYCODE_SEARCH);
		}
    }
}
