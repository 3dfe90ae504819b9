/*
 * Checks the stored user token by posting it to the token_validator endpoint and returns the
 * server's reply text. No setters are needed.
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

public class SessionController extends AsyncTask<Void, Void, String> {

    private Context context;
    private OkHttpClient okHttpClient;

    public SessionController(Context context) {
        this.context = context;
        // Needed before doInBackground reads the stored user token.
        PreferenceHelper.init(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        try {
            okHttpClient = new OkHttpClient();
            // The token field carries the stored token, empty if none is stored.
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("token", PreferenceHelper.getString("userToken").equals("") ? "" : PreferenceHelper.getString("userToken"))
                    .addFormDataPart("secret", "YOUR_SECRET_KEY")
                    .build();
            // Authorization is the stored token, or the fixed app key when the stored token is
            // empty.
            Request request = new Request.Builder()
                    .url(Constant.getBaseUrl() + "token_validator")
                    .header("Authorization", PreferenceHelper.getString("userToken").equals("") ? "YOUR_AUTHORIZATION_KEY" : PreferenceHelper.getString("userToken"))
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
}
