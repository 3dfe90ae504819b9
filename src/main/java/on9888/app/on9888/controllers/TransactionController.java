/*
 * Posts a form to the server's transaction_log endpoint on a background thread and hands back the
 * raw response body as a string. doInBackground reads the type and game fields when the task runs,
 * so setType and setGame must be called before execute. The stored user token, read through
 * PreferenceHelper, is sent both as the token form field and as the Authorization header.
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

public class TransactionController extends AsyncTask<Void, Void, String> {
    private OkHttpClient okHttpClient;
    private String type, game;
    private Context context;

    /**
     * Initializes PreferenceHelper's shared static preferences so the token lookups in
     * doInBackground have a store to read.
     */
    public TransactionController(Context context) {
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
                    .addFormDataPart("token", PreferenceHelper.getString("userToken").equals("") ? "" : PreferenceHelper.getString("userToken"))
                    .addFormDataPart("type", type)
                    .addFormDataPart("game", game)
                    .addFormDataPart("secret", "YOUR_FORM_SECRET")
                    .build();

            // The header is the stored token when one exists; a fixed key is used only when
            // getString returns its empty default.
            Request request = new Request.Builder()
                    .url(Constant.getBaseUrl() + "transaction_log")
                    .header("Authorization", PreferenceHelper.getString("userToken").equals("") ? "YOUR_API_KEY" : PreferenceHelper.getString("userToken"))
                    .post(requestBody)
                    .build();
            // execute() blocks until the server answers, which is why this runs in doInBackground.
            // IOException and NullPointerException are printed and the method still returns "", so
            // an empty result covers both a failed call and an empty body.
            Response response = okHttpClient.newCall(request).execute();
            responseStr = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return responseStr;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGame(String game) {
        this.game = game;
    }
}
