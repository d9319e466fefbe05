/*
 * Shows the login form, with the login text and header image taken from the intent, and sends
 * login or registration requests through UserApi, which answers through the two callback
 * overloads. After a successful login it clears the old session, stores the returned user through
 * LoginHelper, saves grpsec and uid to the default shared preferences, registers a stored ap_id if
 * there is one, then opens KCSAActivity and finishes. Registration sends only the email and shows
 * a confirmation dialog when it succeeds.
 */
package com.ixtalor.healthmarkets.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.api.LoginCallback;
import com.ixtalor.healthmarkets.api.RegisterCallback;
import com.ixtalor.healthmarkets.api.UserApi;
import com.ixtalor.healthmarkets.async.tasks.AsyncRegisterUrbanAirshipIdTask;
import com.ixtalor.healthmarkets.database.helpers.LoginHelper;
import com.ixtalor.healthmarkets.models.LoginResponse;
import com.ixtalor.healthmarkets.models.RegisterResponse;
import com.ixtalor.healthmarkets.models.User;

public class LoginActivity extends Activity implements LoginCallback, RegisterCallback {
    private EditText inputEmail;
    private EditText inputPassword;
    private TextView loginErrorMsg;
    /**
     * Called when the activity is first created.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        inputEmail = (EditText) findViewById(R.id.loginEmail);
        inputPassword = (EditText) findViewById(R.id.loginPassword);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        loginErrorMsg = (TextView) findViewById(R.id.login_error);

        TextView tvLoginTxt = (TextView) findViewById(R.id.login_text);
        // Both extras are filled by the activities that open this screen, from the loaded app
        // setup.
        tvLoginTxt.setText(getIntent().getStringExtra(Global.KEY_LOGIN_TEXT));

        ImageView ivHeaderImg = (ImageView) findViewById(R.id.ticker_logo);
        Bitmap hdrImg = (Bitmap) getIntent().getParcelableExtra(Global.KEY_HEADER_IMG);
        ivHeaderImg.setImageBitmap(hdrImg);

        // Log in with the entered credentials
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String email = inputEmail.getText().toString();
                String password = inputPassword.getText().toString();
                // The activity is the LoginCallback, so the answer arrives in
                // callback(LoginResponse). The fields are sent exactly as typed, even when empty.
                UserApi.loginUser(email, password, LoginActivity.this);
            }
        });
        
        btnRegister.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		// Register new email to service
        		String email = inputEmail.getText().toString();
        		// Only the email is sent; the other two arguments are null. The answer arrives in
        		// callback(RegisterResponse).
        		UserApi.registerUser(null, email, null, LoginActivity.this);
        	}
        });
    }

	@Override
	public void callback(LoginResponse response) {
		// A null success changes nothing on screen, so any earlier error text stays. Any value
		// other than 1 counts as a failed login.
		Integer success = response.getSuccess();
		if (success != null) {
            loginErrorMsg.setText("");
            if (success.equals(1)) {
                LoginHelper loginHelper = LoginHelper.getInstance(getApplicationContext());

                User user = response.getUser();
                // The previous session is cleared before the new login is stored.
                UserApi.logoutUser(getApplicationContext());
                String name="", createdDate="";
                if (user.getName() != null) {
                    name = user.getName();
                }
                if (user.getCreated() != null) {
                    createdDate = user.getCreated().toString();
                } else {
                    // With no created date, the current epoch time in milliseconds is stored as a
                    // decimal string.
                    createdDate = String.valueOf(System.currentTimeMillis());
                }
                loginHelper.addLogin( name, user.getEmail(), response.getUid(), createdDate);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                // SplashActivity reads grpsec back in onCreate, and UserApi.userCheck is later
                // called with the uid stored through LoginHelper.
                settings.edit().putString("grpsec", response.getGrpsec()).apply();
                settings.edit().putString("uid", response.getUid()).apply();

                // A stored ap_id with at least one character is registered with this user's uid at
                // the configured URL; otherwise this step is skipped.
                String ap_id = settings.getString("ap_id", "");
                if (ap_id.length() > 0) {
                    AsyncRegisterUrbanAirshipIdTask registerApIdTask = new AsyncRegisterUrbanAirshipIdTask();
                    registerApIdTask.execute(getString(R.string.urban_airship_register_url), ap_id, response.getUid());
                }
                Intent nextPage = new Intent(getApplicationContext(), KCSAActivity.class);
                // CLEAR_TOP removes any activities above an existing KCSAActivity in the task, so
                // the main screen is not stacked above an old copy of itself.
                nextPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextPage);

                finish();
            } else {
                loginErrorMsg.setText("Incorrect username/password");
            }
        }
	}

	@Override
	public void callback(RegisterResponse response) {
		// The null and non-1 handling is the same as for login.
		Integer success = response.getSuccess();
		if (success != null) {
			loginErrorMsg.setText("");
			if (success.equals(1)) {
                // The dialog is not cancelable, so it closes only through its OK button, and the
                // user stays on this screen.
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Registration");
                alertDialogBuilder.setMessage("Registration Complete please check your email to verify.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            	AlertDialog alertDialog = alertDialogBuilder.create();  
            	alertDialog.show();
			} else {

                loginErrorMsg.setText("Error occured in registration");
			}
		}
	}
}
