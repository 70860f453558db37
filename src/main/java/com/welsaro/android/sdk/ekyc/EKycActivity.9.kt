package com.welsaro.android.sdk.ekyc

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welsaro.android.sdk.ekyc.theme.MicroATMEKYCTheme
import java.io.File

class EKycActivity : ComponentActivity() {

    var currentPhotoPath: String? = null

    @Composable
    fun VerifyOtpForm(model: EKycViewModel, context: Context) {
        val scrollState = rememberScrollState()
        Column(
            modifier = Modifier
                .verticalScroll(scrollState)
                .padding(16.dp)
                .wrapContentHeight()
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            Text(text = context.getString(R.string.fingpay_ekyc_title_enter_otp), fontSize = 16.sp)

            Spacer(modifier = Modifier.height(15.dp))

            // Each keystroke goes to the model, and the IME Done action starts OTP verification.
            TextField(
                value = model.otp.value.toString(),
                onValueChange = { newOtp ->
                    model.updateOtp(newOtp)
                },
                modifier = Modifier
                    .fillMaxWidth(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = { model.verifyOtp() }),
                label = { Text(text = context.getString(R.string.fingpay_ekyc_title_enter_otp)) }
            )

            Spacer(
                modifier = Modifier
                    .height(82.dp)
            )


        }
    }

    private lateinit var viewModel: EKycViewModel

    private lateinit var deviceInfo: DeviceInfo

    private var selectedCaptureXml: String? = null

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The photo path must already be set when this result arrives, because File(null) throws.
        // The media scan makes the new photo visible to other apps before it goes on to be
        // cropped.
        if (requestCode == IMAGES.CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            val file = File(currentPhotoPath)
            val uri = Uri.fromFile(file).toString()
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = Uri.fromFile(file)
            sendBroadcast(mediaScanIntent)

            startCropImageWith(Uri.fromFile(file))

        }
        // This block is checked separately from the camera branch above, so every successful
        // result passes through both.
        if (resultCode == RESULT_OK) {

            if (requestCode == Constants.SCAN_INFO_REQUEST) {
                val dnc = data?.getStringExtra("DNC")
                val dnr = data?.getStringExtra("DNR")
                val deviceInfo = data?.getStringExtra("DEVICE_INFO")
                val rdServiceInfo = data?.getStringExtra("RD_SERVICE_INFO")
                // The first matching error wins: not connected, then not registered, then empty
                // service info.
                if (dnc != null) {
                    viewModel.showMessage("Error!", "Device Not Connected", false)
                } else if (dnr != null) {
                    viewModel.showMessage("Error!", "Device not registered", false)
                } else if (rdServiceInfo == null || rdServiceInfo.isEmpty()) {
                    viewModel.showMessage("Error!", "RD Service info empty", false)
                } else {
                    // If the service info can't be parsed, the device is treated as not connected.
                    val rdServiceInfoBean = SplitXML().splitRDServiceInfo(rdServiceInfo)
                    if (rdServiceInfoBean != null) {
                        if (isValidString(deviceInfo)) {
                            val formXmlObj = FormXML()
                            // All capture options are strings because they are written into the
                            // capture request XML.
                            formXmlObj.fCount = "1"
                            formXmlObj.fType = "2"
                            formXmlObj.format = "0"
                            formXmlObj.posh = "1"
                            formXmlObj.timeout = "15000"

                            formXmlObj.env = "P" //Add wadh in case of env "P"
                            formXmlObj.wadh =
                                "E0jzJ/P8UopUHAieZn8CKqS4WPMi5ZSYXgfnlfkWjrc="
                            // The local deviceInfo string shadows the field. The parsed result is
                            // stored in the field, which the capture branch later reads, so the
                            // capture result must come after a successful scan-info result or the
                            // lateinit field throws.
                            this.deviceInfo = SplitXML().splitDeviceInfo(deviceInfo)

                            formXmlObj.formCaptureRequestXML()

                            if (selectedCaptureXml!!.isNotEmpty()) {
                                //If capture XML is present, calling for the capture request
                                val captureIntent = Intent()

                                // Starting the capture returns to this method with
                                // SCAN_CAPTURE_REQUEST.
                                captureIntent.action = Constants.CUSTOM_ACTION_CAPTURE_FINGERPRINT
                                captureIntent.putExtra("PID_OPTIONS", selectedCaptureXml)
                                startActivityForResult(captureIntent, Constants.SCAN_CAPTURE_REQUEST)
                            }
                        } else {
                            viewModel.showMessage("Error!", "No device info found", false)
                        }
                    } else {
                        viewModel.showMessage("Error!", "Please connect device", false)
                    }
                }
            }
            if (requestCode == Constants.SCAN_CAPTURE_REQUEST) {
                val pidXml = data?.getStringExtra("PID_DATA")
                isValidString(pidXml)
                // A null parse result asks the user to scan again instead of showing the device's
                // error info.
                val captureResponse = SplitXML().splitCaptureResponse(pidXml)
                if (captureResponse != null) {

                    val sessionKey = captureResponse.getSessionKey()
                    val hmac = captureResponse.getHmac()
                    val pidData = captureResponse.getPiddata()

                    // The eKYC request is sent only when the session key, HMAC and PID data are
                    // all present. Otherwise the capture's own error info is shown.
                    if (isValidString(sessionKey) && isValidString(
                            hmac
                        ) && isValidString(pidData)
                    ) {
                        //Handle the response data here
                        //If capture output response is good, send it for the eKYC request

                        if (isValidString(deviceInfo.dpId)) {
                            // Device fields replace the capture values only when non-empty, so an
                            // empty device field keeps whatever the capture response held.
                            captureResponse.dpID = deviceInfo.dpId
                        }
                        if (isValidString(deviceInfo.rdsId)) {
                            captureResponse.rdsID = deviceInfo.rdsId
                        }
                        if (isValidString(deviceInfo.rdsVer)) {
                            captureResponse.rdsVer = deviceInfo.rdsVer
                        }
                        if (isValidString(deviceInfo.dc)) {
                            captureResponse.dc = deviceInfo.dc
                        }
                        if (isValidString(deviceInfo.mi)) {
                            captureResponse.mi = deviceInfo.mi
                        }

                        if (isValidString(deviceInfo.mc)) {
                            captureResponse.mc = deviceInfo.mc
                        }
                        if (isValidString(deviceInfo.dpId)) {
                            captureResponse.dpID = deviceInfo.dpId
                        }
                        if (isValidString(deviceInfo.pidDatatype)) {
                            captureResponse.pidDatatype = deviceInfo.pidDatatype
                        }

                        viewModel.ekyc(captureResponse, pidXml!!)

                    } else {

                        //If capture output contains error, show its error info
                        val errInfo = captureResponse.errInfo
                        Toast.makeText(
                            this,
                            errInfo,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else viewModel.showMessage("Error!", "Retry finger print scan", false)
            }
        }
        // A cancelled result shows the same toast for every request code, camera included.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(
                this,
                getString(R.string.fingpay_ekyc_error_user_cancelled),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    @ExperimentalMaterialApi
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This forces light mode to match darkTheme = false below.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        setContent {
            // The theme config is null if the activity was started without launch().
            MicroATMEKYCTheme(darkTheme = false, EKycApp.instance.eKycConfig?.ekycTheme)
            {
                OnCreateContent(this@EKycActivity)
            }
        }
    }

    companion object {
        fun launch(
            context: Context,
            config: EKycConfig,
            launcher: ActivityResultLauncher<Intent>
        ) {
            // The config is handed over through the EKycApp singleton, not the Intent, so it has
            // to be set before the activity is created.
            EKycApp.instance.eKycConfig = config
            val intent = Intent(context, EKycActivity::class.java)
            launcher.launch(intent)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == IMAGES.CAMERA_PERM_CODE) {
            // An empty grant array means the request was interrupted before the user answered.
            if (grantResults.isNotEmpty()) {
                // Only the first permission result decides whether the camera opens.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Camera permission is required to use camera.", Toast.LENGTH_SHORT).show()
                    return
                }
                dispatchTakePictureIntent()
            } else {
                Toast.makeText(this, "Camera and Storage permission is required to use camera.", Toast.LENGTH_SHORT).show()
            }
        }
        // super is called for every request code, including after the camera request is handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    object IMAGES {

        /**
         * These are string keys that identify each document image.
         */
        const val IMAGE_AADHAR_BACK = "aadhar_back"
        const val IMAGE_AADHAR_FRONT = "aadhar_front"
        const val IMAGE_PAN = "aadhar_pan"
        const val IMAGE_CANCELLED_CHECK = "cancelled_check"
        const val IMAGE_TRADE_PROOF = "trade_proof_business"

        /**
         * These codes are matched in onActivityResult and onRequestPermissionsResult to tell
         * results apart.
         */
        const val CAMERA_REQUEST_CODE = 102
        const val CAMERA_PERM_CODE = 101
        const val STORAGE_REQUEST_CODE = 102
        const val GALLERY_REQUEST_CODE = 105


    }

}
