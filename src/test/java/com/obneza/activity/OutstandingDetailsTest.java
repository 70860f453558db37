/*
 * Tests for three outstanding-details screens (own, FOS and downline), each reached from a home
 * tile. setUp gives each test a fresh user with three transactions dated relative to today, one of
 * them 60 days back. openFromHome logs in, taps the tile, checks which screen was started, builds
 * that screen and waits until its totals are visible. Group views are built straight from the list
 * adapter, so the checks do not depend on layout. The downline tests collect money from an entry
 * through the dialog, where amounts are checked on the screen, and through a direct call that the
 * server refuses.
 */
package com.obneza.activity;

import static com.obneza.testing.AppHost.loginToHome;
import static com.obneza.testing.AppHost.server;
import static com.obneza.testing.AppHost.waitFor;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obneza.R;
import com.obneza.fragments.HomeFragment;
import com.obneza.stubs.BackendServer;
import com.obneza.stubs.OutstandingEndpoints;
import com.obneza.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OutstandingDetailsTest {

    /**
     * JUnit makes a new instance per test, so a static counter is what keeps usernames distinct
     * across the class.
     */
    private static int users;
    private final BackendServer server = server();
    private BackendServer.User user;
    private String firstDay;

    private static String daysAgo(int days, String pattern) {
        // The long literal keeps the product in long range: 60 days is 5,184,000,000 ms, above the
        // int limit. Locale.US keeps the digits and AM/PM text fixed whatever the default locale.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() - days * 86_400_000L));
    }

    @Before
    public void setUp() {
        // The counter suffix gives each test its own user.
        user = server.createUser("outstanding" + users++, "pw");
        firstDay = daysAgo(3, "yyyy-MM-dd");
        OutstandingEndpoints.give(user, 2650, firstDay + "T10:15:00");
        OutstandingEndpoints.give(user, 500, daysAgo(2, "yyyy-MM-dd") + "T18:30:00");
        OutstandingEndpoints.give(user, 900, daysAgo(60, "yyyy-MM-dd") + "T09:00:00"); // outside the home's 30 days
    }

    /** Logs in, taps the home tile of that name and starts the screen it opens. */
    private <T extends Activity> T openFromHome(Class<T> screen, int tileName) {
        CustomActivity home = loginToHome(user.username, "pw").get();
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        int position = 0;
        while (!fragment.tiles.get(position).getName().equals(home.getString(tileName))) position++;
        fragment.gridview.performItemClick(null, position, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The totals view turns visible once the list has loaded, which is the signal every test
        // waits on.
        waitFor(() -> activity.findViewById(R.id.total).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View group(Activity activity, int position) {
        ExpandableListView list = activity.findViewById(R.id.list_view);
        // Passing no view to reuse makes the adapter build a fresh view for that position on each
        // call.
        return list.getExpandableListAdapter().getGroupView(position, false, null, list);
    }

    @Test
    public void j5OwnScreenListsTheServersTransactionsWithTotals() {
        OutDetailsActivity activity = openFromHome(OutDetailsActivity.class, R.string.out_tile_own);

        View screen = activity.getWindow().getDecorView();
        // 2650 + 500 = 3150.00; the 900 entry is 60 days old and excluded.
        assertEquals("3150.00", text(screen, R.id.totalamtgiven));
        assertEquals("3150.00", text(screen, R.id.totalamtoutstanding));
        ExpandableListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        View first = group(activity, 0);
        assertEquals("2650.00", text(first, R.id.amtpending));
        // The timestamp shows as dd-MM-yyyy plus a 12-hour time, upper-cased because the AM/PM
        // case can vary.
        assertEquals(daysAgo(3, "dd-MM-yyyy") + " 10:15 AM", text(first, R.id.timestamp).toUpperCase(Locale.US));
        assertEquals("1", text(first, R.id.two_thousand));
        assertEquals(View.GONE, first.findViewById(R.id.card_one_thousand).getVisibility());
        // The own screen asks for the logged-in user's id.
        assertEquals(user.userId, server.lastCall(OutstandingEndpoints.DETAILS).param("USER_ID"));
    }

    @Test
    public void j6FosScreenAsksItsOwnUrlAndShowsItsList() {
        FosOutDetailsActivity activity = openFromHome(FosOutDetailsActivity.class, R.string.out_tile_fos);

        BackendServer.Request call = server.lastCall(OutstandingEndpoints.FOS_DETAILS);
        assertEquals(user.token, call.param("API_TOKEN"));
        // The FOS request's DATE2 is today's date.
        assertEquals(daysAgo(0, "yyyy-MM-dd"), call.param("DATE2"));
        // Group 1 is the 500 entry, two days old.
        assertEquals("500.00", text(group(activity, 1), R.id.amtgiven));
    }

    @Test
    public void j7DownlineCollectsWithinThePendingAmountAndRefusesMore() {
        DownlineOutDetailsActivity activity = openFromHome(DownlineOutDetailsActivity.class, R.string.out_tile_downline);
        View collect = group(activity, 0).findViewById(R.id.collect_amt);
        assertEquals(View.VISIBLE, collect.getVisibility());

        collect.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = dialog.findViewById(R.id.input_amount);
        // The dialog opens filled with the whole amount pending, 2650.
        assertEquals("2650", amount.getText().toString());
        amount.setText("1000");
        dialog.findViewById(R.id.submit).performClick();
        // Collecting 1000 of 2650 leaves 1650; the totals view turning visible again shows the
        // list has been reloaded.
        waitFor(() -> Constant.DATA_DETAILS.get(0).getDecamtpending() == 1650
                && activity.findViewById(R.id.total).getVisibility() == View.VISIBLE);

        assertEquals("1000.00", text(activity.getWindow().getDecorView(), R.id.totalamtreceived));
        assertEquals("1650.00", text(group(activity, 0), R.id.amtpending));

        // The call count taken now proves that the refused submits below send nothing to the
        // server.
        int calls = server.calls.size();
        group(activity, 0).findViewById(R.id.collect_amt).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // 1651 is one above the 1650 now pending.
        for (String tooMuch : new String[]{"1651", "99999999999"}) { // (the second is too large for an int)
            ((EditText) again.findViewById(R.id.input_amount)).setText(tooMuch);
            again.findViewById(R.id.submit).performClick();
            // Running queued main-thread work before the checks shows the dialog stays open,
            // rather than not yet having closed.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(again.isShowing());
            assertEquals(View.VISIBLE, again.findViewById(R.id.errorinputAmount).getVisibility());
            // Refused amounts are caught on the screen and never reach the server.
            assertEquals(calls, server.calls.size());
        }
    }

    @Test
    public void serverRefusesACollectionAbovePendingAndTheListStays() {
        DownlineOutDetailsActivity activity = openFromHome(DownlineOutDetailsActivity.class, R.string.out_tile_downline);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swirefersh);

        // Calling collectamount directly skips the dialog's check, so 501 against the 500 pending
        // on the second entry reaches the server.
        activity.collectamount(Constant.DATA_DETAILS.get(1).getTranid(), "501");
        waitFor(() -> !refresh.isRefreshing());

        TextView alert = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
        // The server's refusal is shown in an alert dialog.
        assertEquals("Amount must be between 1 and 500", alert.getText().toString());
        // The pending amount stays at 500.00 after the refusal.
        assertEquals("500.00", text(group(activity, 1), R.id.amtpending));
    }
}
