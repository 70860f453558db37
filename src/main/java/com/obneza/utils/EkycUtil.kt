/*
 * Builds the e-KYC SDK configuration from the current SessionManager values and AppConfig.IMG_URL,
 * themed with the app's primary colour. config is the only entry point. It reads the session when
 * it is called, so the session should already hold the token, location and device data by then.
 */
package com.obneza.utils

import android.content.Context
import androidx.compose.material.lightColors
import androidx.compose.ui.graphics.Color
import com.welsaro.android.sdk.ekyc.EKycConfig
import com.welsaro.android.sdk.ekyc.EkycTheme
import com.obneza.R
import com.obneza.appsession.SessionManager
import com.obneza.config.AppConfig

object EkycUtil {
        /**
         * Returns a new config on each call. regID is passed as the imei value, and the fingpay
         * approval flags pass through unchanged.
         */
        fun config(context: Context, manager: SessionManager):EKycConfig{
                return EKycConfig.Builder()
                        .name("e-KYC")
                        .domain(AppConfig.IMG_URL)
                        .token(manager.USER_API_TOKEN)
                        .imei(manager.regID)
                        .fileProvider("com.indyapayapp.fileprovider")
                        .lat(manager.latitude.toDouble())
                        .lng(manager.longitude.toDouble())
                        .deviceList(manager.aepsDevicelist)
                        .isfingpaykycapproved(manager.isfingpaykycapproved)
                        .isfingpayv2kycapproved(manager.isfingpayv2kycapproved)
                        .theme(
                                EkycTheme(
                                        lightColors(
                                                primary = Color(
                                                        context.resources.getColor(
                                                                R.color.colorPrimary
                                                        )
                                                ),
                                                primaryVariant = Color(
                                                        context.resources.getColor(
                                                                R.color.colorPrimary
                                                        )
                                                ),
                                                secondary = Color(
                                                        context.resources.getColor(
                                                                R.color.colorPrimary
                                                        )
                                                )
                                        )
                                )
                        )
                        .build()
        }
}
