/*
 * Shows one call log entry, read from the URI in the launching intent, with a list of numbers the
 * user can call back or save to contacts. A loader builds a cursor of every number of the contact
 * that owns the call's number, off the main thread. onLoadFinished then fills the header views and
 * hands that cursor to the list adapter; when no contact matched, it substitutes one or two
 * synthetic rows built from the call's own number. While the header is filled, the name, number
 * type and label cached in the call log are compared with the contacts data and written back when
 * they differ. Picking a row either opens the contacts insert-or-edit screen or passes the number
 * to the call manager and closes the screen. When enabled, a content observer on the item URI
 * reloads the entry and restarts the loader.
 */
package com.altaria.android.ims.call.client;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.altaria.android.ims.call.BaseListActivity;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.call.provider.CallLogQuery;
import com.altaria.android.ims.call.CallbackBridge.DrawableIds;
import com.altaria.android.ims.call.CallbackBridge.LayoutIds;
import com.altaria.android.ims.call.CallbackBridge.StringIds;
import com.altaria.android.ims.call.CallbackBridge.ViewIds;

import app.calling.ActivityHelper;
import app.calling.CallLogProvider;
import app.calling.ServiceLookup;
import app.calling.SimpleCursorLoader;
import app.calling.UriNumberParser;
import app.carrier.ActivityKeys;
import locator.ServiceLocator;
import app.call.resolve.CallServiceResolver;
import app.call.view.CallIntents;
import app.log2.ActivityUtils;
import app.log2.CursorUtils;
import app.log2.Logger;

import java.text.MessageFormat;

/**
 * Subclasses can override the protected hooks (createAdapter, createViewHolder, getItemId,
 * getSubtitle, readContactInfo and the update methods) to change the rows, the header text or how
 * contacts data is written back.
 */
public class CallLogItemActivity extends BaseListActivity implements CallIntents, LoaderManager.LoaderCallbacks {

    /**
     * bindView and onRowClicked compare a synthetic row's _id with this value to find the row that
     * offers a call to the number.
     */
    private final int contactRowId = 1; // constant to mark fake contact row
    /**
     * Only onRowClicked, with usingSyntheticRows set, treats this id as the add-to-contacts
     * action.
     */
    private final int numberRowId = 2; // constant to mark fake number row

    /**
     * Static, so the value from the latest onCreate is shared by every instance. 1 selects the
     * first-tab variants of the title and row strings; -1 means the extra was absent.
     */
    private static int currentTab = -1;

    /**
     * Renders either the contact rows from buildCallLogCursor or the synthetic rows from
     * updateAdapterCursor, choosing by usingSyntheticRows. That flag must be set before
     * changeCursor triggers binding.
     */
    protected class CallLogAdapter extends CursorAdapter {
        public CallLogAdapter(Cursor obj) {
            // Flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, so the adapter watches the
            // cursor it holds for changes.
            super(CallLogItemActivity.this, obj, 2);
        }
 
        @Override
        public void bindView(View arg0, Context ctx, Cursor cursor) {
            // newView attached the holder as the tag, so every bound view must come from that
            // method.
            ViewHolder holder = (ViewHolder)arg0.getTag();
            String number = cursor.getString(cursor.getColumnIndex("number"));
            holder.numberView.setText(number);
            int typeNum = cursor.getInt(cursor.getColumnIndex("type"));
            Logger.info(TAG, "type:" + typeNum);
            if(!usingSyntheticRows){

                String fmtlabel = "";
                // Type 0 marks a custom number type whose text sits in the label column. Any other
                // type gets the resolver's standard label.
                if (typeNum == 0) {
                    fmtlabel = cursor.getString(cursor.getColumnIndex("label"));
                } else {
                    fmtlabel = labelResolver.getTypeLabel(typeNum);
                }

                int strid;
                // Rows with the call's own number get the same-number string, which has a
                // first-tab variant; other rows get the other-number string. MessageFormat then
                // fills the label into argument {0}, so a type-0 row labelled Work shows the
                // template with Work inserted.
                if (ActivityHelper.isSameNumber(callItem.getNumber(), number)) {
                    if (currentTab == 1) {
                        strid = StringIds.callSameNumberFirstTab();
                    } else {
                        strid = StringIds.callSameNumber();
                    }
                } else {
                    strid = StringIds.callOtherNumber();
                }

                holder.typeView.setText(
                    MessageFormat.format(getString(strid), fmtlabel)
                );
                holder.callIcon.setVisibility(View.VISIBLE);
                holder.contactIcon.setVisibility(View.GONE);
            }else{
                // Synthetic rows carry no label text. Row contactRowId offers a call with the call
                // icon; any other row offers adding to contacts with the contact icon.
                if (cursor.getLong(cursor.getColumnIndex("_id")) == contactRowId) {
                    if (currentTab == 1) {
                        holder.typeView.setText(StringIds.callNumberFirstTab());
                    } else {
                        holder.typeView.setText(StringIds.callNumber());
                    }
                    holder.callIcon.setVisibility(View.VISIBLE);
                    holder.contactIcon.setVisibility(View.GONE);
                } else {
                    holder.typeView.setText(StringIds.addToContacts());
                    holder.callIcon.setVisibility(View.GONE);
                    holder.contactIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
            // The inflated row is wrapped in a fresh LinearLayout, which becomes the list item and
            // carries the ViewHolder. This way the child views are looked up once per item and not
            // on every bind.
            LinearLayout layout = new LinearLayout(ctx);
            LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(LayoutIds.callLogItemRow(), layout, true);

            ViewHolder holder = createViewHolder();
            holder.numberView = (TextView)layout.findViewById(ViewIds.rowNumber());
            holder.typeView = (TextView)layout.findViewById(ViewIds.rowType());
            holder.callIcon = (ImageView) layout.findViewById(ViewIds.rowCallIcon());
            holder.contactIcon = (ImageView) layout.findViewById(ViewIds.rowContactIcon());

            layout.setTag(holder);

            return layout;
        }
    };

    protected class ViewHolder {
        TextView numberView;
        TextView typeView;
        ImageView callIcon;
        ImageView contactIcon;
    }

    /**
     * Overridable factory, so a subclass can supply a ViewHolder subtype with extra views for its
     * own rows.
     */
    protected ViewHolder createViewHolder() {
        return new ViewHolder();
    }

    private static final String TAG = "CallLogItemActivity";
    private CursorAdapter adapter;
    /**
     * True when the adapter shows the fallback rows of updateAdapterCursor, false when it shows
     * the loader's contact rows. bindView and onRowClicked both branch on it.
     */
    private boolean usingSyntheticRows; // synthetic cursor content?
    /**
     * Holds whichever cursor the adapter was last given, either the loader result or the fallback.
     * onLoadFinished and onDestroy close it.
     */
    private MatrixCursor syntheticCursor;
    /**
     * bindCallDetails may overwrite the name, number type, label and phone id held here after
     * syncing with contacts.
     */
    protected CallInfo callItem;
    /**
     * Set in onCreate; stays null if onCreate returned early.
     */
    private CallServiceResolver callManager = null;
    private CallLogProvider labelResolver;

    /**
     * The handler on the main looper makes onChange run on the same thread as the lifecycle
     * callbacks that also touch callItem.
     */
    protected final ContentObserver contactsObserver = new ContentObserver(
        new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean onlySelf) {
            Logger.debug(TAG, "onChange");
            reloadCallItem();
        }   
    };

    /***
     * コンテンツオブザーバ復帰用メソッド
     */
     private void reloadCallItem() {

        // callItem is refreshed first so that the restarted loader and the following
        // onLoadFinished bind the new data. restartLoader drops the old load and runs
        // buildCallLogCursor again.
        loadCallItem();
        
        LoaderManager.getInstance(this).restartLoader(0, null, this);
     }

    /***
     * Intentの URI から発・着信情報を読み込むメソッド
     */
     private void loadCallItem() {
        Intent launchIntent = getIntent();
        // Unlike onCreate, this tolerates a missing intent or URI and then leaves callItem null.
        Uri itemUri = launchIntent != null ? launchIntent.getData() : null;

        Logger.info(TAG, "uri=[" + itemUri + "]");
        // ServiceLocator slot 9 serves as the CallLogQuery that maps the item URI to a CallInfo,
        // as in onCreate.
        callItem = itemUri != null
            ? ((CallLogQuery)ServiceLocator.get(9)).getCallLogByUri(this, itemUri)
            : null;
        Logger.info(TAG, "item=[" + callItem + "]");
     }

    /**
     * Builds the rows of all numbers of the contact that owns the call's number;
     * rows with the call's own number come first.
     *
     * @param a_ctx context in which to find the contacts content provider
     * @return cursor with the contact's numbers; null if nothing could be queried
     *         or no matching contact was found
     */
    private MatrixCursor buildCallLogCursor(Context a_ctx) {
        // Without the contacts permission no query runs and null is returned, which makes
        // updateAdapterCursor fall back to synthetic rows.
        Cursor cursor = null;
        
        if (hasContactsPermission()) { // コンタクト権限確認
        // A stored number matches if it equals the normalized call number, or if it equals the raw
        // call number once '-', ' ', '(' and ')' are stripped. For example, (03) 1234-5678 strips
        // to 0312345678. The phone id must match too and is written into the SQL text, not bound.
        cursor = a_ctx.getContentResolver().query(CallLogProvider.PHONES_URI, null, 
                "(" + CallLogProvider.NUMBER + "=? OR REPLACE(REPLACE(REPLACE(REPLACE(" + CallLogProvider.NUMBER + ",'-',''),' ',''),'(',''),')','')=?)"+
                " AND "+CallLogProvider.PHONE_ID+"='"+callItem.getPhoneId()+"'", 
                new String[] { ActivityHelper.normalizeNumber(this,callItem.getNumber()), callItem.getNumber() }, null);
        }
        
        if (cursor == null) {
            return null;
        } 
        MatrixCursor callCursor = null;
        // Only the first match is used: its contact id selects every phone row of that contact.
        // With no match, callCursor stays null and null is returned.
        if(cursor.moveToFirst()){
            callCursor = new MatrixCursor(CallLogProvider.ROW_COLUMNS);
            long contactsId = cursor.getLong(cursor.getColumnIndex(CallLogProvider.CONTACT_ID));
            Cursor contactCursor = a_ctx.getContentResolver().query(CallLogProvider.PHONES_URI, null,
                CallLogProvider.CONTACT_ID+"=?", new String[] { String.valueOf(contactsId) }, null);
            if(contactCursor!=null){
            if(contactCursor.moveToFirst()){
                // numbers equal to the call's number first
                do{
                    String number = contactCursor.getString(contactCursor.getColumnIndex(CallLogProvider.NUMBER));
                    // This test compares the stored text exactly with the raw and the normalized
                    // call number, without the SQL stripping. A number that matched only in
                    // stripped form is therefore listed in the second pass.
                    if(number.equals(callItem.getNumber()) || number.equals(ActivityHelper.normalizeNumber(this, callItem.getNumber()))){
                        // Hyphens are removed before UriNumberParser normalizes the number for
                        // display.
                        number = UriNumberParser.normalizeNumber(number.replace("-", ""));
                        int typeNum = contactCursor.getInt(contactCursor.getColumnIndex(CallLogProvider.NUMBER_TYPE));
                        String fmtlabel = contactCursor.getString(contactCursor.getColumnIndex(CallLogProvider.NUMBER_LABEL));
                        if (null == fmtlabel || fmtlabel.length() == 0)
                            fmtlabel = getString(StringIds.defaultNumberLabel());
            
                        // Values follow the order of ROW_COLUMNS. The first is the call's phone
                        // id, so every row built here carries the same row id.
                        callCursor.addRow(new Object[] { callItem.getPhoneId(), number, typeNum, fmtlabel });
                        Logger.info(TAG, "id:"+callItem.getPhoneId()+" num:"+number+" typenum:"+typeNum+" label:"+fmtlabel);
                    }
                }while(contactCursor.moveToNext());
                // Rewinding lets the second pass scan the same rows. Its test is the exact
                // negation of the first, so each of the contact's numbers appears once, with
                // matches first.
                contactCursor.moveToFirst();
                // then the contact's other numbers
                do{
                    String number = contactCursor.getString(contactCursor.getColumnIndex(CallLogProvider.NUMBER));
                    if(!number.equals(callItem.getNumber()) && !number.equals(ActivityHelper.normalizeNumber(this, callItem.getNumber()))){
                        number = UriNumberParser.normalizeNumber(number.replace("-", ""));
                        int typeNum = contactCursor.getInt(contactCursor.getColumnIndex(CallLogProvider.NUMBER_TYPE));
                        String fmtlabel = contactCursor.getString(contactCursor.getColumnIndex(CallLogProvider.NUMBER_LABEL));
                        if (null == fmtlabel || fmtlabel.length() == 0)
                            fmtlabel = getString(StringIds.defaultNumberLabel());
            
                        callCursor.addRow(new Object[] { callItem.getPhoneId(), number, typeNum, fmtlabel });
                        Logger.info(TAG, "id:"+callItem.getPhoneId()+" num:"+number+" typenum:"+typeNum+" label:"+fmtlabel);
                    }
                }while(contactCursor.moveToNext());
            }
            // If the contact query returns no rows, callCursor stays empty but non-null. The list
            // then shows nothing instead of the synthetic rows.
            contactCursor.close();
            }
        }
            // The lookup cursor is closed on every path that got one, matched or not.
            cursor.close();

        return callCursor;
    }

    /**
     * Uses the same number match as buildCallLogCursor, with the phone id bound as an argument.
     * Returns an open cursor the caller must close, or null without permission.
     */
    private Cursor queryContactByIdAndNumber(long id, String number) {
        Cursor cursor = null;
        if (hasContactsPermission()) {
            cursor = getContentResolver().query(CallLogProvider.PHONES_URI,
                new String[] { CallLogProvider.NUMBER,
                    CallLogProvider.NUMBER_TYPE,
                    CallLogProvider.NUMBER_LABEL,
                    CallLogProvider.NAME,
                    CallLogProvider.PHOTO_ID,
                    CallLogProvider.PHONE_ID,
                    },
                "(" + CallLogProvider.NUMBER + "=? OR REPLACE(REPLACE(REPLACE(REPLACE(" + CallLogProvider.NUMBER + ",'-',''),' ',''),'(',''),')','')=?)" +
                " AND "+CallLogProvider.PHONE_ID+"=?",
                new String[] { ActivityHelper.normalizeNumber(this, number), String.valueOf(number), String.valueOf(id)}, null);
        }
        return cursor;
    }

    private boolean hasContactsPermission() {
        // 権限チェック
        boolean result = ((PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, ActivityKeys.CONTACTS_PERMISSIONS[0])));
        Logger.debug(TAG, "hasPermissionReadContacts: granted=[" + result + "]");
        return result;
    }

    /**
     * Holder for the contact fields that are compared with the call log and written into it.
     */
    public class ContactInfo {
        public String name;
        public String numberLabel;
        public int numberType;
        public long phoneId;
        
        protected ContactInfo()
        {
        }
    }

    protected CursorAdapter createAdapter(Cursor obj) {
        return new CallLogAdapter(obj);
    }

    protected CallServiceResolver getCallManager(){
        return (CallServiceResolver) SpitzApplication.getGlobal(2);
    }

    /**
     * Reads the cursor's current row, so callers must position it first. A null cursor yields the
     * no-contact values (null name and label, type 0, phone id -1), which bindCallDetails uses to
     * clear stale call log data.
     */
    protected ContactInfo readContactInfo(Cursor cursor) {
        ContactInfo contactInfo = new ContactInfo();
        if (cursor != null) {
            contactInfo.name = cursor.getString(cursor.getColumnIndex(CallLogProvider.NAME));
            contactInfo.numberType = cursor.getInt(cursor.getColumnIndex(CallLogProvider.NUMBER_TYPE));
            contactInfo.numberLabel = cursor.getString(cursor.getColumnIndex(CallLogProvider.NUMBER_LABEL));
            contactInfo.phoneId = cursor.getLong(cursor.getColumnIndex(CallLogProvider.PHONE_ID));
        } else {
            contactInfo.name = null;
            contactInfo.numberType = 0;
            contactInfo.numberLabel = null;
            contactInfo.phoneId = -1;
        }
        return contactInfo;
    }

    /**
     * bindCallDetails shows this value as the service id, with -1000 meaning none. Here it comes
     * from the call record's duration getter; subclasses may override it.
     */
    protected long getItemId() {
         return callItem.getDuration();
    }

    /**
     * Looks up contacts by number, also matching stored numbers without
     * hyphens, spaces and parentheses.
     */
    protected Cursor queryContactsByNumber(String number) {
        // There is no phone id filter, so any contact with the number can match. The caller closes
        // the cursor, which is null without permission.
        Cursor contactCursor = null;
        if (hasContactsPermission()) {
            contactCursor = getContentResolver().query(CallLogProvider.PHONES_URI,
                new String[] { CallLogProvider.NUMBER,
                    CallLogProvider.NUMBER_TYPE,
                    CallLogProvider.NUMBER_LABEL,
                    CallLogProvider.NAME,
                    CallLogProvider.PHOTO_ID,
                    CallLogProvider.PHONE_ID,
                    },
                CallLogProvider.NUMBER + "=? OR REPLACE(REPLACE(REPLACE(REPLACE(" 
                        + CallLogProvider.NUMBER + ",'-',''),' ',''),'(',''),')','')=?",
                new String[] { ActivityHelper.normalizeNumber(this,number), String.valueOf(number) }, null);
        }
        return contactCursor;
    }

    protected String getSubtitle()
    {
        // The default has no subtitle. bindCallDetails sets it only when the layout has a subtitle
        // view.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        Logger.info(TAG, "onCreate");
        // If the base class is already finishing, nothing is set up here, including callManager,
        // which is why onDestroy checks it for null.
        if (isFinishing()) return;

        // Global slot 2 supplies the call manager; getCallManager reads the same slot.
        callManager = (CallServiceResolver)SpitzApplication.getGlobal(2);
        labelResolver = new CallLogProvider(this);
        ActivityHelper.init(this);

        setupListViewWithDivider(LayoutIds.callLogItem(),
                                                    ViewIds.callLogItemList(),
                                DrawableIds.listDivider());

        Intent launchIntent = getIntent();
        Uri itemUri = launchIntent.getData();
         Logger.info(TAG, "onCreate: uri=[" + itemUri + "]");
         // Unlike loadCallItem, this assumes the intent carries a URI.
         callItem = ((CallLogQuery)ServiceLocator.get(9)).getCallLogByUri(
            this, itemUri);
         Logger.info(TAG, "onCreate: item=[" + callItem + "]");

        // Stored in the static field, so bindView and the title follow the tab of the latest
        // launch.
        currentTab = launchIntent.getIntExtra("CURRENT_TAB", -1);
        if(currentTab == 1)
        {
            setTitle(StringIds.callLogItemTitleFirstTab());
        }
        else
        {
            setTitle(StringIds.callLogItemTitle());
        }

        // Registration depends on a flag, and onDestroy tests the same flag so it unregisters only
        // what was registered. Changes to descendants of the URI also notify.
        if (callManager.isObserverEnabled()) {
            this.getContentResolver().registerContentObserver(itemUri, true, contactsObserver);
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int i, @Nullable Bundle bundle) {
        Logger.info(TAG, "onCreateLoader");
        // loadInBackground runs on a worker thread. Its result reaches onLoadFinished on the main
        // thread, where the views are updated.
        return new SimpleCursorLoader(this) {            
            @Override
            public Cursor loadInBackground() {
                Logger.info(TAG, "loadInBackground");
                Cursor result = buildCallLogCursor(CallLogItemActivity.this);
                return result;
            }
        };
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy");
        // callManager can be null here when onCreate returned early.
        if (callManager != null && callManager.isObserverEnabled()) {
            this.getContentResolver().unregisterContentObserver(contactsObserver);
        }
        // The held cursor is closed here because onLoadFinished keeps a reference. Destroying the
        // loader afterwards stops further deliveries.
        CursorUtils.closeQuietly(syntheticCursor);
        syntheticCursor = null;
        
        LoaderManager.getInstance(this).destroyLoader(0);
        super.onDestroy();
    }

    // the search key is consumed on this screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean result = false;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_SEARCH:
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
        break;
        }
        return result;
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        Logger.info(TAG, "onLoaderReset");
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object o) {
        Logger.info(TAG, "onLoadFinished");
        // The previous cursor stays open only if the loader re-delivered the very same object,
        // which is about to be stored again. A null result also closes the old one.
        if (o == null || !o.equals(syntheticCursor)) {
            CursorUtils.closeQuietly(syntheticCursor); // release previous cursor, if any
        }
        syntheticCursor = (MatrixCursor)o;
        // bindCallDetails runs before updateAdapterCursor because it may refresh callItem's number
        // type and label from contacts, and the synthetic rows copy those values.
        bindCallDetails();
        updateAdapterCursor();
    }

    @Override
    protected void onPause() {
		Logger.info(TAG, "onPause");
		super.onPause();
	}

    @Override
    protected void onResume() {
        Logger.info(TAG, "onResume");
        // Each time the screen returns to the front, any message pending for it goes to the call
        // manager, before super.onResume.
        getCallManager().onMessageReceived(this, getCallManager().getPendingMessage(this));
        super.onResume();
    }

    @Override
    public void onViewInflated(View currentView) {
        // The adapter starts without a cursor. It must exist before the loader starts, since
        // onLoadFinished calls changeCursor on it.
        adapter = createAdapter(null);
        applyListAdapter(adapter);
        // initLoader reuses a live loader 0 and its last result if there is one; otherwise it
        // creates a loader through onCreateLoader.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    // called whenever a row is selected; either opens the contact editor or places a call
 
    protected void onRowClicked(Cursor aCallItem, long id) {
        // In synthetic mode, row id numberRowId is the add-to-contacts row. It opens the
        // insert-or-edit screen with the call's number prefilled, and the activity stays open.
        if (usingSyntheticRows && (id == numberRowId)) {
            Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
            intent.setType(CallLogProvider.CONTENT_ITEM_TYPE);
            intent.putExtra(CallLogProvider.EXTRA_PHONE, callItem.getNumber());
            ActivityUtils.startActivitySafely(this, intent);
        } else {
        String number =  aCallItem.getString(aCallItem.getColumnIndex("number"));
        int typeNum = aCallItem.getInt(aCallItem.getColumnIndex("type"));
        String fmtlabel = "";
        // Only contact rows contribute a label; synthetic rows pass an empty string.
        if (!usingSyntheticRows) {
            if (typeNum == 0) {
                fmtlabel = aCallItem.getString(aCallItem.getColumnIndex("label"));
            } else {
                fmtlabel = labelResolver.getTypeLabel(typeNum);
            }
        } 
        String callName = "";
        long contactId = -1;
        // A missing name and phone id reach the call manager as "" and -1.
        if(callItem.getName()!=null)
            callName = callItem.getName();
        if(callItem.getPhoneId()!=-1)
            contactId = callItem.getPhoneId();
        // Call type 3 is shown with the missed-call icon. Calling back the same number rewrites
        // this entry's type to 4, matched by its _id; calling another of the contact's numbers
        // leaves the entry unchanged.
        if (callItem.getCallType() == 3) {
            String number_in_db = callItem.getNumber();
            String number_clicked = number;
            if (ActivityHelper.isSameNumber(number_in_db, number_clicked)) {
                ContentValues updateValues = new ContentValues(1);
                updateValues.put("type", 4);
                getContentResolver().update(CallLogContract.Calls.CONTENT_URI, updateValues,
                                    "_id=?", new String[] { String.valueOf(callItem.getId()) });
            }
        }
        // The call manager receives the chosen number and contact data, and the screen closes
        // right after.
        callManager.onCallRecorded(this, number, callName, fmtlabel, contactId);
        finish();
        }
    }
    /**
     * Types 1, 2 and 3 set a direction icon and a sub icon and show the sub layout. Type 4 sets
     * its own icon and hides that layout. Any other type leaves all three views unchanged.
     */
    protected void updateCallTypeIcons() {
        ImageView callType = (ImageView) findViewById(ViewIds.callTypeIcon());
        ImageView pushTalkType = (ImageView) findViewById(ViewIds.callSubTypeIcon());
        LinearLayout incallLayout = (LinearLayout)findViewById(ViewIds.callTypeLayout());
        switch (callItem.getCallType()){
            case 2:
                callType.setImageResource(DrawableIds.iconOutgoing());
                pushTalkType.setImageResource(DrawableIds.iconSubNormal());
                incallLayout.setVisibility(View.VISIBLE);
                break;
            case 1:    
                callType.setImageResource(DrawableIds.iconIncoming());
                pushTalkType.setImageResource(DrawableIds.iconSubNormal());
                incallLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                callType.setImageResource(DrawableIds.iconMissed());
                pushTalkType.setImageResource(DrawableIds.iconSubMissed());
                incallLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                callType.setImageResource(DrawableIds.iconExtendedCall());
                incallLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs on the main thread from onLoadFinished, and its contact and photo queries run there as
     * well.
     */
    protected void bindCallDetails() {
        updateCallTypeIcons();
    
        TextView textView = (TextView) findViewById(ViewIds.serviceName());
        // The service name is looked up from the call's date value.
        textView.setText(ServiceLookup.lookupName(this, callItem.getDate()));
        
        long serviceId = getItemId();
        textView = (TextView) findViewById(ViewIds.serviceId());
        // サービスID -1000 は ID なし
        textView.setText((-1000 == serviceId) ? getString(StringIds.noServiceId()) : ServiceLookup.lookupLabel(this, serviceId));

        textView = (TextView) findViewById(ViewIds.subtitle());
        if (textView != null)
            textView.setText(getSubtitle());

        // query local contacts db for unique contact name
        Cursor contactCursor = queryContactByIdAndNumber(callItem.getPhoneId(), callItem.getNumber());
        // The first choice is the contact row with both the call's phone id and its number. If the
        // name, type or label differ from the cached values, every call log row with that phone id
        // is updated, then callItem in memory.
        if (contactCursor != null && contactCursor.moveToFirst()) {
            ContactInfo info = readContactInfo(contactCursor);
            if (!TextUtils.equals(info.name, callItem.getName()) ||
                info.numberType != callItem.getNumberType() ||
                !TextUtils.equals(info.numberLabel, callItem.getNumberLabel())) {
                updateContactByPhoneId(info);
                callItem.setName(info.name);
                callItem.setNumberType(info.numberType);
                callItem.setNumberLabel(info.numberLabel);
            }
            CursorUtils.closeQuietly(contactCursor);
        } else {
            // With no row for that phone id, the lookup falls back to any contact with the number,
            // or to the empty ContactInfo. Here the phone id is compared too, and only this call's
            // row is rewritten. For example, after the contact is deleted the lookup is empty, so
            // name and label become null and phone id -1, and the header then shows the number.
            CursorUtils.closeQuietly(contactCursor);
            contactCursor = queryContactsByNumber(callItem.getNumber());
            ContactInfo contactInfo;
            if (contactCursor != null && contactCursor.moveToFirst()) {
                contactInfo = readContactInfo(contactCursor);
            } else {
                contactInfo = readContactInfo(null);
            }
            CursorUtils.closeQuietly(contactCursor);
            if (!TextUtils.equals(contactInfo.name, callItem.getName()) ||
                contactInfo.numberType != callItem.getNumberType() ||
                !TextUtils.equals(contactInfo.numberLabel, callItem.getNumberLabel()) ||
                contactInfo.phoneId != callItem.getPhoneId()) {
                updateCallRecord(callItem, contactInfo);
                callItem.setName(contactInfo.name);
                callItem.setNumberType(contactInfo.numberType);
                callItem.setNumberLabel(contactInfo.numberLabel);
                callItem.setPhoneId(contactInfo.phoneId);
            }
        }

        // call info
        textView = (TextView) findViewById(ViewIds.displayName());
        // A non-blank name is shown as is, a null name falls back to the normalized number, and a
        // blank non-null name shows nothing after the prefix chosen from the incoming call type.
        String displayName = callItem.getName();

        if (displayName != null && displayName.trim().length() > 0)
        {
            displayName = callItem.getName();
        }
        else if(callItem.getName() == null)
        {
            displayName = UriNumberParser.normalizeNumber(callItem.getNumber());
        }
        else
        {
            displayName = "";
        }
        textView.setText(getCallManager().getNamePrefix(this,callItem.getIncomingCallType()) + displayName);
        
        textView = (TextView) findViewById(ViewIds.numberType());
        TextView pubTypeText = (TextView) findViewById(ViewIds.number());
        LinearLayout pubType = (LinearLayout)findViewById(ViewIds.numberTypeLayout());

        // The number type row is shown only for a named contact. Type 0 uses the stored label or
        // the default label; other types use the resolver's label.
        if(callItem.getName() == null || callItem.getName().trim().length() <= 0)
        {
            pubType.setVisibility(View.GONE);
        }
        else
        {
            int typeNum = callItem.getNumberType();
            String fmtlabel = callItem.getNumberLabel();
            if (null == fmtlabel || fmtlabel.length() == 0)
                fmtlabel = getString(StringIds.defaultNumberLabel());
            
            if (typeNum != 0) {
                textView.setText(labelResolver.getTypeLabel(typeNum));
            } else {
               textView.setText(fmtlabel);
            }
            
            pubTypeText.setText(UriNumberParser.normalizeNumber(callItem.getNumber()));
            pubType.setVisibility(View.VISIBLE);
        }

        /* photo */
        ImageView photo = (ImageView) findViewById(ViewIds.photo());
        byte[] data = null;
        Uri uri = null;
        Cursor contact = null;
        // The photo is looked up by phone id. The default photo is shown without permission, or
        // when any step yields nothing: no phone row, photo id 0, a failed query or an empty blob.
        Cursor phoneCursor = hasContactsPermission() ? getContentResolver().query(CallLogProvider.PHONES_URI,
                   new String[] { CallLogProvider.PHOTO_ID },
                   CallLogProvider.PHONE_ID + "=" + callItem.getPhoneId(), null, null) : null;
        if (phoneCursor != null) {
            if (phoneCursor.moveToFirst()) {
                long photo_id = phoneCursor.getLong(phoneCursor.getColumnIndex(CallLogProvider.PHOTO_ID));
                Logger.info(TAG, "photoid:"+photo_id);
                if (photo_id!=0) {
                    uri = ContentUris.withAppendedId(CallLogProvider.PHOTO_URI, photo_id);

                    try
                    {
                        contact = getContentResolver().query(uri, new String[] {
                            CallLogProvider.PHOTO_DATA }, null, null, null);
                    }
                    catch (Exception e)
                    {
                        Logger.warn(TAG, "getPhotoDataQuery:Exception = " + e);
                    }

                    if (null != contact)
                    {
                        // The result of moveToFirst is not checked. If getBlob throws on an empty
                        // cursor, the exception is ignored and data stays null.
                        contact.moveToFirst();
                        try {
                            data = contact.getBlob(0);
                        }catch(Exception e){
                        }
                        contact.close();
                    }

                    if (null != data)
                    {
                        // The whole blob from the PHOTO_DATA column is decoded as the bitmap.
                        photo.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                    }
                    else
                    {
                        //データ無し
                        photo.setImageResource(DrawableIds.defaultPhoto());
                    }
                } else {
                    photo.setImageResource(DrawableIds.defaultPhoto());
                }
            } else {
                photo.setImageResource(DrawableIds.defaultPhoto());
            }
            phoneCursor.close();
        } else {
            photo.setImageResource(DrawableIds.defaultPhoto());
        }

    }

    /**
     * リスト項目選択時の処理
     * @param l リストビュー
     * @param v ビュー
     * @param position ポジション
     * @param id ID
     */
    @Override
    public void onListItemClicked(ListView l, View v, int position, long id) {
        super.onListItemClicked(l, v, position, id);
        // With a CursorAdapter, the item at a position is its cursor moved to that row, so
        // onRowClicked reads the clicked row's columns directly.
        Cursor cursor = (Cursor)l.getItemAtPosition(position);
        onRowClicked(cursor, id);
    }

     ////utility:

    private void updateAdapterCursor(){
        // A null cursor means the loader found no contact or lacked permission. One or two
        // synthetic rows built from the call's own number then replace it; global slot 3 set to
        // true drops the add-to-contacts row.
        if (syntheticCursor == null) {
            syntheticCursor = new MatrixCursor(CallLogProvider.ROW_COLUMNS);
            syntheticCursor.addRow(new Object[] { contactRowId, UriNumberParser.normalizeNumber(callItem.getNumber()), callItem.getNumberType(), callItem.getNumberLabel() });

            if(!(Boolean)SpitzApplication.getGlobal(3))
            syntheticCursor.addRow(new Object[] { numberRowId, UriNumberParser.normalizeNumber(callItem.getNumber()), callItem.getNumberType(), callItem.getNumberLabel() });
            usingSyntheticRows = true;
        } else {
            usingSyntheticRows = false;
        }
        // changeCursor also closes the cursor the adapter held before.
        adapter.changeCursor(syntheticCursor);
    }

    protected void updateCallRecord( CallInfo info, ContactInfo contactInfo) {
    	// Writes the contact data into this one call's row, keyed by its _id.
    	updateContactInfo(info.getId(), contactInfo);
	}
	
    protected void updateContactByPhoneId(ContactInfo contactInfo) {
        // Updates every call log row with this phone id, not only the current call. Only the three
        // storage exceptions are caught and logged, and the caller still updates callItem
        // afterwards.
        ContentValues values = new ContentValues(3);
        values.put("name", contactInfo.name);
        values.put("numbertype", contactInfo.numberType);
        values.put("numberlabel", contactInfo.numberLabel);
        try{
        getContentResolver().update(CallLogContract.Calls.CONTENT_URI, values , "phone_id=?", new String[] {String.valueOf(contactInfo.phoneId)}); 
        }catch (SQLiteDiskIOException exSqlDiskIo) {
            Logger.error(TAG, "Exception while updating call info", exSqlDiskIo);
        } catch (SQLiteFullException exDiskFull) {
            Logger.error(TAG, "Exception while updating call info", exDiskFull);
        } catch (SQLiteDatabaseCorruptException exDbCorrupt) {
            Logger.error(TAG, "Exception while updating call info", exDbCorrupt);
        }
    
    }

	/**
	 * Also writes phone_id, so a call can be linked to another contact or unlinked with -1. The
	 * storage exceptions are logged and not rethrown.
	 */
	private void updateContactInfo(long id, ContactInfo contactInfo) {
		ContentValues values = new ContentValues(4);
		values.put("name", contactInfo.name);
		values.put("numbertype", contactInfo.numberType);
		values.put("numberlabel", contactInfo.numberLabel);
		values.put("phone_id", contactInfo.phoneId);
		try {
			getContentResolver().update(CallLogContract.Calls.CONTENT_URI, values , "_id=?", new String[]{String.valueOf(id)});
		} catch (SQLiteDiskIOException exSqlDiskIo) {
			Logger.error(TAG, "Exception while updating call info", exSqlDiskIo);
		} catch (SQLiteFullException exDiskFull) {
			Logger.error(TAG, "Exception while updating call info", exDiskFull);
		} catch (SQLiteDatabaseCorruptException exDbCorrupt) {
			Logger.error(TAG, "Exception while updating call info", exDbCorrupt);
		}
	}
	
}  //end of class declaration
