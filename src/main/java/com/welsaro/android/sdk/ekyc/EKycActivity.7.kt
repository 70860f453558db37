package com.welsaro.android.sdk.ekyc

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition

/**
 * Entry point for the eKYC flow; the caller receives the outcome through the launcher it passes to
 * launch.
 */
class EKycActivity : ComponentActivity() {
    companion object {

        /**
         * Launch EKyc Activity with config.
         */
        fun launch(context: Context, config: EKycConfig, launcher: ActivityResultLauncher<Intent>) {
            // The config goes into the app-wide singleton instead of the Intent, so it must be set
            // before the activity starts and reads it.
            val application: EKycApp = EKycApp.getInstance()
            application.setEKycConfig(config)
            val intent = Intent(context, EKycActivity::class.java)
            // Launching through an ActivityResultLauncher delivers this activity's result to the
            // callback the caller registered with that launcher.
            launcher.launch(intent)
        }
    }
    @Composable
    fun EKycFormPersonalInfo(model: EKycViewModel, context: android.content.Context) {
        // Remembered so the pattern is compiled once rather than on every recomposition. The
        // trailing * also matches the empty string, so a name field can be cleared completely.
        val alphabetRegex = remember { Regex("[a-zA-Z0\\s]*") }
        Text(
            text = context.getString(R.string.fingpay_ekyc_title_personal_details),
            fontSize = 16.sp,
        )
        Spacer(modifier = Modifier.height(15.dp))
        TextField(
            value = model.firstName.value.toString(),
            onValueChange = { firstName ->
                if (firstName matches alphabetRegex) {
                    // The field shows only what is stored in the model, so input that fails the
                    // pattern is dropped and the previous text stays on screen.
                    model.firstName.value = firstName
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_name_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        TextField(
            value = model.middleName.value.toString(),
            onValueChange = { middleName ->
                if (middleName matches alphabetRegex) {
                    model.middleName.value = middleName
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_middlename_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        TextField(
            value = model.lastName.value.toString(),
            onValueChange = { lastName ->
                if (lastName matches alphabetRegex) {
                    model.lastName.value = lastName
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_lastname_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        // Phone input is capped at 10 characters. At exactly 10 the whole value must be digits or
        // the keystroke is ignored. Shorter values are stored without a digit check, and anything
        // longer is always rejected.
        TextField(
            value = model.phone.value.toString(),
            onValueChange = { phone ->
                if (phone.length == 10) {
                    // The pattern is compiled here on each keystroke that reaches length 10; it is
                    // not remembered like the name pattern.
                    if (phone.matches("[0-9]+".toRegex()))
                        model.phone.value = phone
                } else if (phone.length < 10) {
                    model.phone.value = phone
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_phone_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
    }

    @Composable
    fun EKycFormShopAddress(model: EKycViewModel, context: android.content.Context) {
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = context.getString(R.string.fingpay_ekyc_tf_merchant_shop_address_title),
            fontSize = 16.sp,
        )
        Spacer(modifier = Modifier.height(15.dp))
        TextField(
            value = model.shopAddress.value.toString(),
            onValueChange = { id ->
                model.shopAddress.value = id
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_shop_address_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(15.dp))
        StateSelection(model, false)
        Spacer(modifier = Modifier.height(10.dp))
        TextField(
            value = model.shopCity.value.toString(),
            onValueChange = { city ->
                model.shopCity.value = city
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_city_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        TextField(
            value = model.shopDistrict.value.toString(),
            onValueChange = { district ->
                model.shopDistrict.value = district
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_district_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        // Same rule as the phone field but with a 6-character cap: at length 6 the value must be
        // all digits, below 6 it is stored as typed, and above 6 it is dropped. For example,
        // "56001" is kept and a seventh character is ignored.
        TextField(
            value = model.shopPincode.value.toString(),
            onValueChange = { pincode ->
                if (pincode.length == 6) {
                    if (pincode.matches("[0-9]+".toRegex())) {
                        model.shopPincode.value = pincode
                    }
                } else if (pincode.length < 6) {
                    model.shopPincode.value = pincode
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_zipcode_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        Spacer(modifier = Modifier.height(82.dp))
    }

    @Composable
    fun EKycFormShopDetails(model: EKycViewModel, context: android.content.Context) {
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = context.getString(R.string.fingpay_ekyc_tf_merchant_shop_details_title),
            fontSize = 16.sp,
        )
        Spacer(modifier = Modifier.height(10.dp))
        TextField(
            value = model.companyLegalName.value.toString(),
            onValueChange = { companyLegalName ->
                model.companyLegalName.value = companyLegalName
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_shop_legal_name_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        CompanyTypeSelection(model)
        Spacer(modifier = Modifier.height(10.dp))
        TextField(
            value = model.email.value.toString(),
            onValueChange = { email ->
                model.email.value = email
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_email_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
    }

    @Composable
    fun Loading(modifier: Modifier = Modifier) {
        // The composition loads asynchronously and starts out null, so nothing is drawn until it
        // resolves.
        val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.loading))
        LottieAnimation(
            composition = composition,
            modifier = modifier.size(100.dp),
            iterations = Int.MAX_VALUE,
        )
    }
}
