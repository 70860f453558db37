package com.welsaro.android.sdk.ekyc.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import com.welsaro.android.sdk.ekyc.EkycTheme

/** The eKYC screen's MaterialTheme: the host's colours when given, else the default light or dark ones. */
@Composable
fun MicroATMEKYCTheme(darkTheme: Boolean, ekycTheme: EkycTheme?, content: @Composable () -> Unit) {
    MaterialTheme(
        colors = ekycTheme?.colors ?: if (darkTheme) darkColors() else lightColors(),
        content = content
    )
}
