/*
 * A single Robolectric journey covers the eKYC tile. It logs a fresh user in, waits until the
 * startup sync has stored the device list, finds the tile in the home grid by its label and taps
 * it. It checks the launched screen and the config placed in the SDK singleton, then feeds back a
 * success result. It then sends the eKYC form and logs in again to see the stored photo.
 */
package com.obneza.activity;

import static com.obneza.testing.AppHost.loginToHome;
import static com.obneza.testing.AppHost.server;
import static com.obneza.testing.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.obneza.R;
import com.obneza.appsession.SessionManager;
import com.obneza.fragments.HomeFragment;
import com.obneza.stubs.BackendServer;
import com.obneza.stubs.HomeEndpoints;
import com.obneza.testing.AppHost;
import com.welsaro.android.sdk.ekyc.EKycActivity;
import com.welsaro.android.sdk.ekyc.EKycApp;
import com.welsaro.android.sdk.ekyc.EKycConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EkycTileTest {

    @Test
    public void j20_tileLaunchesEkycWithTheSessionsTokenAndDevicesAndShowsTheResult() {
        // The nanoTime suffix gives a username no other test creates on the shared stub server.
        BackendServer.User user = server().createUser("ekyctile" + System.nanoTime(), "pw");
        CustomActivity home = loginToHome(user.username, "pw").get();
        SessionManager session = new SessionManager(home);
        // The device list must be in the session before the tap, because the config built then is
        // checked for its second device.
        waitFor(() -> session.AepsDevicelist() != null && !session.AepsDevicelist().isEmpty());
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        int position = 0;
        while (!fragment.tiles.get(position).getName().equals(home.getString(R.string.ekyc_tile))) position++;
        // A null view is enough here, since only the position is needed to trigger the grid's item
        // listener.
        fragment.gridview.performItemClick(null, position, 0);

        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EKycActivity.class.getName(), intent.getComponent().getClassName());
        // The token must be the one the server issued at login, so the eKYC screen works as this
        // user.
        EKycConfig config = EKycApp.getInstance().getEKycConfig();
        assertEquals(user.token, config.getToken());
        assertEquals("Mantra", config.getDeviceList().get(1).name);
        assertEquals("com.mantra.rdservice", config.getDeviceList().get(1).rdservicepackage);

        // The eKYC screen answers (its own test follows it to this result).
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, new Intent()
                .putExtra(EKycActivity.INTENT_STATUS, EKycActivity.SUCCESS).putExtra(EKycActivity.INTENT_RESULT, "e-KYC completed"));
        // On success the home screen shows the result text as a toast.
        assertEquals("e-KYC completed", ShadowToast.getTextOfLatestToast());

        // The form sent from that screen carries the account's id as the IMEI; logged in again, the home shows its photo.
        AppHost.sendEkycForm("1234");
        // lastCall returns the stub server's latest recorded request for that path.
        assertEquals(user.data.get(HomeEndpoints.REG_ID), server().lastCall("/ekyc/submit").param("IMEI"));
        CustomActivity again = loginToHome(user.username, "pw").get();
        ImageView photo = again.findViewById(R.id.imageView);
        // The photo is loaded in the background, so the test waits until a bitmap has replaced
        // whatever the view showed first.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(8, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // The photo must have been fetched from the server under the user's id.
        assertTrue(server().lastCall("/files/kyc/" + user.userId + ".jpg") != null);
    }
}
