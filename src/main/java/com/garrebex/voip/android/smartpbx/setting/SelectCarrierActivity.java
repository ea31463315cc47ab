/*
 * Lets the user choose a carrier and then one of that carrier's plans, with button1 showing the
 * carrier and button2 the plan. The static fields hold the current choice and the resolver, and
 * they are shared with the two nested dialog fragments. onCreate wires each button to its dialog,
 * and onResume reloads the stored carrier and then the stored plan. A pick in either dialog calls
 * selectCarrier or selectPlan, which update the buttons and write the choice back through the
 * resolver. Each list entry is a String[] whose [0] is the code and whose [1] is the name of a
 * string resource for its label.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.call.resolve.CallServiceResolver;
import app.carrier.Carrier;
import app.log2.Logger;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BaseFragmentActivity;
import com.altaria.android.ims.call.SpitzApplication;

import java.util.ArrayList;

public class SelectCarrierActivity extends BaseFragmentActivity {
    /**
     * Static so the nested dialog fragments can read them without a reference to the activity;
     * they stay set after this activity is destroyed.
     */
    private static String selectedCarrier;
    private static String selectedPlan;
    /**
     * Holds the application context, not the activity, so the static reference does not keep a
     * destroyed activity alive.
     */
    private static Context activity;
    private static CallServiceResolver carrierSettings;

    /**
     * Writes only a non-null plan, so clearing the plan (carrier set to other, or a carrier with
     * no plans) leaves the stored plan value untouched.
     */
    private void savePlan() {
        if(selectedPlan != null) {
            carrierSettings.onCallNotified(activity, selectedPlan);
        }
    }

    /**
     * which is the item index from CarrierDialogFragment, whose list has one extra last item for
     * "other". With 3 carriers, indexes 0 to 2 pick a carrier and index 3 falls into the first
     * branch. Picking a real carrier also selects its first plan automatically.
     */
    private void selectCarrier(int which) {
        ArrayList<String[]> carrierList = carrierSettings.getAccountList(activity);
        Button button1 = findViewById(R.id.button1);
        // Uses <= so the trailing "other" item, whose index equals the list size, maps to
        // Carrier.OTHER.
        if(carrierList.size() <= which) {
            selectedCarrier = Carrier.OTHER.name();
            button1.setText(R.string.select_carrier_radio04);
            Button button2 = findViewById(R.id.button2);
            button2.setText("");
            button2.setEnabled(false);
            selectedPlan = null;
        } else {
            selectedCarrier = carrierList.get(which)[0];
            // getIdentifier turns the resource name in [1] into a string id for setText.
            button1.setText(getResources().getIdentifier(carrierList.get(which)[1], "string", getPackageName()));
            Button button2 = findViewById(R.id.button2);
            ArrayList<String[]> contactList = carrierSettings.getContactList(activity, selectedCarrier);
            if(contactList.isEmpty()) {
                selectedPlan = null;
                button2.setText("");
                button2.setEnabled(false);
            }  else {
                // Defaults to the first plan so a carrier that has plans never leaves the plan
                // empty.
                selectedPlan = contactList.get(0)[0];
                button2.setText(getString(getResources().getIdentifier(contactList.get(0)[1], "string", getPackageName())));
                button2.setEnabled(true);
            }
        }
        // The carrier is written back even when it is OTHER, and before savePlan, so both stored
        // values match the new choice.
        carrierSettings.onDisplayNameChanged(activity, selectedCarrier);
        savePlan();
    }

    /**
     * which indexes the same getContactList order that PlanDialogFragment shows, so both must read
     * the list for the same selectedCarrier.
     */
    private void selectPlan(int which) {
        String[] plans = carrierSettings.getContactList(activity, selectedCarrier).get(which);
        selectedPlan = plans[0];
        Button button2 = findViewById(R.id.button2);
        button2.setText(getResources().getIdentifier(plans[1], "string", getPackageName()));
        savePlan();
    }

    /**
     * Looks up the stored carrier code to find its label. stringId stays 0 when nothing matches,
     * because getIdentifier also returns 0 for a missing resource.
     */
    private void restoreCarrier(String carrierCode) {
        Logger.debug("SelectCarrierActivity", "Current selected carrier(from ImsSettings)=["+carrierCode+"]");
        Button button1 = findViewById(R.id.button1);
        int stringId = 0;
        if(carrierCode.equals(Carrier.OTHER.name())) {
            stringId = R.string.select_carrier_radio04;
            selectedCarrier = carrierCode;
        }else {
            ArrayList<String[]> carrierList = carrierSettings.getAccountList(activity);
            String[] labelList;
            for (int i = 0 ; i < carrierList.size() ; i++) {
                labelList = carrierList.get(i);
                if(carrierCode.equals(labelList[0])) {
                    stringId = getResources().getIdentifier(labelList[1], "string", getPackageName());
                    selectedCarrier = carrierCode;
                }
            }
        }
        // Covers an unknown code and also a matched code whose label resource is missing. In both
        // cases the carrier becomes OTHER, even if the loop had already set it to the code.
        if(stringId == 0) {
            selectedCarrier = Carrier.OTHER.name();
            stringId = R.string.select_carrier_radio04;
        }
        button1.setText(stringId);
    }

    /**
     * Must run after restoreCarrier, because it reads the plan list for selectedCarrier. With no
     * plans it clears and disables button2. With a null or empty plan it takes the first entry.
     * Otherwise it searches for the stored code.
     */
    private void restorePlan(String plan) {
        Logger.debug("SelectCarrierActivity", "Current selected plan(from ImsSettings)=["+plan+"]");
        Button button2 = findViewById(R.id.button2);
        ArrayList<String[]> contactList = carrierSettings.getContactList(activity, selectedCarrier);
        int stringId = 0;
        String[] labelList;
        if(contactList.isEmpty()) {
            button2.setText("");
            button2.setEnabled(false);
            selectedPlan = null;
            return;
        }
        // In this case the first plan becomes the selection and is saved back through savePlan
        // below.
        if(plan == null || plan.length() == 0) {
            labelList = contactList.get(0);
            plan = labelList[0];
            stringId = getResources().getIdentifier(labelList[1], "string", getPackageName());
        } else {
            for (int i = 0 ; i < contactList.size() ; i++) {
                labelList = contactList.get(i);
                if(plan.equals(labelList[0])) {
                    stringId = getResources().getIdentifier(labelList[1], "string", getPackageName());
                }
            }
        }
        // On a match, the plan is stored again. With no match, the carrier falls back to OTHER and
        // is saved through onDisplayNameChanged, but no plan is written, since selectedPlan is
        // null.
        if(stringId != 0) {
            button2.setText(stringId);
            selectedPlan = plan;
            button2.setEnabled(true);
            savePlan();
        }else {
            button2.setText("");
            selectedPlan = null;
            button2.setEnabled(false);
            selectedCarrier = Carrier.OTHER.name();
            Button button1 = findViewById(R.id.button1);
            button1.setText(R.string.select_carrier_radio04);
            carrierSettings.onDisplayNameChanged(activity, selectedCarrier);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_select_carrier);
        activity = getApplicationContext();
        // The static resolver is set here and read by every later method and by both dialogs, so
        // neither dialog can be built before onCreate has run.
        carrierSettings = (CallServiceResolver)SpitzApplication.getGlobal(2);
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarrierDialogFragment.newInstance().showDialog(getSupportFragmentManager());
            }
        });
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlanDialogFragment.newInstance().showDialog(getSupportFragmentManager());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The carrier is restored first, so restorePlan sees the right selectedCarrier.
        restoreCarrier(carrierSettings.getUserAgent(activity));
        restorePlan(carrierSettings.getRingtone(activity));
    }

    /**
     * Lists every carrier label plus a final "other" item, and passes the tapped index to
     * selectCarrier.
     */
    public static class CarrierDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
        public static final String TAG = "com.garrebex.voip.android.smartpbx.setting.SelectCarrierActivity$c";

        public static CarrierDialogFragment newInstance() {
            return new CarrierDialogFragment();
        }

        public void showDialog(FragmentManager fragmentManager) {
            super.show(fragmentManager, TAG);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SelectCarrierActivity activity = (SelectCarrierActivity)getActivity();
            activity.selectCarrier(which);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ArrayList<String[]> carrierList = carrierSettings.getAccountList(SelectCarrierActivity.activity);
            // The extra slot at the end holds the "other" label.
            String[] items = new String[carrierList.size()+1];
            for (int i = 0 ; i < carrierList.size() ; i++) {
                items[i] = getString(getResources().getIdentifier(carrierList.get(i)[1], "string", SelectCarrierActivity.activity.getPackageName()));
            }
            items[items.length - 1] = getString(R.string.select_carrier_radio04);

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.select_carrier_txt03)
                    .setItems(items, this)
                    .create();
        }
    }

    /**
     * Lists the plan labels of the current carrier and passes the tapped index to selectPlan.
     * button2 is disabled whenever that list is empty, in selectCarrier and in restorePlan.
     */
    public static class PlanDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
        public static final String TAG = "com.garrebex.voip.android.smartpbx.setting.SelectCarrierActivity$d";

        public static PlanDialogFragment newInstance() {
            return new PlanDialogFragment();
        }

        public void showDialog(FragmentManager fragmentManager) {
            super.show(fragmentManager, TAG);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SelectCarrierActivity activity = (SelectCarrierActivity)getActivity();
            activity.selectPlan(which);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ArrayList<String[]> carrierList = carrierSettings.getContactList(SelectCarrierActivity.activity, selectedCarrier);
            if(carrierList.isEmpty()) return null;
            String[] items = new String[carrierList.size()];
            for (int i = 0 ; i < carrierList.size() ; i++) {
                items[i] = getString(getResources().getIdentifier(carrierList.get(i)[1], "string", SelectCarrierActivity.activity.getPackageName()));
            }
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.select_carrier_txt04)
                    .setItems(items, this)
                    .create();
        }
    }
}
