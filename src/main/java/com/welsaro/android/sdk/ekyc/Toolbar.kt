package com.welsaro.android.sdk.ekyc

import android.content.Context
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable

/** The bar's title: the name the host gave in the config. */
@Composable
fun ToolbarTitle() {
    Text(text = EKycApp.getInstance().eKycConfig?.name ?: "")
}

/** A tap on the bar; the bar has no action of its own. */
fun ToolbarClick(context: Context) {
}

@Composable
fun NavigationIcon(dispatcher: OnBackPressedDispatcher) {
    IconButton(onClick = { dispatcher.onBackPressed() }) {
        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back")
    }
}
