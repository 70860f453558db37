/*
 * Runs a fingerprint authentication screen in which the user picks a biometric device, the
 * device's RD service app is asked first for its status and then for a capture, and the captured
 * PID XML is posted to a server for a 2FA result. A tap in the device list calls onDeviceSelected,
 * which checks its preconditions and calls startCaptureFingerPrint. Results then pass through
 * scanInfoLauncher and captureDataLauncher to nextProceedRequest, whose Volley callbacks hand off
 * to result dialogs. The selected device, type2fa, spKey and the in-flight flag are shared by all
 * these steps. The status set by goBackWith reaches a caller only when the screen was opened
 * through startWithResult.
 */
package com.lordafen.aepssdk.ui.authenticate

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.lordafen.aepssdk.R
import com.lordafen.aepssdk.app.AepsApplication
import com.lordafen.aepssdk.data.AepsDeviceList
import com.lordafen.aepssdk.data.CaptureResponse
import com.lordafen.aepssdk.data.DeviceInfo
import com.lordafen.aepssdk.data.Provider
import com.lordafen.aepssdk.ui.action.ResponseDisplayDialog
import com.lordafen.aepssdk.ui.common.LoadingDialog
import com.lordafen.aepssdk.util.Constants
import com.lordafen.aepssdk.util.SharedPref
import com.lordafen.aepssdk.util.config.AepsConfiguration
import com.lordafen.aepssdk.util.xml.FormXML
import com.lordafen.aepssdk.util.xml.SplitXML
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject

/**
 * Receives device taps as the adapter's listener, so onDeviceSelected is the only entry into the
 * capture flow.
 */
@SuppressLint("SetTextI18n")
class AuthenticateActivity : AppCompatActivity(), DeviceAdapter.OnDeviceItemClickListener {
    private lateinit var aepsConfiguration: AepsConfiguration
    private lateinit var rootLayout: ConstraintLayout
    /**
     * Read from the launch intent, or set to "WAP" or "WAPY" by onRadioButtonClicked when SP key
     * selection is enabled.
     */
    private lateinit var spKey: String
    /**
     * Chooses the terms text, the PID options sent to the RD app, the close behaviour and the
     * result dialog; the branches handle "EKYC", "TXN" and "DAILY".
     */
    private lateinit var type2fa: String
    private lateinit var bankiin: String
    /**
     * Assigned in onDeviceSelected or restored in onCreate; both launcher callbacks and
     * checkingAppInstallation read it, so it must be set before any of them runs.
     */
    private lateinit var selectedDevice: AepsDeviceList
    /**
     * Filled from the DEVICE_INFO extra once the RD service reports a usable state.
     */
    private var deviceInfo: DeviceInfo? = null
    private var enableSpKeySelection = false
    /**
     * True only when the terms text for the current type2fa is non-empty; the checkbox must then
     * be ticked before a capture starts.
     */
    private var enableTermsSelection = false
    /**
     * Set just before the 2FA POST and cleared in its error callback; while it is true,
     * onDeviceSelected refuses to start another capture.
     */
    private var isStarted2faApiCall = false
    private lateinit var checkbox: CheckBox

    companion object {
        /**
         * Bundle key for the selected device's index in the setting's device list.
         */
        private const val SELECTED_DEVICE = "selectedDevice"

        /**
         * Opens the screen without waiting for a result, so a status set by goBackWith is not
         * delivered anywhere; bankiin defaults to empty.
         */
        fun start(
            context: Context,
            spKey: String,
            type2fa: String,
            enableSpKeySelection: Boolean,
            bankiin: String = ""
        ) {
            val intent = Intent(context, AuthenticateActivity::class.java)
                .setAction("com.clareinfo.android.sdk.aeps.authenticate")
            intent.putExtra(Constants.INTENTS.AUTH_SP_KEY, spKey)
            intent.putExtra(Constants.INTENTS.AUTH_2FA_TYPE, type2fa)
            intent.putExtra(Constants.INTENTS.AUTH_BANK_IIN, bankiin)
            intent.putExtra(Constants.INTENTS.AUTH_ENABLE_SP_KEY_SELECTION, enableSpKeySelection)
            context.startActivity(intent)
        }

        /**
         * Same extras as start, but uses Constants.AUTH_TXN_REQUEST as the request code so the
         * caller's onActivityResult receives the TXN_AUTH_STATUS and TXN_2FA_ID extras.
         */
        fun startWithResult(
            activity: Activity,
            spKey: String,
            type2fa: String,
            enableSpKeySelection: Boolean,
            bankiin: String = ""
        ) {
            val intent = Intent(activity, AuthenticateActivity::class.java)
                .setAction("com.clareinfo.android.sdk.aeps.authenticate")

            intent.putExtra(Constants.INTENTS.AUTH_SP_KEY, spKey)
            intent.putExtra(Constants.INTENTS.AUTH_2FA_TYPE, type2fa)
            intent.putExtra(Constants.INTENTS.AUTH_BANK_IIN, bankiin)
            intent.putExtra(Constants.INTENTS.AUTH_ENABLE_SP_KEY_SELECTION, enableSpKeySelection)
            activity.startActivityForResult(intent, Constants.AUTH_TXN_REQUEST)
        }
    }

    /**
     * Handles the RD app's info reply. Any result code other than RESULT_OK is ignored and no
     * message is shown.
     */
    private val scanInfoLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val intent = it.data
                val dnc = intent?.getStringExtra("DNC")
                val dnr = intent?.getStringExtra("DNR")
                val devicesInfo = intent?.getStringExtra("DEVICE_INFO")
                val rdServiceInfo = intent?.getStringExtra("RD_SERVICE_INFO")
                val msg: String
                // The checks run in order, and the first one that fails picks the message: DNC
                // present, then DNR present, then empty RD info, then RD info that does not parse,
                // then blank device info.
                if (dnc != null) {
                    msg = "Device not connected"
                } else if (dnr != null) {
                    msg = "Device not registered"
                } else if (rdServiceInfo.isNullOrEmpty()) {
                    msg = "RD Info empty"
                } else {
                    if (SplitXML().splitRDServiceInfo(rdServiceInfo) != null) {
                        if (devicesInfo?.isValidString() == true) {
                            deviceInfo = SplitXML().splitDeviceInfo(devicesInfo)
                            val formXml = FormXML().apply {
                                fCount = "1" // requesting for 1 finger
                                fType = "0"
                                format = "0" // 0 For Xml, 1 For Protobuf
                                posh = "1"
                                timeout = "15000"
                                wadh = ""
                                env = "P"
                            }
                            var pidOption = ""
                            // EKYC uses the device's eKYC PID options, while TXN and DAILY share
                            // the 2FA options; any other type leaves pidOption empty, so no
                            // capture is launched.
                            when (type2fa) {
                                "EKYC" -> pidOption = "${selectedDevice.requestekyc}"
                                "TXN" -> pidOption = "${selectedDevice.request2fa}"
                                "DAILY" -> pidOption = "${selectedDevice.request2fa}"
                            }
                            if(pidOption.isNotEmpty()){
                                val rdIntent = Intent()
                                rdIntent.action = Constants.CUSTOM_ACTION_CAPTURE_FINGERPRINT
                                // The capture request is addressed to the selected device's RD
                                // package, and its reply arrives in captureDataLauncher.
                                rdIntent.setPackage(selectedDevice.rdservicepackage)
                                rdIntent.putExtra("PID_OPTIONS", pidOption)
                                captureDataLauncher.launch(rdIntent)
                            }
                            // Leaves the callback on the success path so the Snackbar below is
                            // shown only for a failed check.
                            return@registerForActivityResult
                        } else {
                            msg = "Device info not found"
                        }
                    } else {
                        msg = "Device not connected! Please confirm"
                    }
                }
                Snackbar.make(rootLayout, msg, Snackbar.LENGTH_LONG).show()
            }
        }

    /**
     * Handles the RD app's capture reply: the PID_DATA XML is split, and the capture counts only
     * if the session key, HMAC and PID data are all non-blank.
     */
    private val captureDataLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val intent = it.data
                val response = SplitXML().splitCaptureResponse(intent?.getStringExtra("PID_DATA"))
                val msg: String
                if (response != null) {
                    val sessionKey = response.sessionKey
                    val hmac = response.hmac
                    val pidData = response.piddata
                    if (sessionKey?.isValidString() == true &&
                        hmac?.isValidString() == true &&
                        pidData?.isValidString() == true
                    ) {
                        // The full PID XML is formatted and stored as raw, which
                        // nextProceedRequest sends in the request body.
                        response.raw = SplitXML.formatRawXml(intent?.getStringExtra("PID_DATA"))
                        nextProceedRequest(response)
                        return@registerForActivityResult
                    } else {
                        // A capture with a blank part shows the device's own error info instead.
                        msg = response.errInfo
                    }
                } else {
                    msg = "Retry! Capture Failed"
                }
                Snackbar.make(rootLayout, msg, Snackbar.LENGTH_LONG).show()
            }
        }

    /**
     * Returns true when the RD package is installed; otherwise it opens the store listing for that
     * package and returns false. The startActivity call can throw ActivityNotFoundException, which
     * onDeviceSelected catches.
     */
    private fun checkingAppInstallation(): Boolean {
        if (!isAppInstalled(this, selectedDevice.rdservicepackage.toString())) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=" + selectedDevice.rdservicepackage)
            startActivity(intent)
            return false
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra returns null for a missing extra, and toString on null yields the text
        // "null" rather than an empty string.
        spKey =
            intent.getStringExtra(Constants.INTENTS.AUTH_SP_KEY).toString()
        type2fa =
            intent.getStringExtra(Constants.INTENTS.AUTH_2FA_TYPE).toString()
        bankiin =
            intent.getStringExtra(Constants.INTENTS.AUTH_BANK_IIN).toString()
        // Supplies the device list, terms texts and screen notes; its device order must match the
        // order used for the index saved in onSaveInstanceState.
        val settingResponse =
            AepsApplication.instance.fetchSetting()
        // A re-created screen (the RD app was in front) gets back the device its results are for.
        savedInstanceState?.getInt(SELECTED_DEVICE, -1)?.takeIf { it >= 0 }
            ?.let { selectedDevice = settingResponse.aepsdevicelist[it] }
        enableSpKeySelection =
            intent.getBooleanExtra(Constants.INTENTS.AUTH_ENABLE_SP_KEY_SELECTION, false)
        setContentView(R.layout.activity_aeps_authenticate)
        aepsConfiguration = AepsApplication.instance.fetchAepsConfiguration()
        // Only the last four digits are shown; for example, "123412341234" is displayed as "xxxx
        // xxxx 1234".
        findViewById<TextView>(R.id.tvAadharNumber).text =
            "xxxx xxxx ${aepsConfiguration.retailerDetail?.aadharNumber?.takeLast(4)}"
        rootLayout = findViewById(R.id.parent)

        val config = AepsApplication.instance.fetchAepsConfiguration()
        val providerName = config.provider.toString()
        val lastSavedDate = SharedPref.instance.getString(SharedPref.Key.LAST_2FA_AT)
        val keyName = "LAST_2FA_AT${config.provider}"
        // The diagnostic line is built but hidden.
        findViewById<TextView>(R.id.debugText).also {
            it.text = "Provider =  $providerName | last saved date = $lastSavedDate | keyName = $keyName"
            it.visibility = View.GONE
        }

        checkbox = findViewById(R.id.checkbox)

        val titleView = findViewById<TextView>(R.id.tvTitle)
        val title2faCharge = findViewById<TextView>(R.id.title2faCharge)
        // Only DAILY shows the 2FA charge line. A type2fa outside these three leaves
        // enableTermsSelection false, so the checkbox is hidden below.
        when (type2fa) {
            "EKYC" -> {
                checkbox.text = settingResponse.ekycterms
                enableTermsSelection = !settingResponse.ekycterms.isNullOrEmpty()
                title2faCharge.visibility = View.GONE
            }

            "TXN" -> {
                checkbox.text = settingResponse.aepsefaterms
                enableTermsSelection = !settingResponse.aepsefaterms.isNullOrEmpty()
                titleView.text = "Agent's 2 Factor Authentication"
                title2faCharge.visibility = View.GONE
            }

            "DAILY" -> {
                checkbox.text = settingResponse.aepsefaterms
                enableTermsSelection = !settingResponse.aepsefaterms.isNullOrEmpty()
                titleView.text = "Agent's 2 Factor Authentication"
                title2faCharge.text = "2FA Charge : ${config.twofacharge}"
            }
        }

        if (!enableTermsSelection) {
            checkbox.visibility = View.GONE
        }

        val radioGroup = findViewById<RadioGroup>(R.id.spKeyType)
        // When the radio group is hidden, spKey stays as it came in the launch intent.
        if (!enableSpKeySelection) {
            radioGroup.visibility = View.GONE
        }

        findViewById<TextView>(R.id.textView).text = settingResponse.aepsscreennotes.toString()

        findViewById<ImageView>(R.id.close).setOnClickListener {
            // For TXN, closing reports "CANCELLED" with an empty 2FA id; other types finish
            // without setting a result.
            if (type2fa == "TXN") {
                goBackWith("CANCELLED", "")
            } else {
                finish()
            }
        }

        // The adapter reports taps back through onDeviceSelected.
        val deviceAdapter =
            DeviceAdapter(this, settingResponse.aepsdevicelist, deviceItemClickListener = this)
        findViewById<RecyclerView>(R.id.rvDeviceList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = deviceAdapter
        }
    }


    /**
     * Saves the device's position in the list; for the third device, 2 is stored. indexOf returns
     * -1 when the device is not found, and onCreate drops negative values.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::selectedDevice.isInitialized) {
            outState.putInt(SELECTED_DEVICE, AepsApplication.instance.fetchSetting().aepsdevicelist.indexOf(selectedDevice))
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which is mapped to
     * false.
     */
    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            val packageManager = context.packageManager
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Treats null, "" and text made only of characters at or below a space, such as " \n", as
     * invalid.
     */
    private fun String?.isValidString() = this != null && this.trim { it <= ' ' }.isNotEmpty()

    /**
     * RESULT_OK is set even for a cancel, so callers must read the outcome from the
     * TXN_AUTH_STATUS extra.
     */
    private fun goBackWith(authStatus: String, txnId2fa: String) {
        val intent = Intent()
        intent.putExtra(Constants.INTENTS.TXN_AUTH_STATUS, authStatus)
        intent.putExtra(Constants.INTENTS.TXN_2FA_ID, txnId2fa)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Maps the configured provider to the type query value, and any unlisted provider sends an
     * empty type. The body is JSON that holds the retailer's apiToken and a request object with
     * latitude, longitude and the raw PID XML.
     */
    private fun nextProceedRequest(response: CaptureResponse) {
        val endpoint = when (aepsConfiguration.provider) {
            Provider.PAYSPRINT -> {
                "paysprint"
            }

            Provider.YESBANK -> {
                "yesbank"
            }

            Provider.LORDAFEN -> {
                "lordafen"
            }

            Provider.EKO -> {
                "eko"
            }

            Provider.PAYTM -> {
                "paytm"
            }

            Provider.INSTANTPAY -> {
                "instantpay"
            }

            Provider.FINGPAY -> {
                "fingpay"
            }

            else -> {
                ""
            }
        }
        // The host comes from the SSL pinning configuration's domain; spKey, type2fa and bankiin
        // travel as query parameters.
        val url =
            "https://${aepsConfiguration.sslPinningConfiguration?.domain}/ws/mobile/v5/aeps2fa?format=json&type=$endpoint&sp_key=$spKey&2fatype=$type2fa&bankiin=$bankiin"

        val queue = Volley.newRequestQueue(this)
        val postData = JSONObject().apply {
            put("apiToken", aepsConfiguration.retailerDetail?.apiToken)
            put("request", JSONObject().apply {
                put("latitude", aepsConfiguration.lat.toString())
                put("longitude", aepsConfiguration.lng.toString())
                put("raw", response.raw)
            })
        }
        // Set before the request is queued, so a device tap during the call is refused.
        isStarted2faApiCall = true
        val loadingDialog = LoadingDialog.newInstance(getString(R.string.aeps_2fa_loading))
        // The loading dialog is not dismissed on success here; it is passed to the dialog's
        // listener instead.
        loadingDialog.show(supportFragmentManager, "loadingDialog")
        val settingResponse = AepsApplication.instance.fetchSetting()
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, postData,
            { jsonResponse ->
                var msg = "OK"
                // msg stays "OK" unless statuscode is "SUCCESS", and it is shown only in the TXN
                // dialog as extra text.
                if (jsonResponse.getString("statuscode") == "SUCCESS") {
                    msg = "Proceed with customer's fingerprint"
                }
                // getString throws a JSONException if txnid2fa is absent from the response.
                val txnId2fa = jsonResponse.getString("txnid2fa")
                // TXN gets a dialog with the extra message and blank button labels; other types
                // get a dialog showing only the status.
                val dialog = if (type2fa == "TXN") {
                    ResponseDisplayDialog.newInstance(
                        jsonResponse.getString("status"),
                        false,
                        btnPositive = "",
                        btnNegative = "",
                        extraMsg = msg
                    )
                } else {
                    ResponseDisplayDialog.newInstance(jsonResponse.getString("status"))
                }
                // The listener receives the activity, the loading dialog, the 2FA id and the full
                // response for the next step.
                dialog.setListener(
                    DisplayMessageListener(
                        activity = this,
                        loadingDialog = loadingDialog,
                        txnId2fa = txnId2fa,
                        jsonResponse = jsonResponse
                    )
                )
                dialog.show(supportFragmentManager, "displayMessageDialog")
            },
            { error ->
                isStarted2faApiCall = false
                // On failure the flag is cleared and loading dismissed before the error is shown,
                // and the retry listener handles what follows.
                loadingDialog.dismiss()
                val errorDialog = ResponseDisplayDialog.newInstance(error.message.toString())
                errorDialog.setListener(RetryDialogListener(activity = this))
                errorDialog.show(supportFragmentManager, "displayMessageDialog")
            }
        )
        // The setting is in seconds and Volley expects milliseconds: 30 becomes 30000 ms. The 2FA
        // POST is not idempotent, so a timed-out one is not sent again.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            settingResponse.aeps2faapitimeout * 1000,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        queue.add(jsonObjectRequest)
        // Each attempt has its own queue: it is stopped once its request is done.
        queue.addRequestFinishedListener<Any> { queue.stop() }
    }

    /**
     * Receives a View so it can serve as a click handler. Unchecked events and views other than
     * the two radio buttons leave spKey unchanged.
     */
    fun onRadioButtonClicked(view: View) {
        if (view is RadioButton) {
            val checked = view.isChecked
            when (view.getId()) {
                R.id.radio_aeps -> if (checked) {
                    spKey = "WAP"
                }

                R.id.radio_aadhar_pay -> if (checked) {
                    spKey = "WAPY"
                }
            }
        }
    }

    /**
     * From here fingerprint process start
     * */
    private fun startCaptureFingerPrint() {
        // Asks the RD app for device info first; the capture is requested only from
        // scanInfoLauncher after that reply passes its checks.
        val intent = Intent()
        intent.action = Constants.CUSTOM_ACTION_INFO_FINGERPRINT
        intent.setPackage(selectedDevice.rdservicepackage)
        scanInfoLauncher.launch(intent)
    }

    /**
     * The device is stored before any check, so even a refused tap replaces the device the
     * launcher callbacks read. The checks run in order: a request in flight, a missing SP key
     * type, unticked required terms, then the RD app being installed.
     */
    override fun onDeviceSelected(device: AepsDeviceList) {
        selectedDevice = device
        try {
            if (isStarted2faApiCall) {
                Snackbar.make(rootLayout, "Please wait till first 2fa request finish", Snackbar.LENGTH_LONG)
                    .show()
                return
            }
            if (enableSpKeySelection && spKey.isEmpty()) {
                Snackbar.make(rootLayout, "Please select type AEPS | Aadhar Pay", Snackbar.LENGTH_LONG)
                    .show()
                return
            }
            if (!checkbox.isChecked && enableTermsSelection) {
                Snackbar.make(rootLayout, "Please check terms", Snackbar.LENGTH_LONG).show()
                return
            }
            if (checkingAppInstallation()) {
                startCaptureFingerPrint()
            }
        } catch (e: ActivityNotFoundException) {
            // Reached when neither the RD app's info action nor the store listing can be started.
            Snackbar.make(rootLayout, e.message.toString(), Snackbar.LENGTH_LONG).show()
            // With no app to show the store listing either, the message above is all there is.
            try {
                // Tries the store listing again, and a second ActivityNotFoundException is
                // swallowed.
                checkingAppInstallation()
            } catch (storeMissing: ActivityNotFoundException) {
            }
        }
    }
}
