/*
 * Holds the Compose state of the eKYC screen and runs its three server steps in a fixed order.
 * submitKycDetails moves FORM to FINGERPRINT, ekyc moves FINGERPRINT to OTP, and verifyOtp stores
 * the returned credentials through SharedPref and moves to DONE. All three go through post. It
 * adds the config's token, IMEI and location to the step's fields, sends the form with OkHttp off
 * the main thread, and hands the answer back on the main looper. onSuccess runs only for a SUCCESS
 * status; any other answer or a network failure goes to showMessage and leaves the screen where it
 * was.
 */
package com.welsaro.android.sdk.ekyc

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * State of the eKYC screen and its server calls: the KYC form is submitted, the fingerprint eKYC
 * sends an OTP to the merchant, and the verified OTP finishes the KYC.
 */
class EKycViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The steps in the order the calls above move through them; the value of screen picks which
     * one the UI shows.
     */
    enum class Screen { FORM, FINGERPRINT, OTP, DONE }

    /** A message for the dialog; success tells the caller's result. */
    class Message(val title: String, val message: String, val success: Boolean)

    /**
     * Read once, when the view model is built. When it is null, post still sends, with an empty
     * token, IMEI and domain and a location of 0.0.
     */
    private val config: EKycConfig? = EKycApp.getInstance().eKycConfig
    private val client = OkHttpClient()
    /**
     * OkHttp calls its callbacks on a background thread, so the state changes they make are posted
     * here to the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The first step comes from the config's two approval flags. A null config or a first flag
     * that is not true gives FORM. Both flags set give DONE. Only the first flag set gives
     * FINGERPRINT.
     */
    val screen = mutableStateOf(
        when {
            config?.isfingpaykycapproved != true -> Screen.FORM
            // config is known to be non-null here, because the branch above takes the null case.
            config.isfingpayv2kycapproved -> Screen.DONE
            else -> Screen.FINGERPRINT
        }
    )
    /**
     * True from the moment a request is queued until its failure or answer reaches the main
     * thread.
     */
    val loading = mutableStateOf(false)
    val message = mutableStateOf<Message?>(null)
    /** Set with the last message shown: what the screen gives back to the caller. */
    val result = mutableStateOf<Message?>(null)

    /**
     * The form fields start empty and may hold null; post sends a null value as an empty string.
     */
    val firstName: MutableState<String?> = mutableStateOf("")
    val middleName: MutableState<String?> = mutableStateOf("")
    val lastName: MutableState<String?> = mutableStateOf("")
    val phone: MutableState<String?> = mutableStateOf("")
    val address: MutableState<String?> = mutableStateOf("")
    val address2: MutableState<String?> = mutableStateOf("")
    val city: MutableState<String?> = mutableStateOf("")
    val district: MutableState<String?> = mutableStateOf("")
    val pincode: MutableState<String?> = mutableStateOf("")
    val companyLegalName: MutableState<String?> = mutableStateOf("")
    val email: MutableState<String?> = mutableStateOf("")
    val aadhar: MutableState<String?> = mutableStateOf("")
    val pan: MutableState<String?> = mutableStateOf("")
    val pin: MutableState<String?> = mutableStateOf("")
    val matmSerialNumber: MutableState<String?> = mutableStateOf("")
    val companyBankAccountNumber: MutableState<String?> = mutableStateOf("")
    val bankIfsc: MutableState<String?> = mutableStateOf("")
    val companyBankName: MutableState<String?> = mutableStateOf("")
    val bankAccountName: MutableState<String?> = mutableStateOf("")
    val bankBranchName: MutableState<String?> = mutableStateOf("")
    val shopAddress: MutableState<String?> = mutableStateOf("")
    val shopCity: MutableState<String?> = mutableStateOf("")
    val shopDistrict: MutableState<String?> = mutableStateOf("")
    val shopPincode: MutableState<String?> = mutableStateOf("")
    val otp = mutableStateOf("")

    /**
     * The picked images stay null until the form sets them, and then go out as empty strings.
     */
    val aadharFront: MutableState<String?> = mutableStateOf(null)
    val aadharBack: MutableState<String?> = mutableStateOf(null)
    val panImage: MutableState<String?> = mutableStateOf(null)
    val tradeProofImage: MutableState<String?> = mutableStateOf(null)
    val checkImage: MutableState<String?> = mutableStateOf(null)

    /**
     * Typed as read-only State, so the UI can read these flags but not change them.
     */
    val aadharFrontEnabled: State<Boolean> = mutableStateOf(true)
    // No part of the form captures the Aadhaar back, so it is not asked for.
    val aadharBackEnabled: State<Boolean> = mutableStateOf(false)
    val panImageEnabled: State<Boolean> = mutableStateOf(true)
    val tradeProofImageEnabled: State<Boolean> = mutableStateOf(true)
    val checkImageEnabled: State<Boolean> = mutableStateOf(true)

    /**
     * The order of this list matters: merchantStateId is derived from a state's position in it.
     */
    val stateList = listOf(
        "Andaman and Nicobar Islands", "Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar",
        "Chandigarh", "Chhattisgarh", "Dadra and Nagar Haveli and Daman and Diu", "Delhi", "Goa",
        "Gujarat", "Haryana", "Himachal Pradesh", "Jammu and Kashmir", "Jharkhand", "Karnataka",
        "Kerala", "Ladakh", "Lakshadweep", "Madhya Pradesh", "Maharashtra", "Manipur", "Meghalaya",
        "Mizoram", "Nagaland", "Odisha", "Puducherry", "Punjab", "Rajasthan", "Sikkim",
        "Tamil Nadu", "Telangana", "Tripura", "Uttar Pradesh", "Uttarakhand", "West Bengal"
    )
    val merchantState = mutableStateOf("")
    val shopState = mutableStateOf("")
    /** The picked state's number in stateList (from 1), null while none is picked. */
    val merchantStateId: State<String?> = derivedStateOf {
        // For example, "Assam" is at index 3 and gives "4". An empty or unknown name gives -1,
        // which maps to null and is then sent as "".
        stateList.indexOf(merchantState.value).takeIf { it >= 0 }?.let { (it + 1).toString() }
    }

    val companyTypes = listOf("Proprietorship", "Partnership", "Private Limited", "Public Limited", "LLP")
    /**
     * Starts on the first type, "Proprietorship", so the form always has a type to send.
     */
    val companyTypeString = mutableStateOf(companyTypes[0])

    init {
        // This must run before verifyOtp can store anything: while SharedPref has no preferences,
        // its putString does nothing.
        SharedPref.instance.init(application)
        // A KYC that is already complete fills both message and result at once, so the caller gets
        // a success result without any server call.
        if (screen.value == Screen.DONE) showMessage("e-KYC", "e-KYC is already approved", true)
    }

    /**
     * Sends every field of the form in one post. Only a SUCCESS answer moves on to the fingerprint
     * step; an error keeps the form open with its entries.
     */
    fun submitKycDetails() {
        post("ekyc/submit", mapOf(
            "firstName" to firstName.value, "middleName" to middleName.value, "lastName" to lastName.value,
            "phone" to phone.value, "email" to email.value,
            "address" to address.value, "address2" to address2.value, "stateId" to merchantStateId.value,
            "state" to merchantState.value, "city" to city.value, "district" to district.value,
            "pincode" to pincode.value, "companyLegalName" to companyLegalName.value,
            "companyType" to companyTypeString.value, "aadhar" to aadhar.value, "pan" to pan.value,
            "pin" to pin.value, "matmSerialNumber" to matmSerialNumber.value,
            "accountNumber" to companyBankAccountNumber.value, "ifsc" to bankIfsc.value,
            "bankName" to companyBankName.value, "accountName" to bankAccountName.value,
            "branch" to bankBranchName.value, "shopAddress" to shopAddress.value,
            "shopState" to shopState.value, "shopCity" to shopCity.value,
            "shopDistrict" to shopDistrict.value, "shopPincode" to shopPincode.value,
            "aadharFront" to aadharFront.value, "aadharBack" to aadharBack.value,
            "panImage" to panImage.value, "tradeProofImage" to tradeProofImage.value,
            "checkImage" to checkImage.value
        )) {
            screen.value = Screen.FINGERPRINT
        }
    }

    /**
     * Sends the whole PID XML together with the parts SplitXML read out of it; the fields that
     * were absent go out as "".
     */
    fun ekyc(captureResponse: CaptureResponse, pidXml: String) {
        post("ekyc/fingerprint", mapOf(
            "pidData" to pidXml, "sessionKey" to captureResponse.sessionKey, "hmac" to captureResponse.hmac,
            "ci" to captureResponse.ci, "piddata" to captureResponse.piddata,
            "pidDatatype" to captureResponse.pidDatatype, "dpId" to captureResponse.dpID,
            "rdsId" to captureResponse.rdsID, "rdsVer" to captureResponse.rdsVer, "dc" to captureResponse.dc,
            "mi" to captureResponse.mi, "mc" to captureResponse.mc
        )) {
            // Clears any earlier entry, so the OTP screen always opens empty.
            otp.value = ""
            screen.value = Screen.OTP
        }
    }

    fun updateOtp(value: String) {
        // Keeps only the digits and then the first six of them. For example, "12-34 5678" becomes
        // "12345678" and then "123456".
        otp.value = value.filter { it.isDigit() }.take(6)
    }

    fun verifyOtp() {
        // On success, the merchant id, mobile number and super merchant id from the answer are
        // stored. optString gives "" for a missing key, so a partial answer stores empty strings.
        post("ekyc/verifyotp", mapOf("otp" to otp.value)) { json ->
            SharedPref.instance.putString(SharedPref.Key.MERCHANT_USERID, json.optString("merchantUserId"))
            SharedPref.instance.putString(SharedPref.Key.MOBILE_NUMBER, json.optString("mobileNumber"))
            SharedPref.instance.putString(SharedPref.Key.SUPER_MERCHANTID, json.optString("superMerchantId"))
            screen.value = Screen.DONE
            showMessage("Success", json.optString("message"), true)
        }
    }

    /**
     * The same Message goes to both states. message drives the dialog; result is what
     * OnCreateContent returns to the caller.
     */
    fun showMessage(title: String, message: String, success: Boolean) {
        val shown = Message(title, message, success)
        this.message.value = shown
        result.value = shown
    }

    /**
     * Closes only the dialog; result keeps the last message for the caller.
     */
    fun dismiss() {
        message.value = null
    }

    /** Posts the form with the merchant's token, device and place; onSuccess gets an answer of status SUCCESS. */
    private fun post(path: String, params: Map<String, String?>, onSuccess: (JSONObject) -> Unit) {
        // The four fixed fields come first, then the step's own fields; a duplicate key would be
        // added twice, not replaced.
        val body = FormBody.Builder()
            .add("API_TOKEN", config?.token ?: "")
            .add("IMEI", config?.imei ?: "")
            .add("LAT", (config?.lat ?: 0.0).toString())
            .add("LNG", (config?.lng ?: 0.0).toString())
        // A null value is sent as an empty string, so every key of params appears in the body.
        params.forEach { (key, value) -> body.add(key, value ?: "") }
        // A trailing slash on the domain is dropped before "/" and the path are added. So a domain
        // "x/" with "ekyc/submit" gives "x/ekyc/submit", not "x//ekyc/submit".
        val request = Request.Builder().url((config?.domain ?: "").trimEnd('/') + "/" + path)
            .post(body.build()).build()
        // Set before the call is queued; each of the two callbacks clears it on the main thread.
        loading.value = true
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post {
                    loading.value = false
                    // A failure with no exception message shows "Network error".
                    showMessage("Error!", e.message ?: "Network error", false)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read and the response closed on the callback's thread, before
                // switching threads; a missing body reads as "".
                val text = response.use { it.body?.string() ?: "" }
                mainHandler.post {
                    loading.value = false
                    // Text that is not JSON becomes an empty object. Its status is then "", which
                    // leads to the error branch, and that shows the raw text as the message.
                    val json = try { JSONObject(text) } catch (e: Exception) { JSONObject() }
                    // Only the exact string SUCCESS counts. Any other status, including a
                    // lower-case one, is shown as an error with the server's message, or with the
                    // raw text when there is none.
                    if (json.optString("status") == "SUCCESS") onSuccess(json)
                    else showMessage("Error!", json.optString("message", text), false)
                }
            }
        })
    }
}
