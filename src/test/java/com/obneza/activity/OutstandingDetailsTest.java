package com.obneza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.obneza.R;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.model.OutstandingBean;
import com.obneza.stubs.BackendServer;
import com.obneza.stubs.OutstandingEndpoints;
import com.obneza.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OutstandingDetailsTest {

    private static int users;
    private BackendServer server;
    private BackendServer.User user;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.shared();
        user = server.createUser("outstanding" + users++, "pw");
        user.token = "token-" + user.userId;
        new SessionManager(ApplicationProvider.getApplicationContext()).setLogin(user.username, user.token, "{\"id\":\"" + user.userId + "\"}");
        OutstandingEndpoints.give(user, 2650, "2026-12-01T10:15:00");
        OutstandingEndpoints.give(user, 500, "2026-12-02T18:30:00");
        OutstandingEndpoints.give(user, 900, "2026-11-20T09:00:00"); // before DATE1: not listed
    }

    private <T extends Activity> T open(Class<T> screen) {
        OutstandingBean row = new OutstandingBean();
        row.setUserid(user.userId);
        Constant.DATA.clear();
        Constant.DATA.add(row);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), screen)
                .putExtra("P", 0).putExtra(AppConfig.DATE1, "2026-12-01").putExtra(AppConfig.DATE2, "2026-12-31");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.total).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View group(Activity activity, int position) {
        ExpandableListView list = activity.findViewById(R.id.list_view);
        return list.getExpandableListAdapter().getGroupView(position, false, null, list);
    }

    @Test
    public void j5OwnScreenListsTheServersTransactionsWithTotals() {
        OutDetailsActivity activity = open(OutDetailsActivity.class);

        assertEquals("3150.00", text(activity.getWindow().getDecorView(), R.id.totalamtgiven));
        assertEquals("3150.00", text(activity.getWindow().getDecorView(), R.id.totalamtoutstanding));
        ExpandableListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        View first = group(activity, 0);
        assertEquals("2650.00", text(first, R.id.amtpending));
        assertEquals("01-12-2026 10:15 AM", text(first, R.id.timestamp).toUpperCase());
        assertEquals("1", text(first, R.id.two_thousand));
        assertEquals(View.GONE, first.findViewById(R.id.card_one_thousand).getVisibility());
        assertEquals(user.userId, server.lastCall(OutstandingEndpoints.DETAILS).param("USER_ID"));
    }

    @Test
    public void j6FosScreenAsksItsOwnUrlAndShowsItsList() {
        FosOutDetailsActivity activity = open(FosOutDetailsActivity.class);

        BackendServer.Request call = server.lastCall(OutstandingEndpoints.FOS_DETAILS);
        assertEquals(user.token, call.param("API_TOKEN"));
        assertEquals("2026-12-31", call.param("DATE2"));
        assertEquals("500.00", text(group(activity, 1), R.id.amtgiven));
    }

    @Test
    public void j7DownlineCollectsWithinThePendingAmountAndRefusesMore() {
        DownlineOutDetailsActivity activity = open(DownlineOutDetailsActivity.class);
        View first = group(activity, 0);
        View collect = first.findViewById(R.id.collect_amt);
        assertEquals(View.VISIBLE, collect.getVisibility());

        collect.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = dialog.findViewById(R.id.input_amount);
        assertEquals("2650", amount.getText().toString());
        amount.setText("1000");
        dialog.findViewById(R.id.submit).performClick();
        waitFor(() -> Constant.DATA_DETAILS.get(0).getDecamtpending() == 1650
                && activity.findViewById(R.id.total).getVisibility() == View.VISIBLE);

        assertEquals("1000.00", text(activity.getWindow().getDecorView(), R.id.totalamtreceived));
        assertEquals("1650.00", text(group(activity, 0), R.id.amtpending));

        int calls = server.calls.size();
        group(activity, 0).findViewById(R.id.collect_amt).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.input_amount)).setText("1651");
        again.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isShowing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.errorinputAmount).getVisibility());
        assertEquals(calls, server.calls.size());
    }

    @Test
    public void serverRefusesACollectionAbovePendingAndTheListStays() {
        DownlineOutDetailsActivity activity = open(DownlineOutDetailsActivity.class);
        String tranid = Constant.DATA_DETAILS.get(1).getTranid();

        activity.collectamount(tranid, "501");
        waitFor(() -> server.lastCall(OutstandingEndpoints.COLLECT) != null && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.swirefersh)).isRefreshing());

        TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Amount must be between 1 and 500", alert.getText().toString());
        assertEquals("500.00", text(group(activity, 1), R.id.amtpending));
    }
}
