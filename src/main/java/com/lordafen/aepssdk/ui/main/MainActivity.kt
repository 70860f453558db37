/*
 * Shows the SDK home menu as a three-column grid built from the configured menus. Taps go either
 * to the two-factor authentication screen or to ActionActivity. When the view model delivers the
 * bank list, the list is cached on the application. If the configuration asks for direct launch,
 * the configured action is opened a single time. A loading dialog follows the view model's loading
 * state, and the close icon finishes the screen. All views are lazy lookups, so they resolve on
 * first use after setContentView.
 */
package com.lordafen.aepssdk.ui.main

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordafen.aepssdk.R
import com.lordafen.aepssdk.app.AepsApplication
import com.lordafen.aepssdk.data.MainMenu
import com.lordafen.aepssdk.data.MenuAction
import com.lordafen.aepssdk.data.convertToMainMenu
import com.lordafen.aepssdk.ui.action.ActionActivity
import com.lordafen.aepssdk.ui.action.ItemOffsetDecoration
import com.lordafen.aepssdk.ui.authenticate.AuthenticateActivity
import com.lordafen.aepssdk.ui.common.LoadingDialog
import com.lordafen.aepssdk.ui.scan.TranNetworkLoadingState

internal class MainActivity : AppCompatActivity(), MenuAdapter.OnMenuItemClickListener {

    /**
     * Lazy lookups return null-backed failures if read before setContentView. onCreate sets the
     * layout before any setup method reads them.
     */
    private val close: ImageView by lazy { findViewById(R.id.close) }

    private val titleTextView: TextView by lazy { findViewById(R.id.titleTextView) }

    private val imageLogo: ImageView by lazy { findViewById(R.id.imageLogo) }

    private val guideline: Guideline by lazy { findViewById(R.id.guideline) }

    private val menuRecyclerView: RecyclerView by lazy { findViewById(R.id.menuRecyclerView) }

    private lateinit var menuAdapter : MenuAdapter

    private lateinit var mainActivityViewModel: MainActivityViewModel

    private lateinit var loadingDialog: LoadingDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainActivityViewModel = ViewModelProvider(this)[MainActivityViewModel::class.java]
        setContentView(R.layout.aeps_activity_main)


        // The grid is built before the observers are attached, so banks arriving at once cannot
        // trigger a launch before the menu exists.
        setupViews()
        setupClickListeners()
        setupListeners()
    }

    /**
     * Maps the tapped title to an spKey and mode pair. For example, the daily 2FA AEPS title gives
     * spKey "WAP" with mode "DAILY", and eKYC gives an empty spKey with mode "EKYC". Titles are
     * matched against the localized strings, so menu titles must equal those resources exactly.
     */
    override fun onMenuClick(title: String) {
        var authCode = ""
        var mode = ""

        when (title) {
            getString(R.string.aeps_menu_ekyc) -> {
                authCode = ""
                mode = "EKYC"
            }

            getString(R.string.aeps_menu_daily_2fa_aeps) -> {
                authCode = "WAP"
                mode = "DAILY"
            }

            getString(R.string.aeps_menu_daily_2fa_aadhar_pay) -> {
                authCode = "WAPY"
                mode = "DAILY"
            }

            else -> {
                // Every other title opens ActionActivity. The return skips the authentication
                // launch below.
                ActionActivity.launchActivity(this, title)
                return
            }
        }

        // Disabling spKey selection keeps the authentication code fixed to the one chosen by the
        // tapped menu.
        AuthenticateActivity.start(
                context =  this,
                spKey = authCode,
                type2fa = mode,
                enableSpKeySelection = false
        )
    }

    private fun onProcessLoadingResponse(state: TranNetworkLoadingState) {
        when (state) {
            TranNetworkLoadingState.LOADING -> {

                // A new dialog is made on each LOADING, so only the latest one is held for
                // dismissal.
                loadingDialog = LoadingDialog.newInstance(getString(R.string.aeps_bank_req_message))
                loadingDialog.show(supportFragmentManager, "loadingDialog")

            }

            //Transaction response received
            TranNetworkLoadingState.DISMISS -> {

                // The guard prevents a lateinit failure when DISMISS comes with no prior LOADING.
                if (::loadingDialog.isInitialized) {
                    loadingDialog.dismiss()
                }
            }

            else -> {}
        }
    }
    private fun setupClickListeners() {
        close.setOnClickListener {
            finish()
        }
        // Fills the title with the home screen notes taken from the application settings.
        titleTextView.text = AepsApplication.instance.fetchSetting().aepshomescreennotes.toString()
    }

    private fun setupListeners() {
        // Direct launch waits until the bank list has loaded, and the list is cached on the
        // application before any screen opens. A null list does nothing. The screen opens once
        // per view model, so a re-created menu given the loaded list again does not reopen it.
        mainActivityViewModel.banksLiveData().observe(this) {bankList->
            bankList?.let {
                AepsApplication.instance.banks = arrayListOf()
                AepsApplication.instance.banks =bankList

                val directLaunch = AepsApplication.instance.fetchAepsConfiguration().directLaunch
                // A null direct-launch config or a false or null flag skips launching. The flag is
                // set before launching, so a repeated bank emission does not open a second screen.
                if (directLaunch?.isDirectLaunch==true && !mainActivityViewModel.directLaunched) {
                    mainActivityViewModel.directLaunched = true
                    // Each action reuses what a manual tap would do: the same menu title for
                    // ActionActivity, or the same spKey and mode pair for authentication.
                    when (directLaunch.action) {
                        MenuAction.CASH_WITHDRAWAL -> {
                            ActionActivity.launchActivity(this, getString(R.string.aeps_menu_withdrawal))
                        }

                        MenuAction.AADHAR_PAY -> {
                            ActionActivity.launchActivity(this, getString(R.string.aeps_menu_aadhar_pay))
                        }

                        MenuAction.BALANCE_ENQUIRY -> {
                            ActionActivity.launchActivity(this, getString(R.string.aeps_menu_enquiry))
                        }

                        MenuAction.MINI_STATEMENT -> {
                            ActionActivity.launchActivity(this, getString(R.string.aeps_menu_mini_statement))
                        }

                        MenuAction.EKYC -> {
                            // The positional arguments are spKey, type2fa and
                            // enableSpKeySelection, matching the named call in onMenuClick.
                            AuthenticateActivity.start(this, "", "EKYC", false)
                        }

                        MenuAction.DAILY_2FA_AEPS -> {
                            AuthenticateActivity.start(this, "WAP", "DAILY", false)
                        }

                        MenuAction.DAILY_2FA_AADHAR_PAY -> {
                            AuthenticateActivity.start(this, "WAPY", "DAILY", false)
                        }

                        else -> { /* Do nothing */ }
                    }
                }
            }
        }

        mainActivityViewModel.tranNetworkLoadingStateLiveData().observe(this) {
            onProcessLoadingResponse(it)
        }
    }

    private fun setupRecyclerView() {
        val menuList = AepsApplication.instance.fetchAepsConfiguration().menus
        // The configured menus become MainMenu items. The adapter receives this activity as its
        // listener, so taps reach onMenuClick.
        val listOfMenus: ArrayList<MainMenu> = convertToMainMenu(this, menuList)
        // Three columns per row.
        val layoutManager = GridLayoutManager(this, 3)
        menuAdapter = MenuAdapter(this, listOfMenus, this)
        menuRecyclerView.layoutManager = layoutManager
        menuRecyclerView.adapter = menuAdapter
        // Spacing between grid cells comes from the aeps_item_offset dimension resource.
        menuRecyclerView.addItemDecoration(ItemOffsetDecoration(applicationContext, R.dimen.aeps_item_offset))
    }

    private fun setupViews() {
        setupRecyclerView()
    }
}
