package com.welsaro.android.sdk.ekyc

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition

// This file shows part of the class EKycActivity: the composable that draws the KYC document
// details form (Aadhar and PAN fields, their image previews, the PIN and MATM serial inputs).
// Members used here and declared in other parts of the class:
//   askCameraPermissions, checkValidation, decodeImage
class EKycActivity : ComponentActivity() {

    private var hidePinInput : Boolean = false;

    companion object {
        fun launch(context: Context, config: EKycConfig, launcher: ActivityResultLauncher<Intent>) {
            // The config is stored on the shared EKycApp instance before the activity starts,
            // because the activity reads it from there rather than from the Intent. The MATM field
            // check below is one such read.
            EKycApp.getInstance().eKycConfig = config
            launcher.launch(Intent(context, EKycActivity::class.java))
        }
    }

    @Composable
    fun EKycFormKycDetails(model: EKycViewModel, context : Context) {
        // remember keeps one compiled Regex for this composition instead of rebuilding it on every
        // recomposition caused by typing.
        val panRegex = remember { Regex("[A-Z0-9\\s]*") }
        val aadharRegex = remember { Regex("[0-9\\s]*") }

        Text(context.getString(
            R.string.fingpay_ekyc_title_document_details
        ), fontSize = 16.sp)

        Spacer(modifier = Modifier.height(15.dp))
        TextField(value = model.aadhar.value.toString(), onValueChange = {
            var adhaarNumber: String? = it.replace(aadharRegex, "").take(12)
            adhaarNumber = adhaarNumber?.replace(" ", "")
            adhaarNumber = adhaarNumber?.replace("\n", "")
            model.aadhar.value = adhaarNumber
        }, modifier = Modifier.fillMaxWidth(), label = {
            Text(
                context.getString(
                    R.string.fingpay_ekyc_tf_aadhaar_number
                )
            )
        },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ))

        if (model.aadharFrontEnabled.value) {
            Spacer(modifier = Modifier.height(10.dp))
            if (model.aadharFront.value != null) {
                val aadharFront = model.aadharFront.value
                // The Elvis operator turns a null value into false, so the https branch is
                // skipped.
                if (aadharFront?.startsWith("https://") ?: false) {
                    if ((aadharFront?.length ?: 0) > 0) {
                        val painter = rememberAsyncImagePainter(aadharFront)
                        // The spinner is drawn while Coil is still loading. The painter's state
                        // change recomposes this block and removes the spinner. The Image below is
                        // placed even during loading.
                        if (painter.state is AsyncImagePainter.State.Loading) {
                            LottieAnimation(
                                composition = rememberLottieComposition(
                                    spec = LottieCompositionSpec.RawRes(
                                        R.raw.loading
                                    )
                                ).value,
                                modifier = Modifier.size(100.dp),
                                iterations = LottieConstants.IterateForever
                            )
                        }

                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.size(130.dp)
                        )
                    }
                }else if (aadharFront?.startsWith("http://") != true && (aadharFront?.length ?: 0) > 0) {
                    aadharFront?.let {
                        val bitmapImage = decodeImage(it)
                        val painter = rememberAsyncImagePainter(bitmapImage)
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.size(128.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
            }
            // Both capture buttons call askCameraPermissions, and only the tag string tells them
            // apart: "aadhar_front" here and "aadhar_pan" for the PAN image.
            Button(
                onClick = {
                    askCameraPermissions("aadhar_front")
                }, modifier = Modifier
                    .background(MaterialTheme.colors.onPrimary)
                    .height(45.dp)
                    .padding(0.dp, top = 8.dp)
                    .wrapContentWidth()
            ) {
                Text(getString(R.string.fingpay_ekyc_tf_select_aadhar_front))
            }


        }
        Spacer(modifier = Modifier.height(10.dp))
        TextField(value = model.pan.value.toString(), onValueChange = {
            model.pan.value = it.uppercase().replace(panRegex, "").take(10).replace(" ", "")
        }, modifier = Modifier.fillMaxWidth(), label = {
            Text(
                context.getString(
                    R.string.fingpay_ekyc_tf_pan_number
                )
            )
        },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done
            )
        )
        if (model.panImageEnabled.value) {
            Spacer(modifier = Modifier.height(10.dp))
            if (model.panImage.value != null) {
                val panImage = model.panImage.value
                if (panImage?.startsWith("https://") ?: false) {
                    if ((panImage?.length ?: 0) > 0) {
                        val painter = rememberAsyncImagePainter(panImage)
                        if (painter.state is AsyncImagePainter.State.Loading) {
                            LottieAnimation(
                                composition = rememberLottieComposition(
                                    spec = LottieCompositionSpec.RawRes(
                                        R.raw.loading
                                    )
                                ).value,
                                modifier = Modifier.size(100.dp),
                                iterations = LottieConstants.IterateForever
                            )
                        }

                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.size(130.dp)
                        )
                    }
                }else if (panImage?.startsWith("http://") != true && (panImage?.length ?: 0) > 0) {
                    panImage?.let {
                        val bitmapImage = decodeImage(it)
                        val painter = rememberAsyncImagePainter(bitmapImage)
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.size(128.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
            }
            Button(
                onClick = {
                    askCameraPermissions("aadhar_pan")
                }, modifier = Modifier
                    .background(MaterialTheme.colors.onPrimary)
                    .height(45.dp)
                    .padding(0.dp, top = 8.dp)
                    .wrapContentWidth()
            ) {
                Text(getString(R.string.fingpay_ekyc_tf_select_pan))
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        // Once shown, the PIN field stays visible even after a PIN has been entered
        if(model.pin.value.toString().length == 0 || hidePinInput){
            // hidePinInput is a plain field, not Compose state, so setting it here never causes a
            // recomposition by itself. It only keeps the field in the tree on later passes. If the
            // PIN is already non-empty on the first pass, the flag stays false and the field is
            // not drawn for this activity instance.
            hidePinInput = true
            // Hyphens are stripped before the 6-character cap, so "12-34-56" becomes "123456".
            // Other characters are kept, since the number keyboard type is only a hint.
            TextField(value = model.pin.value.toString(), onValueChange = {
                model.pin.value = it.replace("-", "")
                    .take(6)
            }, modifier = Modifier.fillMaxWidth(), label = {
                Text(
                    context.getString(
                        R.string.fingpay_ekyc_tf_pin
                    )
                )
            },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        if (checkValidation()) model.submitKycDetails()
                    }
                )
            )
            Spacer(modifier = Modifier.height(10.dp))
        }
        // The field is shown only when the flag is exactly true. A null config or a null flag
        // hides it. Input is stored as typed, with no filtering.
        if(EKycApp.getInstance().eKycConfig?.showMatmSerialNumberInput == true){
            Spacer(modifier = Modifier.height(10.dp))
            TextField(value = model.matmSerialNumber.value.toString(), onValueChange = {
                model.matmSerialNumber.value = it
            }, modifier = Modifier.fillMaxWidth(), label = {
                Text(
                    context.getString(
                        R.string.matm_serial_number
                    )
                )
            },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done
                )
            )


        }

        Spacer(modifier = Modifier.height(10.dp))
    }

}
