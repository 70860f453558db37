package com.welsaro.android.sdk.ekyc

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions

class EKycActivity : ComponentActivity() {

    private lateinit var viewModel: EKycViewModel

    /**
     * Registered in a property initializer so that registration happens before the activity is
     * started, as the Activity Result API requires.
     */
    private val cropImage = registerForActivityResult(CropImageContract()) { }

    companion object {
        fun launch(
            context: Context,
            config: EKycConfig,
            launcher: ActivityResultLauncher<Intent>
        ) {
            // The Intent carries no extras, so the config is handed over through the EKycApp
            // instance and must be set before the launch call.
            EKycApp.getInstance().eKycConfig = config
            launcher.launch(
                Intent(
                    context,
                    EKycActivity::class.java
                )
            )
        }
    }

    @Composable
    private fun showKycForm() {
        Box(modifier = Modifier.fillMaxSize()) {
            // The button is declared after the form, so it draws on top of it, pinned to the
            // bottom edge.
            EKycForm(viewModel, this@EKycActivity)

            Button(
                onClick = {
                    if (checkValidation()) {
                        // Submission happens only when checkValidation returns true.
                        viewModel.submitKycDetails()
                    }
                },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp)
                    .height(50.dp)
                    .fillMaxWidth()
            ) {
                Text(getString(R.string.fingpay_ekyc_title_submit_kyc_form))
            }
        }
    }

    private fun startCaptureFingerPrint() {
        val iCaptureInfo = Intent()
        iCaptureInfo.action = Constants.CUSTOM_ACTION_INFO_FINGERPRINT
        // The Intent names only an action, so any activity whose intent filter declares it can
        // answer. If none does, this call throws ActivityNotFoundException. The result comes back
        // with SCAN_INFO_REQUEST as its request code.
        startActivityForResult(iCaptureInfo, Constants.SCAN_INFO_REQUEST)
    }


    private fun startCropImageWith(uri: Uri) {
        cropImage.launch(
            CropImageContractOptions(
                uri,
                CropImageOptions()
            )
        )
    }

    @Composable
    fun CompanyTypeSelection(model: EKycViewModel) {
        val dropDownExpanded = remember { mutableStateOf(false) }

        // These default colours are used only to borrow the label colour for the border, so the
        // box matches the text-field styling.
        val defaultBackgroundColor = TextFieldDefaults.textFieldColors()
        val interactionSource = remember { MutableInteractionSource() }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .border(
                    BorderStroke(
                        1.dp,
                        defaultBackgroundColor
                            .labelColor(true, false, interactionSource)
                            .value
                    ),
                    shape = MaterialTheme.shapes.small.copy(CornerSize(5.dp))
                ),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp)
                    .clickable {
                        // This toggles, so tapping the row again closes an open menu.
                        dropDownExpanded.value = !dropDownExpanded.value
                    }
                    .background(TextFieldDefaults.textFieldColors().backgroundColor(true).value)
                    .padding(8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = model.companyTypeString.value.toString(),
                    modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                    fontSize = 18.sp
                )
                Icon(
                    imageVector = Icons.Filled.ArrowDropDown,
                    contentDescription = ""
                )

                // The menu sits inside the Row so it anchors to it. A tap outside the menu closes
                // it through onDismissRequest.
                DropdownMenu(
                    expanded = dropDownExpanded.value,
                    onDismissRequest = {
                        dropDownExpanded.value = false
                    },
                    modifier = Modifier
                        .padding(8.dp)
                        .fillMaxWidth()
                ) {
                    // The expanded state is passed along so the menu content can change it.
                    CompanyTypeSelectionMenuContent(model = model, dropDownExpanded)
                }
            }
        }
    }
}
