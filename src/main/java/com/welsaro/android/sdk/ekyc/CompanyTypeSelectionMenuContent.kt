package com.welsaro.android.sdk.ekyc

import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The company types to pick from; a pick closes the menu. */
@Composable
fun CompanyTypeSelectionMenuContent(model: EKycViewModel, expanded: MutableState<Boolean>) {
    model.companyTypes.forEach { type ->
        DropdownMenuItem(onClick = {
            model.companyTypeString.value = type
            expanded.value = false
        }) {
            Text(text = type)
        }
    }
}
