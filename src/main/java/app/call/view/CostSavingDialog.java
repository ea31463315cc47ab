/*
 * Shows a dialog that compares a call's charge under a first plan (records[0]) with a second plan
 * (records[1]), and it adds the call to a monthly summary row in the call log provider. All work
 * happens in bindView, which the constructor calls. Charges come from the CallServiceResolver
 * global, are rounded up to one decimal and are formatted into string resources with
 * MessageFormat. The row keyed "month/year" is read, incremented and written back. Dismissing this
 * dialog or cancelling the passed dialog fragment finishes the host activity.
 */
package app.call.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.settings.SettingsStore;

import app.call.resolve.CallServiceResolver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import app.log2.Logger;
import app.log2.CommonDialogFragment;

public class CostSavingDialog extends Dialog {
	
	private Activity activity;
	/**
	 * Static, so it is shared by every instance and overwritten by each constructor call.
	 */
	private static long callStartMillis = -1;
	/**
	 * The first entry is the first plan and the second is the comparison plan. A non-empty list
	 * needs at least two entries, or get(1) throws IndexOutOfBoundsException; an empty map means
	 * no plan.
	 */
	private ArrayList<HashMap<String, Object>> records;
	private long startTime;
	
	public CostSavingDialog(Activity activity,
			long callStartMillis, ArrayList<HashMap<String, Object>> records,
			long startTime, CommonDialogFragment cd) {
		super(activity, android.R.style.Theme_Dialog);
		this.activity = activity;
		CostSavingDialog.callStartMillis = callStartMillis;
		this.records = records;
		this.startTime = startTime;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		bindView(cd);

	}

	private CallServiceResolver getAppService() {
		// Fetched from global slot 2 on each call instead of being cached.
		return (CallServiceResolver) SpitzApplication.getGlobal(2);
	}

	/**
	 * With null records, only the layout is set: no dismiss or cancel listener is attached, so the
	 * dismiss button does nothing.
	 */
	public void bindView(CommonDialogFragment cd) {
		super.setContentView(CallbackBridge.Layouts.cost_saving());
		
		if(records == null){
			return;
		}
		
        StringBuilder sb = new StringBuilder(); 
        
		// Milliseconds become whole seconds, for example 125000 gives 125. This value goes into
		// each charge calculation and into the monthly duration.
		long now = callStartMillis / 1000;
		
		//VIEW
		TextView termTv = (TextView) findViewById(CallbackBridge.Ids.cost_saving_term());
		TextView costOneTv = (TextView) findViewById(CallbackBridge.Ids.cost_saving_cost_one());
		TextView planTv = (TextView) findViewById(CallbackBridge.Ids.cost_saving_plan());
		TextView saveTv = (TextView) findViewById(CallbackBridge.Ids.cost_saving_save());
		TextView totalSaveTv = (TextView) findViewById(CallbackBridge.Ids.cost_saving_total_save());
		TextView suggestionTv = (TextView) findViewById(CallbackBridge.Ids.cost_saving_suggestion());
		TextView totalLabelTv = (TextView) findViewById(CallbackBridge.Ids.cost_saving_total_label());
		TextView settingTv = (TextView) findViewById(CallbackBridge.Ids.cost_saving_setting());
		TextView effectTv = (TextView) findViewById(CallbackBridge.Ids.cost_saving_effect());
		TextView emptySettingTv = (TextView) findViewById(CallbackBridge.Ids.cost_saving_setting_empty());
		Button dismissTv = (Button) findViewById(CallbackBridge.Ids.cost_saving_dismiss());
		LinearLayout costLl = (LinearLayout) findViewById(CallbackBridge.Ids.cost_saving_cost_ll());
		ScrollView saveSv = (ScrollView) findViewById(CallbackBridge.Ids.cost_saving_save_sv());
		LinearLayout totalLl = (LinearLayout) findViewById(CallbackBridge.Ids.cost_saving_total_ll());

		String nn = getAppService().getCallLogKey(activity, callStartMillis);
		termTv.setText(nn);
		
		int label_cost_one = CallbackBridge.Strings.saving_suggestion_cost_one();
		int label_cost_save = CallbackBridge.Strings.saving_suggestion_save();
		int label_cost_total_save = CallbackBridge.Strings.saving_suggestion_total_save();
		int label_cost_sugesstion =  CallbackBridge.Strings.saving_suggestion_sugesstion();

		CharSequence csCost = activity.getText(label_cost_one);
		CharSequence csTotal = activity.getText(label_cost_total_save);
		CharSequence csDifference1 = activity.getText(label_cost_save);
		CharSequence ccS = activity.getText(label_cost_sugesstion);
		
		String cost = csCost.toString();
		String total = csTotal.toString();
		String difference1 = csDifference1.toString();
		String s = ccS.toString();
		
		if(!records.isEmpty()){

			HashMap<String, Object> setting1 = records.get(0);

			//get 1st plan
			BigDecimal cCost1;
			// An empty first-plan map counts as a charge of 0, so every comparison then treats the
			// second plan as costing more.
			if(setting1.isEmpty()){
				cCost1 = new BigDecimal(0);
			}else{
				cCost1 = getAppService().calculateCharge(activity, setting1, now, startTime); 
			}
				
			// Rounds up, not half-up: a charge of 12.31 becomes 12.4 and is placed in the {0} slot
			// of the cost string. The decimal separator follows the default locale.
			costOneTv.setText((MessageFormat.format(cost, String.format("%.1f", cCost1.setScale(1, RoundingMode.UP)))).toString());
			
			//set 2
			HashMap<String, Object> setting2 = records.get(1);
			
			BigDecimal cCharge1;
			BigDecimal bDifference1 = null;
				
	 		// INVISIBLE keeps the row's space in the layout, and with no comparison charge
	 		// bDifference1 stays null.
	 		if(setting2.isEmpty()){
	 			costLl.setVisibility(View.INVISIBLE);
	 			cCharge1 = new BigDecimal(0);
	 		}else{
			
	 			cCharge1 = getAppService().calculateCharge(activity, setting2, now, startTime); 

				saveTv.setText((MessageFormat.format(cost, String.format("%.1f", cCharge1.setScale(1, RoundingMode.UP)))).toString());
			
				// Difference shown only when the 2nd plan costs more
				if (cCost1.compareTo(cCharge1) < 0) {
					bDifference1 = cCharge1.subtract(cCost1);
					totalSaveTv.setText((MessageFormat.format(difference1, String.format("%.1f", bDifference1.setScale(1, RoundingMode.UP)))).toString());
				} else {
					totalSaveTv.setVisibility(View.GONE);
				}
				
				//uses this setting
				String rawPlanName = (String)getAppService().getCallParams(activity, getAppService().getUserAgent(activity), getAppService().getRingtone(activity)).get("CSPlanName");
				Object[] args = {activity.getString(activity.getResources().getIdentifier(rawPlanName, "string", activity.getPackageName()))};
				planTv.setText(MessageFormat.format(s, args));
				effectTv.setText(CallbackBridge.Strings.saving_suggestion_effect());
				costLl.setVisibility(View.VISIBLE);
			}
	 		
	 		//Display url
	 		String costsavingUrl = SettingsStore.decryptFieldValue(activity.getString(CallbackBridge.Strings.cost_saving_display_url()));
			Logger.debug("DealsDialog", "About Cost-saving rate display function link url=\"" + costsavingUrl + "\"");
			 
	 		if (!TextUtils.isEmpty(costsavingUrl)) {
	 			settingTv.setVisibility(View.VISIBLE);
	 			settingTv.setOnClickListener(new View.OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 			Intent costAIntent = getAppService().createSettingsIntent(activity);
	 			activity.startActivity(costAIntent);

	 			}
	 			});
	 		}

			// Monthly Summary
			Calendar cal = getAppService().getCalendarEvent(activity, Calendar.getInstance());
			// Calendar months are 0-based, so index 2 becomes 3 and the unit reads "3/" followed
			// by the year.
			int month = cal.get(Calendar.MONTH) + 1;// starts at 0
			int year = cal.get(Calendar.YEAR);
			String fUnit = sb.append(month).append("/").append(year)
					.toString();

			ContentResolver cal_cr = activity.getContentResolver();
			Uri cal_monthlyUri = CallLogContract.MonthlySummary.CONTENT_URI;
			// The unit is put into the selection text directly here, while the update below passes
			// it as a selection argument.
			Cursor cal_junk = cal_cr.query(cal_monthlyUri, null, "unit='"
					+ fUnit + "'", null, null);

			long monthCount = 0;
			long monthDuration = 0;
			float monthCharge = 0;
			float monthValue1 = 0;
			// Without a matching row, every total starts at zero.
			if (cal_junk != null && cal_junk.moveToFirst()) {
				// update
				monthCount = cal_junk.getLong(cal_junk
						.getColumnIndex("count"));
				monthDuration = cal_junk.getLong(cal_junk
						.getColumnIndex("duration"));
				monthCharge = cal_junk.getFloat(cal_junk
						.getColumnIndex("charge"));
				monthValue1 = cal_junk.getFloat(cal_junk
						.getColumnIndex("value1"));
			}
			// Each dialog showing adds one call, its seconds value and the first-plan charge, and
			// it adds the saving only when there is one.
			monthCount = monthCount + 1;
			monthDuration = monthDuration + now;
			// The totals are stored as floats, so each add converts float to BigDecimal and back,
			// and float precision limits the running total.
			monthCharge = cCost1.add(new BigDecimal(monthCharge)).floatValue();
			if (bDifference1 != null) {
				monthValue1 = bDifference1.add(new BigDecimal(monthValue1))
						.floatValue();
			}

			// The monthly saving is rounded up to a whole number, for example 7.2 shows as 8.
			String bvalue1 = String
					.format("%.0f",
							new BigDecimal(monthValue1).setScale(0,
									RoundingMode.UP));

			totalLabelTv.setText((MessageFormat.format(total, bvalue1))
					.toString());

			ContentValues values = new ContentValues();
			values.put("unit", fUnit);
			values.put("count", monthCount);
			values.put("duration", monthDuration);
			values.put("charge", monthCharge);
			values.put("value1", monthValue1);

			// The still-open cursor decides between update and insert, so a row that was found is
			// updated and never duplicated.
			if (cal_junk != null && cal_junk.moveToFirst()) {
				activity.getContentResolver().update(cal_monthlyUri, values,
						"unit=?", new String[] { fUnit });
			} else {
				activity.getContentResolver().insert(cal_monthlyUri, values);

			}

			Logger.info("db",
					"dbUnit = " + fUnit + "dbCount = " + monthCount
							+ "dbDuration = " + monthDuration + "dbChage = "
							+ monthCharge + "dbValue1 = " + monthValue1);

			if (cal_junk != null) {
				cal_junk.close();
			}
			
			// With records present, the savings view is shown and the total block stays hidden,
			// even though its label was just filled.
			saveSv.setVisibility(View.VISIBLE);
			totalLl.setVisibility(View.GONE);

		}else{
			
			//Display url
	 		String costSavingUrl = SettingsStore.decryptFieldValue(activity.getString(CallbackBridge.Strings.cost_saving_display_url()));
			// With an empty record list, no charge is computed, the monthly row is left untouched
			// and only the link and total block are shown.
			Logger.debug("DealsDialog", "About Cost-saving rate display function link url=\"" + costSavingUrl + "\"");
			 
	 		if (!TextUtils.isEmpty(costSavingUrl)) {
	 			emptySettingTv.setVisibility(View.VISIBLE);
	 			emptySettingTv.setOnClickListener(new View.OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 			Intent costAIntent = getAppService().createSettingsIntent(activity);
	 			activity.startActivity(costAIntent);

	 			}
	 			});
	 		}
	 		
	 		saveSv.setVisibility(View.GONE);
	 		totalLl.setVisibility(View.VISIBLE);
		}
		
		// Closing the dialog also ends the host activity.
		dismissTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.finish();
			}
		});
		
		// The listener goes on the passed dialog fragment, not on this dialog, and cancelling it
		// finishes the activity.
		cd.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	activity.finish();
            }
        });

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs once the window exists, so getWindow() can be handed to the service to clear its
		// lock-screen flags.
		getAppService().clearLockScreenFlags("DealsDialog", getWindow(), activity);
	}
	
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         // The search key is consumed here, and every other key falls through to the default
         // handling.
         switch (event.getKeyCode()) {
             case KeyEvent.KEYCODE_SEARCH:
                 // disable search key
                 return true; // consume event
             default:
                 return super.onKeyDown(keyCode, event);
         }
     }


}
