package com.welsaro.android.sdk.ekyc

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition

class EKycActivity : ComponentActivity() {
    companion object {
        fun launch(context: Context, config: EKycConfig, launcher: ActivityResultLauncher<Intent>) {
            // The config travels through the shared EKycApp instance, not as an intent extra, so
            // it is set before the activity is launched.
            EKycApp.instance.eKycConfig = config
            val intent = Intent(context, EKycActivity::class.java)
            launcher.launch(intent)
        }
    }

    @Composable
    fun EKycFormAddConds(model: EKycViewModel, context: Context) {
        val alphaNumericRegex = remember { Regex("[A-Z0-9\\s]*") }
        val numericRegex = remember { Regex("[0-9\\s]*") }

        //Add conditions
        Text(
            text = context.getString(R.string.fingpay_ekyc_title_add_conditions),
            fontSize = 16.sp
        )
        Spacer(modifier = Modifier.height(15.dp))

        if (model.tradeProofImageEnabled.value) {
            Spacer(modifier = Modifier.height(10.dp))
            // A null image shows no preview and no trailing spacer, only the capture button below.
            model.tradeProofImage.value?.let {
                    result ->
                if (result.startsWith("https://")) {
                    if (result.isNotEmpty()) {
                        val tradeProofImageBitmap: AsyncImagePainter =
                            rememberAsyncImagePainter(result)
                        val tradeProofImageBitmapState = tradeProofImageBitmap.state
                        // The spinner is shown only while the painter reports Loading. The Image
                        // below is composed in every state, so during loading both the spinner and
                        // the image slot take space.
                        if (tradeProofImageBitmapState is AsyncImagePainter.State.Loading) {
                            val imageComposition by rememberLottieComposition(
                                LottieCompositionSpec.RawRes(R.raw.loading)
                            )
                            LottieAnimation(
                                composition = imageComposition,
                                modifier = Modifier.size(100.dp),
                                iterations = LottieConstants.IterateForever
                            )
                        }
                        Image(
                            painter = tradeProofImageBitmap,
                            contentDescription = null,
                            modifier = Modifier.size(127.dp + 3.dp)
                        )
                    }
                } else {
                    if (result.startsWith("http://") || result.isEmpty()) {
                        //Temp blank
                    } else {
                        // Any other value is passed to decodeImage, and its result is drawn
                        // through the same painter API as a remote image.
                        val base64Image = decodeImage(result)
                        val painter = rememberAsyncImagePainter(base64Image)
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.size(127.dp + 1.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
            }
            Button(
                onClick = { askCameraPermissions("trade_proof_business") },
                modifier = (Modifier
                    .background(MaterialTheme.colors.onPrimary)
                    .height(45.dp)
                    .padding(top = 8.dp)
                    .wrapContentWidth())
            ) {
                Text(text = getString(R.string.fingpay_ekyc_tf_trade_proof_image))
            }
        }
        // This section mirrors the trade proof one and is gated by its own flag, so either, both
        // or neither section may appear.
        if (model.checkImageEnabled.value) {
            Spacer(modifier = Modifier.height(10.dp))
            model.checkImage.value?.let {
                    result ->
                if (result.startsWith("https://")) {
                    if (result.isNotEmpty()) {
                        val tradeProofImageBitmap: AsyncImagePainter =
                            rememberAsyncImagePainter(result)
                        val tradeProofImageBitmapState = tradeProofImageBitmap.state
                        if (tradeProofImageBitmapState is AsyncImagePainter.State.Loading) {
                            val imageComposition by rememberLottieComposition(
                                LottieCompositionSpec.RawRes(R.raw.loading)
                            )
                            LottieAnimation(
                                composition = imageComposition,
                                modifier = Modifier.size(100.dp),
                                iterations = LottieConstants.IterateForever
                            )
                        }
                        Image(
                            painter = tradeProofImageBitmap,
                            contentDescription = null,
                            modifier = Modifier.size(127.dp + 3.dp)
                        )
                    }
                } else {
                    if (result.startsWith("http://") || result.isEmpty()) {
                        //Temp blank
                    } else {

                        val base64Image = decodeImage(result)
                        val painter = rememberAsyncImagePainter(base64Image)
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.size(127.dp + 1.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
            }
            Button(
                onClick = { askCameraPermissions("cancelled_check") },
                modifier = (Modifier
                    .background(MaterialTheme.colors.onPrimary)
                    .height(45.dp)
                    .padding(top = 8.dp)
                    .wrapContentWidth())
            ) {
                Text(text = getString(R.string.fingpay_ekyc_tf_cancelled_check))
            }
        }
    }

}
