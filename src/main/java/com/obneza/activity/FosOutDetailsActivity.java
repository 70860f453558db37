/*
 * Shows one user's outstanding amounts for a date range and lets the user record a collected
 * amount. onCreate picks the user id from the shared Constant.DATA list, using the position passed
 * in the intent extras. It then calls loadFosOutStandingDetails, which sends the session token,
 * user id and both dates to the server; swipe-to-refresh repeats the same call. Replies arrive in
 * onStatus: "OUTD" makes setAdapter fill the totals and rebuild an animated expandable list from
 * Constant.DATA_DETAILS, and "COLLECT" shows a success alert and reloads. showCollectAmountDialog
 * checks an entered amount against a limit before collectamount sends it. Most methods catch every
 * exception and report it to Crashlytics instead of letting it escape.
 */
package com.obneza.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obneza.R;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.config.CommonsObjects;
import com.obneza.listener.RequestListener;
import com.obneza.model.AmtCollection;
import com.obneza.requestmanager.CollectAmountRequest;
import com.obneza.requestmanager.OutDetailsListRequest;
import com.obneza.utils.Constant;
import com.obneza.view.AnimatedExpandableListView;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The activity is its own RequestListener, so replies to both the list request and the collect
 * request come back to onStatus on this instance.
 */
public class FosOutDetailsActivity extends AppCompatActivity implements OnClickListener, RequestListener {
    public static final String TAG = "FosOutDetailsActivity";
    /**
     * Set to this activity in onCreate; dialogs, alerts and the request singletons are all built
     * with it, so it must be assigned before any load or dialog call.
     */
    public Context CONTEXT = null;
    public AlphaInAnimationAdapter ANIMATION_ADAPTER;
    public RequestListener requestListener;
    public SessionManager session;
    public SwipeRefreshLayout swipeRefreshLayout;
    public Toolbar toolbar;
    public TextView ver;
    public ExampleAdapter adapter;
    public AnimatedExpandableListView listView;
    public TextView totalamtgiven, totalamtreceived, totalamtoutstanding;
    /**
     * Kept as fields so that swipe-to-refresh and the reload after a collection repeat exactly the
     * first query; they stay empty when no extras are passed.
     */
    public String USERID = "", DATE_ONE = "", DATE_TWO = "";

    static {
        // Runs once when the class loads, before any instance exists, so vector drawables from
        // resources work through the compat layer for every screen built afterwards.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outdetails);
        CONTEXT = FosOutDetailsActivity.this;
        requestListener = FosOutDetailsActivity.this;
        session = new SessionManager(getApplicationContext());
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.MORE_OUTSTANDINGS_DETAILS);
        setSupportActionBar(toolbar);
        // Navigation clicks call onBackPressed, while the home menu item in onOptionsItemSelected
        // calls finish; both leave the screen.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The totals block stays hidden until the first successful reply; setAdapter makes it
        // visible and every reload hides it again.
        findViewById(R.id.total).setVisibility(View.GONE);
        totalamtgiven = (TextView) findViewById(R.id.totalamtgiven);
        totalamtreceived = (TextView) findViewById(R.id.totalamtreceived);
        totalamtoutstanding = (TextView) findViewById(R.id.totalamtoutstanding);
        // Defaults to 0, so without extras the first entry of Constant.DATA supplies the user id.
        int pos = 0;
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                pos = bundle.getInt("P");
                DATE_ONE = bundle.getString(AppConfig.DATE1);
                DATE_TWO = bundle.getString(AppConfig.DATE2);
            }
            // When Constant.DATA is empty, USERID stays empty and the request is still sent with
            // an empty user id.
            if (Constant.DATA.size() > 0 && Constant.DATA != null) {
                USERID = Constant.DATA.get(pos).getUserid();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        try {
            // The refresh listener reads the fields at refresh time, so it always reuses the user
            // and dates chosen here.
            loadFosOutStandingDetails(USERID, DATE_ONE, DATE_TWO);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadFosOutStandingDetails(USERID, DATE_ONE, DATE_TWO);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Called only from onStatus on the "OUTD" code. It reads the shared static results instead of
     * a reply object, so Constant.OUTSTAND_DETAILS and Constant.DATA_DETAILS must already hold the
     * fetched data. Each call builds a fresh adapter rather than updating the old one.
     */
    private void setAdapter() {
        try {
            findViewById(R.id.total).setVisibility(View.VISIBLE);
            // If Constant.OUTSTAND_DETAILS is null this throws, and the catch skips the list
            // rebuild while the totals block stays visible.
            totalamtgiven.setText(Constant.OUTSTAND_DETAILS.getTotalamtgiven());
            totalamtreceived.setText(Constant.OUTSTAND_DETAILS.getTotalamtreceived());
            totalamtoutstanding.setText(Constant.OUTSTAND_DETAILS.getTotalamtoutstanding());
            // fillData fills the new empty list and returns it, so the copy holds whatever entries
            // it managed to convert.
            List<DataDetailOut> list = fillData(new ArrayList<DataDetailOut>());
            adapter = new ExampleAdapter(this);
            adapter.setData(list);
            listView = (AnimatedExpandableListView) findViewById(R.id.list_view);
            listView.setDividerHeight(0);
            listView.setAdapter(adapter);
            // In order to show animations, we need to use a custom click handler
            // for our ExpandableListView.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // We call collapseGroupWithAnimation(int) and
                    // expandGroupWithAnimation(int) to animate group
                    // expansion/collapse.
                    if (listView.isGroupExpanded(groupPosition)) {
                        listView.collapseGroupWithAnimation(groupPosition);
                    } else {
                        listView.expandGroupWithAnimation(groupPosition);
                    }
                    // Returning true consumes the click, so the list does not also run its own
                    // instant expand or collapse on top of the animated one.
                    return true;
                }

            });
            // The group indicator is pinned to the right edge: the full display width minus 50dp.
            // At 1080 px wide and density 3.0, 50dp is 150 px, so the bounds are 930 to 1080. The
            // display width is used, not the list's own width.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int widthPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, getResources().getDisplayMetrics());
            listView.setIndicatorBoundsRelative(width - widthPixels, width);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Only the home item is handled; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies each Constant.DATA_DETAILS entry field by field into a DataDetailOut, with one
     * AmtCollectionOut per amount-collection record as its children. If an entry throws partway,
     * the catch returns the list with only the entries added before it. An empty source returns
     * the list unchanged.
     */
    private List<DataDetailOut> fillData(List<DataDetailOut> list) {
        try {
            if (!(Constant.DATA_DETAILS.size() <= 0 || Constant.DATA_DETAILS == null)) {
                for (int i = 0; i < Constant.DATA_DETAILS.size(); i++) {
                    DataDetailOut item = new DataDetailOut();
                    item.amtgiven = Constant.DATA_DETAILS.get(i).getAmtgiven();
                    item.amtpending = Constant.DATA_DETAILS.get(i).getAmtpending();
                    item.amtreceived = Constant.DATA_DETAILS.get(i).getAmtreceived();
                    item.decamtgiven = Constant.DATA_DETAILS.get(i).getDecamtgiven();
                    item.decamtpending = Constant.DATA_DETAILS.get(i).getDecamtpending();
                    item.decamtreceived = Constant.DATA_DETAILS.get(i).getDecamtreceived();
                    item.denoms = Constant.DATA_DETAILS.get(i).getDenoms();
                    item.two_thousand = Constant.DATA_DETAILS.get(i).getTwo_thousand();
                    item.one_thousand = Constant.DATA_DETAILS.get(i).getOne_thousand();
                    item.five_hundred = Constant.DATA_DETAILS.get(i).getFive_hundred();
                    item.two_hundred = Constant.DATA_DETAILS.get(i).getTwo_hundred();
                    item.one_hundred = Constant.DATA_DETAILS.get(i).getOne_hundred();
                    item.fifty = Constant.DATA_DETAILS.get(i).getFifty();
                    item.twenty = Constant.DATA_DETAILS.get(i).getTwenty();
                    item.ten = Constant.DATA_DETAILS.get(i).getTen();
                    item.five = Constant.DATA_DETAILS.get(i).getFive();
                    item.two = Constant.DATA_DETAILS.get(i).getTwo();
                    item.one = Constant.DATA_DETAILS.get(i).getOne();
                    item.timestamp = Constant.DATA_DETAILS.get(i).getTimestamp();
                    item.tranid = Constant.DATA_DETAILS.get(i).getTranid();
                    // Entries without collection records get no children, so their group expands
                    // to nothing. Each record is cast to AmtCollection before its two fields are
                    // read.
                    if (Constant.DATA_DETAILS.get(i).getAmtcollection().size() > 0 && Constant.DATA_DETAILS.get(i).getAmtcollection() != null) {
                        for (int j = 0; j < Constant.DATA_DETAILS.get(i).getAmtcollection().size(); j++) {
                            AmtCollectionOut subItem = new AmtCollectionOut();
                            subItem.amtreceived = ((AmtCollection) Constant.DATA_DETAILS.get(i).getAmtcollection().get(j)).getAmtreceived();
                            subItem.timestamp = ((AmtCollection) Constant.DATA_DETAILS.get(i).getAmtcollection().get(j)).getTimestamp();
                            item.amtCollectionout.add(subItem);
                        }
                    }
                    list.add(item);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * tranId is shown as a label, amount is shown as display text, and amt is both the prefilled
     * value and the upper limit. With amt 500, entering 600 shows the error and keeps the dialog
     * open; entering 300 sends "300" and closes it.
     */
    public void showCollectAmountDialog(final String tranId, final int amt, String amount) {
        try {
            final Dialog dialog = new Dialog(CONTEXT);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.custom_dialog);
            // Back dismisses the dialog without sending anything.
            dialog.setCancelable(true);
            final TextView id = (TextView) dialog.findViewById(R.id.id);
            id.setText(tranId);
            final TextView amtReal = (TextView) dialog.findViewById(R.id.amtreal);
            amtReal.setText(amount);
            final EditText edt = (EditText) dialog.findViewById(R.id.input_amount);
            edt.setText(amt + "");
            // Puts the cursor after the prefilled digits so the user can edit from the end.
            edt.setSelection(edt.length());
            final TextView errorinputAmount = (TextView) dialog.findViewById(R.id.errorinputAmount);
            Button dialogButton = (Button) dialog.findViewById(R.id.submit);
            dialogButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int amount;
                    try {
                        amount = Integer.parseInt((edt.getText().toString().trim().length() > 0) ? edt.getText().toString().trim() : "0");
                    } catch (NumberFormatException e) {
                        // Too large for an int: refused like any amount above the pending one.
                        errorinputAmount.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (amount <= amt) {
                        // The checked amount is sent: an empty field goes as 0.
                        collectamount(tranId, String.valueOf(amount));
                        errorinputAmount.setVisibility(View.GONE);
                        dialog.dismiss();
                    } else {
                        errorinputAmount.setVisibility(View.VISIBLE);
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * When online, it starts the spinner, hides the totals and posts the query. onStatus later
     * stops the spinner, whatever code comes back. When offline, it stops the spinner at once and
     * shows a warning, so a refresh gesture never leaves it spinning.
     */
    public final void loadFosOutStandingDetails(String mUserid, String mDate1, String mDate2) {
        try {
            if (CommonsObjects.networkCheck.checkNow(getApplicationContext())) {
                swipeRefreshLayout.setRefreshing(true);
                // Hiding the totals while loading keeps the previous user's or range's figures
                // from showing next to a list being replaced.
                findViewById(R.id.total).setVisibility(View.GONE);
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                params.put(AppConfig.USER_ID, mUserid);
                params.put(AppConfig.DATE1, mDate1);
                params.put(AppConfig.DATE2, mDate2);
                params.put(AppConfig.FORMAT, AppConfig.JSON);
                // The request singleton reports back through requestListener, which is this
                // activity, so the reply lands in onStatus.
                OutDetailsListRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.OUTSTANDINGDETAILFOS_URL, params);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Posts the transaction id and the checked amount as strings. The spinner it starts is stopped
     * in onStatus; the offline branch only shows the warning.
     */
    private void collectamount(String tranId, String amount) {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                swipeRefreshLayout.setRefreshing(true);
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                params.put(AppConfig.TRAN_ID, tranId);
                params.put(AppConfig.AMT, amount);
                params.put(AppConfig.FORMAT, AppConfig.JSON);
                CollectAmountRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.COLLECTAMOUNT_URL, params);
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(CONTEXT.getString(R.string.oops)).setContentText(CONTEXT.getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The spinner is cleared first for every code, so neither request can leave it running.
     * "ERROR" and any unknown code both show the message in a warning alert. A null code throws on
     * equals and is caught.
     */
    @Override
    public void onStatus(String code, String message) {
        try {
            swipeRefreshLayout.setRefreshing(false);
            if (code.equals("OUTD")) {
                setAdapter();
            } else if (code.equals("COLLECT")) {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(getString(R.string.success))
                        .setContentText(message)
                        .show();
                // Reloads with the stored user and dates so the list and totals reflect the amount
                // just collected.
                loadFosOutStandingDetails(USERID, DATE_ONE, DATE_TWO);
            } else if (code.equals("ERROR")) {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(message).show();
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * One child row: a received amount and its timestamp, both kept as the server's strings.
     */
    public static class AmtCollectionOut {
        public String amtreceived;
        public String timestamp;
    }

    /**
     * One group row. The string fields are shown as text. An empty count field from two_thousand
     * down to one hides its card in getGroupView. The int fields hold the dec values copied over
     * by fillData.
     */
    public static class DataDetailOut {

        public String amtgiven;
        public String amtpending;
        public String amtreceived;
        public int decamtgiven;
        public int decamtpending;
        public int decamtreceived;
        public String denoms;
        public String two_thousand;
        public String one_thousand;
        public String five_hundred;
        public String two_hundred;
        public String one_hundred;
        public String fifty;
        public String twenty;
        public String ten;
        public String five;
        public String two;
        public String one;
        public String timestamp;
        public String tranid;
        /**
         * Created with the object, so fillData can add to it directly and getRealChildrenCount
         * returns 0 for entries without collection records.
         */
        public List<AmtCollectionOut> amtCollectionout = new ArrayList<>();

    }

    /**
     * Stored as the recycled row's tag so that reusing a row skips the findViewById lookups.
     */
    public static class ChildHolder {
        public TextView amtreceived, timestamp;

    }

    /**
     * Same tag-caching pattern for group rows: one field per card and per text view that
     * getGroupView fills.
     */
    public static class GroupHolder {
        public CardView card_details, card_two_thousand, card_one_thousand, card_five_hundred, card_two_hundred, card_one_hundred, card_fifty, card_twenty, card_ten, card_five, card_two, card_one;
        public TextView amtgiven, amtpending, amtreceived, two_thousand, one_thousand, five_hundred, two_hundred, one_hundred, fifty, twenty, ten, five, two, one, tranid, timestamp;
    }

    /**
     * An inner class, so it can reach the activity's TAG and layouts. setData must be called
     * before the list is attached, because every count and getter reads items directly.
     */
    public class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements OnClickListener {
        public LayoutInflater inflater;
        public List<DataDetailOut> items;

        public ExampleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the list reference as given; items added to that list later appear after the next
         * layout.
         */
        public void setData(List<DataDetailOut> mNewList) {
            items = mNewList;
        }

        @Override
        public AmtCollectionOut getChild(int groupPosition, int childPosition) {

            return items.get(groupPosition).amtCollectionout.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Fills a child row. Timestamps in the pattern yyyy-MM-dd'T'HH:mm:ss are reformatted as
         * day-month-year with a 12-hour clock and AM/PM marker. The literal text "null" is shown
         * unchanged, and anything that fails to parse falls to the catch, which shows the raw
         * value. Parsing starts at the beginning of the string and ignores trailing text such as
         * fractional seconds.
         */
        @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
        @Override
        public View getRealChildView(int groupPosition, final int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildHolder holder;
            AmtCollectionOut item = getChild(groupPosition, childPosition);
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.list_outdetails_expand_child,
                        parent, false);
                holder.amtreceived = (TextView) convertView.findViewById(R.id.amtreceived);
                holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                convertView.setTag(holder);
            } else {
                // A recycled row already carries its holder, so only the text is reset below.
                holder = (ChildHolder) convertView.getTag();
            }
            try {
                holder.amtreceived.setText(item.amtreceived);
                if (!item.timestamp.equals("null")) {
                    Date d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(item.timestamp);
                    DateFormat fd = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
                    holder.timestamp.setText(fd.format(d));
                } else {
                    holder.timestamp.setText(item.timestamp);
                }
            } catch (Exception e) {
                holder.timestamp.setText(item.timestamp);
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            try {
                int position = (Integer) v.getTag();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Returns the number of collection records for the group, so a group without records
            // reports zero children.
            return items.get(groupPosition).amtCollectionout.size();
        }

        @Override
        public DataDetailOut getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Throws if setData was never called, because items is still null.
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Fills a group row. Because rows are recycled, every count branch sets the card's
         * visibility either way, so a reused row never keeps the previous group's cards. A null
         * count field throws, and the outer catch skips the rest of this row's fields.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder holder;
            DataDetailOut item = getGroup(groupPosition);
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.list_outdetails_expand,
                        parent, false);
                holder.card_details = (CardView) convertView.findViewById(R.id.card_details);
                holder.amtgiven = (TextView) convertView.findViewById(R.id.amtgiven);
                holder.amtpending = (TextView) convertView.findViewById(R.id.amtpending);
                holder.amtreceived = (TextView) convertView.findViewById(R.id.amtreceived);
                holder.card_two_thousand = (CardView) convertView.findViewById(R.id.card_two_thousand);
                holder.card_one_thousand = (CardView) convertView.findViewById(R.id.card_one_thousand);
                holder.card_five_hundred = (CardView) convertView.findViewById(R.id.card_five_hundred);
                holder.card_two_hundred = (CardView) convertView.findViewById(R.id.card_two_hundred);
                holder.card_one_hundred = (CardView) convertView.findViewById(R.id.card_one_hundred);
                holder.card_fifty = (CardView) convertView.findViewById(R.id.card_fifty);
                holder.card_twenty = (CardView) convertView.findViewById(R.id.card_twenty);
                holder.card_ten = (CardView) convertView.findViewById(R.id.card_ten);
                holder.card_five = (CardView) convertView.findViewById(R.id.card_five);
                holder.card_two = (CardView) convertView.findViewById(R.id.card_two);
                holder.card_one = (CardView) convertView.findViewById(R.id.card_one);
                holder.two_thousand = (TextView) convertView.findViewById(R.id.two_thousand);
                holder.one_thousand = (TextView) convertView.findViewById(R.id.one_thousand);
                holder.five_hundred = (TextView) convertView.findViewById(R.id.five_hundred);
                holder.two_hundred = (TextView) convertView.findViewById(R.id.two_hundred);
                holder.one_hundred = (TextView) convertView.findViewById(R.id.one_hundred);
                holder.fifty = (TextView) convertView.findViewById(R.id.fifty);
                holder.twenty = (TextView) convertView.findViewById(R.id.twenty);
                holder.ten = (TextView) convertView.findViewById(R.id.ten);
                holder.five = (TextView) convertView.findViewById(R.id.five);
                holder.two = (TextView) convertView.findViewById(R.id.two);
                holder.one = (TextView) convertView.findViewById(R.id.one);
                holder.tranid = (TextView) convertView.findViewById(R.id.tranid);
                holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            try {
                holder.amtgiven.setText(item.amtgiven);
                holder.amtpending.setText(item.amtpending);
                holder.amtreceived.setText(item.amtreceived);
                // An empty string means no count for this field: the card is hidden and its text
                // is left as it was, which the hidden card never shows.
                if (!item.two_thousand.equals("")) {
                    holder.two_thousand.setText(item.two_thousand);
                    holder.card_two_thousand.setVisibility(View.VISIBLE);
                } else {
                    holder.card_two_thousand.setVisibility(View.GONE);
                }
                if (!item.one_thousand.equals("")) {
                    holder.one_thousand.setText(item.one_thousand);
                    holder.card_one_thousand.setVisibility(View.VISIBLE);
                } else {
                    holder.card_one_thousand.setVisibility(View.GONE);
                }
                if (!item.five_hundred.equals("")) {
                    holder.five_hundred.setText(item.five_hundred);
                    holder.card_five_hundred.setVisibility(View.VISIBLE);
                } else {
                    holder.card_five_hundred.setVisibility(View.GONE);
                }
                if (!item.two_hundred.equals("")) {
                    holder.two_hundred.setText(item.two_hundred);
                    holder.card_two_hundred.setVisibility(View.VISIBLE);
                } else {
                    holder.card_two_hundred.setVisibility(View.GONE);
                }
                if (!item.one_hundred.equals("")) {
                    holder.one_hundred.setText(item.one_hundred);
                    holder.card_one_hundred.setVisibility(View.VISIBLE);
                } else {
                    holder.card_one_hundred.setVisibility(View.GONE);
                }
                if (!item.fifty.equals("")) {
                    holder.fifty.setText(item.fifty);
                    holder.card_fifty.setVisibility(View.VISIBLE);
                } else {
                    holder.card_fifty.setVisibility(View.GONE);
                }
                if (!item.twenty.equals("")) {
                    holder.twenty.setText(item.twenty);
                    holder.card_twenty.setVisibility(View.VISIBLE);
                } else {
                    holder.card_twenty.setVisibility(View.GONE);
                }
                if (!item.ten.equals("")) {
                    holder.ten.setText(item.ten);
                    holder.card_ten.setVisibility(View.VISIBLE);
                } else {
                    holder.card_ten.setVisibility(View.GONE);
                }
                if (!item.five.equals("")) {
                    holder.five.setText(item.five);
                    holder.card_five.setVisibility(View.VISIBLE);
                } else {
                    holder.card_five.setVisibility(View.GONE);
                }
                if (!item.two.equals("")) {
                    holder.two.setText(item.two);
                    holder.card_two.setVisibility(View.VISIBLE);
                } else {
                    holder.card_two.setVisibility(View.GONE);
                }
                if (!item.one.equals("")) {
                    holder.one.setText(item.one);
                    holder.card_one.setVisibility(View.VISIBLE);
                } else {
                    holder.card_one.setVisibility(View.GONE);
                }
                holder.tranid.setText(item.tranid);
                // The timestamp has its own try so a parse failure can still set the raw text, in
                // the same format and with the same "null" handling as the child rows.
                try {
                    if (!item.timestamp.equals("null")) {
                        Date d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(item.timestamp);
                        DateFormat fd = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
                        holder.timestamp.setText(fd.format(d));
                    } else {
                        holder.timestamp.setText(item.timestamp);
                    }
                } catch (Exception e) {
                    holder.timestamp.setText(item.timestamp);
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Group and child ids are their positions, returned by getGroupId and getChildId.
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            // Every child row can be selected.
            return true;
        }

    }
}
