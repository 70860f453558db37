package com.obneza.verificatation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obneza.config.AppConfig;
import com.obneza.verificatation.model.DataVer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain screen for one verification type: its title is the tile's name, and it lists what it was given
 * (the TITLE and SELECTTYPE extras) as rows through DataAdapter.
 */
public class VerificationPageActivity extends AppCompatActivity {

    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(AppConfig.TITLE);
        String selectType = getIntent().getStringExtra(AppConfig.SELECTTYPE);
        setTitle(title);
        List<DataVer> rows = new ArrayList<>();
        rows.add(new DataVer(AppConfig.TITLE, title));
        rows.add(new DataVer(AppConfig.SELECTTYPE, selectType));
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new DataAdapter(this, rows, selectType));
        setContentView(recyclerView);
    }
}
