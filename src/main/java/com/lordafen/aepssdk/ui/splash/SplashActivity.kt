package com.lordafen.aepssdk.ui.splash

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lordafen.aepssdk.R

/** A plain screen opened after a verified eKYC OTP. */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.aeps_ekyc_verified) })
    }
}
