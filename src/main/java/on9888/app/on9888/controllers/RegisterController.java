/*
 * Registers a phone number through the register endpoint and returns the reply text. It also sends
 * the server value from Constant. setPhoneNumber must be called before execute; Authorization is
 * always the fixed app key.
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

public class RegisterController extends AsyncTask<Void, Void, String> {

    private Context context;
    private OkHttpClient okHttpClient;
    private String phoneNumber;

    public RegisterController(Context context) {
        this.context = context;
        // Set up on construction, although this task reads no stored values.
        PreferenceHelper.init(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        try {
            okHttpClient = new OkHttpClient();
            // The server field comes from Constant.getServer() each time the request is built.
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("phoneNumber", phoneNumber)
                    .addFormDataPart("secret", "YOUR_SECRET_KEY")
                    .addFormDataPart("server", Constant.getServer())
                    .build();
            Request request = new Request.Builder()
                    .url(Constant.getBaseUrl() + "register")
                    .header("Authorization", "YOUR_AUTHORIZATION_KEY")
                    .post(requestBody)
                    .build();
            // Blocking call on the task's worker thread; the body text becomes the task's result.
            Response response = okHttpClient.newCall(request).execute();
            result = response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Empty when either caught exception occurred.
        return result;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
