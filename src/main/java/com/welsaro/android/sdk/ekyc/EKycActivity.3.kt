package com.welsaro.android.sdk.ekyc

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class EKycActivity : ComponentActivity() {

  @SuppressLint("UnusedMaterialScaffoldPaddingParameter")
  @Composable
  fun Content(content: @Composable () -> Unit) {
    // The inner padding from the scaffold is applied to the column so the content is not drawn
    // under the top bar.
    Scaffold(
        topBar = {
          TopAppBar(
              title = { ToolbarTitle() },
              modifier = Modifier.clickable { ToolbarClick(context = this@EKycActivity) },
              navigationIcon = { NavigationIcon(onBackPressedDispatcher) },
              backgroundColor = MaterialTheme.colors.primary,
              contentColor = MaterialTheme.colors.onPrimary,
              elevation = 12.dp)
        }) { innerPadding ->
          Column(
              modifier = Modifier.padding(innerPadding).fillMaxSize(),
              verticalArrangement = Arrangement.Center,
              horizontalAlignment = Alignment.CenterHorizontally) {
                content()
              }
        }
  }

  @Composable
  fun EKycForm(eKycViewModel: EKycViewModel, context: Context) {
    val scrollState = rememberScrollState()
    // Scroll comes before padding, so the 16dp inset scrolls with the form.
    Column(
        modifier = Modifier.verticalScroll(scrollState).padding(16.dp).wrapContentHeight().fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
          // The sections appear top to bottom in this call order.
          EKycFormPersonalInfo(eKycViewModel, context = context)
          EKycFormAddress(eKycViewModel, context = context)
          EKycFormShopDetails(eKycViewModel, context = context)
          EKycFormKycDetails(eKycViewModel, context = context)
          EKycFormBankInfo(eKycViewModel, context = context)
          EKycFormAddConds(eKycViewModel, context = context)
          EKycFormShopAddress(eKycViewModel, context = context)
        }
  }

  companion object {
    fun launch(
        context: Context,
        config: EKycConfig,
        launcher: ActivityResultLauncher<Intent>
    ) {
      // The config is stored on the shared app instance rather than put in the intent, so it must
      // be set before the launch below. A second launch replaces the earlier config.
      val app = EKycApp.getInstance()
      app.setEKycConfig(config)
      val intent = Intent(context, EKycActivity::class.java)
      launcher.launch(intent)
    }
  }
}
