/*
 * Starts with a mode 1 profile request that fills the account and phone labels. Two forms then
 * each send a change request through ChangeController: mode 2 with the old and new password, and
 * mode 3 with a new phone number. Each form is checked locally first and sends nothing when a
 * check fails. All three requests share one progress dialog, which is shown before and dismissed
 * after each one. A password change the server accepts is also saved under the "password"
 * preference.
 */
package on9888.app.on9888;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import on9888.app.on9888.controllers.MyProfileController;
import on9888.app.on9888.helpers.AlertHelper;
import on9888.app.on9888.helpers.PreferenceHelper;
import on9888.app.on9888.helpers.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the account and phone number (mode 1) and changes the password (mode 2) or the phone
 * number (mode 3).
 */
public class MyProfileActivity extends AppCompatActivity {

    private ProgressDialog pd;
    private TextView account, phone;
    private EditText oldPassword, newPassword, confirmPassword, newPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        PreferenceHelper.init(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        account = (TextView) findViewById(R.id.profile_account_tv);
        phone = (TextView) findViewById(R.id.profile_phone_tv);
        oldPassword = (EditText) findViewById(R.id.profile_old_password_et);
        newPassword = (EditText) findViewById(R.id.profile_new_password_et);
        confirmPassword = (EditText) findViewById(R.id.profile_confirm_password_et);
        newPhone = (EditText) findViewById(R.id.profile_phone_et);
        Button passwordButton = (Button) findViewById(R.id.profile_password_btn);
        Button phoneButton = (Button) findViewById(R.id.profile_phone_btn);
        // One dialog is reused by the load and by both change requests, since a ProgressDialog can
        // be shown again after it is dismissed.
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");

        MyProfileController profileController = new MyProfileController(this) {
            @Override
            protected void onPreExecute() {
                pd.show();
            }

            @Override
            protected void onPostExecute(String s) {
                pd.dismiss();
                try {
                    // An empty answer, a non-SUCCESS status (with its message shown), unparsable
                    // JSON and a SUCCESS answer without a "message" object each end in a dialog.
                    // In all of these cases the labels stay unfilled.
                    if (s.equals("")) {
                        AlertHelper.showAlertDialog(MyProfileActivity.this, null, getString(R.string.server_error_please_try_again));
                    } else {
                        JSONObject resultObject = new JSONObject(s);
                        if (resultObject.optString("status").equals("SUCCESS")) {
                            JSONObject messageObject = resultObject.optJSONObject("message");
                            account.setText(messageObject.optString("account"));
                            phone.setText(messageObject.optString("phoneNumber"));
                        } else {
                            AlertHelper.showAlertDialog(MyProfileActivity.this, null, resultObject.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AlertHelper.showAlertDialog(MyProfileActivity.this, null, getString(R.string.server_error_please_try_again));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    AlertHelper.showAlertDialog(MyProfileActivity.this, null, getString(R.string.server_error_please_try_again));
                }
            }
        };
        profileController.setMode(1);
        profileController.execute();

        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once here and captured by onSuccess, so the password saved afterwards is
                // the one that was sent, even if the field changes before the answer arrives.
                final String password = newPassword.getText().toString();
                // All three fields must pass textCheck before the match check runs. The old
                // password is read again from its field when the request is built.
                if (!TextHelper.textCheck(oldPassword.getText().toString()) || !TextHelper.textCheck(password)
                        || !TextHelper.textCheck(confirmPassword.getText().toString())) {
                    AlertHelper.showToastShort(MyProfileActivity.this, getString(R.string.fill_all_fields));
                } else if (!TextHelper.equalCheck(password, confirmPassword.getText().toString())) {
                    AlertHelper.showToastShort(MyProfileActivity.this, getString(R.string.password_not_match));
                } else {
                    MyProfileController passwordController = new ChangeController() {
                        @Override
                        void onSuccess() {
                            // Only after the server accepts the change are the password saved and
                            // the fields cleared. A failure keeps what the user typed.
                            PreferenceHelper.insertString("password", password);
                            oldPassword.setText("");
                            newPassword.setText("");
                            confirmPassword.setText("");
                            AlertHelper.showToastShort(MyProfileActivity.this, getString(R.string.password_changed));
                        }
                    };
                    passwordController.setMode(2);
                    passwordController.setOldPassword(oldPassword.getText().toString());
                    passwordController.setNewPassword(password);
                    passwordController.execute();
                }
            }
        });

        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phoneNumber = newPhone.getText().toString();
                // numberCheck alone decides whether the format is valid, and a rejected number
                // sends no request.
                if (!TextHelper.numberCheck(phoneNumber)) {
                    AlertHelper.showToastShort(MyProfileActivity.this, getString(R.string.invalid_phone_format));
                } else {
                    MyProfileController phoneController = new ChangeController() {
                        @Override
                        void onSuccess() {
                            // The label is updated from the number the user typed, not from the
                            // answer, so no profile reload is needed.
                            phone.setText(phoneNumber);
                            newPhone.setText("");
                            AlertHelper.showToastShort(MyProfileActivity.this, getString(R.string.phone_changed));
                        }
                    };
                    phoneController.setMode(3);
                    phoneController.setPhoneNumber(phoneNumber);
                    phoneController.execute();
                }
            }
        });
    }

    /**
     * A change request (mode 2 or 3): SUCCESS runs onSuccess, any other status shows the answer's
     * message.
     */
    private abstract class ChangeController extends MyProfileController {

        ChangeController() {
            // Binds the request to this activity, so the dialogs it shows belong to
            // MyProfileActivity.
            super(MyProfileActivity.this);
        }

        abstract void onSuccess();

        @Override
        protected void onPreExecute() {
            pd.show();
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            // Only JSONException is caught here. An empty answer fails to parse and shows the
            // server error dialog.
            try {
                JSONObject resultObject = new JSONObject(s);
                if (resultObject.optString("status").equals("SUCCESS")) {
                    onSuccess();
                } else {
                    AlertHelper.showAlertDialog(MyProfileActivity.this, null, resultObject.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AlertHelper.showAlertDialog(MyProfileActivity.this, null, getString(R.string.server_error_please_try_again));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared dialog if the screen closes while any of the three requests is
        // running.
        if (pd != null) pd.dismiss();
        super.onDestroy();
    }
}
