/*
 * Hosts a screen's list in a BaseListFragment placed inside a container of the activity's layout,
 * and receives the callbacks of CommonDialogFragments. A subclass calls one of the setup methods,
 * which load the layout and add the fragment. Until then getListView2 returns null and
 * applyListAdapter does nothing. The dialog and list callbacks are empty hooks for subclasses to
 * override.
 */
package com.altaria.android.ims.call;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import com.altaria.android.ims.core.admin.BaseListFragment;

import app.log2.CommonDialogFragment;

public abstract class BaseListActivity extends LifecycleCallbacksSupportListActivity
		implements BaseListFragment.ListFragmentListener, CommonDialogFragment.DialogListener {
	/**
	 * Set only by setupListViewFull, and replaced by a new fragment on each call.
	 */
	private BaseListFragment listFragment;

	public ListView getListView2() {
		if (listFragment == null) return null;
		return listFragment.getListView();
	}

	public void applyListAdapter(ListAdapter adapter) {
		if (null != listFragment) {
			listFragment.setListAdapter(adapter);
		}
	}

	/**
	 * The two shorter overloads pass zero for every value they leave out, and the fragment
	 * receives those zeros as they are.
	 */
	public void setupListView(int layoutId, int listViewId) {
		setupListViewFull(layoutId, listViewId, 0, 0, 0);
	}

	public void setupListViewWithDivider(int layoutId, int listViewId, int dividerRes) {
		setupListViewFull(layoutId, listViewId, dividerRes, 0, 0);
	}

	/**
	 * setContentView runs first so that the container listViewId exists when the replace
	 * transaction runs. commit() only schedules the transaction, so the fragment's list view may
	 * not exist yet when this method returns.
	 */
	public void setupListViewFull(int layoutId, int listViewId, int dividerRes, int emptyTextRes, int emptyTextSize) {
		setContentView(layoutId);
		listFragment = new BaseListFragment();
		listFragment.setListener(this);
		Bundle args = new Bundle();
		args.putInt("divider_resource_id", dividerRes);
		args.putInt("empty_text", emptyTextRes);
		args.putInt("empty_text_size", emptyTextSize);
		listFragment.setArguments(args);

		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(listViewId, listFragment).commit();
	}

	@Override
	public Dialog createDialog(int dialogId, Bundle args, CommonDialogFragment trigger) {
		return null;
	}

	@Override
	public void onDialogStart(int dialogId, Dialog dialog, Bundle args, CommonDialogFragment trigger) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate so that dialog fragments the fragment manager restores
		// during super.onCreate also get this activity as their listener.
		getSupportFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
			@Override
			public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
				if (fragment instanceof CommonDialogFragment) {
					((CommonDialogFragment) fragment).setDialogListener(BaseListActivity.this);
				}
			}
		});

		super.onCreate(savedInstanceState);
		if (null != getActionBar()) {
			getActionBar().show();
		}
	}

	@Override
	public void onListItemClicked(@NonNull ListView listView, @NonNull View view, int position, long id) {
	}

	@Override
	public void onViewInflated(View view) {
	}
}
