/*
 * Sends a deposit request with a payment slip image to the server's deposit endpoint as a
 * multipart form, off the main thread. Callers set every field through the setters and then
 * execute the task. doInBackground reads those fields and the stored user token, posts the form
 * and returns the response body as text. The arguments passed to execute are not used.
 */
package on9888.app.on9888.controllers;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import on9888.app.on9888.Constant;
import on9888.app.on9888.helpers.PreferenceHelper;

public class DepositController extends AsyncTask<Object, Void, String> {

    private Context context;
    private OkHttpClient okHttpClient;
    private String game, type, credit, bankTime, bankAcc, imageName;
    private File slip;

    public DepositController(Context context) {
        this.context = context;
        // Sets up PreferenceHelper before doInBackground reads the stored user token.
        PreferenceHelper.init(context);
    }

    @Override
    protected String doInBackground(Object... params) {
        // Stays empty if an IOException is caught, so a network failure reaches the caller as an
        // empty string.
        String result = "";
        try {
            okHttpClient = new OkHttpClient();
            // The token field carries the stored token. The slip part uploads the file set through
            // setSlip, under the name from setImageName, with type image/jpg.
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("credit", credit)
                    .addFormDataPart("bankTime", bankTime)
                    .addFormDataPart("type", type)
                    .addFormDataPart("bankAcc", bankAcc)
                    .addFormDataPart("game", game)
                    .addFormDataPart("token", PreferenceHelper.getString("userToken").equals("") ? "" : PreferenceHelper.getString("userToken"))
                    .addFormDataPart("secret", "YOUR_SECRET_KEY")
                    .addFormDataPart("slip", imageName,
                            RequestBody.create(MediaType.parse("image/jpg"), slip))
                    .build();

            // Authorization carries the stored token, or a fixed app key when the stored token is
            // empty.
            Request request = new Request.Builder()
                    .url(Constant.getBaseUrl() + "deposit")
                    .header("Authorization", PreferenceHelper.getString("userToken").equals("") ? "YOUR_AUTHORIZATION_KEY" : PreferenceHelper.getString("userToken"))
                    .post(requestBody)
                    .build();
            // execute() blocks, which is allowed here because doInBackground runs on a worker
            // thread.
            Response response = okHttpClient.newCall(request).execute();
            result = response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            // A NullPointerException anywhere in the try block gives this fixed message instead of
            // an empty result.
            result = "Image Upload fail!";
        }
        return result;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setBankTime(String bankTime) {
        this.bankTime = bankTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBankAcc(String bankAcc) {
        this.bankAcc = bankAcc;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setSlip(File slip) {
        this.slip = slip;
    }
}
