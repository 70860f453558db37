/*
 * Shows one downline user's outstanding entries for a date range as an expandable list, where each
 * group is a transaction with its amounts and denomination counts and each child is one collection
 * recorded against it. onCreate takes a list position and two dates from the launching intent,
 * resolves the user id from Constant.DATA and calls loadOutStandingDetails, which posts a request
 * with this activity as the listener. When onStatus receives "OUTD", setAdapter reads the totals
 * from Constant.OUTSTAND_DETAILS and the rows from Constant.DATA_DETAILS, which fillData copies
 * into DataDetailOut and AmtCollectionOut objects for ExampleAdapter. A group's collect button
 * opens showCollectAmountDialog, whose submit calls collectamount. A "COLLECT" status then reloads
 * the list with the same user id and dates.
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
 * Implementing RequestListener lets both request classes report back through onStatus; the type
 * string passed there decides whether the list is rebuilt, a success is shown, or a warning
 * appears.
 */
public class DownlineOutDetailsActivity extends AppCompatActivity implements View.OnClickListener,RequestListener {

    public AlphaInAnimationAdapter ANIMATION_ADAPTER;
    public static final String TAG = DownlineOutDetailsActivity.class.getSimpleName();
    /**
     * Assigned only in setAdapter, so it stays null until the first "OUTD" status arrives.
     */
    public AnimatedExpandableListView listView;
    public ExampleAdapter adapter;
    public Toolbar toolbar;
    public Context CONTEXT;

    public RequestListener requestListener;
    /**
     * Set once in onCreate and reused unchanged by pull-to-refresh and by the reload after a
     * collection. The dates become null if the extras exist but lack those keys, since
     * Bundle.getString returns null for a missing key.
     */
    public String USERID = "",DATE_ONE="",DATE_TWO="";
    /**
     * The three totals views are filled from Constant.OUTSTAND_DETAILS in setAdapter and sit
     * inside the total panel, which is hidden while loading.
     */
    public TextView totalamtgiven,totalamtreceived,totalamtoutstanding,ver;
    public SwipeRefreshLayout swipeRefreshLayout;
    public SessionManager session;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);}
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline_outdetails);
        // Kept as the activity context because dialogs need one. The request singletons are also
        // created from it.
        CONTEXT = DownlineOutDetailsActivity.this;
        // Passed to both request classes so that their results come back to onStatus.
        requestListener = this;
        session = new SessionManager(getApplicationContext());
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange,R.color.swipe_green,R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.MORE_OUTSTANDINGS_DETAILS);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The totals panel stays hidden until setAdapter shows it after data has arrived.
        findViewById(R.id.total).setVisibility(View.GONE);
        totalamtgiven = (TextView) findViewById(R.id.totalamtgiven);
        totalamtreceived = (TextView) findViewById(R.id.totalamtreceived);
        totalamtoutstanding = (TextView) findViewById(R.id.totalamtoutstanding);
        try {
            Bundle extra = getIntent().getExtras();
            // Without extras, pos stays 0, so the first entry of Constant.DATA supplies the user
            // id.
            int pos = 0;
            if (extra != null) {
                // Bundle.getInt returns 0 when the key is missing, which also selects the first
                // entry.
                pos = extra.getInt("P");
                DATE_ONE = extra.getString(AppConfig.DATE1);
                DATE_TWO = extra.getString(AppConfig.DATE2);
            }

            // When Constant.DATA is empty, USERID keeps its initial "". A null list, or a position
            // past its end, throws here, and the catch below logs it, leaving USERID as it was.
            if(Constant.DATA.size()>0){
                if(Constant.DATA!=null) {
                    USERID = Constant.DATA.get(pos).getUserid();
                }
            }
        } catch (Exception e) {
            // The exception is only logged, and onCreate carries on to the first load with
            // whatever values were set.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        try {
            // The first load runs even when USERID is still "", so the request is sent with an
            // empty user id.
            loadOutStandingDetails( USERID,DATE_ONE,DATE_TWO);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // A refresh repeats the same query, because the user id and dates never change
                    // after onCreate.
                    loadOutStandingDetails(USERID, DATE_ONE,DATE_TWO);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
    /**
     * Runs on each "OUTD" status and builds a new adapter from the shared static data every time
     * rather than updating the old one. The totals panel is shown again first, reversing the hide
     * done in loadOutStandingDetails.
     */
    private void setAdapter() {
        try {
            findViewById(R.id.total).setVisibility(View.VISIBLE);
            totalamtgiven.setText(Constant.OUTSTAND_DETAILS.getTotalamtgiven());
            totalamtreceived.setText(Constant.OUTSTAND_DETAILS.getTotalamtreceived());
            totalamtoutstanding.setText(Constant.OUTSTAND_DETAILS.getTotalamtoutstanding());
            // fillData appends to the empty list passed in and returns that same list.
            List<DataDetailOut> items = fillData(new ArrayList<DataDetailOut>());
            adapter = new ExampleAdapter(this);

            // setData must come before setAdapter, because every count and lookup in
            // ExampleAdapter reads items.
            adapter.setData(items);

            listView = (AnimatedExpandableListView) findViewById(R.id.list_view);

            listView.setDividerHeight(0);

            listView.setAdapter(adapter);

            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // We call collapseGroupWithAnimation(int) and
                    // expandGroupWithAnimation(int) to animate group
                    // expansion/collapse.
                    if (listView.isGroupExpanded(groupPosition)) {
                        listView.collapseGroupWithAnimation(groupPosition);
                    } else {
                        listView.expandGroupWithAnimation(groupPosition);
                    }
                    // Returning true marks the click as handled, so the list's own expand or
                    // collapse without animation does not also run on top of the animated one.
                    return true;
                }

            });
            /** For controlling the indicator position */
            Display display = getWindowManager().getDefaultDisplay();
            // The indicator bounds are measured from the screen width, not the list view's width,
            // which places the arrow against the right edge of the screen.
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            int dps = 50;
            // applyDimension returns pixels as a float, and the cast truncates it. At density 2.0,
            // 50dp becomes 100px, so on a screen 1080px wide the indicator spans 980 to 1080.
            int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
            listView.setIndicatorBoundsRelative(width - padding_in_px, width);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's own navigation listener calls onBackPressed; this path handles the home
        // item when it arrives as a menu selection and closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Copies every entry of Constant.DATA_DETAILS, in index order, into a DataDetailOut with its
     * collection records as children. If an entry throws partway, the catch logs it and the
     * entries added before it are still returned, so group positions keep matching the
     * DATA_DETAILS indices that ExampleAdapter.onClick reads.
     */
    public final List<DataDetailOut> fillData(List<DataDetailOut> items) {
        try {

            // An empty list returns items unchanged, which gives the adapter zero groups.
            if (Constant.DATA_DETAILS.size() > 0) {

                if (Constant.DATA_DETAILS != null) {
                    for (int i = 0; i < Constant.DATA_DETAILS.size(); i++) {
                        DataDetailOut item = new DataDetailOut();
                        item.amtgiven = Constant.DATA_DETAILS.get(i).getAmtgiven();
                        item.amtpending = Constant.DATA_DETAILS.get(i).getAmtpending();
                        item.amtreceived = Constant.DATA_DETAILS.get(i).getAmtreceived();
                        item.decamtgiven = Constant.DATA_DETAILS.get(i).getDecamtgiven();
                        item.decamtpending = Constant.DATA_DETAILS.get(i).getDecamtpending();
                        item.decamtreceived = Constant.DATA_DETAILS.get(i).getDecamtreceived();
                        // Denomination counts are copied as text. getGroupView hides a
                        // denomination's card whenever its text is "".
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

                        // Each collection element is cast to AmtCollection. An element of another
                        // type throws ClassCastException, and the outer catch then ends the copy
                        // without adding the current item.
                        if (Constant.DATA_DETAILS.get(i).getAmtcollection().size() > 0) {
                            if (Constant.DATA_DETAILS.get(i).getAmtcollection() != null) {

                                for(int j=0;j<Constant.DATA_DETAILS.get(i).getAmtcollection().size();j++)
                                {
                                    AmtCollectionOut sub = new AmtCollectionOut();
                                    sub.amtreceived = ((AmtCollection) Constant.DATA_DETAILS.get(i).getAmtcollection().get(j)).getAmtreceived();
                                    sub.timestamp = ((AmtCollection) Constant.DATA_DETAILS.get(i).getAmtcollection().get(j)).getTimestamp();
                                    // amtCollectionout is created in the field declaration, so
                                    // each new item starts with its own empty child list.
                                    item.amtCollectionout.add(sub);
                                }

                            }
                        }
                        // An item is appended only after all its children have been copied.
                        items.add(item);
                    }
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return items;

    }

    @Override
    public void onClick(View v) {
        try {
            // Reads the clicked view's id and takes no further action. Collect clicks are handled
            // by ExampleAdapter.onClick instead.
            int i =v.getId();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * A row model for one transaction group. The String amounts are shown as they are, while the
     * int dec fields drive decisions: decamtpending above 0 shows the collect button.
     */
    public static class DataDetailOut{

        public String amtgiven;
        public String amtpending;
        public String amtreceived;
        public int  decamtgiven;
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
         * The child rows of this group, one per collection recorded against the transaction.
         */
        public List<AmtCollectionOut> amtCollectionout = new ArrayList<AmtCollectionOut>();
    }

    /**
     * A child row model holding the text of one collection's amount and timestamp.
     */
    public static class AmtCollectionOut{
        public String amtreceived;
        public String timestamp;
    }


    /**
     * An inner, non-static class so its click handler can call showCollectAmountDialog on the
     * enclosing activity. Group and child ids are their positions.
     */
    public class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements View.OnClickListener {
        public LayoutInflater inflater;

        public List<DataDetailOut> items;

        public ExampleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<DataDetailOut> items) {
            this.items = items;
        }
        @Override
        public AmtCollectionOut getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).amtCollectionout.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The id is only the child position, so it is unique within a group but not across
            // groups.
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            AmtCollectionOut item = getChild(groupPosition, childPosition);
            // A new child view is inflated only when there is no recycled one, and its holder is
            // stored in the view's tag so later binds skip the findViewById calls.
            if (convertView == null) {
                holder = new ChildHolder();
                // Passing parent with false gives the row the parent's layout params without
                // adding it to the parent, which the list does itself.
                convertView = inflater.inflate(R.layout.list_downline_outdetails_expand_child, parent, false);
                holder.amtreceived = (TextView) convertView.findViewById(R.id.amtreceived);
                holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            try {
                holder.amtreceived.setText(item.amtreceived);
                // The text "null" is shown as it is. Any other value is parsed as year-month-day
                // plus a 24-hour time, then shown as day-month-year with a 12-hour time and AM or
                // PM. Both formats use the default time zone, so the clock time does not shift.
                if(!item.timestamp.equals("null")) {
                    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(item.timestamp);
                    DateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
                    holder.timestamp.setText(format.format(date));
                }else{
                    holder.timestamp.setText(item.timestamp);
                }
            }catch (Exception e){
                // Unparseable text, or a Java null timestamp that makes equals throw, lands here
                // and is shown as the raw value.
                holder.timestamp.setText(item.timestamp);
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // getChild and this count both index items by group position, so they rely on setData
            // having been called.
            return items.get(groupPosition).amtCollectionout.size();
        }

        @Override
        public DataDetailOut getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Binds one transaction. A new view is inflated and its holder is cached only when there
         * is no recycled one. Every field is rewritten on each bind because recycled views still
         * carry the previous group's values.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            final DataDetailOut item = getGroup(groupPosition);
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.list_downline_outdetails_expand, parent, false);
                holder.card_details = (CardView)convertView.findViewById(R.id.card_details);
                holder.collect_amt =(CardView)convertView.findViewById(R.id.collect_amt);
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
                // The listener is attached only once, at inflation. Because views are recycled,
                // the group position it acts on comes from the tag that is refreshed on every
                // bind.
                holder.collect_amt.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            try {
            holder.amtgiven.setText(item.amtgiven);
            holder.amtpending.setText(item.amtpending);
            holder.amtreceived.setText(item.amtreceived);

            // Each denomination follows the same rule: "" hides its card, and any other text is
            // set and shown. A null field throws NullPointerException, which the outer catch
            // handles, so the fields after it are not bound for this row.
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

            // Set on every bind so a recycled button reports the group it now shows, not the one
            // it was created for.
            holder.collect_amt.setTag(groupPosition);

            // Collection is offered only while the integer pending amount is positive; 0 or a
            // negative value hides the button.
            if(item.decamtpending > 0){
                holder.collect_amt.setVisibility(View.VISIBLE);
            }else{
                holder.collect_amt.setVisibility(View.GONE);
            }


            holder.tranid.setText(item.tranid);
                // A separate try block, so a bad timestamp only falls back to the raw text and
                // does not reach the outer catch.
                try {
                    if (!item.timestamp.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(item.timestamp);
                        DateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
                        holder.timestamp.setText(format.format(date));
                    } else {
                        holder.timestamp.setText(item.timestamp);
                    }
                }catch (Exception e){
                    holder.timestamp.setText(item.timestamp);
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
        }catch(Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            // Declares stable ids although the ids are just positions, which stay consistent only
            // because each load replaces the whole adapter.
            return true;
        }

        @Override
        public void onClick(View view) {
            try {
                // The tag is the group position set in getGroupView. The values are read from
                // Constant.DATA_DETAILS at that index, which matches items because fillData copies
                // in order.
                int pos = (Integer) view.getTag();
                if (view.getId() == R.id.collect_amt) {
                    // The tranid identifies the transaction. The int pending amount becomes the
                    // dialog's upper limit and prefilled value, and the pending text is shown as
                    // the total.
                    showCollectAmountDialog(Constant.DATA_DETAILS.get(pos).getTranid(),Constant.DATA_DETAILS.get(pos).getDecamtpending(),Constant.DATA_DETAILS.get(pos).getAmtpending());
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

    }

    /**
     * Caches the group row's views in its tag. card_details is looked up but never changed during
     * binding.
     */
    public static class GroupHolder {
        public CardView card_details,collect_amt,card_two_thousand,card_one_thousand,card_five_hundred,card_two_hundred,card_one_hundred,card_fifty,card_twenty,card_ten,card_five,card_two,card_one;
        public TextView amtgiven,amtpending,amtreceived,two_thousand,one_thousand,five_hundred,two_hundred,one_hundred,fifty,twenty,ten,five,two,one,tranid,timestamp;
    }

    public static class ChildHolder {
        public TextView amtreceived,timestamp;
    }

    /**
     * Opens a dialog for collecting against one transaction. _amt is both the prefilled amount and
     * the most that may be entered. Submitting hands the amount to collectamount, and the result
     * arrives later in onStatus as "COLLECT" or a warning type.
     */
    public void showCollectAmountDialog(final String _tranid,final int _amt,final String amtPending) {
        try {

            final Dialog dialog = new Dialog(CONTEXT);
            // The window background is made transparent, so only the views of custom_dialog are
            // drawn.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(true);
            final TextView id = (TextView) dialog.findViewById(R.id.id);
            id.setText(_tranid);
            final TextView total = (TextView) dialog.findViewById(R.id.amtreal);
            total.setText(amtPending);

            final EditText input_amount = (EditText) dialog.findViewById(R.id.input_amount);
            // Prefilled with the full pending amount, with the cursor moved to the end of the text
            // so it can be edited or removed there.
            input_amount.setText(""+_amt);
            input_amount.setSelection(input_amount.length());
            final TextView errorinputAmount = (TextView) dialog.findViewById(R.id.errorinputAmount);

            Button submit = (Button) dialog.findViewById(R.id.submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int amount= 0;
                    String enteredAmount = "0";
                    if(input_amount.getText().toString().trim().length()>0)
                    {
                        enteredAmount = input_amount.getText().toString().trim();
                    }
                    // An amount too large for an int shows the error text like any amount above
                    // the pending one.
                    try {
                        amount = Integer.parseInt(enteredAmount);
                    } catch (NumberFormatException e) {
                        errorinputAmount.setVisibility(View.VISIBLE);
                        return;
                    }

                    // The entered amount may equal the pending amount but not exceed it. With
                    // pending 500, entering 500 or 0 (or nothing, sent as 0) submits and closes
                    // the dialog. Entering 501 keeps the dialog open and shows the error text.
                    if(amount<=_amt){
                        // The trimmed text is sent, not the parsed int. With pending 500, typing
                        // 0500 passes the check and sends 0500.
                        collectamount(_tranid,enteredAmount);
                        errorinputAmount.setVisibility(View.GONE);
                        // The dialog closes as soon as the request is queued. It does not wait for
                        // the server's answer.
                        dialog.dismiss();
                    }else{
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
     * Checks the network first. When online, it starts the refresh spinner, hides the totals panel
     * and posts the user id, both dates, the session token and a format field. When offline, it
     * stops the spinner and shows a warning. A response comes back through onStatus.
     */
    public final void loadOutStandingDetails(String user_id,String date_one,String date_two) {
        try {
        if (CommonsObjects.networkCheck.checkNow(getApplicationContext())) {
            swipeRefreshLayout.setRefreshing(true);
            // Hidden while the request runs, and shown again by setAdapter once "OUTD" arrives.
            findViewById(R.id.total).setVisibility(View.GONE);
            Map<String, String> urlParameters = new HashMap<String, String>();
            urlParameters.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
            urlParameters.put(AppConfig.USER_ID, user_id);
            urlParameters.put(AppConfig.DATE1, date_one);
            urlParameters.put(AppConfig.DATE2, date_two);
            urlParameters.put(AppConfig.FORMAT, AppConfig.JSON);
            // The request singleton is obtained from the activity context, and requestListener
            // directs its result to onStatus.
            OutDetailsListRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.USER_OUTSTAND_DETAILS_DOWN, urlParameters);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.oops))
                    .setContentText(getString(R.string.network_conn))
                    .show();
        }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Posts a collection of amt against tranid with the session token. The spinner started here is
     * stopped by onStatus. When offline, only a warning dialog is shown.
     */
    public final void collectamount(String tranid,String amt){
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                swipeRefreshLayout.setRefreshing(true);
                Map<String, String> urlParameters = new HashMap<String, String>();
                urlParameters.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                urlParameters.put(AppConfig.TRAN_ID, tranid);
                urlParameters.put(AppConfig.AMT, amt);
                urlParameters.put(AppConfig.FORMAT, AppConfig.JSON);
                CollectAmountRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.COLLECTAMOUNT_URL, urlParameters);
            }else {
                 new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(CONTEXT.getString(R.string.oops))
                        .setContentText(CONTEXT.getString(R.string.network_conn))
                        .show();
            }
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The spinner is stopped first for every status, because both requests start it. "OUTD"
     * rebuilds the list from the shared data, and "COLLECT" shows mess as a success message.
     */
    @Override
    public void onStatus(String type, String mess) {
        try {
            swipeRefreshLayout.setRefreshing(false);
            if (type.equals("OUTD")) {
                setAdapter();
            } else  if (type.equals("COLLECT")) {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(getString(R.string.success))
                        .setContentText(mess)
                        .show();
                // Reloads with the stored user id and dates so the pending amounts and collect
                // buttons show the new collection. The reload starts the spinner again.
                loadOutStandingDetails( USERID,DATE_ONE,DATE_TWO);
            } else if (type.equals("ERROR")) {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(mess)
                        .show();
            }  else {
                 // Any type other than the three named above shows the same warning as "ERROR",
                 // with mess as its text.
                 new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(mess)
                        .show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
