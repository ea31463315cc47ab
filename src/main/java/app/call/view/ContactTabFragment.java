/*
 * Hosts a three-tab contact screen (contacts, history and favorites) whose tab content comes from
 * subclass factory methods and is swapped into one child container. A radio group drives tab
 * changes. onResume starts network monitoring when push calling is enabled, asks for the contacts
 * permission unless a request already happened or the subclass skips it, and then re-shows the
 * checked tab. Child contact and favorites list fragments get this fragment as their call-state
 * source when they attach, and they answer isRegistered and isUnregistering from the
 * CallingStateMonitor singleton and, for push calling, the latest network state.
 */
package app.call.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;

import app.analytics2.VoipUtils;
import base.BaseFragment;
import app.calling.CallingStateMonitor;
import app.carrier.ActivityKeys;
import app.ssl.NetworkMonitor;

import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.client.FavoritesListFragment;
import com.garrebex.voip.android.client.push.call.PushCallUtils;

import java.util.Map;

import app.log2.Logger;
import app.log2.PermissionUtils;

public abstract class ContactTabFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, CallingStateMonitor.RegistrationState, ActivityKeys {
	
	public String primaryText = "";
	public String secondaryText = "";
	/**
	 * Set from the permission result or the current grant; it only decides whether the contacts
	 * tab is shown right away.
	 */
	private boolean permissionGranted = false;
	/**
	 * Set once the launcher returns and cleared in onDestroy, so onResume asks at most once until
	 * then, even after a denial.
	 */
	private boolean permissionRequested = false;
	/**
	 * Latest state from the NetworkMonitor callbacks; it stays null until the first callback, and
	 * null makes isConnected false.
	 */
	private NetworkMonitor.ConnectionState connectionState;
	private NetworkMonitor connectionMonitor;
	private CallingStateMonitor callManager;

	/**
	 * Registered as a field initializer, because AndroidX needs result launchers registered before
	 * the fragment is started. The callback reloads the contacts tab whether or not the permission
	 * was granted.
	 */
	private final ActivityResultLauncher<String[]> contactPermissionLauncher =
		registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(),
			new ActivityResultCallback<Map<String, Boolean>>() {
				@Override
				public void onActivityResult(Map<String, Boolean> result) {
					permissionGranted = PermissionUtils.isAllGranted(result);
					Logger.verbose("CommonContactFragment", "contactPermissionCheckLauncher isGranted: " + permissionGranted);
					permissionRequested = true;
					updateContactList();
				}
			});

	/**
	 * When the permission is already held, the contacts tab is shown at once; otherwise a request
	 * is launched. The rationale check only logs and shows no explanation UI.
	 */
	private void checkContactsPermission() {
		Logger.debug("CommonContactFragment", "checkPermissionContactsGranted: start");
		permissionGranted = hasContactsPermission(getActivity());
		if (permissionGranted) {
			updateContactList();
		} else {
			FragmentActivity activity = getActivity();
			String[] permissionList = ActivityKeys.CONTACTS_PERMISSION_LIST;
			boolean shouldShow = PermissionUtils.shouldShowRationale(activity, permissionList);
			if (shouldShow) {
				Logger.verbose("CommonContactFragment", "shouldShowRequestPermissionRationale");
			}
			// Ask for the permission; the result arrives in contactPermissionLauncher.
			contactPermissionLauncher.launch(permissionList);
		}
	}
	
	public static boolean hasContactsPermission(Context context) {
		return PermissionUtils.isGranted(context, ActivityKeys.CONTACTS_PERMISSION_LIST);
	}
	
	private boolean isConnected() {
		return connectionState == NetworkMonitor.ConnectionState.CONNECTED;
	}
	
	/**
	 * Always shows the contacts fragment, whichever radio button is checked; a null from the
	 * factory leaves the current child in place.
	 */
	private void updateContactList() {
		Fragment fragment = createContactsFragment();
		if (fragment == null) {
			Logger.verbose("CommonContactFragment", "updateContactList: fragment is null.");
			return;
		}
		showFragment(fragment);
	}

	/**
	 * Rebuilds the child for the checked tab. An id that matches no tab, such as -1 when nothing
	 * is checked, leaves the container unchanged and the back stack intact.
	 */
	private void updateFragment() {
		RadioGroup group = (RadioGroup) findView(CallbackBridge.Ids.contact_tab_radio_group());
		// Check buttonId
		int checkedId = group.getCheckedRadioButtonId();
		// create Fragment
		Fragment fragment = null;
		if (checkedId == CallbackBridge.Ids.contact_tab_radio_contacts()) {
			fragment = createContactsFragment();
		}
		if (checkedId == CallbackBridge.Ids.contact_tab_radio_history()) {
			fragment = createHistoryFragment();
		}
		if (checkedId == CallbackBridge.Ids.contact_tab_radio_favorites()) {
			fragment = createFavoritesFragment();
		}
		if (fragment == null) {
			Logger.verbose("CommonContactFragment", "updateFragment: fragment is null.");
			return;
		}
		// Clear BackstackEntry
		try {
			// Pops entries one by one until the child back stack is empty; the
			// IllegalStateException that popping throws after state is saved is swallowed, and the
			// replace still runs.
			while (getChildFragmentManager().popBackStackImmediate()) {
			}
		} catch (IllegalStateException ignored) {
		}
		showFragment(fragment);
	}

	// Interface implementation
	@Override
	public boolean isRegistered() {
		// Delegates straight to the monitor, so onCreate must have run before a child calls this.
		return callManager.isDevicePhoneActive();
	}

	@Override
	public boolean isUnregistering() {
		// With push calling, this is true only when the network is CONNECTED, VoIP is ready and
		// the phone is idle; without push calling it mirrors isCalling.
		if (PushCallUtils.isPushCallEnabled(getActivity())) {
            if (!isConnected()) {
                return false;
            }
			if (!VoipUtils.isVoipReady(getActivity())) {
				return false;
			}
			return callManager.isPhoneIdle();
		} else {
			return callManager.isCalling();
		}
	}

	protected abstract boolean shouldSkipPermission();

	protected abstract Fragment createFavoritesFragment();

	protected abstract Fragment createContactsFragment();

	protected abstract Fragment createHistoryFragment();

	/**
	 * The replace is not added to the back stack. commitAllowingStateLoss lets it run after
	 * onSaveInstanceState, for example from the permission callback.
	 */
	protected void showFragment(Fragment fragment) {
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();
		trans.replace(CallbackBridge.Ids.contact_tab_container(), fragment);
		trans.commitAllowingStateLoss();
	}

	@Override
    public void onAttach(Context context) {
		super.onAttach(context);
		// Hooks the child fragment manager so that each child fragment is wired to this fragment
		// as it attaches, including children recreated from saved state.
		getChildFragmentManager().addFragmentOnAttachListener(
				new FragmentOnAttachListener() {
					@Override
					public void onAttachFragment(@NonNull FragmentManager fragmentManager,
							@NonNull Fragment fragment) {
						if (fragment instanceof ContactListFragment) {
							((ContactListFragment) fragment).setCallCapability(ContactTabFragment.this);
						} else if (fragment instanceof FavoritesListFragment) {
							((FavoritesListFragment) fragment).setCallStatus(ContactTabFragment.this);
						}
					}
				});
	}
	
	/**
	 * Same tab mapping as updateFragment, but the branches are exclusive and the back stack is not
	 * cleared first.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// create Fragment
		Fragment fragment = null;
		if (checkedId == CallbackBridge.Ids.contact_tab_radio_contacts()) {
			fragment = createContactsFragment();
		} else if (checkedId == CallbackBridge.Ids.contact_tab_radio_history()) {
			fragment = createHistoryFragment();
		} else if (checkedId == CallbackBridge.Ids.contact_tab_radio_favorites()) {
			fragment = createFavoritesFragment();
		}
		if (fragment == null) {
			Logger.verbose("CommonContactFragment", "onCheckedChanged: fragment is null.");
			return;
		}
		showFragment(fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Caches the singleton that isRegistered and isUnregistering query.
		callManager = CallingStateMonitor.getInstance();
	}
	
	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A null parent means the root's layout params from XML are not applied.
		return inflater.inflate(CallbackBridge.Layouts.contact_tab(), null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets a later onResume on this instance ask for the permission again.
		permissionRequested = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (PushCallUtils.isPushCallEnabled(getActivity())) {
			// Stops the monitor that onResume created and started under the same push-calling
			// check.
			connectionMonitor.stopMonitoring();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (PushCallUtils.isPushCallEnabled(getActivity())) {
			// The monitor is created once and reused on later resumes, and both of its callbacks
			// overwrite connectionState.
			if (connectionMonitor == null) {
				connectionMonitor = new NetworkMonitor(getActivity(),
						new NetworkMonitor.NetworkStateListener() {
							@Override
							public void onStateChanged(NetworkMonitor.ConnectionState connection) {
								connectionState = connection;
							}

							@Override
							public void onInitialState(NetworkMonitor.ConnectionState connection) {
								connectionState = connection;
							}
						});
			}
			connectionMonitor.startMonitoring();
		}

		// The permission check runs before updateFragment. When the permission is already granted,
		// the contacts fragment is shown and then at once replaced by the checked tab's fragment.
		if (!shouldSkipPermission() && !permissionRequested) {
			checkContactsPermission();
		}

		updateFragment();
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// The listener is set before the contacts button is checked, so setChecked(true) fires
		// onCheckedChanged and shows the contacts tab first, unless that button was already
		// checked.
		RadioGroup group = (RadioGroup) findView(CallbackBridge.Ids.contact_tab_radio_group());
		group.setOnCheckedChangeListener(this);
		// Check the contacts tab
		RadioButton rbtn = (RadioButton) findView(CallbackBridge.Ids.contact_tab_radio_contacts());
		rbtn.setChecked(true);
	}
}
