/*
 * Submits a withdrawal request to the server's withdraw endpoint on a background thread and
 * returns the raw response text. The request carries the credit amount, bank choice, account name
 * and number, and game. doInBackground builds the form from the fields as they stand at that
 * moment, so the five setters run before execute. The stored user token travels both as the token
 * form field and as the Authorization header.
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

public class WithdrawController extends AsyncTask<Void, Void, String> {
    private OkHttpClient okHttpClient;
    private String credit, userBank, userBankName, userBankNo, game;
    private Context context;

    /**
     * Initializes PreferenceHelper so both token lookups in doInBackground can read the
     * preferences store.
     */
    public WithdrawController(Context context) {
        this.context = context;
        PreferenceHelper.init(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        String responseStr = "";
        try {
            okHttpClient = new OkHttpClient();
            // Every value goes as a string form part, so credit is posted exactly as the caller
            // formatted it; no amount or bank checks happen here.
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("token", PreferenceHelper.getString("userToken").equals("") ? "" : PreferenceHelper.getString("userToken"))
                    .addFormDataPart("credit", credit)
                    .addFormDataPart("userBank", userBank)
                    .addFormDataPart("userBankName", userBankName)
                    .addFormDataPart("userBankNo", userBankNo)
                    .addFormDataPart("game", game)
                    .addFormDataPart("secret", "YOUR_FORM_SECRET")
                    .build();

            // Authorization uses the same token-or-fixed-key choice as the other controllers.
            Request request = new Request.Builder()
                    .url(Constant.getBaseUrl() + "withdraw")
                    .header("Authorization", PreferenceHelper.getString("userToken").equals("") ? "YOUR_API_KEY" : PreferenceHelper.getString("userToken"))
                    .post(requestBody)
                    .build();
            // The call blocks until the server answers; on IO or null-pointer failures the stack
            // trace is printed and "" is returned.
            Response response = okHttpClient.newCall(request).execute();
            responseStr = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return responseStr;
    }

    /**
     * Credit is kept as text and posted unchanged.
     */
    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setUserBank(String userBank) {
        this.userBank = userBank;
    }

    public void setUserBankName(String userBankName) {
        this.userBankName = userBankName;
    }

    public void setUserBankNo(String userBankNo) {
        this.userBankNo = userBankNo;
    }

    public void setGame(String game) {
        this.game = game;
    }
}
