/*
 * Robolectric tests that drive the eKYC screen end to end through its Compose UI, with the shared
 * loopback BackendServer as the backend, so each check can read what the server stored for a fresh
 * user. start() builds a host activity and lets EKycActivity.launch start the screen for a result.
 * It then builds EKycActivity from the intent that call recorded, and returnResultToHost later
 * carries the screen's result back to the host's launcher. The other apps the screen calls
 * (camera, cropper, the RD fingerprint service) are played by answering the intents it starts with
 * receiveResult. The Compose clock runs by hand, so each action is followed by settle(), or by
 * waitFor() while server work is pending.
 */
package com.welsaro.android.sdk.ekyc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import com.canhub.cropper.CropImage
import com.obneza.stubs.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h6000dp") // the whole form fits on the screen
class EKycActivityTest {

    /**
     * An empty compose rule starts no activity of its own; it finds the Compose content of the
     * EKycActivity built in start(), so every test calls start() before looking up any node.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = BackendServer.shared()
    /**
     * JUnit makes a new instance per test, so each test gets its own account: the nanoTime suffix
     * keeps usernames apart in the shared server's map, which is keyed by username. The token must
     * be set, because userByToken refuses the default empty token, and the eKYC config sends this
     * token so server calls resolve to this user.
     */
    private val user = server.createUser("ekyc" + System.nanoTime(), "pw").also { it.token = "tok" + it.userId }
    private lateinit var host: ComponentActivity
    /**
     * Set only by the launcher callback, so it stays null until returnResultToHost delivers the
     * screen's result.
     */
    private var hostResult: ActivityResult? = null
    private lateinit var activity: EKycActivity
    /**
     * Kept so that returnResultToHost can answer exactly the request the host made.
     */
    private lateinit var launched: Intent

    /**
     * A successful capture (errCode 0) with Skey, Hmac and Data elements, returned as PID_DATA by
     * the played RD service; its dpId and mi come back from the server joined as
     * "MANTRA.MSIPL/MFS100".
     */
    private val pidXml = "<PidData><Resp errCode=\"0\" errInfo=\"Success\"/><DeviceInfo dpId=\"MANTRA.MSIPL\" " +
            "rdsId=\"MANTRA.WIN.001\" rdsVer=\"1.0.8\" mi=\"MFS100\" mc=\"MIIC\" dc=\"dc-7\"/><Skey ci=\"20250929\">" +
            "c2tleQ==</Skey><Hmac>aG1hYw==</Hmac><Data type=\"X\">ZGF0YQ==</Data></PidData>"

    /** The host launches eKYC the way the app does: EKycActivity.launch with its result launcher. */
    private fun start(formApproved: Boolean, devices: String = "") {
        // formApproved picks the first screen: false opens the KYC form (j22, j23), while true
        // goes to capture, where an empty device list makes the screen start the RD info request
        // at once (j24, j27), and a list shows one picker row per device (j25, j26).
        val config = EKycConfig.Builder().name("e-KYC").domain(server.baseUrl()).token(user.token).imei("IMEI1")
            .fileProvider("com.indyapayapp.fileprovider").lat(12.9).lng(77.6).deviceList(devices)
            .isfingpaykycapproved(formApproved).isfingpayv2kycapproved(false).build()
        // Set before the activity is built, so frames move only inside settle() and waitFor().
        compose.mainClock.autoAdvance = false
        host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // This register overload takes a string key and no lifecycle owner, so it may be called
        // after setup() has already resumed the host.
        val launcher = host.activityResultRegistry.register("ekyc", ActivityResultContracts.StartActivityForResult()) {
            hostResult = it
        }
        EKycActivity.launch(host, config, launcher)
        // Robolectric starts no activity itself: the shadow only records the intent, which is
        // taken (and removed from the queue) so that EKycActivity is built with exactly the extras
        // launch put in.
        launched = shadowOf(host).nextStartedActivityForResult.intent
        activity = Robolectric.buildActivity(EKycActivity::class.java, launched).setup().get()
        settle()
    }

    /** Gives the eKYC screen's result back to the host, as the system does when it finishes. */
    private fun returnResultToHost() {
        // Hands over the result code and intent the screen set before finishing; the host's
        // registry matches it to the request and calls the launcher callback, which fills
        // hostResult.
        shadowOf(host).receiveResult(launched, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    /** Lets a few frames pass (the clock is driven by hand: the screen has endless animations). */
    private fun settle() {
        // Each round pushes state written outside composition (such as view model values set
        // straight from a test) to Compose, runs main-looper tasks due in the next 20 ms, then
        // draws one frame; five rounds cover about 100 ms.
        repeat(5) {
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            compose.mainClock.advanceTimeByFrame()
        }
        compose.waitForIdle()
    }

    /**
     * Polls in real time for up to 10 seconds because the work finishes on other threads, such as
     * the server's pool; each round idles the main looper so posted callbacks run. Once the
     * condition holds, it idles and settles again so the UI catches up.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        settle()
    }

    private fun type(label: String, text: String) {
        // Requiring a set-text action picks the editable field whose text matches the label, not a
        // plain text node with the same words; performTextInput appends to what the field holds.
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)
    }

    /**
     * ShadowToast keeps the latest toast across calls, so a submit that shows no toast still
     * returns the earlier text; j22 resets it before the submit that must pass.
     */
    private fun submit(): String? {
        compose.onNodeWithText("Submit KYC form").performClick()
        settle()
        return ShadowToast.getTextOfLatestToast()
    }

    /** Permission, camera (played: writes the photo), cropper (played: returns the photo). */
    private fun takePhoto(button: String) {
        // Robolectric's package manager has no camera app, so this entry lets ACTION_IMAGE_CAPTURE
        // resolve.
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "cam"; name = "Cam" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        compose.onNodeWithText(button).performClick()
        // The click must first ask for CAMERA; the grant and the answer under request code 101 are
        // then given by hand, with 0 being PERMISSION_GRANTED, since no dialog runs.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(101, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        val cameraIntent = shadowOf(activity).nextStartedActivityForResult.intent
        // The camera intent must name an output Uri. The test then plays the camera: it writes an
        // 8 by 8 JPEG to the activity's currentPhotoPath and answers RESULT_OK with no data.
        assertNotNull(cameraIntent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
        val photo = File(activity.currentPhotoPath!!)
        FileOutputStream(photo).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(cameraIntent, Activity.RESULT_OK, null)
        val cropIntent = shadowOf(activity).nextStartedActivityForResult.intent
        // The cropper's answer gives the same photo as both original and cropped Uri, no error,
        // and the whole 8 by 8 rectangle; it goes back under CROP_IMAGE_EXTRA_RESULT, the extra
        // the cropper library uses for its result.
        val cropped = CropImage.ActivityResult(Uri.fromFile(photo), Uri.fromFile(photo), null, floatArrayOf(), Rect(0, 0, 8, 8), 0, Rect(0, 0, 8, 8), 1)
        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, cropped))
        settle()
    }

    @Test
    fun j22_incompleteFormShowsFirstMissingFieldThenCompleteFormIsSubmitted() {
        start(formApproved = false)
        // Each failed submit toasts only the first missing field, so the fields are filled in form
        // order and each assertion names the next gap: front image, state, first name, email,
        // pincode.
        assertEquals("Please capture the Aadhaar front image", submit())
        // Set straight on the view model, not through the camera, which j23 covers; settle()
        // publishes the change.
        activity.viewModel.aadharFront.value = "c2Nhbg=="
        assertEquals("Please select the state", submit())
        // The state dropdown is opened through the first node with an empty content description in
        // the unmerged tree, then Karnataka is picked from the list.
        compose.onAllNodesWithContentDescription("", useUnmergedTree = true)[0].performClick()
        settle()
        compose.onNodeWithText("Karnataka").performClick()
        assertEquals("Please enter the first name", submit())
        type("First name", "Ravi")
        type("Phone", "9876543210")
        assertEquals("Please enter the email", submit())
        type("Email", "ravi@example.com")
        type("Address", "12 MG Road")
        type("City", "Bengaluru")
        type("District", "Bengaluru Urban")
        assertEquals("Please enter the pincode", submit())
        type("Pincode", "560001")
        // The typed text holds 13 digits; the stored Aadhaar is "456789012345", its first twelve,
        // so spaces, the letter and the trailing 6 are dropped.
        type("Aadhaar number", "4567 8901 2345x6")  // pasted as printed
        type("PAN number", "abcde1234f")
        // Cleared so that a null toast after this submit proves the form passed every check.
        ShadowToast.reset()
        submit()
        assertNull(ShadowToast.getTextOfLatestToast())
        waitFor { !activity.viewModel.loading.value }
        assertNull(activity.viewModel.message.value?.message)
        @Suppress("UNCHECKED_CAST") val form = user.data["ekyc_form"] as Map<String, String>
        assertEquals("456789012345", form["aadhar"])
        assertEquals("ABCDE1234F", form["pan"])
        // "16" is the state id sent for the Karnataka row picked above.
        assertEquals("16", form["stateId"])
        assertEquals("ravi@example.com", form["email"])
        // Once the server accepts the form, the screen moves on to fingerprint capture.
        assertEquals(EKycViewModel.Screen.FINGERPRINT, activity.viewModel.screen.value)
    }

    @Test
    fun j23_photoGoesThroughCameraAndCropperIntoTheModelAndShows() {
        start(formApproved = false)
        takePhoto("Aadhaar front image")
        val front = activity.viewModel.aadharFront.value!!
        assertTrue(front.isNotEmpty())
        takePhoto("PAN image")
        // The PAN photo fills panImage and leaves the front image as it was, so each button routes
        // its crop result into its own field.
        assertEquals(front, activity.viewModel.aadharFront.value)
        assertTrue(activity.viewModel.panImage.value!!.isNotEmpty())
        // The previews decoded: a photo no longer blocks the check, the next field does.
        assertEquals("Please select the state", submit())
    }

    @Test
    fun j24_rdInfoThenCaptureReachesTheServer() {
        start(formApproved = true)
        val info = shadowOf(activity).nextStartedActivityForResult
        // With the form approved and no device list, the first intent the screen starts is the RD
        // info request.
        assertEquals(Constants.CUSTOM_ACTION_INFO_FINGERPRINT, info.intent.action)
        // The RD service answers READY with device info; the screen then starts the capture under
        // SCAN_CAPTURE_REQUEST.
        shadowOf(activity).receiveResult(info.intent, Activity.RESULT_OK, Intent()
            .putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"Mantra\"/>")
            .putExtra("DEVICE_INFO", "<DeviceInfo dpId=\"MANTRA.MSIPL\" rdsId=\"R1\" rdsVer=\"1.0\" mi=\"MFS100\" mc=\"MC\" dc=\"DC1\"/>"))
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Constants.SCAN_CAPTURE_REQUEST, capture.requestCode)
        assertTrue(capture.intent.getStringExtra("PID_OPTIONS")!!.contains("wadh=\"E0jzJ/P8UopUHAieZn8CKqS4WPMi5ZSYXgfnlfkWjrc=\""))
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("PID_DATA", pidXml))
        waitFor { !activity.viewModel.loading.value }
        // The OTP the server stored is what j26 types later, and the device is recorded from the
        // PID data's dpId and mi.
        assertNotNull(user.data["ekyc_otp"])
        assertEquals("MANTRA.MSIPL/MFS100", user.data["ekyc_device"])
        compose.onNode(hasSetTextAction() and hasText("Enter OTP")).assertExists()
    }

    private fun captureThroughPicker() {
        // Tapping the row starts the capture in that row's rdservicepackage, with its requestekyc
        // text passed unchanged as PID_OPTIONS.
        compose.onNodeWithText("Mantra MFS100").performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.mantra.rdservice", capture.intent.`package`)
        assertEquals("<PidOptions ekyc/>", capture.intent.getStringExtra("PID_OPTIONS"))
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("PID_DATA", pidXml))
        waitFor { !activity.viewModel.loading.value }
    }

    /**
     * One picker row: name is the row's text, rdservicepackage the capture intent's package,
     * requestekyc its PID_OPTIONS.
     */
    private val devices = "[{\"name\":\"Mantra MFS100\",\"rdservicepackage\":\"com.mantra.rdservice\",\"requestekyc\":\"<PidOptions ekyc/>\"}]"

    @Test
    fun j25_pickerRowCaptureReachesTheServer() {
        start(formApproved = true, devices = devices)
        captureThroughPicker()
        assertNotNull(user.data["ekyc_otp"])
        assertEquals("MANTRA.MSIPL/MFS100", user.data["ekyc_device"])
        assertEquals(EKycViewModel.Screen.OTP, activity.viewModel.screen.value)
    }

    @Test
    fun j26_otpIsVerifiedAtTheServerAndTheResultGoesBackToTheCaller() {
        start(formApproved = true, devices = devices)
        captureThroughPicker()
        // Types the OTP the server stored for this user; the IME action then submits it.
        compose.onNode(hasSetTextAction()).performTextInput(user.data["ekyc_otp"] as String)
        compose.onNode(hasSetTextAction()).performImeAction()
        waitFor { !activity.viewModel.loading.value }
        assertEquals("1", user.data["ekyc_approved"])
        compose.onNodeWithText("e-KYC completed").assertExists()
        // The merchant id saved is "FP" plus the server's user id, for example "FP1000" for the
        // first user created.
        assertEquals("FP" + user.userId, SharedPref.instance.getString(SharedPref.Key.MERCHANT_USERID))
        compose.onNodeWithText("Dismiss").performClick()
        assertTrue(activity.isFinishing)
        // The host sees SUCCESS, with the dialog's text as the result message.
        returnResultToHost()
        assertEquals(EKycActivity.SUCCESS, hostResult!!.data!!.getStringExtra(EKycActivity.INTENT_STATUS))
        assertEquals("e-KYC completed", hostResult!!.data!!.getStringExtra(EKycActivity.INTENT_RESULT))
    }

    @Test
    fun j27_messageDialogShowsAndDismisses() {
        start(formApproved = true)
        val info = shadowOf(activity).nextStartedActivityForResult
        // A DNC extra of "1" in the info answer makes the screen show "Device Not Connected";
        // dismissing finishes it with FAILED, read here straight from the activity.
        shadowOf(activity).receiveResult(info.intent, Activity.RESULT_OK, Intent().putExtra("DNC", "1"))
        settle()
        compose.onNodeWithText("Device Not Connected").assertExists()
        compose.onNodeWithText("Dismiss").performClick()
        assertTrue(activity.isFinishing)
        assertEquals(EKycActivity.FAILED, shadowOf(activity).resultIntent.getStringExtra(EKycActivity.INTENT_STATUS))
    }

    @Test
    fun captureErrorIsShownAndWrongOtpIsRefused() {
        start(formApproved = true, devices = devices)
        compose.onNodeWithText("Mantra MFS100").performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
            Intent().putExtra("PID_DATA", "<PidData><Resp errCode=\"720\" errInfo=\"Device not ready\"/></PidData>"))
        assertEquals("Device not ready", ShadowToast.getTextOfLatestToast())
        assertNull(user.data["ekyc_otp"])
        captureThroughPicker()
        // Picks an OTP sure to differ from the stored one: "111111" if the server happened to
        // store "000000", otherwise "000000".
        val wrong = if (user.data["ekyc_otp"] == "000000") "111111" else "000000"
        compose.onNode(hasSetTextAction()).performTextInput(wrong)
        compose.onNode(hasSetTextAction()).performImeAction()
        waitFor { !activity.viewModel.loading.value }
        compose.onNodeWithText("Invalid OTP").assertExists()
        // A refused OTP leaves the account unapproved.
        assertNull(user.data["ekyc_approved"])
    }
}
