/*
 * Loads the deposit history for the game stored under the "server" preference into a list, fills
 * the bank spinner from the info answer, and lets the user pick a slip image and send a deposit.
 * Both requests start in onCreate and run independently. bankMap stays null until the bank answer
 * arrives, and the submit check treats that as no bank chosen. A picked slip is copied into the
 * cache directory and held in depositModels, which startDeposit reads. A successful deposit
 * replaces depositModels and fetches the history again. Each request reassigns the shared pd
 * field, and onDestroy dismisses whichever dialog it last holds.
 */
package on9888.app.on9888;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import on9888.app.on9888.adapters.DepositLogAdapter;
import on9888.app.on9888.adapters.LanguageAdapter;
import on9888.app.on9888.controllers.DepositController;
import on9888.app.on9888.controllers.InfoController;
import on9888.app.on9888.controllers.TransactionController;
import on9888.app.on9888.helpers.AlertHelper;
import on9888.app.on9888.helpers.FloatingActionButtonHelper;
import on9888.app.on9888.helpers.PreferenceHelper;
import on9888.app.on9888.helpers.TextHelper;
import on9888.app.on9888.models.DepositInfoModels;
import on9888.app.on9888.models.DepositModels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deposit log of the chosen game and the form that sends a deposit with its bank slip.
 */
public class DepositActivity extends AppCompatActivity {

    /**
     * Request code that ties the image picker's result in onActivityResult to the slip button.
     */
    private static final int PICK_SLIP = 1;

    /**
     * A field initializer runs on the constructed instance, so this holds the activity itself.
     * Listeners and requests use it as their Context.
     */
    private Context context = this;

    /**
     * Shared by getTransaction and startDeposit, and each of them replaces it. Only the latest
     * dialog can be reached from onDestroy.
     */
    private ProgressDialog pd;

    private ListView lv;
    private TextView errorTv, slipName;
    private EditText amount, bankTime;
    private Spinner bankSpinner, typeSpinner;

    private DepositLogAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the copied slip file and its name. A null slip means nothing has been picked yet,
     * which blocks submit.
     */
    private DepositModels depositModels = new DepositModels();

    private Spinner languageSpinner;
    /**
     * Lets setLanguage tell the spinner's own initial callback apart from a choice made by the
     * user.
     */
    private boolean isFirstTimeSetting = true;

    /**
     * Maps each spinner label to its bank account key, with the placeholder label mapped to "0".
     * It is null until getBanks gets its answer.
     */
    private HashMap<String, String> bankMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        // Initialized before getTransaction, which reads the "server" preference through it a few
        // lines below.
        PreferenceHelper.init(this);

        errorTv = (TextView) findViewById(R.id.deposit_log_no_result_tv);
        lv = (ListView) findViewById(R.id.deposit_log_lv);
        amount = (EditText) findViewById(R.id.deposit_credit_et);
        bankTime = (EditText) findViewById(R.id.deposit_bank_time_et);
        bankSpinner = (Spinner) findViewById(R.id.deposit_bank_spinner);
        typeSpinner = (Spinner) findViewById(R.id.deposit_type_spinner);
        slipName = (TextView) findViewById(R.id.deposit_slip_name_tv);
        // Deposit types come from the deposit_types array resource, and startDeposit sends the
        // selected label text as the type.
        typeSpinner.setAdapter(ArrayAdapter.createFromResource(context, R.array.deposit_types, R.layout.spinner_layout));

        setLanguage();

        Toolbar toolbar = (Toolbar) findViewById(R.id.deposit_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getTransaction();
        getBanks();

        // The refresh listener reruns only the history request; the bank list is loaded once per
        // screen.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.deposit_swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.depositActionBar, R.color.depositActionBar, R.color.depositActionBar);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTransaction();
            }
        });

        findViewById(R.id.deposit_slip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(i, PICK_SLIP);
            }
        });

        findViewById(R.id.deposit_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in form order and stop at the first failure, each showing its own
                // toast. Before getBanks answers, bankMap is null, so a submit at that point shows
                // the bank toast.
                if (!TextHelper.textCheck(amount.getText().toString())) {
                    AlertHelper.showToastShort(context, getString(R.string.enter_amount));
                } else if (bankMap == null || !TextHelper.bankCheck(bankMap.get(bankSpinner.getSelectedItem().toString()))) {
                    AlertHelper.showToastShort(context, getString(R.string.select_type_bank_acc));
                } else if (!TextHelper.textCheck(bankTime.getText().toString())) {
                    AlertHelper.showToastShort(context, getString(R.string.enter_bank_time));
                } else if (depositModels.getSlip() == null) {
                    AlertHelper.showToastShort(context, getString(R.string.select_slip));
                } else {
                    startDeposit();
                }
            }
        });

        FloatingActionButtonHelper.setUpFAB(this, R.id.fab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no URI, leaves the current slip unchanged.
        if (requestCode == PICK_SLIP && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The URI's last path segment names both the cache copy and the label, so a second
            // pick with the same segment overwrites the earlier copy.
            String name = uri.getLastPathSegment();
            File slip = new File(getCacheDir(), String.valueOf(name));
            // Copies the picked content into the cache so the deposit has a File to send.
            // Try-with-resources closes both streams even when the copy fails, and a null input
            // stream ends in a NullPointerException that is caught below.
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(slip)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The slip is recorded only after the whole copy succeeds. On failure the previous
                // slip stays in place and the toast asks for a slip again.
                depositModels.setSlip(slip);
                depositModels.setSlipName(name);
                slipName.setText(name);
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                AlertHelper.showToastShort(context, getString(R.string.select_slip));
            }
        }
    }

    private void getTransaction() {
        // A new dialog is made on each call, so a swipe refresh also shows it on top of the
        // refresh spinner.
        pd = new ProgressDialog(context);
        pd.setMessage("Loading...");
        TransactionController transactionController = new TransactionController(context) {
            @Override
            protected void onPreExecute() {
                pd.show();
            }

            @Override
            protected void onPostExecute(String s) {
                pd.dismiss();
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                try {
                    JSONObject resultObject = new JSONObject(s);
                    // Any status other than SUCCESS, a non-JSON answer or a missing "value" array
                    // falls through to the no-result view below.
                    if (resultObject.optString("status").equals("SUCCESS")) {
                        ArrayList<DepositInfoModels> depositInfoModelsArrayList = new ArrayList<>();
                        JSONArray valueArray = resultObject.optJSONArray("value");
                        // Each row copies InsertDate, Credit, Remark and Status, and optString
                        // gives "" for a missing field. An element that is not an object throws
                        // JSONException, and the whole batch is discarded.
                        for (int i = 0; i < valueArray.length(); i++) {
                            DepositInfoModels tempModel = new DepositInfoModels();
                            tempModel.setCreated(valueArray.getJSONObject(i).optString("InsertDate"));
                            tempModel.setCredit(valueArray.getJSONObject(i).optString("Credit"));
                            tempModel.setRemarks(valueArray.getJSONObject(i).optString("Remark"));
                            tempModel.setStatus(valueArray.getJSONObject(i).optString("Status"));
                            depositInfoModelsArrayList.add(tempModel);
                        }

                        // The adapter is created once, and later answers replace its data, so
                        // refreshes keep the same adapter on the list.
                        if (adapter == null) {
                            adapter = new DepositLogAdapter(context, depositInfoModelsArrayList);
                            lv.setAdapter(adapter);
                        } else {
                            adapter.updateArrayList(depositInfoModelsArrayList);
                        }
                        lv.setVisibility(View.VISIBLE);
                        errorTv.setVisibility(View.GONE);
                        // Returning here skips the no-result view below, which every other path
                        // reaches.
                        return;
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                // "" and every status but SUCCESS show the no-result text instead of the list.
                lv.setVisibility(View.GONE);
                errorTv.setVisibility(View.VISIBLE);
            }
        };
        // Asks for the deposit history of the game saved under the "server" preference.
        transactionController.setType("deposit");
        transactionController.setGame(PreferenceHelper.getString("server"));
        transactionController.execute();
    }

    /**
     * The company accounts of the info answer, behind a placeholder that maps to "0" so that
     * bankCheck tells that no bank was picked.
     */
    private void getBanks() {
        new InfoController(context) {
            @Override
            protected void onPostExecute(String s) {
                try {
                    JSONObject bankObjects = new JSONObject(s).optJSONObject("bank");
                    HashMap<String, String> map = new HashMap<>();
                    ArrayList<String> bank = new ArrayList<>();
                    // The placeholder takes position 0, which the reset after a successful deposit
                    // selects again.
                    map.put("-- Bank Account --", "0");
                    bank.add("-- Bank Account --");
                    Iterator<String> iterator = bankObjects.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Entries are keyed by title, so two accounts with the same title share
                        // one map entry, where the later key wins, while both labels still appear
                        // in the spinner.
                        bank.add(bankObjects.optJSONObject(key).optString("title"));
                        map.put(bankObjects.optJSONObject(key).optString("title"), key);
                    }
                    bankSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_layout, bank));
                    // Assigned only after the spinner is filled, so any error above leaves bankMap
                    // null.
                    bankMap = map;
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    private void startDeposit() {
        DepositController depositController = new DepositController(context) {
            @Override
            protected void onPreExecute() {
                // ProgressDialog.show creates and shows a new dialog and stores it in the shared
                // pd, replacing the one made by getTransaction.
                pd = ProgressDialog.show(context, null, "Submitting...");
            }

            @Override
            protected void onPostExecute(String s) {
                pd.dismiss();
                String status = "";
                try {
                    // A non-JSON answer leaves status as "", which falls through to the generic
                    // deposit error toast.
                    status = new JSONObject(s).optString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // SUCCESS clears every field and the slip, sets both spinners back to position 0,
                // and reloads the history so the new deposit appears in it.
                if (status.equals("SUCCESS")) {
                    AlertHelper.showToastShort(context, getString(R.string.deposit_accepted));
                    amount.setText("");
                    bankTime.setText("");
                    bankSpinner.setSelection(0);
                    typeSpinner.setSelection(0);
                    slipName.setText("");
                    depositModels = new DepositModels();
                    getTransaction();
                } else if (status.equals("ERROR TOKEN INVALID")) {
                    AlertHelper.showToastShort(context, getString(R.string.session_error));
                } else {
                    AlertHelper.showToastShort(context, getString(R.string.deposit_error));
                }
            }
        };
        // The bank account sent is the key from the info answer, looked up by the selected label.
        // Only a label that passed the bank check reaches here.
        depositController.setCredit(amount.getText().toString());
        depositController.setBankAcc(bankMap.get(bankSpinner.getSelectedItem().toString()));
        depositController.setType(typeSpinner.getSelectedItem().toString());
        depositController.setBankTime(bankTime.getText().toString());
        depositController.setGame(PreferenceHelper.getString("server"));
        // The slip file and its name both come from the last successful pick in onActivityResult.
        depositController.setSlip(depositModels.getSlip());
        depositController.setImageName(depositModels.getSlipName());
        depositController.execute();
    }

    /**
     * Positions 0, 1 and 2 are en, ms and zh, the order of LanguageAdapter. The first callback,
     * fired by the spinner itself, is skipped; a later pick saves the language and restarts from
     * MainActivity in a fresh task.
     */
    private void setLanguage() {
        final String[] languages = {"en", "ms", "zh"};
        languageSpinner = (Spinner) findViewById(R.id.spinner_language);
        languageSpinner.setAdapter(new LanguageAdapter(this, true));
        for (int i = 0; i < languages.length; i++) {
            // Preselects the entry that matches the current default language. Any other language
            // leaves position 0 selected.
            if (Locale.getDefault().getLanguage().equals(languages[i])) {
                languageSpinner.setSelection(i);
            }
        }

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isFirstTimeSetting) {
                    isFirstTimeSetting = false;
                    return;
                }
                Locale locale = new Locale(languages[position]);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // updateConfiguration switches this app's resources to the new locale before the
                // restart, and the language code is saved under the "language" preference.
                getResources().updateConfiguration(config, null);
                PreferenceHelper.insertString("language", locale.getLanguage());
                Intent intent = new Intent(DepositActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(intent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses whichever dialog pd holds last, whether it belongs to the history load or to a
        // deposit, if the screen closes mid-request.
        if (pd != null) pd.dismiss();
        super.onDestroy();
    }
}
