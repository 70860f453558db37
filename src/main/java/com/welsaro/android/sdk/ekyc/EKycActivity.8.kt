package com.welsaro.android.sdk.ekyc

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class EKycActivity : ComponentActivity() {


    companion object {
        /**
         * Launches the activity, use this method to launch the activity.
         *
         * @param context The context
         * @param config The configuration
         * @param launcher The activity result launcher
         */
        fun launch(context: Context, config: EKycConfig, launcher: ActivityResultLauncher<Intent>) {
            // The config goes into the EKycApp singleton rather than the intent, and the screen
            // reads it from there. Launching EKycActivity any other way leaves whatever config was
            // set last.
            EKycApp.getInstance().eKycConfig = config
            val intent = Intent(context, EKycActivity::class.java)
            launcher.launch(intent)
        }
    }

    @ExperimentalMaterialApi
    @Composable
    fun ShowRdServiceList(model: EKycViewModel) {
        // These three lists are built from the same deviceList in the same order, so one index
        // names the same device in each. Keep them derived together.
        val rdServiceList =
            EKycApp.getInstance().eKycConfig.deviceList.map { it.name }
        val rdServicePackageList =
            EKycApp.getInstance().eKycConfig.deviceList.map { it.rdservicepackage }
        val rdServicePidOptionsList =
            EKycApp.getInstance().eKycConfig.deviceList.map { it.requestekyc }

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Select RD Service",
                modifier = Modifier.padding(16.dp),
                fontSize = 16.sp
            )
            Spacer(Modifier.height(15.dp))
            LazyColumn(
                Modifier.wrapContentHeight()
            ) {
                items(rdServiceList.size) { index ->
                    Text(
                        text = rdServiceList[index],
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Ask the chosen RD service app for a capture with its PID options
                                val intent = Intent("in.gov.uidai.rdservice.fp.CAPTURE")
                                // setPackage pins the capture to this one app. If that package is
                                // not installed, startActivityForResult throws
                                // ActivityNotFoundException.
                                intent.setPackage(rdServicePackageList[index])
                                intent.putExtra("PID_OPTIONS", rdServicePidOptionsList[index])
                                // The row index doubles as the request code, so the returned
                                // result identifies which device was picked. Reordering deviceList
                                // changes which code maps to which device.
                                this@EKycActivity.startActivityForResult(intent, index)
                            }
                            .padding(16.dp)
                    )
                }
            }
        }
    }

    @Composable
    fun StateSelection(model: EKycViewModel, isMerchant: Boolean = true) {
        // Open or closed is kept per call site, so two StateSelection fields toggle independently.
        var expanded by remember { mutableStateOf(false) }
        // The shown text is toString of the current state value, so an unset null value displays
        // as "null".
        val selection = if (isMerchant)
            model.merchantState.value.toString()
        else
            model.shopState.value.toString()

        // The border colour comes from the label colour for an enabled, non-error field. It does
        // not change with focus or error.
        val textFieldColor =  TextFieldDefaults.textFieldColors()
        val interactionSource = remember { MutableInteractionSource() }


        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .border(
                    BorderStroke(
                        1.dp,
                        textFieldColor.labelColor(
                            enabled = true,
                            error = false,
                            interactionSource = interactionSource
                        ).value
                    ),
                    MaterialTheme.shapes.small.copy(CornerSize(5.dp))
                ),
            contentAlignment = Alignment.Center
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp)
                    // Tapping the field opens or closes the state menu
                    .clickable { expanded = !expanded }
                    .background(
                        TextFieldDefaults.textFieldColors().backgroundColor(true).value
                    )
                    .padding(8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {


                Text(
                    text = selection,
                    modifier = Modifier.padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 0.dp),
                    fontSize = 18.sp,
                )

                Icon(
                    imageVector = Icons.Filled.ArrowDropDown,
                    contentDescription = ""
                )
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    modifier = Modifier
                        .padding(8.dp)
                        .fillMaxWidth()
                ) {
                    // A pick writes to merchantState or shopState depending on isMerchant, then
                    // closes the menu, so the two fields never share a value slot.
                    model.stateList.forEach { item ->
                        DropdownMenuItem(onClick = {
                            if (isMerchant)
                                model.merchantState.value = item
                            else
                                model.shopState.value = item
                            expanded = false
                        }) {
                            Text(text = item.toString())
                        }
                    }
                }
            }
        }
    }
}
