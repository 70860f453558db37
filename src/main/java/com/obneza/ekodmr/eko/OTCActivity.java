package com.obneza.ekodmr.eko;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obneza.config.AppConfig;

/**
 * Plain screen opened once a customer is registered: shows the customer name it was given.
 */
public class OTCActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(AppConfig.INTENT_CUSTOMER_NAME));
        setContentView(text);
    }
}
