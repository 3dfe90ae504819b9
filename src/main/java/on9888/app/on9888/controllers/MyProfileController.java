/*
 * Posts a profile action to the my_profile endpoint in the background; mode picks the action.
 * setMode must be called before execute, along with the setters for the fields that mode uses. The
 * stored user token identifies the user, and the reply body is returned as text.
 */
package on9888.app.on9888.controllers;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import on9888.app.on9888.Constant;
import on9888.app.on9888.helpers.PreferenceHelper;

public class MyProfileController extends AsyncTask<Void, Void, String> {

    private Context context;
    private OkHttpClient okHttpClient;
    private String oldPassword, newPassword, phoneNumber;
    /**
     * Picks the form. 1 sends only mode, token and secret; 2 adds oldPassword and newPassword; 3
     * adds phoneNumber.
     */
    private int mode = 0;

    public MyProfileController(Context context) {
        this.context = context;
        // Needed before doInBackground reads the stored user token.
        PreferenceHelper.init(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        try {
            okHttpClient = new OkHttpClient();

            // Set by one of the branches below. The mode value is sent as a form field too, so
            // mode 2 sends "2".
            RequestBody requestBody = null;
            if (mode == 1) {
                // Mode 1 sends no user-entered data, only the mode and the token.
                requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("mode", String.valueOf(mode))
                        .addFormDataPart("token", PreferenceHelper.getString("userToken").equals("") ? "" : PreferenceHelper.getString("userToken"))
                        .addFormDataPart("secret", "YOUR_SECRET_KEY")
                        .build();
            } else if (mode == 2) {
                // Password change: both password values come from the setters.
                requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("mode", String.valueOf(mode))
                        .addFormDataPart("token", PreferenceHelper.getString("userToken").equals("") ? "" : PreferenceHelper.getString("userToken"))
                        .addFormDataPart("secret", "YOUR_SECRET_KEY")
                        .addFormDataPart("oldPassword", oldPassword)
                        .addFormDataPart("newPassword", newPassword)
                        .build();
            } else if (mode == 3) {
                // Phone update: phoneNumber comes from its setter.
                requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("mode", String.valueOf(mode))
                        .addFormDataPart("token", PreferenceHelper.getString("userToken").equals("") ? "" : PreferenceHelper.getString("userToken"))
                        .addFormDataPart("secret", "YOUR_SECRET_KEY")
                        .addFormDataPart("phoneNumber", phoneNumber)
                        .build();
            }
            // Unlike the other token-based requests, Authorization here is the stored token with
            // no fallback key, so it is empty when no token is stored.
            Request request = new Request.Builder()
                    .url(Constant.getBaseUrl() + "my_profile")
                    .header("Authorization", PreferenceHelper.getString("userToken").equals("") ? "" : PreferenceHelper.getString("userToken"))
                    .post(requestBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            result = response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Empty when an IOException or NullPointerException was caught.
        return result;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
