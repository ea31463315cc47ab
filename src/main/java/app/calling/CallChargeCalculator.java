package app.calling;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import com.garrebex.voip.android.smartpbx.R;

import app.ims.service.SettingsHandler;
import app.log2.Logger;
import config.ConfigAccessor;
import config.ConfigKeys;

/**
 * Call charges of the cost saving display, from the tariff table in res/raw/cost_saving.json: the
 * mobile carriers with their plans, this app's own rates, and which SIM operator (MCC+MNC) is
 * which carrier. A rate is charged per unit begun: "unit" seconds cost "charge" yen; the rate of
 * a number is the one with the longest matching number prefix.
 *
 * A rate record (HashMap) holds "unit" (Integer), "charge" (BigDecimal), "prefix" and
 * "CSPlanName", the string resource name of its plan.
 */
public class CallChargeCalculator {
    private static final String TAG = "CallChargeCalculator";

    private static CallChargeCalculator instance;

    private final Context context;
    private final JSONObject table;

    private CallChargeCalculator(Context context, JSONObject table) {
        this.context = context;
        this.table = table;
    }

    public static synchronized CallChargeCalculator getInstance(Context context) {
        if (instance == null) {
            JSONObject table;
            try (InputStream in = context.getResources().openRawResource(R.raw.cost_saving)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                table = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                Logger.error(TAG, "failed to read the tariff table", e);
                table = new JSONObject();
            }
            instance = new CallChargeCalculator(context.getApplicationContext(), table);
        }
        return instance;
    }

    /**
     * {code, string resource name} of each carrier.
     */
    public ArrayList<String[]> getAllRecords() {
        ArrayList<String[]> list = new ArrayList<String[]>();
        JSONArray carriers = table.optJSONArray("carriers");
        for (int i = 0; carriers != null && i < carriers.length(); i++) {
            JSONObject carrier = carriers.optJSONObject(i);
            list.add(new String[] {carrier.optString("code"), carrier.optString("name")});
        }
        return list;
    }

    /**
     * {code, string resource name} of each plan of the carrier; empty for an unknown carrier.
     */
    public ArrayList<String[]> getNumberRecords(String carrierCode) {
        ArrayList<String[]> list = new ArrayList<String[]>();
        JSONObject carrier = findByCode(table.optJSONArray("carriers"), carrierCode);
        JSONArray plans = (carrier != null) ? carrier.optJSONArray("plans") : null;
        for (int i = 0; plans != null && i < plans.length(); i++) {
            JSONObject plan = plans.optJSONObject(i);
            list.add(new String[] {plan.optString("code"), plan.optString("name")});
        }
        return list;
    }

    /**
     * The carrier code of a SIM operator (MCC+MNC), or null when it is none of the carriers.
     */
    public String getCarrierName(String simOperator) {
        JSONObject operators = table.optJSONObject("operators");
        if (operators == null || TextUtils.isEmpty(simOperator)) {
            return null;
        }
        String code = operators.optString(simOperator, "");
        return code.isEmpty() ? null : code;
    }

    /**
     * The rate of a number on a plan (plan code; null for this app's own rates), or an empty
     * record when the plan is unknown or has no rate for the number.
     */
    public HashMap<String, Object> findChargeRecord(String number, String planCode) {
        JSONObject plan = (planCode == null) ? table.optJSONObject("app") : findPlan(planCode);
        HashMap<String, Object> record = new HashMap<String, Object>();
        if (plan == null || number == null) {
            return record;
        }
        String digits = normalize(number);
        JSONArray rates = plan.optJSONArray("rates");
        JSONObject best = null;
        for (int i = 0; rates != null && i < rates.length(); i++) {
            JSONObject rate = rates.optJSONObject(i);
            String prefix = rate.optString("prefix");
            if (digits.startsWith(prefix)
                    && (best == null || prefix.length() > best.optString("prefix").length())) {
                best = rate;
            }
        }
        if (best != null) {
            record.put("prefix", best.optString("prefix"));
            record.put("unit", best.optInt("unit", 1));
            record.put("charge", new BigDecimal(best.optString("charge", "0")));
            record.put("CSPlanName", plan.optString("name"));
        }
        return record;
    }

    /**
     * The rates of a call to the number: [this app's rate, the rate of the plan (null for the
     * plan chosen in the settings)]; either is an empty record when none applies. Null for a
     * call without a number.
     */
    public ArrayList<HashMap<String, Object>> getChargeRecords(String number, String planCode) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        if (planCode == null) {
            planCode = new SettingsHandler(context).readString(ConfigAccessor.SETTINGS_GROUP, ConfigKeys.COST_SAVING_PLAN);
        }
        ArrayList<HashMap<String, Object>> records = new ArrayList<HashMap<String, Object>>();
        records.add(findChargeRecord(number, null));
        records.add(TextUtils.isEmpty(planCode) ? new HashMap<String, Object>() : findChargeRecord(number, planCode));
        return records;
    }

    /**
     * The charge of a call of the given length in seconds at a rate: the units begun times the
     * unit charge. The rate does not depend on the time of day, so startTime is not used.
     */
    public BigDecimal calculateCharge(HashMap<String, Object> record, long seconds, long startTime) {
        Object unit = record.get("unit");
        Object charge = record.get("charge");
        if (!(unit instanceof Integer) || !(charge instanceof BigDecimal) || seconds <= 0) {
            return BigDecimal.ZERO;
        }
        long unitSeconds = Math.max(1, (Integer) unit);
        long units = (seconds + unitSeconds - 1) / unitSeconds;
        return ((BigDecimal) charge).multiply(BigDecimal.valueOf(units));
    }

    private JSONObject findPlan(String planCode) {
        JSONArray carriers = table.optJSONArray("carriers");
        for (int i = 0; carriers != null && i < carriers.length(); i++) {
            JSONObject plan = findByCode(carriers.optJSONObject(i).optJSONArray("plans"), planCode);
            if (plan != null) {
                return plan;
            }
        }
        return null;
    }

    private static JSONObject findByCode(JSONArray array, String code) {
        for (int i = 0; array != null && code != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (code.equals(item.optString("code"))) {
                return item;
            }
        }
        return null;
    }

    // "+81 90-1234-5678" -> "09012345678"
    private static String normalize(String number) {
        String digits = number.replaceAll("[^0-9+]", "");
        if (digits.startsWith("+81")) {
            digits = "0" + digits.substring(3);
        }
        return digits.replace("+", "");
    }
}
