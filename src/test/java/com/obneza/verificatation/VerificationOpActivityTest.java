/*
 * Opens the verification tiles from the home screen for a user with the verification flags on,
 * taps one tile and follows it into the verification page. The tile passes a type and a title as
 * extras. The page uses the title as its own and lists the request data in a RecyclerView, whose
 * rows are checked for the type.
 */
package com.obneza.verificatation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obneza.R;
import com.obneza.config.AppConfig;
import com.obneza.paytm.PaymentTestSupport;
import com.obneza.stubs.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerificationOpActivityTest {

    @Test
    public void aTileOpensTheVerificationPageWithItsTypeAndDataAdapterBindsItsRows() {
        BackendServer.User user = PaymentTestSupport.newUser("verify");
        user.data.put("enableverifications", true);
        user.data.put("enableaadhaarverify", true);
        user.data.put("enablercverify", true);
        user.data.put("enablepanverify", true);
        Intent intent = PaymentTestSupport.openFromHome(user, R.string.verification_tap);
        VerificationOpActivity tiles = Robolectric.buildActivity(VerificationOpActivity.class, intent).setup().get();
        GridView grid = tiles.findViewById(R.id.gridview);
        // Three verification flags are set, and the grid is expected to show three tiles.
        assertEquals(3, grid.getAdapter().getCount());

        // The tile at position 1 is expected to carry type "708" and the rc_details title.
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(tiles).getNextStartedActivity();
        assertEquals(VerificationPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("708", next.getStringExtra(AppConfig.SELECTTYPE));
        assertEquals(tiles.getString(R.string.rc_details), next.getStringExtra(AppConfig.TITLE));

        VerificationPageActivity page = Robolectric.buildActivity(VerificationPageActivity.class, next).setup().get();
        assertEquals(tiles.getString(R.string.rc_details), page.getTitle().toString());
        RecyclerView rows = page.recyclerView;
        // Without a measure and layout pass the RecyclerView creates no row views, and
        // getChildCount would return 0.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(2, rows.getChildCount());
        TextView value = rows.getChildAt(1).findViewById(R.id.value);
        TextView data = rows.getChildAt(1).findViewById(R.id.data);
        // Row 1 shows "708" in its value field and the SELECTTYPE key in its data field.
        assertEquals("708", value.getText().toString());
        assertEquals(AppConfig.SELECTTYPE, data.getText().toString());
    }
}
