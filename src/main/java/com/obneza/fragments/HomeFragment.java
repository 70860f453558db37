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

    public static Fragment newInstance() {
        return new HomeFragment();
    }

    /**
     * The tiles, one line per part of the app: tile(id, icon, name, action). Each part adds its line under
     * its own comment.
     */
    private void addTiles() {
        // DMT
        // AEPS
        // Micro ATM
        tile(3, R.drawable.ic_matm, getString(R.string.micro_atm), () -> open(new Intent(requireContext(), com.obneza.micro.CardUPIActivity.class)));
        // eKYC
        // add money
        // UPI QR
        // Eko customer
        // verification
        // outstanding reports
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
