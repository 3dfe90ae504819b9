/*
 * Requests the info answer once when the screen opens and appends one inflated row to the
 * container for each entry of its "bank" object, showing the entry's title and an image Picasso
 * loads from its mobile image URL. A progress dialog covers the request and is dismissed when the
 * answer arrives or when the screen is destroyed. An empty answer, unparsable JSON or a missing
 * "bank" object leaves the list empty, because those errors are only printed.
 */
package on9888.app.on9888;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.Iterator;

import on9888.app.on9888.controllers.InfoController;
import on9888.app.on9888.models.BankModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The company's bank accounts from the info answer, one row each.
 */
public class BankActivity extends AppCompatActivity {

    private LinearLayout container;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);

        Toolbar toolbar = (Toolbar) findViewById(R.id.bank_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        container = (LinearLayout) findViewById(R.id.bank_container);
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");

        new InfoController(this) {
            @Override
            protected void onPreExecute() {
                pd.show();
            }

            @Override
            protected void onPostExecute(String s) {
                pd.dismiss();
                try {
                    // A missing "bank" object makes keys() throw a NullPointerException, which is
                    // caught below just like a parse error.
                    if (!s.equals("")) {
                        Gson gson = new Gson();
                        JSONObject bankObject = new JSONObject(s).optJSONObject("bank");
                        Iterator<String> iterator = bankObject.keys();
                        while (iterator.hasNext()) {
                            // Gson maps each value's JSON text onto BankModel. A value that is not
                            // an object gives null here, and the NullPointerException that follows
                            // stops the loop while keeping the rows already added.
                            BankModel bankModel = gson.fromJson(bankObject.optJSONObject(iterator.next()).toString(), BankModel.class);
                            // Passing the container with attachToRoot false gives the row the
                            // container's layout params, and addView then attaches it.
                            View row = LayoutInflater.from(BankActivity.this).inflate(R.layout.list_item_bank, container, false);
                            ((TextView) row.findViewById(R.id.bank_title_tv)).setText(bankModel.getTitle());
                            Picasso.with(BankActivity.this).load(bankModel.getMobileImage()).into((ImageView) row.findViewById(R.id.bank_iv));
                            container.addView(row);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog if the screen closes while the request is still running.
        if (pd != null) pd.dismiss();
        super.onDestroy();
    }
}
