/*
 * Builds the home grid. Each time the view is created, the tile list and the id-to-action map are
 * cleared and refilled by addTiles. HomeTabAdapter then shows the list, and a tap looks up the
 * tapped tile's id in the map and runs its action. Actions start screens through open(), which
 * adds a slide transition. The outstanding tiles first put a row into the shared Constant.DATA,
 * and the AEPS tile configures the AEPS library from SessionManager before starting it. onResume
 * asks AppConfig's custom-tab listener to refresh from the session.
 */
package com.obneza.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lordafen.aepssdk.app.AepsApplication;
import com.lordafen.aepssdk.data.MenuAction;
import com.lordafen.aepssdk.data.Provider;
import com.lordafen.aepssdk.data.SettingResponse;
import com.lordafen.aepssdk.ui.splash.SplashActivity;
import com.lordafen.aepssdk.util.config.AepsConfiguration;
import com.lordafen.aepssdk.util.config.RetailerDetail;
import com.lordafen.aepssdk.util.config.SslPinningConfiguration;
import com.obneza.R;
import com.obneza.activity.DownlineOutDetailsActivity;
import com.obneza.activity.FosOutDetailsActivity;
import com.obneza.activity.OutDetailsActivity;
import com.obneza.adapter.HomeTabAdapter;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.ekodmr.eko.CreateCustomerActivity;
import com.obneza.ipaydmr.activity.MoneyIPayActivity;
import com.obneza.micro.CardUPIActivity;
import com.obneza.model.HomeTabBean;
import com.obneza.model.OutstandingBean;
import com.obneza.paytm.activity.AddMoneyActivity;
import com.obneza.usingupi.activity.QRCodeGenActivity;
import com.obneza.utils.Constant;
import com.obneza.utils.EkycUtil;
import com.obneza.verificatation.VerificationOpActivity;
import com.welsaro.android.sdk.ekyc.EKycActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The home screen's hub: one tile per part of the app, in a grid. A tap runs that tile's action.
 */
public class HomeFragment extends Fragment {

    public GridView gridview;
    /**
     * The adapter holds this same list, so its order is the grid order, and clearing it empties
     * the grid until it is refilled.
     */
    public final List<HomeTabBean> tiles = new ArrayList<>();
    /**
     * Keyed by tile id rather than position, so each action stays bound to its tile whatever the
     * order. A repeated id would replace the earlier action while both tiles remain in the grid.
     */
    private final Map<Integer, Runnable> actions = new HashMap<>();
    /** The eKYC screen's answer: its message is shown. */
    private final ActivityResultLauncher<Intent> ekycLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // If the eKYC screen closes without result data, nothing is shown.
                if (result.getData() != null)
                    Toast.makeText(requireContext(), result.getData().getStringExtra(EKycActivity.INTENT_RESULT),
                            Toast.LENGTH_LONG).show();
            });

    /**
     * Returns a fragment with no arguments; its tiles are built only when its view is created.
     */
    public static Fragment newInstance() {
        return new HomeFragment();
    }

    /**
     * The tiles, one line per part of the app: tile(id, icon, name, action). Each part adds its line under
     * its own comment.
     */
    private void addTiles() {
        // DMT
        tile(1, R.drawable.coin0, getString(R.string.money_transfer_tile), () -> open(new Intent(requireContext(), MoneyIPayActivity.class)));
        // AEPS
        tile(21, R.drawable.ic_aeps, getString(R.string.aeps_tile), this::openAeps);
        // Micro ATM
        tile(31, R.drawable.ic_matm, getString(R.string.micro_atm), () -> open(new Intent(requireContext(), CardUPIActivity.class)));
        // eKYC
        tile(41, R.drawable.ic_ekyc, getString(R.string.ekyc_tile), () -> EKycActivity.Companion.launch(requireContext(),
                EkycUtil.INSTANCE.config(requireContext(), new SessionManager(requireContext())), ekycLauncher));
        // add money
        tile(61, R.drawable.ic_add_money, getString(R.string.add_money), () -> open(new Intent(requireContext(), AddMoneyActivity.class)));
        // UPI QR
        tile(62, R.drawable.ic_qrcode, getString(R.string.generate_qr), () -> open(new Intent(requireContext(), QRCodeGenActivity.class)
                .putExtra(AppConfig.PAYMENTMODEID, AppConfig.UPI).putExtra(AppConfig.TYPE, "phonepeqr")));
        // Eko customer
        tile(63, R.drawable.ic_customer, getString(R.string.customer_reg), () -> open(new Intent(requireContext(), CreateCustomerActivity.class)));
        // verification
        tile(64, R.drawable.verify_aadhar_otp, getString(R.string.verification_tap), () -> open(new Intent(requireContext(), VerificationOpActivity.class)));
        // outstanding reports
        tile(91, R.drawable.ic_outstanding, getString(R.string.out_tile_own), () -> openOutstanding(OutDetailsActivity.class));
        // The three outstanding tiles share one icon and differ only in the screen they open.
        tile(92, R.drawable.ic_outstanding, getString(R.string.out_tile_fos), () -> openOutstanding(FosOutDetailsActivity.class));
        tile(93, R.drawable.ic_outstanding, getString(R.string.out_tile_downline), () -> openOutstanding(DownlineOutDetailsActivity.class));
    }

    /** Opens an outstanding-details screen for the logged-in user ("P": their Constant.DATA row) over the last 30 days. */
    private void openOutstanding(Class<?> screen) {
        // The row carries only the user id. The opened screen finds it in Constant.DATA at the
        // index passed as "P", which is 0 here.
        OutstandingBean row = new OutstandingBean();
        row.setUserid(new SessionManager(requireContext()).getID());
        // Clearing first makes the user's row the only entry, so index 0 is certainly that row.
        Constant.DATA.clear();
        Constant.DATA.add(row);
        // Locale.US keeps the digits ASCII whatever the device language.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long now = System.currentTimeMillis();
        // The 30L makes the product long: 30×24×60×60×1000 = 2,592,000,000 ms, which is more than
        // int can hold. DATE1 is exactly that many milliseconds before now, and DATE2 is today.
        open(new Intent(requireContext(), screen).putExtra("P", 0)
                .putExtra(AppConfig.DATE1, day.format(new Date(now - 30L * 24 * 60 * 60 * 1000)))
                .putExtra(AppConfig.DATE2, day.format(new Date(now))));
    }

    /**
     * Hands the AEPS library the AEPS settings the home screen fetched, the user's token, Aadhaar number, AEPS provider,
     * 2FA charge and location; opens its start screen.
     */
    private void openAeps() {
        SessionManager session = new SessionManager(requireContext());
        // With nothing stored, Gson receives "" and returns null, which the configure call below
        // replaces with an empty SettingResponse.
        SettingResponse setting = new Gson().fromJson(session.AepsDevicelist(), SettingResponse.class);
        // Provider.valueOf needs the stored provider text to be an exact constant name, and it
        // throws IllegalArgumentException otherwise, including for the "" returned when the value
        // is absent. parseDouble relies on the session's "0.0" location defaults.
        AepsConfiguration configuration = new AepsConfiguration(Arrays.asList(MenuAction.values()), null,
                new RetailerDetail(session.getUSER_API_TOKEN(), session.getAadharNumber()),
                Provider.valueOf(session.getAepsProvider()), session.getAeps2faCharge(),
                new SslPinningConfiguration(AppConfig.AEPS_DOMAIN),
                Double.parseDouble(session.getLatitude()), Double.parseDouble(session.getLongitude()));
        // The library is configured before its start screen opens, so this call must stay ahead of
        // open().
        AepsApplication.Companion.getInstance().configure(requireContext(),
                setting == null ? new SettingResponse() : setting, configuration);
        open(new Intent(requireContext(), SplashActivity.class));
    }

    /** Adds one tile; a tap on it runs action. */
    public void tile(int id, int icon, String name, Runnable action) {
        // The id is also passed as the bean's fourth, string argument; for example, id 21 gives
        // "21".
        tiles.add(new HomeTabBean(id, icon, name, String.valueOf(id)));
        actions.put(id, action);
    }

    /** Starts a screen of the app from a tile. */
    public void open(Intent intent) {
        startActivity(intent);
        // The transition applies to the activity hosting this fragment and replaces the default
        // animation for this one start.
        requireActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
    }

    /** Shown (again): the home redraws its balances from the session, reloads the badge and follows the location. */
    @Override
    public void onResume() {
        super.onResume();
        // Runs every time this screen is shown again, so AppConfig's custom-tab listener must be
        // assigned before then. "NO" and "loc" are passed through as that listener's own
        // arguments.
        AppConfig.BALUPDATELISTENER_CUSTOMTAB.onUpdate(new SessionManager(requireContext()), null, "NO", "loc");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Clearing before addTiles stops the tiles from doubling when the view is created again,
        // for example on returning from the back stack.
        tiles.clear();
        actions.clear();
        addTiles();
        gridview = view.findViewById(R.id.gridview);
        gridview.setAdapter(new HomeTabAdapter(requireContext(), tiles, ""));
        // The click position indexes the tiles list that the adapter shows, and that tile's id
        // then selects the action.
        gridview.setOnItemClickListener((parent, v, position, id) -> actions.get(tiles.get(position).getId()).run());
        return view;
    }
}
