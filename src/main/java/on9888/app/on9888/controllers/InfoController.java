/*
 * Asks the info endpoint for app details and returns the raw reply text. It sends the app's
 * package name and the device language. Nothing has to be set before execute; Authorization is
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
import java.util.Locale;

import on9888.app.on9888.Constant;
import on9888.app.on9888.helpers.PreferenceHelper;

public class InfoController extends AsyncTask<Void, Void, String> {

    private Context context;
    private OkHttpClient okHttpClient;
    private String language;

    public InfoController(Context context) {
        this.context = context;
        PreferenceHelper.init(context);

        Locale current = Locale.getDefault();
        // Taken once at construction as a language code, for example "en" for an English default
        // locale. A locale change after construction is not seen by this task.
        language = current.getLanguage();
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        try {
            okHttpClient = new OkHttpClient();
            // The package name is read from the context when the request is built.
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("secret", "YOUR_SECRET_KEY")
                    .addFormDataPart("package", context.getPackageName())
                    .addFormDataPart("language", language)
                    .build();
            Request request = new Request.Builder()
                    .url(Constant.getBaseUrl() + "info")
                    .header("Authorization", "YOUR_AUTHORIZATION_KEY")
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
