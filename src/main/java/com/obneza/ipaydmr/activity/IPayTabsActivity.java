package com.obneza.ipaydmr.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obneza.R;
import com.obneza.appsession.SessionManager;

/** The remitter's screen once looked up and verified: a plain screen showing the remitter's mobile. */
public class IPayTabsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipay_tabs);
        setTitle("Remitter");
        ((TextView) findViewById(R.id.ipay_tabs_remitter)).setText(new SessionManager(getApplicationContext()).getPrefIPayCustomer());
    }
}
