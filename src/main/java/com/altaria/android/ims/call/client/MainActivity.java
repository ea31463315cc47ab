/*
 * Runs the main tabbed screen of the calling client. On create it applies stored setting defaults
 * once and starts the IMS service through a resolver taken from application globals. It then
 * builds a ViewPager2 whose pages are fragments created by reflection from classes a second
 * resolver supplies. Each tab carries its name from a string-array resource as its tag, and that
 * tag decides which header and which fragment are built and how tabs are selected by name. A popup
 * menu shows the activity's own options items, lock and exit, and exit runs through a confirmation
 * dialog that stops the service, blocks the screen and finishes after a delay. While the activity
 * lives, a call-state listener keeps a static callable flag current.
 */
package com.altaria.android.ims.call.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.CallbackBridge.DrawableIds;
import com.altaria.android.ims.call.CallbackBridge.LayoutIds;
import com.altaria.android.ims.call.CallbackBridge.StringIds;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsStore;

import app.calling.CallNotifier;
import app.calling.CallingStateMonitor;
import app.calling.SettingsAccessor;
import app.call.view.CallIntents;
import app.call.resolve.AppContext;
import app.call.resolve.CallServiceResolver;
import app.ims.service.ServiceResolver;
import app.log2.CommonDialogFragment;
import app.log2.Logger;
import constants.ActionConstants;

import app.contacts.ContactsAccessChecker;

import text.StringUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Acts as its own dialog listener: onCreateDialog builds the dialogs for ids 100 and 0, onConfirm
 * runs the shutdown sequence and onDecline only logs.
 */
public class MainActivity extends BaseActivity implements CallIntents, CallDialogFactory.DialogListener {

	private static final String TAG = "MainActivity";

	/**
	 * Written only by callStateListener. It starts false, and it keeps its last value after the
	 * listener is unregistered, because neither onPause nor onDestroy resets it.
	 */
	public static boolean callable = false;
	/**
	 * Shared singleton monitor. It is set to null once the listener is unregistered, either in
	 * onPause when finishing or in onDestroy, so the null checks there make the second path a
	 * no-op.
	 */
	private CallingStateMonitor callStateMonitor;
	/**
	 * Loaded from global slot 2 in onCreate before initViewPager runs. createFragment, the lock
	 * menu item and onResume all dereference it, so they assume onCreate has completed.
	 */
	private CallServiceResolver fragmentProvider = null;
	/**
	 * Loaded from global slot 1 in onCreate, just before initAppServices uses it to build and send
	 * the service start intent.
	 */
	private ServiceResolver serviceProvider = null;
	/**
	 * Protected so a subclass can raise it. Nothing in this class sets it to true; onTabSelected
	 * and completeInitialTabSelection only clear it.
	 */
	protected boolean restoringLastTab = false;
	/**
	 * Sent with FLAG_ACTIVITY_CLEAR_TOP once the IMS service is stopped from another screen; the
	 * main screen then finishes.
	 */
	public static final String exitAction = ActionConstants.ACTION_PREFIX + "EXIT";
	/**
	 * Only the calling change is acted on; the unregistering and device-phone callbacks are
	 * accepted and ignored.
	 */
	private final CallingStateMonitor.CallStateListener callStateListener = new CallingStateMonitor.CallStateListener() {

		@Override
		public void onCallingChanged(boolean inCalling) {
			callable = inCalling;
			Logger.info(TAG, "CallingStateMonitor.onChanged. callable=[" + callable + "]");
		}

		@Override
		public void onUnregisteringChanged(boolean unregistering) {
		}

		@Override
		public void onDevicePhoneActiveChanged(boolean active) {
		}
	};

	/**
	 * Only a new selection is forwarded, so tapping the tab that is already current does not
	 * dismiss call notices again.
	 */
	private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
		}

		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			// The cast holds because every tag is a String: the mediator callback sets it from
			// tabNames, and the init*Tab methods set it again to the same literal.
			MainActivity.this.onTabSelected((String) tab.getTag());
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {
		}
	};

	private HashMap<String, PopupMenu> popupMenus = new HashMap<String, PopupMenu>();
	/**
	 * Needs the content view to be set, since it looks the button up by id; onCreate calls it
	 * right after setContentView. The popup borrows the activity's own menu callbacks, so the
	 * popup and a standard options menu share the same items and handlers.
	 */
	private void setupMenuButton() {
		View menuButton = findViewById(CallbackBridge.ViewIds.menuButton());
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Read on every click, so it needs tabAdapter, which exists once onCreate has
				// finished.
				final String tag = getCurrentTabTag();
				Activity activity = MainActivity.this;
				Logger.verbose(TAG, "createMenuPopup activity: " + activity.getComponentName());
				PopupMenu menu = popupMenus.get(tag);
				// A missing entry for the current tab's tag builds a new popup anchored on the
				// clicked button.
				if (menu == null) {
					menu = new PopupMenu(activity, v);
					// Runs before the items are added, so icons are turned on for the whole popup.
					forceMenuIcons(menu);
					// The standard Activity dispatch sends the options-panel feature to
					// onCreateOptionsMenu, which adds the lock and exit items when their resources
					// exist.
					activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu.getMenu());
					menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							Logger.verbose(TAG, "onMenuItemClick: " + item.toString());
							// Routed to onOptionsItemSelected so popup clicks match normal menu
							// clicks. False is returned whether or not the item was handled.
							onOptionsItemSelected(item);
							return false;
						}
					});
				}
				// Called before every show, not only when the popup is built, so any per-show
				// changes to items are applied each time.
				activity.onPrepareOptionsMenu(menu.getMenu());
				menu.show();
			}
		});
	}

	private Drawable loadTabIcon(final int id) {
		// Resolved against the activity theme, so theme attributes that the drawable references
		// take this screen's values.
		Drawable res = getResources().getDrawable(id, getTheme());
		return res;
	}

	private TabPagerAdapter tabAdapter = null;

	/**
	 * Looked up by id on each call rather than kept in a field, so it is valid only after
	 * setContentView.
	 */
	protected ViewPager2 getViewPager() {
		return findViewById(CallbackBridge.ViewIds.viewPager());
	}

	/**
	 * The order matters. The adapter must exist before the mediator asks for pages, and the
	 * listener must be registered before attach. selectInitialTab runs last, when the tabs exist
	 * and indexOfTab can resolve names.
	 */
	protected void initViewPager() {
		tabAdapter = new TabPagerAdapter(this);

		ViewPager2 t = getViewPager();
		// Swiping is disabled, so pages change only through tab taps or the selectTab and
		// selectTabByTag calls.
		t.setUserInputEnabled(false);
		t.setAdapter(tabAdapter);

		TabLayout tabl = findViewById(CallbackBridge.ViewIds.tabLayout());
		tabl.setTabRippleColor(null);
		tabl.setSelectedTabIndicator(null);
		// Registered before the mediator attaches, so the selections made while tabs are added,
		// and the one from selectInitialTab, also reach onTabSelected.
		tabl.addOnTabSelectedListener(tabSelectedListener);

		final LayoutInflater inflater = (LayoutInflater)
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read from the same resource as the adapter's copy, so position i means the same tab name
		// in both places.
		final String[] tabNames = getResources().getStringArray(CallbackBridge.arrayIds.tabNames());
		// The mediator runs with autoRefresh true and smoothScroll false, so an adapter data
		// change rebuilds the tabs and reruns this callback, and page switches jump without
		// animation. The tag must be set before setupTab, because setupTab dispatches on it.
		new TabLayoutMediator(tabl, t, true, false, (tab, position) -> {
			tab.setTag(tabNames[position]);
			setupTab(tab, inflater);
		}).attach();

		selectInitialTab();
	}

	protected int getCurrentTab() {
		// The mediator keeps the tab and the page in step, so this page index is also the selected
		// tab position.
		return getViewPager().getCurrentItem();
	}

	protected String getCurrentTabTag() {
		// Valid only after initViewPager has created tabAdapter; the position always lies within
		// tabNames because the page count is the array length.
		return tabAdapter.getTabName(getCurrentTab());
	}

	/**
	 * Picks the first resumed fragment in the activity's fragment manager instead of asking the
	 * pager for a position. It relies on only the visible page being resumed, and returns null
	 * when none is, for example while the activity is paused.
	 */
	protected Fragment getCurrentFragment() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment.isResumed()) {
				return fragment;
			}
		}
		return null;
	}

	/**
	 * An inner class so it can reach the activity's resources and fragmentProvider. The number of
	 * pages is the number of tab names.
	 */
	private class TabPagerAdapter extends FragmentStateAdapter {

		private String[] tabNames;

		public TabPagerAdapter(FragmentActivity fa) {
			super(fa);
			tabNames = getResources().getStringArray(CallbackBridge.arrayIds.tabNames());
		}

		/**
		 * @param name The tag name
		 * @return The target index of view pager
		 */
		protected int indexOfTab(final String name) {
			// Linear search that returns the first match. For names {Dialer, Calllog, Contacts},
			// "Calllog" gives 1.
			for (int i = 0; i < tabNames.length; i++) {
				if (tabNames[i].equals(name)) {
					return i;
				}
			}
			// An unknown or null name falls back to 0, so selecting an unknown tag shows the first
			// tab rather than failing.
			return 0;
		}

		protected String getTabName(int position) {
			// There is no bounds check here; callers pass positions from the pager, which lie in
			// 0..length-1.
			return tabNames[position];
		}

		@NonNull
		@Override
		public Fragment createFragment(int position) {
			// Each of the five known names maps to one fixed resolver getter. Any other name
			// leaves fragmentClass null, nothing is instantiated and null is returned.
			final String tabName = tabNames[position];
			Class<?> fragmentClass = null;
			if ("Dialer".equals(tabName)) {
				fragmentClass = fragmentProvider.getBootActivityClass();
			} else if ("Calllog".equals(tabName)) {
				fragmentClass = fragmentProvider.getAlertActivityClass();
			} else if ("Contacts".equals(tabName)) {
				fragmentClass = fragmentProvider.getWidgetClass();
			} else if ("Setting".equals(tabName)) {
				fragmentClass = fragmentProvider.getInCallClass();
			} else if ("Favorites".equals(tabName)) {
				fragmentClass = fragmentProvider.getDialerClass();
			}
			Constructor<?> con = null;
			Fragment fragment = null;
			try {
				if (fragmentClass != null) {
					// Requires a no-argument constructor declared on the class. A missing or
					// inaccessible constructor throws, the catch logs it and null is returned.
					con = fragmentClass.getDeclaredConstructor();
					fragment = (Fragment) con.newInstance();
				}
			} catch (Exception e) {
				Logger.warn(TAG, "Failed to instantiate class: " + fragmentClass.getName());
			}
			return fragment;
		}

		@Override
		public int getItemCount() {
			return tabNames.length;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.verbose(TAG, "onCreate");
		// Has to come first, because setupMenuButton and initViewPager find their views in this
		// layout.
		setContentView(CallbackBridge.LayoutIds.activityMain());

		setupMenuButton();
		SpitzApplication.setGlobal(7, false);

		// Both casts assume the globals hold these types; any other type throws ClassCastException
		// here.
		fragmentProvider = (CallServiceResolver) SpitzApplication.getGlobal(2);
		serviceProvider = (ServiceResolver) SpitzApplication.getGlobal(1);
		callStateMonitor = CallingStateMonitor.getInstance();
		// Paired with the unregister calls in onPause, when finishing, and in onDestroy.
		callStateMonitor.registerListener(callStateListener);
		// Runs before initViewPager, so the setting defaults are in place and the service start
		// has been requested before any tab fragment is created.
		initAppServices();
		initViewPager();
		// Hook that runs last, when the pager, tabs and initial selection already exist.
		setupTabs();
	}

	/**
	 * Called once the tabs are set up; a subclass asks here for what its tabs need.
	 */
	protected void setupTabs() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.warn(TAG, "onCreateOptionsMenu");
		// An item is added only when the bridge reports a positive drawable id; a non-positive id
		// leaves that item out entirely.
		if (DrawableIds.lockIcon() > 0) {
			String title = getString(CallbackBridge.StringIds.lockMenuTitle());
			int icon = CallbackBridge.DrawableIds.lockIcon();
			// Item ids 12 and 13 must match the branches in onOptionsItemSelected.
			menu.add(0, 12, 0, title).setIcon(icon);
		}
		if (DrawableIds.exitIcon() > 0) {
			String title = getString(CallbackBridge.StringIds.exitMenuTitle());
			int icon = CallbackBridge.DrawableIds.exitIcon();
			menu.add(0, 13, 0, title).setIcon(icon);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info(TAG, "onDestroy");
		// Skipped when onPause already unregistered the listener during finishing.
		if (callStateMonitor != null) {
			callStateMonitor.unregisterListener(callStateListener);
			callStateMonitor = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.verbose(TAG, "onNewIntent: " + intent.toUri(0).toString());
		String action = intent.getAction();
		// Comparing from the constant side means an intent with no action cannot throw. Since
		// setIntent is not called, getIntent in onResume still returns the earlier intent.
		if (actionCurrentTab.equals(action)) {
			// A missing extra gives null, and indexOfTab turns null into position 0, the first
			// tab.
			String tabTag = intent.getStringExtra("EXTRA_TAB_TAG");
			Logger.verbose(TAG, "Change the current tab: " + tabTag);
			selectTabByTag(tabTag);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		int menuId = item.getItemId();
		Logger.warn(TAG, "onOptionsItemSelected");
		// Reached from both the standard options menu and the popup. 12 opens the lock screen
		// activity supplied by fragmentProvider, and 13 only asks for confirmation; the actual
		// exit happens in onConfirm.
		if (menuId == 12) {
			Intent intent = new Intent(this, fragmentProvider.getLockScreenClass());
			startActivity(intent);
			ret = true;
		} else if (menuId == 13) {
			Logger.warn(TAG, "onOptionsItemSelected: EXIT");
			exitApp();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.info(TAG, "onPause");
		// Unregistering already at pause when finishing stops callable from changing after the
		// screen is on its way out; onDestroy then finds null and does nothing.
		if (isFinishing()) {
			if (callStateMonitor != null) {
				callStateMonitor.unregisterListener(callStateListener);
				callStateMonitor = null;
			}
		}
	}

	@Override
	protected void onRestart() {
		Logger.info(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.verbose(TAG, "onResume");
		// Global slot 3 is read as a Boolean, and the broadcast with false is sent on each resume
		// where it is false.
		Boolean state = (Boolean) SpitzApplication.getGlobal(3);
		if (!state) {
			fragmentProvider.sendPhoneStateBroadcast(this, false);
		}
		Intent intent = getIntent();
		String action = intent.getAction();
		Logger.verbose(TAG, "onResume: action=[" + action + "]");
		// If navigation is not ready, the action is left in place, so a later resume tries the
		// Calllog jump again.
		if (actionLog.equals(action) && isReadyForNavigation()) {
			selectTabByTag("Calllog");
			// setAction changes and returns the same Intent. setIntent stores it, so the rewritten
			// ACTION_MAIN makes later resumes skip the jump.
			intent = intent.setAction(Intent.ACTION_MAIN);
			setIntent(intent);
		}
	}

	private void onSettingTabClick(View v) {
		// The clicked view is not used; each setting-tab click goes to openHomeTab.
		openHomeTab();
	}

	/**
	 * The tab's tag is its name from the tabNames resource, set before this is called.
	 */
	protected void setupTab(final TabLayout.Tab tab, final LayoutInflater inflater) {
		// Any name outside the five known ones gets no header content, but still has its padding
		// cleared below.
		final String tabName = (String) tab.getTag();
		if (tabName.equals("Dialer")) {
			initDialerTab(tab, inflater);
		} else if (tabName.equals("Calllog")) {
			initCalllogTab(tab, inflater);
		} else if (tabName.equals("Contacts")) {
			initContactsTab(tab, inflater);
		} else if (tabName.equals("Setting")) {
			initSettingTab(tab, inflater);
		} else if (tabName.equals("Favorites")) {
			initFavoritesTab(tab, inflater);
		}
		// Runs after any custom view or icon has been set, and for every tab whatever its name.
		tab.view.setPaddingRelative(0, 0, 0, 0);
	}


	protected void openHomeTab() {}

	/**
	 * True when nothing is pending on this screen, so it may switch tabs on its own (the
	 * Calllog jump of the log action in onResume).
	 */
	protected boolean isReadyForNavigation() {
		return !isFinishing();
	}

	public void onTabSelected(String tabId) {
		Logger.info(TAG, "onTabSelected: tabId=[" + tabId + "]");
		// Nothing happens without contacts access. restoringLastTab swallows exactly one change
		// and is cleared by it, so a subclass can set it before a programmatic switch to keep
		// missed-call notifications.
		if (ContactsAccessChecker.isGranted(AppContext.from(this))) {
			// When contacts access is not granted, the flag is not consumed, so it survives until
			// a later change or completeInitialTabSelection.
			if (restoringLastTab) {
				restoringLastTab = false;
			} else {
				if ("Calllog".equals(tabId)) {
					// Only selection, not reselection, reaches here, so notices are cleared each
					// time the user moves onto Calllog from another tab.
					dismissCallNotice();
				}
			}
		}
	}

	protected void selectInitialTab() {
		// The initial tab comes from a string resource, and an unknown name falls to position 0.
		// If that position is already showing, ViewPager2's setCurrentItem returns without
		// reporting a change, so no tab change consumes the flag.
		selectTabByTag(getString(CallbackBridge.StringIds.initialTab()));
		completeInitialTabSelection();
	}

	/**
	 * Ends the initial selection: a restoringLastTab that no tab change consumed must not swallow
	 * the user's first change.
	 */
	protected void completeInitialTabSelection() {
		restoringLastTab = false;
	}

	protected void selectTab(final int position) {
		// No range check is needed, because ViewPager2 clamps the position: with five tabs,
		// selectTab(9) shows position 4.
		getViewPager().setCurrentItem(position, false);
	}

	public void selectTabByTag(final String tag) {
		// The page jumps without animation. The mediator mirrors the change onto the TabLayout,
		// which reports the newly selected tab to onTabSelected.
		int position = tabAdapter.indexOfTab(tag);
		getViewPager().setCurrentItem(position, false);
	}

	/**
	 * An icon-only tab header, bound to the activity as its context; the init*Tab methods use it
	 * when neither a layout nor a title resource exists.
	 */
	protected class TabIconView extends ImageView {
		public TabIconView(int id) {
			super(MainActivity.this);
			setImageResource(id);
		}
	}

	/**
	 * Chooses the tab header in three steps: a custom layout if its id is positive, otherwise
	 * title and icon if the title id is positive, otherwise an icon-only view. The inflated root
	 * must be a LinearLayout or the cast throws.
	 */
	protected void initDialerTab(TabLayout.Tab tab, LayoutInflater inflater) {
		tab.setTag("Dialer");
		if (LayoutIds.dialerTab() > 0) {
			LinearLayout tabView = (LinearLayout)inflater.inflate(LayoutIds.dialerTab(), null);
			tab.setCustomView(tabView);
		} else if (StringIds.dialerTabTitle() > 0) {
			Drawable drawable = loadTabIcon(DrawableIds.dialerIcon());
			tab.setText(getString(StringIds.dialerTabTitle()));
			tab.setIcon(drawable);
		} else {
			TabIconView tabView = new TabIconView(DrawableIds.dialerIcon());
			tab.setCustomView(tabView);
		}
	}

	/**
	 * Uses the same three-step choice as initDialerTab. Its title-and-icon and icon-only branches
	 * use the contacts icon, the same drawable the contacts tab uses.
	 */
	protected void initFavoritesTab(TabLayout.Tab tab, LayoutInflater inflater) {
		tab.setTag("Favorites");
		if (LayoutIds.favoritesTab() > 0) {
			LinearLayout tabView = (LinearLayout)inflater.inflate(LayoutIds.favoritesTab(), null);
			tab.setCustomView(tabView);
		} else if (StringIds.favoritesTabTitle() > 0) {
			Drawable drawable = loadTabIcon(DrawableIds.contactsIcon());
			tab.setText(getString(StringIds.favoritesTabTitle()));
			tab.setIcon(drawable);
		} else {
			TabIconView tabView = new TabIconView(DrawableIds.contactsIcon());
			tab.setCustomView(tabView);
		}
	}

	/**
	 * Uses the same three-step choice as initDialerTab with the call-log resources. The root of
	 * its custom layout must again be a LinearLayout.
	 */
	protected void initCalllogTab(TabLayout.Tab tab, LayoutInflater inflater) {
		tab.setTag("Calllog");
		if (LayoutIds.calllogTab() > 0) {
			LinearLayout tabView = (LinearLayout) inflater.inflate(LayoutIds.calllogTab(), null);
			tab.setCustomView(tabView);
		} else if (StringIds.calllogTabTitle() > 0) {
			Drawable drawable = loadTabIcon(DrawableIds.calllogIcon());
			tab.setText(getString(StringIds.calllogTabTitle()));
			tab.setIcon(drawable);
		} else {
			TabIconView tabView = new TabIconView(DrawableIds.calllogIcon());
			tab.setCustomView(tabView);
		}
	}

	/**
	 * Uses the same three-step choice as initDialerTab with the contacts resources.
	 */
	protected void initContactsTab(TabLayout.Tab tab, LayoutInflater inflater) {
		tab.setTag("Contacts");
		if (LayoutIds.contactsTab() > 0) {
			LinearLayout tabView = (LinearLayout) inflater.inflate(LayoutIds.contactsTab(), null);
			tab.setCustomView(tabView);
		} else if (StringIds.contactsTabTitle() > 0) {
			Drawable drawable = loadTabIcon(DrawableIds.contactsIcon());
			tab.setText(getString(StringIds.contactsTabTitle()));
			tab.setIcon(drawable);
		} else {
			TabIconView tabView = new TabIconView(DrawableIds.contactsIcon());
			tab.setCustomView(tabView);
		}
	}

	/**
	 * The setting tab always uses its layout, with no fallback. Clicks go to openHomeTab,
	 * which is empty here and can be overridden by subclasses.
	 */
	protected void initSettingTab(TabLayout.Tab tab, LayoutInflater inflater) {
		// Unlike the other tabs, the tag is not reset here, so it stays the tabNames entry the
		// mediator set, and the inflated root is not cast, so any view type works.
		tab.setCustomView(inflater.inflate(LayoutIds.settingTab(), null));
		tab.getCustomView().setOnClickListener(
				(v) -> {
					onSettingTabClick(v);
				}
		);
	}

	/**
	 * Static and taking only a Context, so it can run without this activity. Each key is paired
	 * with the bridge string resource carrying the same number. The defaults go in two groups
	 * through two accessors on the "spitz.call" store, then one value is updated, and completion
	 * is recorded last.
	 */
	public static void initSettings(Context context) {
		if (isInitDone(context)) {
			Logger.info(TAG, "skip initSettings");
			return;
		}
		Logger.debug(TAG, "initSettings");
		SettingsAccessor sa = null;
		// The first accessor covers the larger group of keys; the second, created below, uses the
		// same store name with a different last argument.
		sa = new SettingsAccessor(context, "spitz.call", 2);
		sa.putIntDefault(65537, false, CallbackBridge.StringIds.defaultFor65537());
		sa.putIntDefault(65538, false, CallbackBridge.StringIds.defaultFor65538());
		sa.putBooleanDefault(131073, false, CallbackBridge.StringIds.defaultFor131073());
		sa.putBooleanDefault(131074, false, CallbackBridge.StringIds.defaultFor131074());
		sa.putStringDefault(196609, false, CallbackBridge.StringIds.defaultFor196609());
		sa.putStringDefault(196610, false, CallbackBridge.StringIds.defaultFor196610());
		sa.putIntDefault(65539, false, CallbackBridge.StringIds.defaultFor65539());
		sa.putIntDefault(65540, false, CallbackBridge.StringIds.defaultFor65540());
		sa.putIntDefault(65541, false, CallbackBridge.StringIds.defaultFor65541());
		sa.putIntDefault(65542, false, CallbackBridge.StringIds.defaultFor65542());
		sa.putIntDefault(65543, false, CallbackBridge.StringIds.defaultFor65543());
		sa.putIntDefault(65544, false, CallbackBridge.StringIds.defaultFor65544());
		sa.putIntDefault(65545, false, CallbackBridge.StringIds.defaultFor65545());
		sa.putIntDefault(65546, false, CallbackBridge.StringIds.defaultFor65546());
		sa.putIntDefault(65547, false, CallbackBridge.StringIds.defaultFor65547());
		sa.putIntDefault(65548, false, CallbackBridge.StringIds.defaultFor65548());
		sa.putIntDefault(65549, false, CallbackBridge.StringIds.defaultFor65549());
		sa.putIntDefault(65550, false, CallbackBridge.StringIds.defaultFor65550());
		sa.putIntDefault(65551, false, CallbackBridge.StringIds.defaultFor65551());
		sa.putIntDefault(65552, false, CallbackBridge.StringIds.defaultFor65552());
		sa.putIntDefault(65553, false, CallbackBridge.StringIds.defaultFor65553());
		sa.putIntDefault(65554, false, CallbackBridge.StringIds.defaultFor65554());
		sa.putIntDefault(65555, false, CallbackBridge.StringIds.defaultFor65555());
		sa.putBooleanDefault(131075, false, CallbackBridge.StringIds.defaultFor131075());
		sa.putIntDefault(65558, false, CallbackBridge.StringIds.defaultFor65558());
		sa.putIntDefault(65559, false, CallbackBridge.StringIds.defaultFor65559());
		sa.putIntDefault(65560, false, CallbackBridge.StringIds.defaultFor65560());
		sa.putIntDefault(65556, false, CallbackBridge.StringIds.defaultFor65556());
		sa.putIntDefault(65583, false, CallbackBridge.StringIds.defaultFor65583());
		sa.putIntDefault(65584, false, CallbackBridge.StringIds.defaultFor65584());
		sa.putBooleanDefault(131093, false, CallbackBridge.StringIds.defaultFor131093());
		sa.putIntDefault(65598, false, CallbackBridge.StringIds.defaultFor65598());
		sa.putIntDefault(65587, false, CallbackBridge.StringIds.defaultFor65587());
		sa.putIntDefault(65588, false, CallbackBridge.StringIds.defaultFor65588());
		sa.putIntDefault(65589, false, CallbackBridge.StringIds.defaultFor65589());
		sa.putIntDefault(65590, false, CallbackBridge.StringIds.defaultFor65590());
		sa.putIntDefault(65591, false, CallbackBridge.StringIds.defaultFor65591());
		sa.putIntDefault(65592, false, CallbackBridge.StringIds.defaultFor65592());
		sa.putIntDefault(65593, false, CallbackBridge.StringIds.defaultFor65593());
		sa.putIntDefault(65557, false, CallbackBridge.StringIds.defaultFor65557());
		sa.putIntDefault(65594, false, CallbackBridge.StringIds.defaultFor65594());
		sa.putIntDefault(65595, false, CallbackBridge.StringIds.defaultFor65595());
		sa.putIntDefault(65596, false, CallbackBridge.StringIds.defaultFor65596());
		sa.putIntDefault(65597, false, CallbackBridge.StringIds.defaultFor65597());
		sa.putIntDefault(65561, false, CallbackBridge.StringIds.defaultFor65561());
		sa.putIntDefault(65562, false, CallbackBridge.StringIds.defaultFor65562());
		sa.putIntDefault(65563, false, CallbackBridge.StringIds.defaultFor65563());
		sa.putBooleanDefault(131076, false, CallbackBridge.StringIds.defaultFor131076());
		sa.putBooleanDefault(131077, false, CallbackBridge.StringIds.defaultFor131077());
		sa.putIntDefault(65564, false, CallbackBridge.StringIds.defaultFor65564());
		sa.putIntDefault(65565, false, CallbackBridge.StringIds.defaultFor65565());
		sa.putBooleanDefault(131078, false, CallbackBridge.StringIds.defaultFor131078());
		sa.putBooleanDefault(131079, false, CallbackBridge.StringIds.defaultFor131079());
		sa.putIntDefault(65566, false, CallbackBridge.StringIds.defaultFor65566());
		sa.putIntDefault(65567, false, CallbackBridge.StringIds.defaultFor65567());
		sa.putIntDefault(65568, false, CallbackBridge.StringIds.defaultFor65568());
		sa.putIntDefault(65569, false, CallbackBridge.StringIds.defaultFor65569());
		sa.putIntDefault(65570, false, CallbackBridge.StringIds.defaultFor65570());
		sa.putIntDefault(65571, false, CallbackBridge.StringIds.defaultFor65571());
		sa.putBooleanDefault(131080, false, CallbackBridge.StringIds.defaultFor131080());
		sa.putBooleanDefault(131081, false, CallbackBridge.StringIds.defaultFor131081());
		sa.putBooleanDefault(131082, false, CallbackBridge.StringIds.defaultFor131082());
		sa.putBooleanDefault(131083, false, CallbackBridge.StringIds.defaultFor131083());
		sa.putBooleanDefault(131084, false, CallbackBridge.StringIds.defaultFor131084());
		sa.putBooleanDefault(131085, false, CallbackBridge.StringIds.defaultFor131085());
		sa.putIntDefault(65572, false, CallbackBridge.StringIds.defaultFor65572());
		sa.putIntDefault(65573, false, CallbackBridge.StringIds.defaultFor65573());
		sa.putIntDefault(65574, false, CallbackBridge.StringIds.defaultFor65574());
		sa.putIntDefault(65575, false, CallbackBridge.StringIds.defaultFor65575());
		sa.putIntDefault(65576, false, CallbackBridge.StringIds.defaultFor65576());
		sa.putIntDefault(65577, false, CallbackBridge.StringIds.defaultFor65577());
		sa.putBooleanDefault(131086, false, CallbackBridge.StringIds.defaultFor131086());
		sa.putBooleanDefault(131087, false, CallbackBridge.StringIds.defaultFor131087());
		sa.putIntDefault(65578, false, CallbackBridge.StringIds.defaultFor65578());
		sa.putIntDefault(65579, false, CallbackBridge.StringIds.defaultFor65579());
		sa.putBooleanDefault(131088, false, CallbackBridge.StringIds.defaultFor131088());
		sa.putBooleanDefault(131089, false, CallbackBridge.StringIds.defaultFor131089());
		sa.putIntDefault(65580, false, CallbackBridge.StringIds.defaultFor65580());
		sa.putIntDefault(65581, false, CallbackBridge.StringIds.defaultFor65581());
		sa.putIntDefault(65582, false, CallbackBridge.StringIds.defaultFor65582());
		sa.putBooleanDefault(131090, false, CallbackBridge.StringIds.defaultFor131090());
		sa.putBooleanDefault(131091, false, CallbackBridge.StringIds.defaultFor131091());
		sa.putIntDefault(65585, false, CallbackBridge.StringIds.defaultFor65585());
		sa.putIntDefault(65586, false, CallbackBridge.StringIds.defaultFor65586());
		sa.putBooleanDefault(131092, false, CallbackBridge.StringIds.defaultFor131092());
		sa.putStringDefault(196611, false, CallbackBridge.StringIds.defaultFor196611());
		sa.putBooleanDefault(131094, false, CallbackBridge.StringIds.defaultFor131094());
		sa.putIntDefault(1114129, false, CallbackBridge.StringIds.defaultFor1114129());
		sa.putIntDefault(1114130, false, CallbackBridge.StringIds.defaultFor1114130());
		sa.putBooleanDefault(131095, false, CallbackBridge.StringIds.defaultFor131095());
		sa.putBooleanDefault(131096, false, CallbackBridge.StringIds.defaultFor131096());
		sa.putBooleanDefault(131097, false, CallbackBridge.StringIds.defaultFor131097());
		sa.putBooleanDefault(131098, false, CallbackBridge.StringIds.defaultFor131098());
		sa.putIntDefault(1114170, false, CallbackBridge.StringIds.defaultFor1114170());
		sa.putIntDefault(1114171, false, CallbackBridge.StringIds.defaultFor1114171());
		sa.putIntDefault(1114172, false, CallbackBridge.StringIds.defaultFor1114172());
		sa.putIntDefault(1114173, false, CallbackBridge.StringIds.defaultFor1114173());
		sa.putIntDefault(1114174, false, CallbackBridge.StringIds.defaultFor1114174());
		sa.putIntDefault(1114175, false, CallbackBridge.StringIds.defaultFor1114175());
		sa.putIntDefault(1114176, false, CallbackBridge.StringIds.defaultFor1114176());
		sa.putIntDefault(1114177, false, CallbackBridge.StringIds.defaultFor1114177());
		sa.putIntDefault(1114178, false, CallbackBridge.StringIds.defaultFor1114178());
		sa.putIntDefault(1114179, false, CallbackBridge.StringIds.defaultFor1114179());
		sa.putIntDefault(1114180, false, CallbackBridge.StringIds.defaultFor1114180());
		sa.putIntDefault(1114181, false, CallbackBridge.StringIds.defaultFor1114181());
		sa.putIntDefault(1114182, false, CallbackBridge.StringIds.defaultFor1114182());
		sa.putIntDefault(1114183, false, CallbackBridge.StringIds.defaultFor1114183());
		sa.putStringDefault(1245188, false, CallbackBridge.StringIds.defaultFor1245188());
		sa.putIntDefault(1114184, false, CallbackBridge.StringIds.defaultFor1114184());
		sa.putBooleanDefault(131099, false, CallbackBridge.StringIds.defaultFor131099());
		sa.putIntDefault(1114131, false, CallbackBridge.StringIds.defaultFor1114131());
		sa.putIntDefault(1114132, false, CallbackBridge.StringIds.defaultFor1114132());
		sa.putBooleanDefault(131100, false, CallbackBridge.StringIds.defaultFor131100());
		sa.putBooleanDefault(131101, false, CallbackBridge.StringIds.defaultFor131101());
		sa.putIntDefault(1114133, false, CallbackBridge.StringIds.defaultFor1114133());
		sa.putIntDefault(1114134, false, CallbackBridge.StringIds.defaultFor1114134());
		sa.putBooleanDefault(131102, false, CallbackBridge.StringIds.defaultFor131102());
		sa.putIntDefault(1114135, false, CallbackBridge.StringIds.defaultFor1114135());
		sa.putIntDefault(1114136, false, CallbackBridge.StringIds.defaultFor1114136());
		sa.putBooleanDefault(131103, false, CallbackBridge.StringIds.defaultFor131103());
		sa.putBooleanDefault(131104, false, CallbackBridge.StringIds.defaultFor131104());
		sa.putIntDefault(1114137, false, CallbackBridge.StringIds.defaultFor1114137());
		sa.putIntDefault(1114138, false, CallbackBridge.StringIds.defaultFor1114138());
		sa.putBooleanDefault(131105, false, CallbackBridge.StringIds.defaultFor131105());
		sa.putIntDefault(1114139, false, CallbackBridge.StringIds.defaultFor1114139());
		sa.putIntDefault(1114140, false, CallbackBridge.StringIds.defaultFor1114140());
		sa.putBooleanDefault(131106, false, CallbackBridge.StringIds.defaultFor131106());
		sa.putBooleanDefault(131107, false, CallbackBridge.StringIds.defaultFor131107());
		sa.putIntDefault(1114141, false, CallbackBridge.StringIds.defaultFor1114141());
		sa.putIntDefault(1114142, false, CallbackBridge.StringIds.defaultFor1114142());
		sa.putBooleanDefault(131108, false, CallbackBridge.StringIds.defaultFor131108());
		sa.putIntDefault(1114143, false, CallbackBridge.StringIds.defaultFor1114143());
		sa.putIntDefault(1114144, false, CallbackBridge.StringIds.defaultFor1114144());
		sa.putBooleanDefault(131109, false, CallbackBridge.StringIds.defaultFor131109());
		sa.putBooleanDefault(131110, false, CallbackBridge.StringIds.defaultFor131110());
		sa.putIntDefault(1114145, false, CallbackBridge.StringIds.defaultFor1114145());
		sa.putIntDefault(1114146, false, CallbackBridge.StringIds.defaultFor1114146());
		sa.putBooleanDefault(131111, false, CallbackBridge.StringIds.defaultFor131111());
		sa.putIntDefault(1114147, false, CallbackBridge.StringIds.defaultFor1114147());
		sa.putIntDefault(1114148, false, CallbackBridge.StringIds.defaultFor1114148());
		sa.putBooleanDefault(131112, false, CallbackBridge.StringIds.defaultFor131112());
		sa.putBooleanDefault(131113, false, CallbackBridge.StringIds.defaultFor131113());
		sa.putIntDefault(1114149, false, CallbackBridge.StringIds.defaultFor1114149());
		sa.putIntDefault(1114150, false, CallbackBridge.StringIds.defaultFor1114150());
		sa.putBooleanDefault(131114, false, CallbackBridge.StringIds.defaultFor131114());
		sa.putIntDefault(1114151, false, CallbackBridge.StringIds.defaultFor1114151());
		sa.putIntDefault(1114152, false, CallbackBridge.StringIds.defaultFor1114152());
		sa.putBooleanDefault(131115, false, CallbackBridge.StringIds.defaultFor131115());
		sa.putBooleanDefault(131116, false, CallbackBridge.StringIds.defaultFor131116());
		sa.putIntDefault(1114153, false, CallbackBridge.StringIds.defaultFor1114153());
		sa.putIntDefault(1114154, false, CallbackBridge.StringIds.defaultFor1114154());
		sa.putBooleanDefault(131117, false, CallbackBridge.StringIds.defaultFor131117());
		sa.putIntDefault(1114155, false, CallbackBridge.StringIds.defaultFor1114155());
		sa.putIntDefault(1114156, false, CallbackBridge.StringIds.defaultFor1114156());
		sa.putBooleanDefault(131118, false, CallbackBridge.StringIds.defaultFor131118());
		sa.putBooleanDefault(131119, false, CallbackBridge.StringIds.defaultFor131119());
		sa.putIntDefault(1114157, false, CallbackBridge.StringIds.defaultFor1114157());
		sa.putIntDefault(1114158, false, CallbackBridge.StringIds.defaultFor1114158());
		sa.putBooleanDefault(131120, false, CallbackBridge.StringIds.defaultFor131120());
		sa.putIntDefault(1114159, false, CallbackBridge.StringIds.defaultFor1114159());
		sa.putIntDefault(1114160, false, CallbackBridge.StringIds.defaultFor1114160());
		sa.putBooleanDefault(131121, false, CallbackBridge.StringIds.defaultFor131121());
		sa.putBooleanDefault(131122, false, CallbackBridge.StringIds.defaultFor131122());
		sa.putIntDefault(1114161, false, CallbackBridge.StringIds.defaultFor1114161());
		sa.putIntDefault(1114162, false, CallbackBridge.StringIds.defaultFor1114162());
		sa.putIntDefault(1114163, false, CallbackBridge.StringIds.defaultFor1114163());
		sa.putIntDefault(1114164, false, CallbackBridge.StringIds.defaultFor1114164());
		sa.putIntDefault(1114165, false, CallbackBridge.StringIds.defaultFor1114165());
		sa.putIntDefault(1114166, false, CallbackBridge.StringIds.defaultFor1114166());
		sa.putBooleanDefault(131123, false, CallbackBridge.StringIds.defaultFor131123());
		sa.putBooleanDefault(131124, false, CallbackBridge.StringIds.defaultFor131124());
		sa.putIntDefault(1114167, false, CallbackBridge.StringIds.defaultFor1114167());
		sa.putIntDefault(1114168, false, CallbackBridge.StringIds.defaultFor1114168());
		// A new accessor replaces the first; the first is not used again.
		sa = new SettingsAccessor(context, "spitz.call", 1);
		sa.putBooleanDefault(1179649, false, CallbackBridge.StringIds.defaultFor1179649());
		sa.putIntDefault(1114113, false, CallbackBridge.StringIds.defaultFor1114113());
		sa.putIntDefault(1114114, false, CallbackBridge.StringIds.defaultFor1114114());
		sa.putLongDefault(1507329, false, CallbackBridge.StringIds.defaultFor1507329());
		sa.putIntDefault(1114115, false, CallbackBridge.StringIds.defaultFor1114115());
		sa.putIntDefault(1114116, false, CallbackBridge.StringIds.defaultFor1114116());
		sa.putIntDefault(1114117, false, CallbackBridge.StringIds.defaultFor1114117());
		sa.putIntDefault(1114118, false, CallbackBridge.StringIds.defaultFor1114118());
		sa.putStringDefault(1245186, false, CallbackBridge.StringIds.defaultFor1245186());
		sa.putIntDefault(1114119, false, CallbackBridge.StringIds.defaultFor1114119());
		sa.putStringDefault(1245187, false, CallbackBridge.StringIds.defaultFor1245187());
		sa.putIntDefault(1114120, false, CallbackBridge.StringIds.defaultFor1114120());
		sa.putIntDefault(1114121, false, CallbackBridge.StringIds.defaultFor1114121());
		sa.putIntDefault(1114122, false, CallbackBridge.StringIds.defaultFor1114122());
		sa.putIntDefault(1114123, false, CallbackBridge.StringIds.defaultFor1114123());
		sa.putIntDefault(1114124, false, CallbackBridge.StringIds.defaultFor1114124());
		sa.putIntDefault(1114125, false, CallbackBridge.StringIds.defaultFor1114125());
		sa.putIntDefault(1114126, false, CallbackBridge.StringIds.defaultFor1114126());
		sa.putIntDefault(1114127, false, CallbackBridge.StringIds.defaultFor1114127());
		sa.putIntDefault(1114128, false, CallbackBridge.StringIds.defaultFor1114128());
		sa.putIntDefault(1114169, false, CallbackBridge.StringIds.defaultFor1114169());
		// Runs only on a pass that applies the defaults, never when isInitDone skips
		// initialization.
		sa.updateInt(65587, 0);
		// Recorded last, so if any call above throws, the hash is never stored and every default
		// is applied again on the next start.
		markInitDone(context);
		return;
	}

	// Defaults are applied once; the stored hash must match the one of the bundled defaults.
	private static boolean isInitDone(Context context) {
		boolean result = false;
		try {
			// The hash resource is stored in encoded form and passed through
			// SettingsStore.decryptFieldValue before it is compared.
			String defvalHash = SettingsStore.decryptFieldValue(context.getString(CallbackBridge.StringIds.defvalHash()));
			String currentHash = SettingsStore.getItem(context, "spitz.call", 1245185).getStringValue();
			result = StringUtil.isEqual(defvalHash, currentHash, false);
			Logger.debug(TAG, "isInitDone: done=[" + result + "]");
			Logger.verbose(TAG, "isInitDone: defval.xml=[" + defvalHash + "], settings=[" + currentHash + "]");
		} catch (Exception e) {
			result = false;
			Logger.debug(TAG, "isInitDone got exception: done=[" + result + "]");
		}
		return result;
	}

	/**
	 * Writes the decoded resource hash as the default string of item 1245185 under key
	 * "S_DEFVAL_HASH", the same item isInitDone reads back.
	 */
	private static void markInitDone(Context context) {
		Logger.debug(TAG, "setInitDone");
		SettingsStore.saveItem(context, new ImsSettingsItem.Builder("spitz.call", 1, 1245185, "S_DEFVAL_HASH", 11)
				.setRestart(false)
				.setDefaultString(SettingsStore.decryptFieldValue(context.getString(CallbackBridge.StringIds.defvalHash())))
				.build()
		);
	}

	private void forceMenuIcons(PopupMenu menu) {
		// From API 29 PopupMenu offers the icon switch directly.
		if (Build.VERSION.SDK_INT >= 29) {
			menu.setForceShowIcon(true);
		} else {
			// Older platforms: reach the popup's internal helper to show icons
			String className = menu.getClass().getName();
			try {
				// getDeclaredField finds only fields declared on the exact runtime class named
				// here.
				Field field = Class.forName(className).getDeclaredField( "mPopup" );
				field.setAccessible(true);
				Object menuPopupHelper = field.get(menu);
				Class<?> classPopupHelper = Class.forName(menuPopupHelper .getClass().getName());
				Method setForeIcon = classPopupHelper.getMethod("setForceShowIcon",
						boolean.class);
				setForeIcon.invoke( menuPopupHelper, true );
			} catch (Exception e) {
				// Any failure is only printed, and the popup then shows its items without icons.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Protected so a subclass can change either step; onCreate calls it after both resolvers are
	 * loaded.
	 */
	protected void initAppServices() {
		initSettings(this);
		initImsService();
	}

	protected void initImsService() {
		// A null start intent means no service start is requested.
		Intent intent = serviceProvider.createStartIntent(this);
		if (intent != null) {
			Logger.verbose(TAG, "onCreate: send intent to init service. intent=[" + intent + "]");
			serviceProvider.startForegroundServiceCompat(this, intent);
		}
	}

	protected void exitApp() {
		// Dialog id 100 is built in onCreateDialog by CallDialogFactory, which receives this
		// activity and the fragment. Nothing stops until onConfirm runs.
		CommonDialogFragment.showActivityDialog(this, 100, null);
	}

	protected void dismissCallNotice() {
		Logger.debug(TAG, "dismissCallNotice");
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling an id that has no posted notification does nothing, so calling this
		// repeatedly is harmless. Missed-call notices from CallNotifier are cleared right after.
		manager.cancel(4098);
		CallNotifier.cancelMissedCalls(this);
	}

	@Override
	public void onConfirm() {
		Logger.debug(TAG, "onExit");
		((SpitzApplication) getApplication()).stopImsService();
		CommonDialogFragment.showActivityDialog(this, 0, null);
		// Posted on the main looper. The pending Runnable holds the activity until it runs, and
		// finish is called 2.5 seconds after confirmation.
		new Handler(Looper.getMainLooper()).postDelayed(
				new Runnable() {
					@Override
					public void run() {
						finish();
					}
				},
				2500);
	}

	@Override
	public void onDecline() {
		Logger.debug(TAG, "onCancelExit");
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args, CommonDialogFragment fragment) {
		Dialog d = null;
		switch (id) {
			// Id 100 is the exit confirmation built by CallDialogFactory.
			case 100:
				d = new CallDialogFactory().createDialog(this, fragment);
				break;
			case 0:
				// Id 0 is an empty translucent dialog. Making the fragment non-cancelable keeps
				// Back and outside taps from removing it while shutdown runs.
				d = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
				fragment.setCancelable(false);
				break;
			default:
				// Every other id falls through to the base activity's dialogs.
				d = super.onCreateDialog(id, args, fragment);
				break;
		}
		return d;
	}
}
