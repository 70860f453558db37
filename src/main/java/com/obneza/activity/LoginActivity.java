package com.obneza.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obneza.R;
import com.obneza.appsession.SessionManager;
import com.obneza.config.AppConfig;
import com.obneza.config.CommonsObjects;
import com.obneza.listener.RequestListener;
import com.obneza.requestmanager.LoginRequest;

import java.util.HashMap;

/**
 * The app's start: a user name, a password and a button. A successful login stores the user in the
 * session (LoginRequest) and opens the home screen; a refused one shows the server's message here.
 */
public class LoginActivity extends AppCompatActivity implements RequestListener {

    EditText username, password;
    TextView error;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        error = findViewById(R.id.login_error);
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        Button login = findViewById(R.id.login);
        login.setOnClickListener(v -> login());
    }

    private void login() {
        String user = username.getText().toString().trim();
        String pass = password.getText().toString();
        if (user.isEmpty() || pass.isEmpty()) {
            error.setText(R.string.login_required);
            return;
        }
        if (!CommonsObjects.networkCheck.checkNow(this)) {
            error.setText(R.string.network_conn);
            return;
        }
        error.setText("");
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.show();
        LoginRequest.getInstance(this).serverRequest(this, user, pass, false, AppConfig.LOGIN_URL, new HashMap<>());
    }

    @Override
    public void onStatus(String status, String msg) {
        if (pDialog.isShowing())
            pDialog.dismiss();
        if (status.equals("SUCCESS")) {
            // A new login syncs the home screen's lists again (CustomActivity's first-login branch).
            new SessionManager(this).setLoginFirstTime(true);
            startActivity(new Intent(this, CustomActivity.class));
            finish();
        } else {
            error.setText(msg);
        }
    }
}
