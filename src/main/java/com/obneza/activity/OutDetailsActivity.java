/*
 * Shows the outstanding-amount details for one user over a date range and lets an amount be
 * recorded against a transaction. onCreate takes a list position and two dates from the launching
 * intent, picks the user id from Constant.DATA at that position, and calls loadOutStandingDetails,
 * which posts an OutDetailsListRequest with this activity as listener. onStatus receives only a
 * code and a message, so on "OUTD" setAdapter reads the results from the static
 * Constant.OUTSTAND_DETAILS and Constant.DATA_DETAILS fields and shows them in an animated
 * expandable list. showCollectAmountDialog posts a CollectAmountRequest, and a "COLLECT" reply
 * reloads the details the same way.
 */
package com.obneza.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
 * Acts as its own RequestListener, so replies from both request classes come back through onStatus
 * and are told apart only by their code string.
 */
public class OutDetailsActivity extends AppCompatActivity implements View.OnClickListener, RequestListener {
    public Toolbar toolbar;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The request parameters are kept here so swipe-to-refresh and the reload after a collection
     * resend the same user and range; with no intent extras the dates stay empty strings.
     */
    public String USERID = "", DATE_ONE = "", DATE_TWO = "";
    public Context CONTEXT;
    public SessionManager session;
    public RequestListener requestListener;
    public TextView ver, totalamtgiven, totalamtreceived, totalamtoutstanding;
    /**
     * Used as the label written to the Crashlytics log before each recorded exception.
     */
    public static final String TAG;
    public ExampleAdapter adapter;  //Custom adapter
    public AnimatedExpandableListView listView; //Custom listview
    public AlphaInAnimationAdapter ANIMATION_ADAPTER;

    static {
        TAG = "OutDetailsActivity";
        // The static block runs once when the class loads, so vector drawable support is switched
        // on before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outdetails);
        // CONTEXT and requestListener both point at this activity; the dialogs and request
        // singletons use them, and replies reach onStatus through requestListener.
        CONTEXT = OutDetailsActivity.this;
        requestListener = this;
        session = new SessionManager(getApplicationContext());
        swipeRefreshLayout = findViewById(R.id.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green,
                R.color.swipe_blue);
        toolbar = findViewById((R.id.toolbar));
        toolbar.setTitle(AppConfig.MORE_OUTSTANDINGS_DETAILS);
        setSupportActionBar(toolbar);

        // The toolbar back arrow goes through onBackPressed, while the home menu item in
        // onOptionsItemSelected calls finish directly.
        toolbar.setNavigationIcon(OutDetailsActivity.this.getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The totals block stays hidden until setAdapter has data for it; loadOutStandingDetails
        // hides it again at the start of each reload.
        findViewById(R.id.total).setVisibility(View.GONE);
        totalamtgiven = findViewById(R.id.totalamtgiven);
        totalamtreceived = findViewById(R.id.totalamtreceived);
        totalamtoutstanding = findViewById(R.id.totalamtoutstanding);

        try {
            //Intent get from Previous Activity
            Intent i = getIntent();
            // Defaults to 0, so with no extras the first entry of Constant.DATA is used.
            int pos = 0;
            Bundle extras = i.getExtras();
            if (extras != null) {
                pos = extras.getInt("P");
                DATE_ONE = extras.getString(AppConfig.DATE1);
                DATE_TWO = extras.getString(AppConfig.DATE2);
            }

            // With an empty Constant.DATA, or a position past its end (which throws and is caught
            // below), USERID stays "" and the details request is still sent with an empty user id.
            if (Constant.DATA.size() > 0) {
                if (Constant.DATA != null)
                    USERID = Constant.DATA.get(pos).getUserid();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        //Get all details
        try {
            //for refresh
            loadOutStandingDetails(USERID, DATE_ONE, DATE_TWO);
            // The refresh gesture reuses the stored fields rather than reading the intent again,
            // so every refresh asks for the same user and range.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadOutStandingDetails(USERID, DATE_ONE, DATE_TWO);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Runs on the "OUTD" reply: fills the three totals from Constant.OUTSTAND_DETAILS, copies
     * Constant.DATA_DETAILS through fillData, and attaches a newly created adapter. Each reload
     * therefore swaps in a new adapter instead of changing the old one, and any exception is
     * logged and leaves the screen as it was at that point.
     */
    private void setAdapter() {
        try {
            findViewById(R.id.total).setVisibility(View.VISIBLE);
            totalamtgiven.setText(Constant.OUTSTAND_DETAILS.getTotalamtgiven());
            totalamtreceived.setText(Constant.OUTSTAND_DETAILS.getTotalamtreceived());
            totalamtoutstanding.setText(Constant.OUTSTAND_DETAILS.getTotalamtoutstanding());
            List<DataDetailOut> dataDetailOuts = fillData(new ArrayList<DataDetailOut>());
            adapter = new ExampleAdapter(OutDetailsActivity.this);
            // setData must come before setAdapter, since every count and lookup in ExampleAdapter
            // reads items.
            adapter.setData(dataDetailOuts);
            listView = findViewById(R.id.list_view);
            listView.setDividerHeight(0);
            listView.setAdapter(adapter);

            // Returning true stops the list's own expand or collapse, so each click toggles the
            // group only once, through the animated calls.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    if (listView.isGroupExpanded(groupPosition)) {
                        listView.collapseGroupWithAnimation(groupPosition);
                    } else {
                        listView.expandGroupWithAnimation(groupPosition);
                    }
                    return true;
                }

            });

            // Places the group indicator in the rightmost 50dp of the screen width. Example: a
            // 1080px-wide display with density 3 gives indicatorWidth 150, so the bounds are 930
            // to 1080.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            int indicatorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            listView.setIndicatorBoundsRelative(width - indicatorWidth, width);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The action-bar home item closes the activity; any other item is handled by the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds one DataDetailOut per Constant.DATA_DETAILS entry, in the same order, with one
     * AmtCollectionOut per entry of its collection list. The caller supplies the list and gets it
     * back. If an exception is thrown partway, the groups added before it are still returned, so
     * the list may be shorter than the source. An empty source gives an empty list.
     */
    private List<DataDetailOut> fillData(List<DataDetailOut> dataDetailOuts) {
        try {
            if (Constant.DATA_DETAILS.size() > 0 && Constant.DATA_DETAILS != null) {
                for (int i = 0; i < Constant.DATA_DETAILS.size(); i++) {
                    DataDetailOut details = new DataDetailOut();
                    details.amtgiven = Constant.DATA_DETAILS.get(i).getAmtgiven();
                    details.amtpending = Constant.DATA_DETAILS.get(i).getAmtpending();
                    details.amtreceived = Constant.DATA_DETAILS.get(i).getAmtreceived();
                    details.decamtgiven = Constant.DATA_DETAILS.get(i).getDecamtgiven();
                    details.decamtpending = Constant.DATA_DETAILS.get(i).getDecamtpending();
                    details.decamtreceived = Constant.DATA_DETAILS.get(i).getDecamtreceived();

                    details.denoms = Constant.DATA_DETAILS.get(i).getDenoms();
                    details.two_thousand = Constant.DATA_DETAILS.get(i).getTwo_thousand();
                    details.one_thousand = Constant.DATA_DETAILS.get(i).getOne_thousand();
                    details.five_hundred = Constant.DATA_DETAILS.get(i).getFive_hundred();
                    details.two_hundred = Constant.DATA_DETAILS.get(i).getTwo_hundred();
                    details.one_hundred = Constant.DATA_DETAILS.get(i).getOne_hundred();
                    details.fifty = Constant.DATA_DETAILS.get(i).getFifty();
                    details.twenty = Constant.DATA_DETAILS.get(i).getTwenty();
                    details.ten = Constant.DATA_DETAILS.get(i).getTen();
                    details.five = Constant.DATA_DETAILS.get(i).getFive();
                    details.two = Constant.DATA_DETAILS.get(i).getTwo();
                    details.one = Constant.DATA_DETAILS.get(i).getOne();

                    details.timestamp = Constant.DATA_DETAILS.get(i).getTimestamp();
                    details.tranid = Constant.DATA_DETAILS.get(i).getTranid();

                    // An entry with an empty collection list still becomes a group, but one with
                    // no child rows.
                    if (Constant.DATA_DETAILS.get(i).getAmtcollection().size() > 0 && Constant.DATA_DETAILS.get(i).getAmtcollection() != null) {
                        for (int j = 0; j < Constant.DATA_DETAILS.get(i).getAmtcollection().size(); j++) {
                            AmtCollectionOut amtCollectionOut = new AmtCollectionOut();
                            // Each element is cast to AmtCollection, so the list must hold only
                            // that type; any other element throws and ends the copy at this group.
                            amtCollectionOut.amtreceived = ((AmtCollection) Constant.DATA_DETAILS.get(i).getAmtcollection().get(j)).getAmtreceived();
                            amtCollectionOut.timestamp = ((AmtCollection) Constant.DATA_DETAILS.get(i).getAmtcollection().get(j)).getTimestamp();
                            details.amtCollectionout.add(amtCollectionOut);
                        }
                    }
                    dataDetailOuts.add(details);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return dataDetailOuts;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                default:
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the AnimatedExpandableListView: each group is a DataDetailOut holding one
     * transaction's amounts and denomination counts, and each child is one of its AmtCollectionOut
     * entries. The views are recycled through holder objects stored as tags. Group and child
     * positions index straight into items, so items must be set and the positions must be in
     * range.
     */
    public class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements View.OnClickListener {
        public LayoutInflater inflater;  // To inflate custom layout
        public List<DataDetailOut> items;

        public ExampleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<DataDetailOut> items) {
            this.items = items;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public AmtCollectionOut getChild(int groupPosition, int childPosition) {
            //Returns the collection entry at the given position of the group

            return items.get(groupPosition).amtCollectionout.get(childPosition);
        }


        /**
         * Recycles convertView when the list supplies one and rebinds both text fields every time,
         * so a reused row never shows the previous entry's values.
         */
        @SuppressLint("NewApi")
        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            //Creates view for a single  children under the group

            ChildHolder holder;
            AmtCollectionOut item = getChild(groupPosition, childPosition);

            if (convertView == null) {
                holder = new ChildHolder();

                convertView = inflater.inflate(R.layout.list_outdetails_expand_child, parent, false);
                holder.amtreceived = (TextView) convertView.findViewById(R.id.amtreceived);
                holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);

                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            try {
                // The amount is set before the timestamp is parsed, so it still shows when parsing
                // fails.
                holder.amtreceived.setText(item.amtreceived);
                // The "yyyy-MM-dd'T'HH:mm:ss" text is shown as day-month-year with a 12-hour
                // clock, so a time part of 14:05:00 appears as 02:05 with the locale's PM marker.
                // The literal string "null" is shown as it is.
                if (!item.timestamp.equals("null")) {
                    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            .parse(item.timestamp);
                    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
                    holder.timestamp.setText(dateFormat.format(date));
                } else {
                    holder.timestamp.setText(item.timestamp);
                }

            } catch (Exception e) {
                // A timestamp that doesn't match the pattern is shown raw. A Java null timestamp
                // throws on equals and ends up here, and setText is then given null.
                holder.timestamp.setText(item.timestamp);
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            return convertView;
        }


        @Override
        public int getRealChildrenCount(int groupPosition) {
            //Gets the number of children in a specified group.
            return items.get(groupPosition).amtCollectionout.size();
        }

        @Override
        public DataDetailOut getGroup(int groupPosition) {
            //Gets the data associated with the given group
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            //Get group count
            return items.size();
        }

        @SuppressLint("NewApi")
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            //Get the view for each group

            GroupHolder holder;
            // Binds one transaction row: the three amount texts, one card per denomination, the
            // transaction id and a formatted timestamp. The inner try keeps a timestamp failure
            // from affecting the fields already set. The outer catch only logs, so a null value
            // that throws partway leaves the rest of a recycled row as it was.
            DataDetailOut item = getGroup(groupPosition);
            // The first use inflates the layout and caches every lookup in a GroupHolder; later
            // uses only read the tag, which avoids repeated findViewById calls while scrolling.
            if (convertView == null) {
                holder = new GroupHolder();

                convertView = inflater.inflate(R.layout.list_outdetails_expand, parent, false);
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

                // An empty count hides the card, and any other string is shown as it is. Example:
                // "3" shows the card with 3, while "" hides it. Each GONE branch is needed because
                // a recycled row may still show a card from an earlier group.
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

                // The timestamp uses the same parsing and fallback as getRealChildView, so raw
                // "null" and unparseable values appear as they are.
                holder.tranid.setText(item.tranid);
                try {
                    if (!item.timestamp.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                .parse(item.timestamp);
                        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
                        holder.timestamp.setText(dateFormat.format(date));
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
        public void onClick(View v) {
            try {
                ((Integer) v.getTag()).intValue();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        /**
         * Ids equal positions, so with hasStableIds true an id names whatever item currently sits
         * at that index and stays meaningful only while the order of items is unchanged.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            //Get child id for particular group
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            //Get group id for particular group
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Plain value holder copied from Constant.DATA_DETAILS so the adapter never reads the shared
     * static list while drawing. For the denomination fields, an empty string means the card is
     * hidden.
     */
    public static class DataDetailOut{
        public String amtgiven,amtpending,amtreceived;
        public int decamtgiven,decamtpending,decamtreceived;

        public String denoms;
        public String two_thousand,one_thousand,five_hundred,two_hundred,one_hundred,fifty,twenty,ten,five,two,one;
        public String tranid;
        public String timestamp;

        /**
         * Created with the object, so fillData can add collection entries without a null check and
         * groups with no entries report zero children.
         */
        public List<AmtCollectionOut> amtCollectionout = new ArrayList<>();
    }
    /**
     * One collection entry under a transaction group: the amount and its raw timestamp string,
     * both shown by getRealChildView.
     */
    public static class AmtCollectionOut{
        public String amtreceived,timestamp;
    }
    public static class GroupHolder {
        //Holder for a group row with totals and denominations
        public CardView card_details;
        public CardView card_two_thousand,card_one_thousand,card_five_hundred,card_two_hundred,card_one_hundred,
                card_fifty,card_twenty,card_ten,card_five,card_two,card_one;
        public TextView amtgiven,amtpending,amtreceived;
        public TextView two_thousand,one_thousand,five_hundred,two_hundred,one_hundred,fifty,twenty,ten,five,two,one;
        public TextView tranid,timestamp;
    }

    public static class ChildHolder {
        //Holder for a collected amount and its time
        public TextView amtreceived,timestamp;
    }

    /**
     * Opens a dialog showing the transaction id and realAmount, with the input prefilled to _amt.
     * _amt is also the upper limit checked on submit; realAmount is only displayed.
     */
    public void showCollectAmountDialog(final String _tranid, final int _amt, String realAmount) {
        try {
            final Dialog dialog = new Dialog(CONTEXT);
            // The window background is made transparent so only the custom layout's own drawing is
            // visible around the content.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(true);

            TextView id = (TextView) dialog.findViewById(R.id.id);
            id.setText(_tranid);
            TextView amtreal = (TextView) dialog.findViewById(R.id.amtreal);
            amtreal.setText(realAmount);
            final EditText edt = (EditText) dialog.findViewById(R.id.input_amount);
            edt.setText("" + _amt);
            // Puts the cursor after the prefilled amount so the user can edit it from the end.
            edt.setSelection(edt.length());
            final TextView errorinputAmount = (TextView) dialog.findViewById(R.id.errorinputAmount);
            Button submit = (Button) dialog.findViewById(R.id.submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input counts as 0 for the limit check and is sent as 0. Example: with
                    // _amt 1500, "1200" is submitted and closes the dialog, while "1600", or an
                    // amount too large for an int, shows the error and leaves the dialog open for
                    // another try.
                    int amount;
                    try {
                        amount = Integer.parseInt(edt.getText().toString().trim().length() > 0 ? edt.getText().toString().trim() : "0");
                    } catch (NumberFormatException e) {
                        errorinputAmount.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Only the upper limit is checked, so a negative entry such as -5 passes here
                    // and is sent as it is.
                    if (amount <= _amt) {

                        // The request starts before the dialog closes; its result comes back later
                        // through onStatus under "COLLECT", which shows the message and reloads
                        // the list.
                        collectamount(_tranid, String.valueOf(amount));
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
     * Sends the details request only when the network check passes. It turns on the refresh
     * spinner and hides the totals until the "OUTD" reply rebuilds them. Offline, it stops the
     * spinner and shows a warning, and the list already on screen stays as it is.
     */
    private void loadOutStandingDetails(String userid, String date1, String date2) {
        try {
            if (CommonsObjects.networkCheck.checkNow(getApplicationContext())) {
                swipeRefreshLayout.setRefreshing(true);
                findViewById(R.id.total).setVisibility(View.GONE);
                Map<String, String> params = new HashMap<>();
                // The parameters are the stored API token, the user id, both dates and the JSON
                // format flag, keyed by the AppConfig names the endpoint expects.
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                params.put(AppConfig.USER_ID, userid);
                params.put(AppConfig.DATE1, date1);
                params.put(AppConfig.DATE2, date2);
                params.put(AppConfig.FORMAT, AppConfig.JSON);
                OutDetailsListRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.OUTSTANDINGDETAIL_URL, params);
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
     * Posts the collected amount for one transaction. The amount arrives as a decimal string built
     * from the value checked in the dialog. Offline, only the warning is shown and the spinner is
     * not started, so there is nothing to stop.
     */
    private void collectamount(String tranid, String amt) {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                swipeRefreshLayout.setRefreshing(true);
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                params.put(AppConfig.TRAN_ID, tranid);
                params.put(AppConfig.AMT, amt);
                params.put(AppConfig.FORMAT, AppConfig.JSON);
                CollectAmountRequest.getInstance(CONTEXT).serverRequest(requestListener, AppConfig.COLLECTAMOUNT_URL, params);
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(CONTEXT.getString(R.string.oops))
                        .setContentText(CONTEXT.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Every reply stops the refresh spinner first. "OUTD" rebuilds the list from the static
     * fields, and "COLLECT" shows the success message and then requests the details again, which
     * ends in a further "OUTD". "ERROR" and any other code show the message as a warning.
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
                // The reload after a collection uses the stored user and range, so the totals and
                // groups reflect the amount just recorded once the next "OUTD" arrives.
                loadOutStandingDetails(USERID, DATE_ONE, DATE_TWO);
            } else if (code.equals("ERROR")) {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
