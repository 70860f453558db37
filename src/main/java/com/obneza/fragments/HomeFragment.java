package com.obneza.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.obneza.R;
import com.obneza.adapter.HomeTabAdapter;
import com.obneza.ipaydmr.activity.MoneyIPayActivity;
import com.obneza.model.HomeTabBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen's hub: one tile per part of the app, in a grid. A tap runs that tile's action.
 */
public class HomeFragment extends Fragment {

    public GridView gridview;
    public final List<HomeTabBean> tiles = new ArrayList<>();
    private final Map<Integer, Runnable> actions = new HashMap<>();
    /** The eKYC screen's answer: its message is shown. */
    private final androidx.activity.result.ActivityResultLauncher<Intent> ekycLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getData() != null)
                    android.widget.Toast.makeText(requireContext(), result.getData().getStringExtra(
                            com.welsaro.android.sdk.ekyc.EKycActivity.INTENT_RESULT), android.widget.Toast.LENGTH_LONG).show();
            });

    public static Fragment newInstance() {
        return new HomeFragment();
    }

    /**
     * The tiles, one line per part of the app: tile(id, icon, name, action). Each part adds its line under
     * its own comment.
     */
    private void addTiles() {
        // DMT
        tile(1, R.drawable.coin0, "Money Transfer", () -> open(new Intent(requireContext(), MoneyIPayActivity.class)));
        // AEPS
        tile(21, R.drawable.ic_aeps, getString(R.string.aeps_tile), this::openAeps);
        // Micro ATM
        tile(31, R.drawable.ic_matm, getString(R.string.micro_atm), () -> open(new Intent(requireContext(), com.obneza.micro.CardUPIActivity.class)));
        // eKYC
        tile(41, R.drawable.ic_ekyc, getString(R.string.ekyc_tile), () -> com.welsaro.android.sdk.ekyc.EKycActivity.Companion.launch(requireContext(),
                com.obneza.utils.EkycUtil.INSTANCE.config(requireContext(), new com.obneza.appsession.SessionManager(requireContext())), ekycLauncher));
        // add money
        tile(61, R.drawable.ic_add_money, getString(R.string.add_money), () -> open(new Intent(requireContext(), com.obneza.paytm.activity.AddMoneyActivity.class)));
        // UPI QR
        tile(62, R.drawable.ic_qrcode, getString(R.string.generate_qr), () -> open(new Intent(requireContext(), com.obneza.usingupi.activity.QRCodeGenActivity.class)
                .putExtra(com.obneza.config.AppConfig.PAYMENTMODEID, com.obneza.config.AppConfig.UPI).putExtra(com.obneza.config.AppConfig.TYPE, "phonepeqr")));
        // Eko customer
        tile(63, R.drawable.ic_customer, getString(R.string.customer_reg), () -> open(new Intent(requireContext(), com.obneza.ekodmr.eko.CreateCustomerActivity.class)));
        // verification
        tile(64, R.drawable.verify_aadhar_otp, getString(R.string.verification_tap), () -> open(new Intent(requireContext(), com.obneza.verificatation.VerificationOpActivity.class)));
        // outstanding reports
        tile(91, R.drawable.ic_outstanding, getString(R.string.out_tile_own), () -> openOutstanding(com.obneza.activity.OutDetailsActivity.class));
        tile(92, R.drawable.ic_outstanding, getString(R.string.out_tile_fos), () -> openOutstanding(com.obneza.activity.FosOutDetailsActivity.class));
        tile(93, R.drawable.ic_outstanding, getString(R.string.out_tile_downline), () -> openOutstanding(com.obneza.activity.DownlineOutDetailsActivity.class));
    }

    /** Opens an outstanding-details screen for the logged-in user ("P": their Constant.DATA row) over the last 30 days. */
    private void openOutstanding(Class<?> screen) {
        com.obneza.model.OutstandingBean row = new com.obneza.model.OutstandingBean();
        row.setUserid(new com.obneza.appsession.SessionManager(requireContext()).getID());
        com.obneza.utils.Constant.DATA.clear();
        com.obneza.utils.Constant.DATA.add(row);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        long now = System.currentTimeMillis();
        open(new Intent(requireContext(), screen).putExtra("P", 0)
                .putExtra(com.obneza.config.AppConfig.DATE1, day.format(new java.util.Date(now - 30L * 24 * 60 * 60 * 1000)))
                .putExtra(com.obneza.config.AppConfig.DATE2, day.format(new java.util.Date(now))));
    }

    /** Hands the AEPS library the AEPS settings the home screen fetched, the user's token and location; opens its menu. */
    private void openAeps() {
        com.obneza.appsession.SessionManager session = new com.obneza.appsession.SessionManager(requireContext());
        com.lordafen.aepssdk.data.SettingResponse setting = new com.google.gson.Gson()
                .fromJson(session.AepsDevicelist(), com.lordafen.aepssdk.data.SettingResponse.class);
        com.lordafen.aepssdk.util.config.AepsConfiguration configuration = new com.lordafen.aepssdk.util.config.AepsConfiguration(
                java.util.Arrays.asList(com.lordafen.aepssdk.data.MenuAction.values()), null,
                new com.lordafen.aepssdk.util.config.RetailerDetail(session.getUSER_API_TOKEN(), null), null, null,
                new com.lordafen.aepssdk.util.config.SslPinningConfiguration(com.obneza.config.AppConfig.AEPS_DOMAIN),
                Double.parseDouble(session.getLatitude()), Double.parseDouble(session.getLongitude()));
        com.lordafen.aepssdk.app.AepsApplication.Companion.getInstance().configure(requireContext(),
                setting == null ? new com.lordafen.aepssdk.data.SettingResponse() : setting, configuration);
        open(new Intent(requireContext(), com.lordafen.aepssdk.ui.main.MainActivity.class));
    }

    /** Adds one tile; a tap on it runs action. */
    public void tile(int id, int icon, String name, Runnable action) {
        tiles.add(new HomeTabBean(id, icon, name, String.valueOf(id)));
        actions.put(id, action);
    }

    /** Starts a screen of the app from a tile. */
    public void open(Intent intent) {
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        tiles.clear();
        actions.clear();
        addTiles();
        gridview = view.findViewById(R.id.gridview);
        gridview.setAdapter(new HomeTabAdapter(requireContext(), tiles, ""));
        gridview.setOnItemClickListener((parent, v, position, id) -> actions.get(tiles.get(position).getId()).run());
        return view;
    }
}
