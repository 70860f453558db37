package com.obneza.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obneza.R;

/** Shows a plain screen: a title and the extras the screen was started with, one "key: value" a line. */
public class PlainScreen {

    public static void show(Activity activity, String title) {
        activity.setContentView(R.layout.activity_plain);
        activity.setTitle(title);
        ((TextView) activity.findViewById(R.id.plain_title)).setText(title);
        StringBuilder text = new StringBuilder();
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        ((TextView) activity.findViewById(R.id.plain_text)).setText(text.toString().trim());
    }
}
