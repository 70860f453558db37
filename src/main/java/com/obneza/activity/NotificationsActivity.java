package com.obneza.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obneza.R;
import com.obneza.utils.PlainScreen;

/** A plain screen: its title and what it was given. */
public class NotificationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, getString(R.string.notifications));
    }
}
