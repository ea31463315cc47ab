package ui;

import androidx.fragment.app.Fragment;

import app.call.view.ContactListFragment;
import app.call.view.ContactTabFragment;
import app.contacts.groups.WCallLogFragment;
import app.contacts.groups.WpbContactFragment;

import com.altaria.android.ims.call.client.FavoritesListFragment;
import com.garrebex.voip.android.smartpbx.client.FavoritesListActivity;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;

/**
 * The contacts tab of the main screen: contacts, call history and favourites. While the call log
 * is kept by the web phonebook, contacts and favourites come from there too.
 */
public class ContactGroupsFragment extends ContactTabFragment {

	private boolean isWpbEnabled() {
		return WpbUtil.isCallLogSyncEnabled(getActivity());
	}

	@Override
	protected boolean shouldSkipPermission() {
		return isWpbEnabled();
	}

	@Override
	protected Fragment createContactsFragment() {
		return isWpbEnabled() ? new WpbContactFragment() : new ContactListFragment();
	}

	@Override
	protected Fragment createHistoryFragment() {
		return new WCallLogFragment();
	}

	@Override
	protected Fragment createFavoritesFragment() {
		return isWpbEnabled() ? new FavoritesListActivity.WpbNoticeFragment() : new FavoritesListFragment();
	}
}
