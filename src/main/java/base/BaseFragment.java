package base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import com.altaria.android.ims.call.LifecycleCallbacksSupportFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.carrier.ActivityKeys;
import app.log2.CommonDialogFragment;
import app.log2.Logger;
import app.log2.PermissionUtils;

/**
 * Base for the tab fragments of the main screen. The main screen hands its options menu to the
 * current tab through MenuProvider; the fragment is the listener of its own CommonDialogFragments
 * and reaches the context of its activity through the members below.
 */
public abstract class BaseFragment extends LifecycleCallbacksSupportFragment
		implements MenuProvider, CommonDialogFragment.DialogListener {

	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Registered at construction, as the result API requires.
	 */
	private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(),
			result -> onPermissionResult(result));

	private int pendingPermissionRequest;

	private void onPermissionResult(Map<String, Boolean> result) {
		Logger.debug("BaseFragment", "permission request " + pendingPermissionRequest
				+ " granted: " + PermissionUtils.isAllGranted(result));
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Dialogs restored with the child fragments get this fragment as listener again.
		getChildFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
			@Override
			public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
				if (fragment instanceof CommonDialogFragment) {
					((CommonDialogFragment) fragment).setDialogListener(BaseFragment.this);
				}
			}
		});
	}

	/**
	 * Looks the id up in this fragment's view; null before onCreateView has returned.
	 */
	public View findView(int id) {
		View view = getView();
		return view != null ? view.findViewById(id) : null;
	}

	public Context getHostContext() {
		return getActivity();
	}

	/**
	 * The intent that started the activity, or its latest one after onNewIntent.
	 */
	public Intent getLaunchIntent() {
		return requireActivity().getIntent();
	}

	public Resources.Theme getTheme() {
		return requireActivity().getTheme();
	}

	public ContentResolver getContentResolver() {
		return requireContext().getContentResolver();
	}

	public Object getSystemService(String name) {
		return requireContext().getSystemService(name);
	}

	public PackageManager getPackageManager() {
		return requireContext().getPackageManager();
	}

	public SharedPreferences getSharedPreferences(String name, int mode) {
		return requireContext().getSharedPreferences(name, mode);
	}

	public boolean bindService(Intent service, ServiceConnection connection, int flags) {
		return requireContext().bindService(service, connection, flags);
	}

	public void unbindService(ServiceConnection connection) {
		requireContext().unbindService(connection);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		requireContext().unregisterReceiver(receiver);
	}

	/**
	 * Runs the task on the main thread, also when called from a service callback or a worker.
	 */
	public void postToUiThread(Runnable task) {
		uiHandler.post(task);
	}

	/**
	 * Asks for those permissions a call needs (microphone, phone state) that are not granted yet.
	 * requestCode only tells the requests apart in the log.
	 */
	public void requestPermission(int requestCode) {
		List<String> missing = new ArrayList<String>();
		for (String permission : ActivityKeys.PERMISSIONS) {
			if (!PermissionUtils.isGranted(requireContext(), permission)) {
				missing.add(permission);
			}
		}
		if (!missing.isEmpty()) {
			pendingPermissionRequest = requestCode;
			permissionLauncher.launch(missing.toArray(new String[0]));
		}
	}

	@Override
	public Dialog createDialog(int dialogId, Bundle args, CommonDialogFragment fragment) {
		return onCreateDialog(dialogId, args, fragment);
	}

	@Override
	public void onDialogStart(int dialogId, Dialog dialog, Bundle args, CommonDialogFragment fragment) {
	}

	/**
	 * Returns null: CommonDialogFragment then shows an empty dialog.
	 */
	public Dialog onCreateDialog(int dialogId, Bundle args, CommonDialogFragment fragment) {
		return null;
	}

	@Override
	public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
	}

	@Override
	public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
		return false;
	}
}
