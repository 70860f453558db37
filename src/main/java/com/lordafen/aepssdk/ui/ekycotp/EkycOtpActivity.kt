/*
 * Runs a two-stage OTP screen. An OTP is requested as soon as the screen is created. The single
 * proceed button then either sends or verifies, depending on the result of the last send. The view
 * model's send, verify and loading LiveData feed observers that update isSendOtp and hash.
 * updateViewOnAction then redraws the field and buttons from that flag. A successful verification
 * opens SplashActivity, and any failure shows the returned status as a toast.
 */
package com.lordafen.aepssdk.ui.ekycotp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.lordafen.aepssdk.R
import com.lordafen.aepssdk.ui.common.LoadingDialog
import com.lordafen.aepssdk.ui.scan.TranNetworkLoadingState
import com.lordafen.aepssdk.ui.splash.SplashActivity
import com.google.android.material.textfield.TextInputLayout

internal class EkycOtpActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, EkycOtpActivity::class.java))
        }
    }

    private lateinit var ekycOtpViewModel: EkycOtpViewModel
    private lateinit var otpTextField: TextInputLayout
    private lateinit var proceedButton: Button
    private lateinit var resendButton: Button

    private lateinit var loadingDialog: LoadingDialog

    /**
     * True means send mode. Only a send response whose statuscode is exactly "SUCCESS" sets it to
     * false.
     */
    private var isSendOtp = true
    /**
     * Token from the last successful send. It is passed back with the typed OTP to verifyOtp.
     */
    private var hash = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ekycOtpViewModel = ViewModelProvider(this)[EkycOtpViewModel::class.java]
        setContentView(R.layout.activity_ekyc_otp)
        setupViews()
        setupListeners()
        // setupViews must run first because updateViewOnAction touches the lateinit views, which
        // would throw if they were still unassigned.
        updateViewOnAction()
        ekycOtpViewModel.sendOtp()
    }

    private var loadingMessage: String = ""

    private fun onProcessLoadingResponse(state: TranNetworkLoadingState) {
        when (state) {
            TranNetworkLoadingState.LOADING -> {

                // Each LOADING creates and shows a new dialog and replaces the reference, so a
                // later DISMISS closes only the most recent one.
                loadingDialog = LoadingDialog.newInstance(getString(R.string.aeps_bank_req_message))
                loadingDialog.show(supportFragmentManager, "loadingDialog")

            }

            //Transaction response received
            TranNetworkLoadingState.DISMISS -> {

                // The guard covers a DISMISS that arrives before any LOADING, when the lateinit
                // dialog was never assigned.
                if (::loadingDialog.isInitialized) {
                    loadingDialog.dismiss()
                }
            }

            else -> {}
        }
    }

    private fun setupListeners() {
        ekycOtpViewModel.sendOtpResponseLiveData().observe(this) { response ->
            isSendOtp = response.statuscode != "SUCCESS"
            // The hash is stored even on failure. In that case isSendOtp is true, so
            // updateViewOnAction immediately resets it to "".
            hash = response.hash.toString()
            Toast.makeText(this, response.status, Toast.LENGTH_LONG).show()
            updateViewOnAction()
        }
        ekycOtpViewModel.verifyOtpResponseLiveData().observe(this) { response ->
            if (response.statuscode == "SUCCESS") {
                // This screen is not finished, so it stays on the back stack behind
                // SplashActivity.
                startActivity(Intent(this, SplashActivity::class.java))
            } else {
                Toast.makeText(this, response.status, Toast.LENGTH_LONG).show()
            }
        }

        ekycOtpViewModel.tranNetworkLoadingStateLiveData().observe(this) {
            onProcessLoadingResponse(it)
        }
    }

    private fun setupViews() {
        otpTextField = findViewById(R.id.otpTextField)
        proceedButton = findViewById(R.id.proceedButton)
        resendButton = findViewById(R.id.resendButton)

        proceedButton.setOnClickListener {
            // The same button requests an OTP in send mode and verifies in verify mode.
            if (isSendOtp) {
                ekycOtpViewModel.sendOtp()
            } else {
                val editText = otpTextField.editText
                // Only an empty field is rejected, so input of blanks alone still reaches
                // verifyOtp.
                if (editText?.text.toString().isEmpty()) {
                    Toast.makeText(this, getText(R.string.aeps_error_otp), Toast.LENGTH_SHORT).show()
                } else {
                    ekycOtpViewModel.verifyOtp(editText?.text.toString(), hash)
                }
            }
        }

        // Resend requests a fresh OTP but leaves the mode unchanged until its response arrives.
        resendButton.setOnClickListener {
            ekycOtpViewModel.sendOtp()
        }
    }

    private fun updateViewOnAction() {
        if (isSendOtp) {
            otpTextField.visibility = View.GONE
            resendButton.visibility = View.GONE
            proceedButton.text = getString(R.string.aeps_send_otp)
            // Going back to send mode drops any earlier token, so a stale hash is never sent with
            // a new OTP.
            hash = ""
        } else {
            otpTextField.visibility = View.VISIBLE
            resendButton.visibility = View.VISIBLE
            proceedButton.text = getString(R.string.aeps_verify_otp)
        }
    }
}
