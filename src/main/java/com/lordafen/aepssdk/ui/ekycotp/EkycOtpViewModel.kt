/*
 * Posts the eKYC status, send-OTP and verify-OTP calls to the configured server and publishes each
 * answer on its own LiveData. The three calls share one loading state, which goes to LOADING
 * before a request and to DISMISS when it ends. Every call wraps its request object together with
 * the retailer's apiToken. A network failure comes back as an OtpResponse whose statuscode is
 * ERROR and whose status is the error message, so observers handle failures on the same path as
 * server answers.
 */
package com.lordafen.aepssdk.ui.ekycotp

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.lordafen.aepssdk.app.AepsApplication
import com.lordafen.aepssdk.ui.scan.TranNetworkLoadingState
import org.json.JSONObject

/** An answer of the eKYC OTP send or verify call. */
class OtpResponse(val statuscode: String, val status: String, val hash: String?)

class EkycOtpViewModel(application: Application) : AndroidViewModel(application) {

    private val sendOtpResponse = MutableLiveData<OtpResponse>()
    private val verifyOtpResponse = MutableLiveData<OtpResponse>()
    private val ekycStatusResponse = MutableLiveData<OtpResponse>()
    private val loadingState = MutableLiveData<TranNetworkLoadingState>()

    fun sendOtpResponseLiveData(): LiveData<OtpResponse> = sendOtpResponse

    fun verifyOtpResponseLiveData(): LiveData<OtpResponse> = verifyOtpResponse

    fun tranNetworkLoadingStateLiveData(): LiveData<TranNetworkLoadingState> = loadingState

    /** The agent's AEPS eKYC status: statuscode "SUCCESS" once verified, "PENDING" before. */
    fun ekycStatusResponseLiveData(): LiveData<OtpResponse> = ekycStatusResponse

    fun sendOtp() {
        post("aepsekycsendotp", JSONObject(), sendOtpResponse)
    }

    fun ekycStatus() {
        post("aepsekycstatus", JSONObject(), ekycStatusResponse)
    }

    fun verifyOtp(otp: String, hash: String) {
        post("aepsekycverifyotp", JSONObject().put("otp", otp).put("hash", hash), verifyOtpResponse)
    }

    private fun post(path: String, request: JSONObject, result: MutableLiveData<OtpResponse>) {
        val configuration = AepsApplication.instance.fetchAepsConfiguration()
        // A null domain is not caught here: the string template writes the text null into the
        // host.
        val url = "https://${configuration.sslPinningConfiguration?.domain}/ws/mobile/v5/$path?format=json"
        val postData = JSONObject()
            .put("apiToken", configuration.retailerDetail?.apiToken)
            .put("request", request)
        // Setting value requires the main thread, so these methods must be called from it. With
        // two calls in flight, the first answer already reports DISMISS.
        loadingState.value = TranNetworkLoadingState.LOADING
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, postData,
            { response ->
                loadingState.value = TranNetworkLoadingState.DISMISS
                result.value = OtpResponse(
                    response.optString("statuscode"),
                    response.optString("status"),
                    if (response.has("hash")) response.getString("hash") else null
                )
            },
            { error ->
                loadingState.value = TranNetworkLoadingState.DISMISS
                result.value = OtpResponse("ERROR", error.message.toString(), null)
            })
        Volley.newRequestQueue(getApplication()).add(jsonObjectRequest)
    }
}
