/*
 * Posts a login name and password to the login endpoint off the main thread and returns the reply
 * body as text. Both setters must be called before execute. The Authorization header is always the
 * fixed app key, never a stored token.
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

public class LoginController extends AsyncTask<Void, Void, String> {

    private Context context;
    private OkHttpClient okHttpClient;
    private String login, password;

    public LoginController(Context context) {
        this.context = context;
        // Set up on construction, although this task reads no stored values.
        PreferenceHelper.init(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        try {
            okHttpClient = new OkHttpClient();
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("login", login)
                    .addFormDataPart("password", password)
                    .addFormDataPart("secret", "YOUR_SECRET_KEY")
                    .build();
            Request request = new Request.Builder()
                    .url(Constant.getBaseUrl() + "login")
                    .header("Authorization", "YOUR_AUTHORIZATION_KEY")
                    .post(requestBody)
                    .build();
            // Blocking call, allowed because it runs on the task's worker thread.
            Response response = okHttpClient.newCall(request).execute();
            result = response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // An empty string means a caught network or null failure, and the caller cannot tell
        // which.
        return result;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
