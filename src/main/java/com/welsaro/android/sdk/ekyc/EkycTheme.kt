package com.welsaro.android.sdk.ekyc

import androidx.compose.material.Colors

/** The host's colours for the eKYC screen. */
class EkycTheme(val colors: Colors)
