/*
 * Shows a three-page pager of monthly call statistics, with page 0 for the month of baseCalendar,
 * page 1 for the month before and page 2 for two months back. Each DealsPageFragment reads one row
 * of the monthly summary provider for its month and writes count, talk time, charge and saving
 * into its layout, plus a carrier link button when a course name resource matches. The activity,
 * the adapter and the fragments share three static fields: context and carrierInfo are set in
 * onCreate before the adapter is attached, and baseCalendar is set at the end of onCreate.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.carrier.Carrier;
import app.call.resolve.CallServiceResolver;
import app.log2.PreferenceReader;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.BaseFragmentActivity;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.provider.CallLogContract;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DealsPagerTabActivity extends BaseFragmentActivity {
    /**
     * Static so the static nested fragment class can reach them; they are set in onCreate and read
     * by every fragment and by the adapter.
     */
    private static CallServiceResolver carrierInfo;
    private static Context context;
    private static Calendar baseCalendar;

    public static class DealsPageFragment extends Fragment {
        public int getPosition() {
            // Reads the page index that newInstance stored in the arguments bundle.
            return getArguments().getInt("position");
        }

        private TextView findTextView(View view, int id) {
            return (TextView) view.findViewById(id);
        }

        public static DealsPageFragment newInstance(int num) {
            DealsPageFragment f = new DealsPageFragment();
            Bundle args = new Bundle();
            args.putInt("position", num);
            f.setArguments(args);
            return f;

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.sub_fragment_deals, null);
        }

        /**
         * Reloaded on each onViewCreated; a month with no summary row resets all four to zero
         * rather than keeping an earlier page's values.
         */
        private long callCount = 0L;
        private long callDuration = 0L;
        private float charge = 0;
        private float costSaving = 0;

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            bindCarrierButton();

            // Works on a clone so the shared baseCalendar is never shifted by one page's offset.
            Calendar calendar = (Calendar) baseCalendar.clone();
            // Steps back one month per page; Calendar.add also lowers YEAR when the step crosses
            // January.
            calendar.add(Calendar.MONTH, getPosition() * -1);
            // Calendar.MONTH is zero-based, hence the +1; the month is not zero-padded, so March
            // becomes "3/" followed by the four-digit year, matching the unit column.
            String unit = (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
            Cursor cursor = context.getContentResolver().query(CallLogContract.MonthlySummary.CONTENT_URI,
                    null, "unit='" + unit + "'", null, null);
            // A null cursor or an empty result is treated as a month with no calls.
            if (cursor != null && cursor.moveToFirst()) {
                callCount = cursor.getLong(cursor.getColumnIndex("count"));
                callDuration = cursor.getLong(cursor.getColumnIndex("duration"));
                charge = cursor.getFloat(cursor.getColumnIndex("charge"));
                costSaving = cursor.getFloat(cursor.getColumnIndex("value1"));
            } else {
                callCount = 0L;
                callDuration = 0L;
                charge = 0F;
                costSaving = 0F;
            }
            // The cursor is closed on both paths once its one row has been read.
            if (cursor != null) {
                cursor.close();
            }
            findTextView(getView(), R.id.deals_count)
                    .setText(MessageFormat.format(context.getString(R.string.deals_pager_txt10),
                            String.format("%d", callCount)));
            // Splits total seconds into h/m/s, e.g. 3725 gives sec 3725 % 60 = 5, min 62 % 60 = 2,
            // hour 3725 / 3600 = 1.
            int sec = (int) (callDuration % 60);
            int min = (int) (callDuration / 60 % 60);
            int hour = (int) (callDuration / 60 / 60);
            findTextView(getView(), R.id.deals_time)
                    .setText(MessageFormat.format(context.getString(R.string.deals_pager_txt11),
                            String.valueOf(hour), String.valueOf(min), String.valueOf(sec)));
            findTextView(getView(), R.id.deals_money)
                    .setText(MessageFormat.format(context.getString(R.string.deals_pager_txt12),
                            String.format("%6d", (int) Math.ceil(charge))));
            findTextView(getView(), R.id.deals_cost_saving)
                    .setText(MessageFormat.format(context.getString(R.string.deals_pager_txt13),
                            String.format("%6d", (int) Math.ceil(costSaving))));
        }

        /**
         * Looks up a display string for the current carrier code among the contact list of the
         * carrier name; if several rows match, the last one wins.
         */
        private void bindCarrierButton() {
            int resStrId = -1;
            String carrierName = DealsPagerTabActivity.carrierInfo.getUserAgent(context);
            String carrierCode = DealsPagerTabActivity.carrierInfo.getRingtone(context);
            if (!carrierName.equals(Carrier.OTHER.name())) { //契約キャリアが「その他」の場合、お得なコースのキャリアの取得がないので
                ArrayList<String[]> nameList = DealsPagerTabActivity.carrierInfo.getContactList(context, carrierName);
                for (int i = 0; i < nameList.size(); ++i) {
                    String[] item = nameList.get(i);
                    if (carrierCode.equals(item[0])) {
                        resStrId = getResources().getIdentifier(item[1], "string", context.getPackageName());
                    }
                }
            }
            // resStrId stays -1 when the carrier is OTHER or no row matched.
            if (resStrId != -1) {
                Button b = (Button) getView().findViewById(R.id.deals_pager_btn1);
                b.setOnClickListener(createCarrierClickListener());
                ((TextView) getView().findViewById(R.id.deals_pager_txt05)).setText(resStrId);
                ((TextView) getView().findViewById(R.id.deals_pager_txt09)).setText(R.string.deals_pager_txt09_au);
            } else {
                // Without a match the whole carrier section (frame, two texts, button) is hidden.
                getView().findViewById(R.id.deals_pager_frame01).setVisibility(View.GONE);
                getView().findViewById(R.id.deals_pager_txt04).setVisibility(View.GONE);
                getView().findViewById(R.id.deals_pager_txt09).setVisibility(View.GONE);
                getView().findViewById(R.id.deals_pager_btn1).setVisibility(View.GONE);
            }
        }

        /**
         * The click opens WebViewActivity with a URL resolved through PreferenceReader, a title
         * and method 1; it uses the static context, not the fragment's.
         */
        private View.OnClickListener createCarrierClickListener() {
            return new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("target_url", PreferenceReader.resolve(context.getString(CallbackBridge.strings.dealsUrlId())));
                    intent.putExtra("target_url_title", context.getString(CallbackBridge.strings.dealsTitleId()));
                    intent.putExtra("method", 1);
                    context.startActivity(intent);
                }
            };
        }
    }

    public class DealsPagerAdapter extends FragmentStatePagerAdapter {
        public DealsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at three pages: the base month and the two before it.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            return DealsPageFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same clone-and-step-back as the fragment, so the tab title and page content
            // refer to the same month.
            Calendar calendar = (Calendar) baseCalendar.clone();
            calendar.add(Calendar.MONTH, position * -1);
            return MessageFormat.format(getString(R.string.deals_pager_txt14),
                    formatDate("M", calendar.getTime()));
        }

        /**
         * Formats with the default locale and time zone; the "M" pattern gives the month number
         * without padding.
         */
        public String formatDate(String format, Date date) {
            Locale defaultLocale = Locale.getDefault();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, defaultLocale);
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            return simpleDateFormat.format(date);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_deals_pager);
        // Must be set before the adapter is attached, because fragments and their click listeners
        // read this static field.
        context = this;

        // Global slot 2 is cast to CallServiceResolver; DealsSettingActivity reads the same slot.
        carrierInfo = (CallServiceResolver) SpitzApplication.getGlobal(2);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.deals_pager);
        DealsPagerAdapter mPagerAdapter = new DealsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.deals_strip);
        pagerTabStrip.setDrawFullUnderline(true);

        // Taken once per activity creation, so the pages keep the month they had at creation even
        // if the activity stays open across a month change.
        baseCalendar = Calendar.getInstance();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Only clears context if it still points to this instance, so a newer instance that
        // already replaced it keeps its reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}
