/*
 * Shows the user's favorite numbers as a list, or a no-permission layout when contacts permission
 * is missing, and turns a tapped entry into an outgoing call. Rows come from FavoritesBase's
 * cursor adapter and are filled in by FavoriteViewBinder. A row tap and the Call context item both
 * go through startCallForId. That method either shows the busy dialog (id 0, built in createDialog
 * because onAttach makes this fragment the listener of every CommonDialogFragment child) or starts
 * the call. The call goes straight to CallActivity, or through the microphone-permission flow,
 * which parks the number and item in pendingNumber and pendingItem until launchCall consumes them.
 * setCallStatus must run before any call is attempted.
 */
package com.altaria.android.ims.call.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;

import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.provider.CallLogContract;

import app.calling.CallLogProvider;
import app.calling.CallingStateMonitor;
import app.call.view.CallIntents;
import app.call.view.ContactTabFragment;
import app.carrier.ActivityKeys;
import dialog.PermissionDialogFragment;
import app.call.resolve.CallServiceResolver;
import app.log2.ActivityUtils;
import app.log2.CommonDialogFragment;
import app.log2.Logger;
import app.log2.PermissionUtils;

public class FavoritesListFragment extends ListFragment implements CallIntents, ActivityKeys,
        CommonDialogFragment.DialogListener, MenuProvider {

    private static final String TAG = "FavoritesListFragment";
    private FavoritesBase adapter;
    /**
     * Formatted number kept between requestCallPermission and launchCall, because the permission
     * result arrives asynchronously; reset to "" once a call is launched.
     */
    private String pendingNumber = "";
    /**
     * Item whose name and id go into the call intent as extras; null means the intent carries no
     * extras, and launchCall resets it to null.
     */
    private FavoritesBase.FavoriteItem pendingItem = null;

    /**
     * Assigned only through setCallStatus; startCallForId dereferences it, so a call attempt
     * before that assignment fails.
     */
    private CallingStateMonitor.RegistrationState callStatus;
    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the fragment is created; the granted flag is forwarded to
     * handleMicPermissionResult.
     */
    private final ActivityResultLauncher<String> micPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    Logger.notice(TAG, "micPermissionCheckLauncher onActivityResult isGranted: " + isGranted);
                    handleMicPermissionResult(isGranted);
                }
            }
    );

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hooking the child fragment manager means every CommonDialogFragment attached under this
        // fragment, including one the manager restores, gets this fragment as its listener;
        // without it createDialog would never be asked for dialog 0.
        getChildFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
            @Override
            public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
                if (fragment instanceof CommonDialogFragment) {
                    CommonDialogFragment commonDialogFragment = (CommonDialogFragment) fragment;
                    commonDialogFragment.setDialogListener(FavoritesListFragment.this);
                }
            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // The layout is fixed when the view is created, so a permission granted later only takes
        // effect once the view is recreated.
        if (ContactTabFragment.hasContactsPermission(getActivity())) {
            return inflater.inflate(CallbackBridge.LayoutIds.favoritesLayout(), container, false);
        }
        return inflater.inflate(CallbackBridge.LayoutIds.noPermissionLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The options menu (add, delete) is the host screen's while the list is resumed.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        // Without contacts permission the adapter is never created and stays null, which is why
        // onResume, onPause and onDestroy check it before use.
        if (!ContactTabFragment.hasContactsPermission(getActivity())) {
            return;
        }

        getListView().setOnCreateContextMenuListener(this);

        // createAdapter and createViewBinder are protected so a subclass can supply its own
        // adapter or row binding.
        adapter = createAdapter(getActivity(), CallbackBridge.LayoutIds.favoriteItemLayout());

        FavoriteViewBinder binder = createViewBinder();
        adapter.setBindListener(binder);
        setListAdapter(adapter.getCursorAdapter());
    }

    protected FavoriteViewBinder createViewBinder() {
        return new FavoriteViewBinder();
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // When SpitzApplication.getGlobal(3) yields true, no options items are added, and
        // onCreateContextMenu skips its items under the same check.
        if ((Boolean) SpitzApplication.getGlobal(3)) {
            return;
        }
        // Items use group 101 with ids 1 (add) and 3 (delete); onMenuItemSelected dispatches on
        // these ids.
        MenuItem item1 = menu.add(101, 1, Menu.FIRST, getString(
                CallbackBridge.StringIds.addLabel()));
        item1.setIcon(android.R.drawable.ic_menu_add);

        MenuItem item3 = menu.add(101, 3, Menu.FIRST, getString(
                CallbackBridge.StringIds.deleteLabel()));
        item3.setIcon(android.R.drawable.ic_menu_edit);
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem item) {
        Intent intent = null;
        // Unknown ids fall through to false so that other menu providers of the activity can
        // handle them.
        switch (item.getItemId()) {
            case 1:
                intent = new Intent(Intent.ACTION_INSERT, CallLogProvider.CONTENT_URI);
                ActivityUtils.startActivitySafely(getActivity(), intent);
                return true;

            case 2:
                getActivity().startSearch(null, false, null, false);
                return true;

            case 3:
                intent = createDeleteIntent();
                startActivity(intent);
                return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.setActive(true);
            adapter.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.setActive(false);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if ((Boolean) SpitzApplication.getGlobal(3)) {
            return;
        }
        // Call (4) and Remove (5) are always offered, while View (6) and Edit (7) appear only when
        // the pressed item has hasPhoto set; all use group 101, which onContextItemSelected
        // checks.
        menu.add(101, 4, 0, CallbackBridge.StringIds.callLabel());
        menu.add(101, 5, 0, CallbackBridge.StringIds.removeLabel());
        long id = getContextMenuId(menuInfo);
        FavoritesBase.FavoriteItem item = adapter.getItem(id);
        if (item.hasPhoto) {
            menu.add(101, 6, 0, CallbackBridge.StringIds.viewLabel());
            menu.add(101, 7, 0, CallbackBridge.StringIds.editLabel());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Logger.info(TAG, "onContextItemSelected id: " + item.getItemId() + " group: " +
                item.getGroupId());
        // Only Context Menus
        if (item.getGroupId() != 101) {
            return false;
        }

        // The id is the row id the ListView reported for the pressed row, or -1 when the menu info
        // is not an AdapterContextMenuInfo.
        long id = getContextMenuId(item.getMenuInfo());
        FavoritesBase.FavoriteItem favoritesItem = adapter.getItem(id);

        switch (item.getItemId()) {
            case 4:
                // Call
                startCallForId(id);
                return true;
            case 5:
                // Remove
                getActivity().getContentResolver().delete(CallLogContract.FavoritesContract.CONTENT_URI,
                        "phone_id=?", new String[]{String.valueOf(id)});
                return true;
            case 6:
                // View
                openContact(favoritesItem.photoId);
                return true;
            case 7:
                // Edit
                Uri uri = ContentUris.withAppendedId(CallLogProvider.CONTENT_URI, favoritesItem.photoId);
                Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                ActivityUtils.startActivitySafely(getActivity(), intent);
                return true;
        }
        return false;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // A plain tap follows the same path as the Call context item.
        super.onListItemClick(listView, view, position, id);
        Logger.info(TAG, "onListItemClick id:" + id);
        startCallForId(id);
    }

    protected FavoritesBase.FavoriteItem getItemById(long id) {
        return adapter.getItem(id);
    }

    @Override
    public Dialog createDialog(int id, Bundle args, CommonDialogFragment dialogFragment) {
        switch (id) {
            // Id 0 is the busy message requested by startCallForId; any other id yields null.
            case 0:
                return createMessageDialog();

            default:
                return null;
        }
    }

    private Dialog createMessageDialog() {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(CallbackBridge.StringIds.busyMessage())
                .setPositiveButton(CallbackBridge.StringIds.okLabel(), null).create();
        return dialog;
    }

    protected FavoritesBase createAdapter(Context context, int layout) {
        FavoritesBase adapter = new FavoritesBase(context, layout);
        return adapter;
    }

    @Override
    public void onDialogStart(int arg0, Dialog arg1, Bundle arg2, CommonDialogFragment arg3) {
    }

    /**
     * Casts global slot 2 of SpitzApplication; each call to startCallForItem fetches it twice,
     * once to prepare and once to format.
     */
    protected CallServiceResolver getAppConfig() {
        return (CallServiceResolver) SpitzApplication.getGlobal(2);
    }

    protected void startCallForId(long id) {
        // The busy dialog is shown when the state is registered or is not unregistering; only a
        // state that is unregistering and not registered reaches startCallForItem.
        if ((callStatus.isRegistered()) ||
                (!callStatus.isUnregistering())) {
            Logger.warn(TAG, "Call or register states is busy.");
            CommonDialogFragment.show(this, 0, null);
        } else {
            FavoritesBase.FavoriteItem favoritesItem = adapter.getItem(id);
            startCallForItem(favoritesItem);
        }
    }

    protected void startCallForItem(FavoritesBase.FavoriteItem item) {
        // prepareCall runs before the number is formatted, and both run on the same resolver
        // object.
        getAppConfig().prepareCall(getActivity(), true);
        String number = getAppConfig().formatNumber(item.number);
        // On this branch CallActivity starts without a microphone check; dashes are stripped, so
        // "555-0100" becomes "tel:5550100", and FLAG_ACTIVITY_CLEAR_TOP clears any activities
        // above an existing CallActivity.
        if ((Boolean) SpitzApplication.getGlobal(3)) {
            Intent intent = new Intent(getActivity(), CallActivity.class);
            intent.putExtra("phone.trans.number", "tel:" + number.replace("-", ""));
            intent.putExtra("phone.trans.name", item.displayName);
            intent.putExtra("phone.trans.id", item.itemId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // Otherwise the number and item are parked and the microphone permission decides
            // whether launchCall runs.
            requestCallPermission(number, item);
        }
    }

    protected Intent createDeleteIntent() {
        return new Intent(getActivity(), FavoritesDeleteActivity.class);
    }

    protected void openContact(long photoId) {
        // -1 means there is no contact to open; getContextMenuId also returns -1 on bad menu info,
        // so that case opens nothing either.
        if (photoId == -1) {
            return;
        }

        Uri contactUri = ContentUris.withAppendedId(CallLogProvider.CONTENT_URI, photoId);
        Logger.debug(TAG, "content uri:" + contactUri);
        // This is an explicit intent with no action, with the contact URI as its data, addressed
        // to ContactItemActivity.
        Intent i = new Intent(null, contactUri, getActivity(), ContactItemActivity.class);
        startActivity(i);
    }

    private long getContextMenuId(ContextMenu.ContextMenuInfo menuInfo) {
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            return info.id;
        }
        Logger.error(TAG, "bad menuInfo");
        return -1;
    }

    public void setCallStatus(CallingStateMonitor.RegistrationState callStatus) {
        this.callStatus = callStatus;
    }

    private void checkMicrophonePermission() {
        Logger.debug(TAG, "checkPermissionMicrophoneGranted: start");

        // If the permission is already granted, the call starts at once; otherwise only the first
        // entry of microphonePermissions is requested, and the answer comes back through
        // micPermissionLauncher.
        if (PermissionUtils.isGranted(getActivity(), ActivityKeys.microphonePermissions)) {
            launchCall();
        } else {
            // not granted yet: request it from the system
            if (PermissionUtils.shouldShowRationale(getActivity(), ActivityKeys.microphonePermissions)) {
                Logger.notice(TAG, "shouldShowRequestPermissionRationale");
            }
            micPermissionLauncher.launch(ActivityKeys.microphonePermissions[0]);
        }
    }

    private void requestCallPermission(String number, FavoritesBase.FavoriteItem item) {
        // Stored before the check because launchCall may run later, from the permission callback,
        // and reads these fields instead of parameters.
        pendingNumber = number;
        pendingItem = item;
        checkMicrophonePermission();
    }

    private void launchCall() {
        // Dashes are stripped, so "555-0100" becomes "tel:5550100", and pendingNumber is cleared
        // right after it is read so that a later attempt cannot reuse it.
        Uri numberUri = Uri.parse("tel:" + pendingNumber.replace("-", ""));
        pendingNumber = "";
        Intent intent = new Intent(CallIntents.actionCall, numberUri, getActivity(), CallActivity.class);

        if (pendingItem != null) {
            intent.putExtra("phone.name", pendingItem.displayName);
            intent.putExtra("phone.id", pendingItem.itemId);
        }

        pendingItem = null;
        startActivity(intent);
    }

    private void handleMicPermissionResult(boolean isGranted) {
        if (isGranted) {
            launchCall();
        } else {
            // On denial an explanatory dialog is added through the parent fragment manager;
            // commitAllowingStateLoss lets the commit go through even if the result arrives after
            // state was saved, accepting that the dialog may not be restored.
            PermissionDialogFragment dialogFragment = PermissionDialogFragment.newInstance("MicrophonePermission",
                    CallbackBridge.StringIds.microphonePermissionMessage());
            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            ft.add(dialogFragment, null);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Fills one row view from a FavoriteItem each time the adapter binds a row, including reused
     * rows.
     */
    protected class FavoriteViewBinder implements FavoritesBase.ItemBindListener {
        @Override
        public void onItemBound(View view, FavoritesBase.FavoriteItem item) {
            TextView descriptionTextView =
                    (TextView) view.findViewById(CallbackBridge.ViewIds.nameText());
            TextView labelTextView =
                    (TextView) view.findViewById(CallbackBridge.ViewIds.labelText());
            TextView numberTextView =
                    (TextView) view.findViewById(CallbackBridge.ViewIds.numberText());
            ImageView photoImg = (ImageView) view.findViewById(CallbackBridge.ViewIds.photoImage());
            ImageView photoBtn =
                    (ImageView) view.findViewById(CallbackBridge.ViewIds.photoButton());
            ImageView favoriteBtn =
                    (ImageView) view.findViewById(CallbackBridge.ViewIds.favoriteButton());

            descriptionTextView.setText(item.displayName);
            labelTextView.setText(item.label);
            numberTextView.setText(item.number);

            // The number text and the photo button both take their visibility from
            // item.photoVisibility.
            numberTextView.setVisibility(item.photoVisibility);
            photoImg.setImageBitmap(item.photo);
            // The photoId is stored on the view rather than captured, so the click handler reads
            // the id of whichever item was last bound to this reused row.
            photoBtn.setTag(CallbackBridge.StringIds.photoIdTagKey(), item.photoId);
            photoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag was stored as a boxed long and is unboxed here; openContact ignores
                    // -1.
                    long photoId = (Long) view.getTag(CallbackBridge.StringIds.photoIdTagKey());
                    openContact(photoId);
                }
            });
            photoBtn.setVisibility(item.photoVisibility);
            favoriteBtn.setVisibility(item.favoriteVisibility);
        }
    }
}
