package com.welsaro.android.sdk.ekyc

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * The eKYC screen: sets the activity's view model, shows the step it is at (KYC form, fingerprint,
 * OTP), the spinner while a call runs and the message dialog, and gives the last message back to
 * the caller as the activity's result.
 */
@ExperimentalMaterialApi
@Composable
fun OnCreateContent(activity: EKycActivity) {
    val model: EKycViewModel = viewModel(activity)
    activity.viewModel = model

    Box(modifier = Modifier.fillMaxSize()) {
        activity.Content {
            when (model.screen.value) {
                EKycViewModel.Screen.FORM -> activity.showKycForm()
                EKycViewModel.Screen.FINGERPRINT ->
                    if (EKycApp.getInstance().eKycConfig?.deviceList.isNullOrEmpty()) {
                        // No device list: ask whichever RD service answers for its info first.
                        LaunchedEffect(Unit) {
                            try {
                                activity.startCaptureFingerPrint()
                            } catch (e: ActivityNotFoundException) {
                                model.showMessage("Error!", "No RD service found", false)
                            }
                        }
                    } else {
                        activity.ShowRdServiceList(model)
                    }
                EKycViewModel.Screen.OTP -> activity.VerifyOtpForm(model, activity)
                EKycViewModel.Screen.DONE -> {}
            }
        }
        if (model.loading.value) activity.Loading(Modifier.align(Alignment.Center))
    }
    model.message.value?.let { activity.ShowDialogUi(it.title, it.message) }

    val result = model.result.value
    LaunchedEffect(result) {
        if (result != null) {
            activity.setResult(
                Activity.RESULT_OK,
                Intent()
                    .putExtra(EKycActivity.INTENT_STATUS, if (result.success) EKycActivity.SUCCESS else EKycActivity.FAILED)
                    .putExtra(EKycActivity.INTENT_RESULT, result.message)
                    .putExtra(EKycActivity.INTENT_DATA, result.title)
            )
        }
    }
}
