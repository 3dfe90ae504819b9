/*
 * Posts a phone number to the forget_password endpoint in the background and returns the server's
 * reply as text. setPhoneNumber must be called before execute. No user token is sent, and the
 * Authorization header is always the fixed app key.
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

public class ForgetPasswordController extends AsyncTask<Void, Void, String> {

    private Context context;
    private OkHttpClient okHttpClient;
    private String phoneNumber;

    public ForgetPasswordController(Context context) {
        this.context = context;
        PreferenceHelper.init(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays empty when either exception is caught, so the caller cannot tell the two failures
        // apart.
        String result = "";
        try {
            okHttpClient = new OkHttpClient();
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("secret", "YOUR_SECRET_KEY")
                    .addFormDataPart("phoneNumber", phoneNumber)
                    .build();
            Request request = new Request.Builder()
                    .url(Constant.getBaseUrl() + "forget_password")
                    .header("Authorization", "YOUR_AUTHORIZATION_KEY")
                    .post(requestBody)
                    .build();
            // Synchronous call on the task's worker thread. The body text becomes the task's
            // result.
            Response response = okHttpClient.newCall(request).execute();
            result = response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
