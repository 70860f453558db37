package com.lordafen.aepssdk.ui.splash

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.lordafen.aepssdk.R
import com.lordafen.aepssdk.ui.ekycotp.EkycOtpActivity
import com.lordafen.aepssdk.ui.ekycotp.EkycOtpViewModel
import com.lordafen.aepssdk.ui.main.MainActivity

/**
 * The library's start screen, opened by the host app after `configure(..)`: it asks the AEPS server for the
 * agent's eKYC status and goes on to the eKYC OTP screen while it is not verified, to the menu once it is.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.aeps_bank_req_message) })
        val ekycOtpViewModel = ViewModelProvider(this)[EkycOtpViewModel::class.java]
        ekycOtpViewModel.ekycStatusResponseLiveData().observe(this) { response ->
            when (response.statuscode) {
                "SUCCESS" -> startActivity(Intent(this, MainActivity::class.java))
                "PENDING" -> EkycOtpActivity.start(this)
                else -> Toast.makeText(this, response.status, Toast.LENGTH_LONG).show()
            }
            finish()
        }
        ekycOtpViewModel.ekycStatus()
    }
}
