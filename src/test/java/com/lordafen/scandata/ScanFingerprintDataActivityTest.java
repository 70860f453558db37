/*
 * Robolectric tests that drive the device-picker capture screen from launch to its result. A plain
 * host activity calls startWithResult with a fingerprint device and a face device. The test takes
 * the intent that call started and builds the screen from it, then taps a row of its RecyclerView.
 * It then answers the capture intent the screen started with a fake reply and reads the result the
 * screen set for its caller. The open, pick and result helpers hold these three steps, and each
 * test chooses the installed packages, the face flag and the reply.
 */
package com.lordafen.scandata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScanFingerprintDataActivityTest {

    /**
     * Used both as the first device's package and as the package installed in the shadow package
     * manager, so the two must match for the capture app to be found.
     */
    static final String FP = "com.scanner.rd";
    /**
     * The reply has newlines and two-space indents between elements; the finger test expects the
     * same XML back with that whitespace removed.
     */
    static final String PID = "<PidData>\n  <Resp errCode=\"0\" errInfo=\"Success\"/>\n  <Skey ci=\"20250101\">SKEY</Skey>\n"
            + "  <Hmac>HMAC</Hmac>\n  <Data type=\"X\">DATA</Data>\n</PidData>";

    /** Starts the scan screen the way a caller does, with a fingerprint device and the face RD app. */
    private ScanFingerprintDataActivity open(boolean face) {
        ArrayList<AepsDeviceList> devices = new ArrayList<>();
        // The "old" wadh value is what the screen must replace with the value passed to
        // startWithResult, as the finger test checks.
        devices.add(new AepsDeviceList(FP, "<PidOptions wadh=\"old\"/>", "", ""));
        // With face off this entry is not listed (one row), and with face on it is row 1.
        devices.add(new AepsDeviceList("in.gov.uidai.facerd", "<PidOptions env=\"P\"/>", "", ""));
        // A plain activity is enough to call startWithResult, and its shadow records the intent
        // instead of really starting the screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the face flag changes between tests; the three other flags and the wadh value stay
        // fixed.
        ScanFingerprintDataActivity.startWithResult(host, devices, false, false, true, face, "NEWWADH");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Constants.CAPTURE_DATA_REQUEST, started.requestCode);
        // Building the screen from the recorded intent gives it the same extras a real launch
        // would.
        ScanFingerprintDataActivity scan = Robolectric.buildActivity(ScanFingerprintDataActivity.class, started.intent).setup().get();
        // Running the main looper's queued work lets anything the screen posted during setup
        // finish before a test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return scan;
    }

    private void pick(Activity scan, int row) {
        RecyclerView rv = scan.findViewById(R.id.rvDeviceList);
        // Under Robolectric a RecyclerView has no child views until it is measured and laid out; a
        // 1000 by 2000 box leaves room for every row used here.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // Child index equals adapter position only while every row fits, which this size keeps
        // true for the one or two rows these tests use.
        rv.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent result(Activity scan, String status, String data, String type) {
        ShadowActivity s = shadowOf(scan);
        // Every path here, cancellation included, is expected to finish with RESULT_OK; the
        // outcome lives in the status extra.
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        Intent r = s.getResultIntent();
        assertEquals(status, r.getStringExtra(Constants.INTENTS.CAPTURE_DATA_STATUS));
        assertEquals(data, r.getStringExtra(Constants.INTENTS.CAPTURE_DATA));
        assertEquals(type, r.getStringExtra(Constants.INTENTS.CAPTURE_TYPE));
        return r;
    }

    @Test
    public void fingerCaptureReturnsFormattedPid() {
        PackageInfo rd = new PackageInfo();
        rd.packageName = FP;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rd);
        ScanFingerprintDataActivity scan = open(false);
        RecyclerView rv = scan.findViewById(R.id.rvDeviceList);
        // Two devices were passed in.
        assertEquals(1, rv.getAdapter().getItemCount()); // face device left out
        pick(scan, 0);
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Constants.CUSTOM_ACTION_CAPTURE_FINGERPRINT, capture.getAction());
        // Only the wadh attribute changes ("old" becomes "NEWWADH"); the rest of the PidOptions
        // text is kept and sent under PID_OPTIONS.
        assertEquals("<PidOptions wadh=\"NEWWADH\"/>", capture.getStringExtra("PID_OPTIONS"));
        // Delivers the reply to the screen's onActivityResult as if the capture app had answered
        // with PID_DATA.
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));
        result(scan, "SUCCESS", "<PidData><Resp errCode=\"0\" errInfo=\"Success\"/><Skey ci=\"20250101\">SKEY</Skey>"
                + "<Hmac>HMAC</Hmac><Data type=\"X\">DATA</Data></PidData>", "FINGER");
    }

    @Test
    public void faceCaptureReturnsFaceResponse() {
        ScanFingerprintDataActivity scan = open(true);
        pick(scan, 1);
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Constants.CUSTOM_ACTION_CAPTURE_FACE, capture.getAction());
        // Unlike the finger path, the face request carries the device's PidOptions unchanged,
        // under the "request" extra.
        assertEquals("<PidOptions env=\"P\"/>", capture.getStringExtra("request"));
        String face = "<PidData><Resp errCode=\"0\"/></PidData>";
        // A face reply comes back under "response" and is expected in CAPTURE_DATA exactly as
        // sent, with type FACE.
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("response", face));
        result(scan, "SUCCESS", face, "FACE");
    }

    @Test
    public void aMissingCaptureAppWithNoStoreAppStaysOnTheList() {
        // No capture package is installed here.
        ScanFingerprintDataActivity scan = open(false);
        // No capture app, and no app to show its store listing: starting that fails.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        pick(scan, 0);
        // The screen must not finish, so the caller gets no result and the user can pick again.
        assertEquals(false, scan.isFinishing());
    }

    @Test
    public void closingReturnsCancelled() {
        ScanFingerprintDataActivity scan = open(false);
        scan.findViewById(R.id.close).performClick();
        // Closing gives status CANCELLED, an empty data string and no capture type at all.
        result(scan, "CANCELLED", "", null);
    }

    @Test
    public void failedFingerCaptureStaysOnTheList() {
        PackageInfo rd = new PackageInfo();
        rd.packageName = FP;
        // The package is installed so the capture intent is started and a reply can be fed back.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rd);
        ScanFingerprintDataActivity scan = open(false);
        pick(scan, 0);
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA",
                "<PidData><Resp errCode=\"710\" errInfo=\"Device not ready\"/></PidData>"));
        // A non-zero errCode in the reply keeps the screen open instead of returning the capture.
        assertEquals(false, scan.isFinishing());
    }
}
