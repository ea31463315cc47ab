/*
 * Fragment that hosts a call-log list child under a two-tab radio group and maps the checked tab
 * to the list's mode, 1 or 2. onViewCreated installs the list, and the attach listener from
 * onAttach makes this fragment the list's listener. The list's onViewReady callback sets
 * needsRefresh. The tab is then restored right away if the fragment is resumed, or on the next
 * onResume. The tab comes from preferences, or is forced to 1 by a pending Intent in global slot
 * 6. onPause saves the checked tab and detaches the radio listener; restoreSelectedTab attaches it
 * again.
 */
package app.calllog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;

import base.BaseFragment;

import app.log2.Logger;
import app.call.resolve.CallServiceResolver;
import app.calling.CallLogProvider;

import com.altaria.android.ims.biz.BizComApplication;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.client.CallLogDeleteActivity;
import com.altaria.android.ims.call.client.CallLogItemActivity;
import com.altaria.android.ims.call.client.CallLogListFragment;

import app.log2.ActivityUtils;

public class CallLogFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, CallLogListFragment.CallLogListener {
  /**
   * Set by onViewReady. Cleared in onViewCreated and onDestroyView so a flag from an earlier view
   * never triggers a restore.
   */
  private boolean needsRefresh;
  /**
   * Consumed at most once per onResume through consumePendingReload, which resets it.
   */
  private boolean pendingReload;

  /**
   * Needs getView() and tabGroup, so it can run only after onViewCreated. The button is checked
   * while no radio listener is attached, and applyTab is called once directly rather than through
   * onCheckedChanged.
   */
  private void restoreSelectedTab() {
    int selectedTab = loadLastSelectedTab();
    // A non-null Intent in global slot 6 is cleared and forces tab 1. The override therefore
    // applies to one restore only, e.g. saved tab 2 becomes 1 this time and 2 next time.
    if ((Intent) SpitzApplication.getGlobal(6) != null) {
      SpitzApplication.setGlobal(6, null);
      selectedTab = 1;
    }

    // Values other than 1 or 2 leave the radio group untouched but still reach applyTab.
    if (selectedTab == 1) {
      ((RadioButton) getView().findViewById(com.altaria.android.ims.call.res.Ids.getPrimaryTabId())).setChecked(true);
    } else if (selectedTab == 2) {
      ((RadioButton) getView().findViewById(com.altaria.android.ims.call.res.Ids.getSecondaryTabId())).setChecked(true);
    }

    applyTab(selectedTab);
    tabGroup.setOnCheckedChangeListener(this);
  }

  protected Intent newItemIntent() {
    return new Intent(getActivity(), CallLogItemActivity.class);
  }

  /**
   * Returns null when the container is empty or holds another fragment type.
   */
  protected CallLogListFragment findListFragment() {
    Fragment fragment = getChildFragmentManager().findFragmentById(com.altaria.android.ims.call.res.Ids.getListContainerId());
    if (fragment != null && fragment instanceof CallLogListFragment) {
      return (CallLogListFragment) fragment;
    }
    return null;
  }

  protected CallServiceResolver getCallLogService() {
    return (CallServiceResolver) SpitzApplication.getGlobal(2);
  }

  /**
   * Read-and-clear: two consecutive calls after a set return true, then false.
   */
  protected boolean consumePendingReload() {
    boolean revisionChanged = this.pendingReload;
    this.pendingReload = false;
    return revisionChanged;
  }

  /**
   * Falls back to tab 1 when nothing is saved under the key.
   */
  protected int loadLastSelectedTab() {
    return getSharedPreferences("sp31", 0).getInt("last_selected_calllog", 1);
  }

  protected void saveLastSelectedTab(int selectedTab) {
    SharedPreferences.Editor editor = getSharedPreferences("sp31", 0).edit();
    editor.putInt("last_selected_calllog", selectedTab);
    // commit() writes synchronously, so the tab is stored before onPause returns.
    editor.commit();
  }

  /**
   * Does nothing while the list child is not attached.
   */
  protected void applyTab(int selectedTab) {
    CallLogListFragment fragment = findListFragment();
    if (fragment != null) {
      fragment.setMode(selectedTab);
    }
  }

  protected void replaceListFragment(Fragment fragment) {
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.replace(com.altaria.android.ims.call.res.Ids.getListContainerId(), fragment);
    // Allowing state loss lets the replace go through after state is saved; if state is then
    // restored, the transaction is lost.
    transaction.commitAllowingStateLoss();
  }

  @Override
  public void onOpenDetails(String name, String number, String direction, long duration) {
    // Assumes global slot 2 holds the CallServiceResolver.
    CallServiceResolver callService = getCallLogService();
    callService.onCallRecorded(getActivity(), name, number, direction, duration);
  }

  @Override
  public void onItemClicked(Uri itemUri) {
    Logger.info("BizCommonCallLogFragment", "content uri:" + itemUri.toString());
    // Any checked id other than the primary tab, including -1 for none checked, counts as tab 2.
    int fromTab = 1;
    if (this.tabGroup.getCheckedRadioButtonId() != com.altaria.android.ims.call.res.Ids.getPrimaryTabId()) {
      fromTab = 2;
    }

    Intent itemIntent = newItemIntent();
    itemIntent.setData(itemUri);
    itemIntent.putExtra("CURRENT_TAB", fromTab);
    startActivity(itemIntent);
  }

  @Override
  public void onViewReady() {
    // Set even when not resumed, so onResume performs the restore later.
    this.needsRefresh = true;
    if (isResumed()) {
      restoreSelectedTab();
    }
  }

  @Override
  public void onDial(String phoneNumber) {
    // Opens an insert-or-edit screen for the number, typed with the provider's MIME type and
    // launched through ActivityUtils.
    Intent dialIntent = new Intent("android.intent.action.INSERT_OR_EDIT");
    dialIntent.setType(CallLogProvider.MIME_TYPE);
    dialIntent.putExtra(CallLogProvider.EXTRA_NUMBER, phoneNumber);
    ActivityUtils.startActivitySafely(getActivity(), dialIntent);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Registered before the child manager attaches anything, so the list added in onViewCreated,
    // or one the manager restores, receives this fragment as listener.
    getChildFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
      @Override
      public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
        if (fragment instanceof CallLogListFragment) {
          ((CallLogListFragment) fragment).setListener(CallLogFragment.this);
        }
      }
    });
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Checked ids other than the two tab ids are ignored.
    if (checkedId == com.altaria.android.ims.call.res.Ids.getPrimaryTabId()) {
      applyTab(1);
    } else if (checkedId == com.altaria.android.ims.call.res.Ids.getSecondaryTabId()) {
      applyTab(2);
    }
  }

  @Override
  public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
    // The delete item is added unless global flag 3 is true and a call is active. Its group and id
    // are both 2, and onMenuItemSelected matches the id 2.
    if (!(boolean) SpitzApplication.getGlobal(3) || !BizComApplication.isCallActive()) {
      menu.add(2, 2, 0, com.altaria.android.ims.call.res.Strings.getDeleteMenuTitle())
          .setIcon(android.R.drawable.ic_menu_edit);
    }
    super.onCreateMenu(menu, menuInflater);
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(com.altaria.android.ims.call.res.Layouts.getCallLogLayout(), parent, false);
  }

  @Override
  public void onDestroyView() {
    this.needsRefresh = false;
    super.onDestroyView();
  }

  @Override
  public boolean onMenuItemSelected(MenuItem menuItem) {
    boolean handled = true;
    // Item id 2 launches the delete screen with the current tab; other ids go to the base class.
    if (menuItem.getItemId() == 2) {
      int fromTab = 1;
      if (this.tabGroup.getCheckedRadioButtonId() != com.altaria.android.ims.call.res.Ids.getPrimaryTabId()) {
        fromTab = 2;
      }

      Intent deleteIntent = createDeleteIntent();
      deleteIntent.putExtra("CURRENT_TAB", fromTab);
      startActivity(deleteIntent);
    } else {
      handled = super.onMenuItemSelected(menuItem);
    }

    return handled;
  }

  @Override
  public void onPause() {
    Logger.debug("BizCommonCallLogFragment", "onPause");
    super.onPause();
    CallServiceResolver callService = getCallLogService();
    callService.onActivityFinish(getActivity());
    int selectedTab = 1;
    if (this.tabGroup.getCheckedRadioButtonId() != com.altaria.android.ims.call.res.Ids.getPrimaryTabId()) {
      selectedTab = 2;
    }

    saveLastSelectedTab(selectedTab);
    // The listener is detached here so that the setChecked in the next restore does not run
    // applyTab a second time.
    this.tabGroup.setOnCheckedChangeListener(null);
  }

  @Override
  public void onResume() {
    Logger.debug("BizCommonCallLogFragment", "onResume");
    // The tag is read before onMessageReceived. shouldRetry is consulted only when a reload was
    // pending, because && short-circuits.
    String lastCallTag = getCallLogService().getCallLogTag(this);
    boolean revisionChanged = consumePendingReload()
        && getCallLogService().shouldRetry(getActivity(), this);

    getCallLogService().onMessageReceived(getActivity(), lastCallTag);
    super.onResume();

    getCallLogService().onScreenStateChanged(getActivity(), revisionChanged);
    // Stays false until the list reports its new view ready; in that case the restore waits for
    // onViewReady.
    if (this.needsRefresh) {
      restoreSelectedTab();
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.tabGroup = (RadioGroup) findView(com.altaria.android.ims.call.res.Ids.getTabGroupId());
    // Overridable hook; a null result leaves the container as it is.
    CallLogListFragment listFragment = createListFragment();
    if (listFragment != null) {
      replaceListFragment(listFragment);
    }

    // Reset for the new view; onViewReady sets it again.
    this.needsRefresh = false;
  }

  /**
   * Assigned in onViewCreated. onPause, onItemClicked and onMenuItemSelected dereference it, so
   * they need a created view.
   */
  protected RadioGroup tabGroup;

  protected CallLogListFragment createListFragment() {
    return new CallLogListFragment();
  }

  /**
   * Overridable hook for the activity launched by the delete menu item.
   */
  protected Intent createDeleteIntent() {
    return new Intent(getActivity(), CallLogDeleteActivity.class);
  }
}
