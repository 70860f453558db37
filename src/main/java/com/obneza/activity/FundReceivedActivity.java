package com.obneza.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obneza.config.AppConfig;

/**
 * Plain fund-received report screen: shows the payment-mode extra it was opened with.
 */
public class FundReceivedActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(AppConfig.PAYMENTMODEID + ": " + getIntent().getStringExtra(AppConfig.PAYMENTMODEID));
        setContentView(text);
    }
}
