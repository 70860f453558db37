package com.welsaro.android.sdk.ekyc

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class EKycActivity : ComponentActivity() {

    companion object {
        fun launch(context: Context, config: EKycConfig, activityResult: ActivityResultLauncher<Intent>) {
            // The config is handed over through the EKycApp instance, not the Intent, so it must
            // be stored before the launch below.
            EKycApp.getInstance().setEKycConfig(config)
            // The Intent carries no extras, so the result comes back through the caller's launcher
            // and the settings come only from the stored config.
            activityResult.launch(Intent(context, EKycActivity::class.java))
        }
    }

    /**
     * Fields for the merchant address, all bound to state held in the model. Each keystroke
     * overwrites the matching model value, so the model always holds what is on screen and
     * survives recomposition.
     */
    @Composable
    fun EKycFormAddress(model: EKycViewModel, context: Context) {
        // Remembered so the pattern is compiled once and kept across recompositions instead of on
        // every redraw.
        val regex = remember { Regex("[a-zA-Z0-9 \\s]*") }

        Spacer(Modifier.height(10.dp))
        Text(
            text = context.getString(R.string.fingpay_ekyc_tf_merchant_address_title),
            fontSize = 16.sp
        )
        Spacer(Modifier.height(15.dp))
        // Every field uses ImeAction.Done, so the keyboard action closes input rather than moving
        // to the next field.
        TextField(
            model.address.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.address.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_merchant_address)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(15.dp))
        TextField(
            model.address2.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.address2.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_merchant_address_2)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(10.dp))
        // State is chosen from its own selector between the street lines and city, so it comes
        // from that control rather than free text.
        StateSelection(model)
        Spacer(Modifier.height(10.dp))
        TextField(
            model.city.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.city.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_merchant_city)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(10.dp))
        TextField(
            model.district.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.district.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_merchant_district)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(10.dp))
        // The number keyboard only changes the on-screen keys; nothing here filters the text, so
        // pasted or hardware-typed characters still reach the model.
        TextField(
            model.pincode.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.pincode.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_merchant_pincode)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(10.dp))
    }

    /**
     * Bank detail fields, written straight into the model on each change with no trimming or
     * checks here.
     */
    @Composable
    fun EKycFormBankInfo(model: EKycViewModel, context: Context) {
        Text(
            text = context.getString(R.string.fingpay_ekyc_title_bank_info),
            fontSize = 16.sp
        )
        Spacer(Modifier.height(15.dp))
        // The account number uses the plain text keyboard, unlike the pincode field, so letters
        // can be typed on the on-screen keyboard.
        TextField(
            model.companyBankAccountNumber.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.companyBankAccountNumber.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_bank_ac_no)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(15.dp))
        TextField(
            model.bankIfsc.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.bankIfsc.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_bank_ifsc)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(15.dp))
        TextField(
            model.companyBankName.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.companyBankName.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_bank_name)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(15.dp))
        TextField(
            model.bankAccountName.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.bankAccountName.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_bank_ac_name)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(15.dp))
        TextField(
            model.bankBranchName.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.bankBranchName.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_bank_branch)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
    }

}
