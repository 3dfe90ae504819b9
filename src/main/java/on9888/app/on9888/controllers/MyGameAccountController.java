/*
 * Asks the my_game_accounts endpoint for the current user's game accounts and returns the reply
 * text. The user is identified by the stored token. No setters are needed; executing the task is
 * enough.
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

public class MyGameAccountController extends AsyncTask<Void, Void, String> {

    private Context context;
    private OkHttpClient okHttpClient;

    public MyGameAccountController(Context context) {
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
            // Authorization uses the stored token and falls back to the fixed app key only when
            // that token is empty.
            Request request = new Request.Builder()
                    .url(Constant.getBaseUrl() + "my_game_accounts")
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
        // Empty when the request failed with a caught exception.
        return result;
    }
}
