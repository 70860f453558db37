/*
 * Fetches the bank list once, when the ViewModel is first created, so configuration changes do not
 * send a second request. banksLiveData carries the parsed list on a SUCCESS statuscode and null on
 * any other statuscode or on a network error, so observers treat null as a failed load.
 */
package com.lordafen.aepssdk.ui.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.lordafen.aepssdk.app.AepsApplication
import com.lordafen.aepssdk.data.Bank
import com.lordafen.aepssdk.ui.scan.TranNetworkLoadingState
import org.json.JSONObject

/** Loads the bank list from the AEPS server as soon as it is created. */
class MainActivityViewModel(application: Application) : AndroidViewModel(application) {

    private val banks = MutableLiveData<ArrayList<Bank>?>()
    private val loadingState = MutableLiveData<TranNetworkLoadingState>()

    fun banksLiveData(): LiveData<ArrayList<Bank>?> = banks

    fun tranNetworkLoadingStateLiveData(): LiveData<TranNetworkLoadingState> = loadingState

    /** Whether the configured direct launch has opened its screen (MainActivity sets it). */
    var directLaunched = false

    init {
        loadBanks()
    }

    private fun loadBanks() {
        val configuration = AepsApplication.instance.fetchAepsConfiguration()
        val url = "https://${configuration.sslPinningConfiguration?.domain}/ws/mobile/v5/aepsbanks?format=json"
        val postData = JSONObject().put("apiToken", configuration.retailerDetail?.apiToken)
        loadingState.value = TranNetworkLoadingState.LOADING
        val request = JsonObjectRequest(Request.Method.POST, url, postData,
            { response ->
                loadingState.value = TranNetworkLoadingState.DISMISS
                // A missing statuscode also counts as a failure.
                if (response.optString("statuscode") == "SUCCESS") {
                    val list = ArrayList<Bank>()
                    // getJSONArray and getString throw on a missing key. Unlike a non-SUCCESS
                    // status, this path does not set banks to null.
                    val array = response.getJSONArray("banks")
                    for (i in 0 until array.length()) {
                        val bank = array.getJSONObject(i)
                        list.add(Bank(bank.getString("bankName"), bank.getString("iin")))
                    }
                    banks.value = list
                } else {
                    banks.value = null
                }
            },
            {
                loadingState.value = TranNetworkLoadingState.DISMISS
                banks.value = null
            })
        Volley.newRequestQueue(getApplication()).add(request)
    }
}
