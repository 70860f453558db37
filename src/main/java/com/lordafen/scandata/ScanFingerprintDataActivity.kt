/*
 * Lets the user pick a biometric capture device from a JSON list passed in the launching intent,
 * starts that device's capture app and returns the captured data to the caller. startWithResult
 * packs the device list and request flags into extras, onCreate reads them back to fill the list,
 * and onDeviceSelected sends the chosen device down either the face path or the fingerprint path.
 * Each path builds its request from the device's entry for the first flag that is set, with ekyc
 * checked before aeps and aeps before 2fa. Each path's launcher then checks the reply. Every exit
 * goes through goBackWith, which finishes with RESULT_OK and reports the status, the data and the
 * capture type as extras.
 */
package com.lordafen.scandata

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordafen.scandata.xml.SplitXML
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ScanFingerprintDataActivity : AppCompatActivity(), DeviceAdapter.OnDeviceItemClickListener {
    private lateinit var loadingDialog: LoadingDialog

    /**
     * Set by onDeviceSelected before any capture or install check, which read its package name and
     * request strings.
     */
    private var selectedDevice: AepsDeviceList? = null

    private var rootLayout: ConstraintLayout? = null

    private var requestaeps: Boolean = false
    private var requestekyc: Boolean = false
    private var request2fa: Boolean = false
    private var isFaceAuthAvailable: Boolean = false
    /**
     * Becomes "FINGER" or "FACE" once a capture starts, and stays null if the screen is closed
     * before that; goBackWith sends it in either case.
     */
    private var captureType: String? = null
    private var pidOptionWadh: String = ""

    private var debugText: TextView? = null


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_fingerprint_data)

        rootLayout = findViewById(R.id.parent)

        // Closing reports CANCELLED with empty data as a normal RESULT_OK result, not as a
        // cancelled activity result.
        findViewById<ImageView>(R.id.close).setOnClickListener {
            goBackWith(
                "CANCELLED",
                ""
            )
        }

        requestaeps = intent.getBooleanExtra("requestaeps", false)
        requestekyc = intent.getBooleanExtra("requestekyc", false)
        request2fa = intent.getBooleanExtra("request2fa", false)
        isFaceAuthAvailable = intent.getBooleanExtra("isFaceAuthAvailable", false)

        pidOptionWadh = intent.getStringExtra("pidOptionWadh").toString()


        loadingDialog = LoadingDialog.newInstance("Loading...")

        val deviceListJson = intent.getStringExtra(Constants.INTENTS.DEVICE_LIST).toString()

        val listType: Type = object : TypeToken<ArrayList<AepsDeviceList?>?>() {}.getType()

        val devices = Gson().fromJson<ArrayList<AepsDeviceList>>(deviceListJson, listType)
        val adapterList = ArrayList<AepsDeviceList>()

        // Without face authentication, entries for the face RD package are dropped so that only
        // the other devices are offered; the same package name selects the face path in
        // onDeviceSelected.
        if (!isFaceAuthAvailable) {
            devices.forEach {
                if (it.rdservicepackage != "in.gov.uidai.facerd") adapterList.add(it)
            }
        } else {
            adapterList.addAll(devices)
        }

        val adapter = DeviceAdapter(this, adapterList, this)

        debugText = findViewById<TextView>(R.id.debugText)

        findViewById<RecyclerView>(R.id.rvDeviceList).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }


    override fun onDeviceSelected(device: AepsDeviceList) {
        selectedDevice = device
        try {
            if (device.rdservicepackage == "in.gov.uidai.facerd") {
                startCaptureFace()
            } else {
                // Only the fingerprint path shows the loading dialog, and checkingAppInstallation
                // dismisses it whichever way the check goes.
                loadingDialog.show(supportFragmentManager, "loadingDialog")
                if(checkingAppInstallation())  {
                    startCaptureFingerPrint()
                }
            }
        } catch (e: ActivityNotFoundException) {
            Snackbar.make(rootLayout!!, e.message.toString(), Snackbar.LENGTH_LONG).show()
            // The check is repeated here so that a missing capture app sends the user to its store
            // listing. With no app to show that listing either, the message above is all there is.
            try {
                checkingAppInstallation()
            } catch (storeMissing: ActivityNotFoundException) {
            }
        }
    }


    /**
     * Returns true only when the selected package is installed; otherwise it opens the package's
     * store listing and returns false, so no capture starts for that selection.
     */
    private fun checkingAppInstallation(): Boolean {
        if (!isAppInstalled(this, selectedDevice?.rdservicepackage.toString())) {
            dismissLoading()
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=${selectedDevice?.rdservicepackage}")
            })
        } else {
            dismissLoading()
            return true
        }

        return false
    }


    private fun startCaptureFingerPrint() {
        captureType = "FINGER"
        val captureRequestXml = when {
            requestekyc -> selectedDevice?.requestekyc.toString()
            requestaeps -> selectedDevice?.requestaeps.toString()
            request2fa -> selectedDevice?.request2fa.toString()
            else -> ""
        }
        debugText?.text = captureRequestXml
        val pidOptionWadhReplace = captureRequestXml.replaceWadhValue(pidOptionWadh)
        // When no request flag is set, the else branch gives an empty request, which stays empty
        // after the replacement, so nothing is launched and the list stays open.
        if (pidOptionWadhReplace.isNotEmpty()) {
            Intent().apply {
                action = Constants.CUSTOM_ACTION_CAPTURE_FINGERPRINT
                setPackage(selectedDevice?.rdservicepackage)
                putExtra("PID_OPTIONS", pidOptionWadhReplace)
            }.let { captureDataLauncher.launch(it) }
        }
    }


    @SuppressLint("SetTextI18n")
    private fun startCaptureFace() {
        captureType = "FACE"
        val captureRequestXml = when {
            requestekyc -> selectedDevice?.requestekyc.toString()
            requestaeps -> selectedDevice?.requestaeps.toString()
            request2fa -> selectedDevice?.request2fa.toString()
            else -> ""
        }
        try {
            debugText?.text = "Launching face capture intent..."
            Intent().apply {
                action = Constants.CUSTOM_ACTION_CAPTURE_FACE
                setPackage(selectedDevice?.rdservicepackage)
                putExtra("request", captureRequestXml)
            }.let { captureFaceDataLauncher.launch(it) }
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=${selectedDevice?.rdservicepackage}")
            })
        }
    }


    /**
     * Registered as a property initializer so the launcher exists before the activity starts.
     * Results other than RESULT_OK are ignored, and the device list stays on screen.
     */
    private val captureDataLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val pidDataXml = result.data?.getStringExtra("PID_DATA")
            SplitXML().splitCaptureResponse(pidDataXml)?.let {
                val sessionKey = it.sessionKey
                val hmac = it.hmac
                val piddata = it.piddata
                // A capture counts only when the session key, the HMAC and the PID data all have
                // non-blank content; otherwise the parser's error info is shown and the user can
                // pick again.
                if (isValidString(sessionKey) && isValidString(hmac) && isValidString(piddata)) {
                    it.raw = SplitXML.formatRawXml(pidDataXml)
                    nextProceedRequest(SplitXML.formatRawXml(pidDataXml))
                } else {
                    Snackbar.make(rootLayout!!, it.errInfo, Snackbar.LENGTH_LONG).show()
                }
            } ?: run {
                Snackbar.make(rootLayout!!, "Retry! Capture Failed", Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * A reply counts as success only when its XML contains the text errCode="0". Any other
     * RESULT_OK reply, an empty one or a non-OK result shows a retry message and keeps the screen
     * open.
     */
    @SuppressLint("SetTextI18n")
    private val captureFaceDataLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Log.d("ScanFaceDataActivity = ", result.data.toString())
        val responseXml = result.data?.getStringExtra("response")
        if (result.resultCode == Activity.RESULT_OK) {
            if (responseXml.isNullOrEmpty()) {
                Snackbar.make(rootLayout!!, "Retry! Capture Failed", Snackbar.LENGTH_LONG).show()
                return@registerForActivityResult
            }
            try {
                if (responseXml.contains("errCode=\"0\"")) {
                    goBackWith("SUCCESS", responseXml)
                } else {
                    Snackbar.make(rootLayout!!, "Retry! Capture Failed", Snackbar.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                goBackWith("FAILED", e.message.toString())
                e.printStackTrace()
            }
            // This still runs after goBackWith, because finish() does not end this block.
            debugText?.text = "Result = $responseXml"
        } else {
            debugText?.text = "Result FAILED..."
            Snackbar.make(rootLayout!!, "Retry! Capture Failed", Snackbar.LENGTH_LONG).show()
        }
    }


    /**
     * Hands the formatted PID XML back to the caller as a SUCCESS result.
     */
    private fun nextProceedRequest(piddata: String) {

        goBackWith("SUCCESS", piddata)

    }


    // True when the string is non-null and has content after trimming control/space characters.
    private fun isValidString(value: String?): Boolean {
        if (value == null) return false

        // Skips characters at or below the space character from the front, then from the back, and
        // checks what lies between them. For "  a " start stops at 2 and end at 2, leaving "a", so
        // the result is true. For "   " start runs past end to 3, leaving an empty range and
        // false. An empty string skips the loop, and the range 0..0 also gives false.
        var start = 0
        var end = value.length - 1
        var foundStart = false

        while (start <= end) {
            val char = if (!foundStart) value[start] else value[end]
            if (!foundStart) {
                if (char > ' ') {
                    foundStart = true
                } else {
                    start++
                }
            } else {
                if (char > ' ') {
                    break
                } else {
                    end--
                }
            }
        }

        return value.subSequence(start, end + 1).toString().isNotEmpty()
    }


    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        // Any package the package manager knows counts as installed; only NameNotFoundException
        // means it is absent.
        return try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Every outcome, including CANCELLED and FAILED, returns with RESULT_OK, so callers must read
     * the status extra rather than the result code.
     */
    private fun goBackWith(status: String, data: String) {
        val resultIntent = Intent().apply {
            putExtra(Constants.INTENTS.CAPTURE_DATA_STATUS, status)
            putExtra(Constants.INTENTS.CAPTURE_DATA, data)
            putExtra(Constants.INTENTS.CAPTURE_TYPE, captureType)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun dismissLoading() {
        // The isInitialized check keeps a call made before onCreate assigns the dialog from
        // throwing UninitializedPropertyAccessException.
        if (::loadingDialog.isInitialized) {
            loadingDialog.dismiss()
        }
    }


    // Replaces the wadh attribute value in the PID options XML.
    private fun String.replaceWadhValue(newValue: String): String {
        // Only a wadh attribute with at least one character between its quotes is matched. For
        // wadh="abc" and the new value xyz the result holds wadh="xyz"; a request without such an
        // attribute comes back unchanged.
        val regex = "wadh=\"([^\"]+)\"".toRegex()
        return this.replace(regex, "wadh=\"$newValue\"")
    }


    companion object {
        @JvmStatic
        fun startWithResult(
            activity: Activity,
            aepsDeviceList: ArrayList<AepsDeviceList>,
            request2fa: Boolean,
            requestaeps: Boolean,
            requestekyc: Boolean,
            isFaceAuthAvailable: Boolean,
            pidOptionWadh: String
        ) {
            // The extra keys used here must match the ones read in onCreate. The result reaches
            // the caller's onActivityResult under Constants.CAPTURE_DATA_REQUEST.
            val intent = Intent(activity, ScanFingerprintDataActivity::class.java)
            intent.putExtra(Constants.INTENTS.DEVICE_LIST, Gson().toJson(aepsDeviceList))
            intent.putExtra("requestaeps", requestaeps)
            intent.putExtra("request2fa", request2fa)
            intent.putExtra("requestekyc", requestekyc)
            intent.putExtra("isFaceAuthAvailable", isFaceAuthAvailable)
            intent.putExtra("pidOptionWadh", pidOptionWadh)
            activity.startActivityForResult(intent, Constants.CAPTURE_DATA_REQUEST)
        }
    }
}
