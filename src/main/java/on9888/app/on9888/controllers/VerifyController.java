/*
 * Sends a verification code and a server name to the server's verify endpoint off the main thread
 * and returns the response body as a string. setCode and setServer must be called before execute,
 * since doInBackground reads those fields when it runs. Unlike the transaction and withdraw tasks,
 * this one sends no token form field; the stored token appears only in the Authorization header.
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

public class VerifyController extends AsyncTask<Void, Void, String> {
    private OkHttpClient okHttpClient;
    private String code, server;
    private Context context;

    /**
     * Initializes PreferenceHelper so the Authorization lookup has a preferences store.
     */
    public VerifyController(Context context) {
        this.context = context;
        PreferenceHelper.init(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        String responseStr = "";
        try {
            okHttpClient = new OkHttpClient();
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("code", code)
                    .addFormDataPart("server", server)
                    .addFormDataPart("secret", "YOUR_FORM_SECRET")
                    .build();

            // The header is the stored user token, or a fixed key when getString returns its empty
            // default.
            Request request = new Request.Builder()
                    .url(Constant.getBaseUrl() + "verify")
                    .header("Authorization", PreferenceHelper.getString("userToken").equals("") ? "YOUR_API_KEY" : PreferenceHelper.getString("userToken"))
                    .post(requestBody)
                    .build();
            // Any IOException or NullPointerException leaves responseStr at "", which the caller
            // receives as the result.
            Response response = okHttpClient.newCall(request).execute();
            responseStr = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return responseStr;
    }

    public void setCode(String code) {this.code = code;}

    public void setServer(String server) {this.server = server;}
}
