/*
 * Shows an editable multi-choice list of the values stored under one list type, which is read from
 * the "type" intent extra. Type 2 uses the SSID titles and any other value uses the APN titles.
 * onViewInflated builds the adapter over the shared items list and wires up the add and delete
 * buttons, and onResume reads the type and reloads. Each edit is applied to the store first, then
 * reloadList rebuilds the rows from the store, so after every edit the screen shows what the store
 * holds.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BaseListActivity;
import com.altaria.android.ims.call.CallbackBridge;

import app.calling.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import app.log2.Logger;

import app.vpn.VpnSettingsHandler;

public class VpnApnListActivity extends BaseListActivity {
	private VpnSettingsHandler apnStore;
	private List<String> items;
	private ArrayAdapter<String> adapter;
	private ListView listView;

	/**
	 * Holds -1 when the extra is missing. It is read again on every resume, and the store calls
	 * use it as the list key.
	 */
	private int listType;

	/**
	 * Refills items in place because the adapter holds this same list object. Clearing the choices
	 * drops checked positions that would otherwise point at rows that have moved.
	 */
	private void reloadList() {
		items.clear();

		List<String> list = apnStore.getValues(listType);
		if (list != null && list.size() > 0) {
			items.addAll(list);
		}
		listView.clearChoices();
		adapter.notifyDataSetChanged(); // リロード
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setupListView(R.layout.act_com0202, R.id.com0202_list_container);

		apnStore = new VpnSettingsHandler(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// reloadList below needs items, adapter and listView, which onViewInflated creates.
		listType = getIntent().getIntExtra("type", -1);
		// 2: SSIDリスト
		if (listType == 2) {
			setTitle(R.string.com0202_label_ssid);
		} else {
			setTitle(R.string.com0202_label_apn);
		}

		reloadList();
	}

	@Override
	public void onViewInflated(View view) {

		// リスト初期化
		items = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, items);
		applyListAdapter(adapter);
		listView = this.getListView2();
		this.listView.setItemsCanFocus(false);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		Button addButton = (Button) findViewById(R.id.com0202_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.info("VpnSettingsActivity", "onClick add button");

				int title = (listType == 2) ? R.string.com0202_add_ssid : R.string.com0202_add_apn;
				final EditText input = new EditText(VpnApnListActivity.this);

				AlertDialog dialog = new AlertDialog.Builder(VpnApnListActivity.this)
						.setTitle(title)
						.setView(input)
						.setPositiveButton(CallbackBridge.StringIds.getOkLabel(),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										String value = input.getText()
												.toString();
										// 登録済みなら一旦削除してから登録
										if (apnStore.containsValue(listType, value)) {
											apnStore.deleteValue(listType, value);
										}
										// The text is stored exactly as typed, with no check; an
										// empty entry is added like any other. Deleting an
										// existing copy first means a value is never stored twice.
										apnStore.addValue(listType, value);
										reloadList(); // リロード
									}
								}).setNeutralButton(CallbackBridge.StringIds.getNeutralLabel(), null).create();

				// URI variation gives a keyboard suited to host-like names such as APNs.
				input.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
				// 追加ボタン押下時に確実にソフトキーボードが表示されるようにする
				input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							dialog.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});

				dialog.show();
				DialogHelper.onDialogCreated(VpnApnListActivity.this, dialog);
			}
		});

		Button delButton = (Button) findViewById(R.id.com0202_del);
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.info("VpnSettingsActivity", "onClick del button");

				// The array is keyed by row position, and entries whose value is false are rows
				// that were unchecked again. For example, checking rows 0 and 2 gives keys 0 and
				// 2, and the strings at those rows are deleted from the store. Deletion is by
				// value and items is not touched until reloadList, so positions stay valid for the
				// whole loop.
				SparseBooleanArray listCheck = listView.getCheckedItemPositions();

				int checkCount = listCheck.size();
				for (int i = 0; i < checkCount; i++) {
					if (listCheck.valueAt(i)) {
						int pos = listCheck.keyAt(i);
						String name = adapter.getItem(pos);
						Logger.warning("VpnSettingsActivity", "setOnClickListener : deleting pos=[" + pos + "], name=[" + name + "]");
						apnStore.deleteValue(listType, name);
					}
				}
				reloadList(); // リロード
			}
		});
	}
}
