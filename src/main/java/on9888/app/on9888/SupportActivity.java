/*
 * Fetches the info answer when the screen opens and adds one button for each entry of its
 * "support" object, labelled with the entry's title. Tapping a button starts an ACTION_VIEW intent
 * for the entry's url, so whichever app handles that URI opens it. A progress dialog covers the
 * request and is dismissed when the answer arrives or the screen is destroyed. An empty answer,
 * unparsable JSON or a missing "support" object leaves no buttons.
 */
package on9888.app.on9888;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Iterator;

import on9888.app.on9888.controllers.InfoController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One button per support channel of the info answer; a tap opens its url.
 */
public class SupportActivity extends AppCompatActivity {

    private LinearLayout container;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        Toolbar toolbar = (Toolbar) findViewById(R.id.support_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        container = (LinearLayout) findViewById(R.id.support_container);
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
                    if (!s.equals("")) {
                        JSONObject supportObject = new JSONObject(s).optJSONObject("support");
                        Iterator<String> iterator = supportObject.keys();
                        while (iterator.hasNext()) {
                            // Declared final so the click listener can read this entry's url
                            // later. A value that is not an object gives null, and the
                            // NullPointerException on the next lines stops the loop while keeping
                            // the buttons already added.
                            final JSONObject singleSupportObject = supportObject.optJSONObject(iterator.next());
                            Button button = new Button(SupportActivity.this);
                            button.setText(singleSupportObject.optString("title"));
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(singleSupportObject.optString("url")));
                                    startActivity(i);
                                }
                            });
                            // Buttons are appended in the order keys() returns them, with the
                            // container's default layout params.
                            container.addView(button);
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
        // Dismisses the dialog if the screen closes mid-request.
        if (pd != null) pd.dismiss();
        super.onDestroy();
    }
}
