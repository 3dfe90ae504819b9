/*
 * Shows the user's withdrawal history for the stored game server and lets them submit a new
 * withdrawal. onCreate starts getTransaction, whose callback fills or hides the history list and
 * then calls getBanks whether or not the list loaded. getBanks builds the bank list and only then
 * attaches the submit listener, which checks the amount and opens the confirmation dialog built in
 * startWithdraw. That dialog sends the request, and a parsed reply calls getTransaction(true) to
 * reload the list. The pd field is shared: getTransaction creates and shows it, and the getBanks
 * callback dismisses it.
 */
package on9888.app.on9888;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import on9888.app.on9888.adapters.LanguageAdapter;
import on9888.app.on9888.adapters.WithdrawLogAdapter;
import on9888.app.on9888.controllers.InfoController;
import on9888.app.on9888.controllers.TransactionController;
import on9888.app.on9888.controllers.WithdrawController;
import on9888.app.on9888.helpers.AlertHelper;
import on9888.app.on9888.helpers.FloatingActionButtonHelper;
import on9888.app.on9888.helpers.PreferenceHelper;
import on9888.app.on9888.helpers.TextHelper;
import on9888.app.on9888.models.WithdrawInfoModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous listeners and controller subclasses below can reach the activity as a
     * Context, because inside them this refers to the inner object.
     */
    private Context context = this;

    /**
     * Shared across calls. getTransaction replaces it with a new dialog each time, the getBanks
     * callback dismisses whichever one is current, and onDestroy dismisses it too.
     */
    private ProgressDialog pd;

    private ListView lv;
    private TextView errorTv;
    private EditText amount;
    private Button btnSubmit;

    private WithdrawLogAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Rows shown by the history list, and startWithdraw reads its final element to prefill the
     * bank fields. It is only replaced on a refresh, so a non-refresh load appends to the list
     * already here.
     */
    private ArrayList<WithdrawInfoModel> withdrawInfoModelArrayList;

    // Account Username
    private String usernameText;

    // Language
    private Spinner languageSpinner;
    private LanguageAdapter languageAdapter;
    /**
     * Swallows the first selection callback, which the spinner fires when it is first laid out, so
     * opening this screen does not restart the app.
     */
    private boolean isFirstTimeSetting = true;

    private ArrayList<String> bank;
    /**
     * Holds both directions in one map. Each bank title maps to its value, each value maps back to
     * its title, and the placeholder maps to 0. For an entry titled A Bank with value 7, get("A
     * Bank") gives 7 and get("7") gives A Bank.
     */
    private HashMap<String, String> bankMap;
    /**
     * Built in getBanks and handed to every withdraw dialog's spinner; it stays null until a bank
     * reply has parsed.
     */
    private ArrayAdapter<String> bankAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        // Initialised before any PreferenceHelper read, such as the server name that
        // getTransaction sends below.
        PreferenceHelper.init(this);

        // The username is only displayed in the withdraw dialog; if the key is absent, the field
        // stays null.
        if (getIntent().getExtras().containsKey("username")) {
            usernameText = getIntent().getExtras().getString("username");
        }

        errorTv = (TextView) findViewById(R.id.withdraw_log_no_result_tv);
        lv = (ListView) findViewById(R.id.withdraw_log_lv);
        amount = (EditText) findViewById(R.id.withdraw_credit_et);
        btnSubmit = (Button) findViewById(R.id.withdraw_credit_btn);
        withdrawInfoModelArrayList = new ArrayList<>();

        // The spinner gets its initial selection here, before any data loads; its listener ignores
        // the first callback that selection causes.
        setLanguage();

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.withdraw_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // start service call
        getTransaction(false);

        // pull to refresh
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.withdraw_swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.depositActionBar, R.color.depositActionBar, R.color.depositActionBar);
        // A pull-to-refresh passes true so the list is rebuilt rather than appended to.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTransaction(true);
            }
        });

        // floating action button
        FloatingActionButtonHelper.setUpFAB(this, R.id.fab);
    }

    /**
     * Loads the withdraw transactions for the stored server in the background. The callback either
     * fills the list and shows it, or hides it and shows the no-result text. In each caught case
     * it stops the refresh spinner and then calls getBanks, whose callback is what dismisses the
     * progress dialog. isRefresh decides whether the old rows are discarded before new ones are
     * added.
     */
    private void getTransaction(final boolean isRefresh) {
        // A new dialog on each call overwrites the previous reference, so only the newest one is
        // dismissed later.
        pd = new ProgressDialog(context);
        pd.setMessage("Loading...");
        TransactionController transactionController = new TransactionController(context) {
            @Override
            protected void onPreExecute() {
                pd.show();
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    // An empty reply is treated as no data: the list is hidden, and banks are
                    // still loaded so the submit listener still gets attached.
                    if (s.equals("")) {
                        getBanks();
                        lv.setVisibility(View.GONE);
                        errorTv.setVisibility(View.VISIBLE);

                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        // Only a refresh starts a new list; the first load appends to the empty
                        // list made in onCreate. Without this, a refresh would show every earlier
                        // row twice.
                        if (isRefresh) {
                            withdrawInfoModelArrayList = new ArrayList<>();
                        }

                        JSONObject resultObject = new JSONObject(s);
                        String status = resultObject.optString("status");

                        // check if error exists
                        if (status.equals("SUCCESS")) {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            // A reply without a value array gives null here, so length() throws
                            // NullPointerException and the catch below handles it like a failed
                            // load.
                            JSONArray valueArray = resultObject.optJSONArray("value");

                            for (int i = 0; i < valueArray.length(); i++) {
                                WithdrawInfoModel tempModel = new WithdrawInfoModel();
                                tempModel.setCreated(valueArray.getJSONObject(i).optString("InsertDate"));
                                tempModel.setAmount(valueArray.getJSONObject(i).optString("Credit"));
                                tempModel.setRemarks(valueArray.getJSONObject(i).optString("Remark"));
                                tempModel.setStatus(valueArray.getJSONObject(i).optString("Status"));
                                tempModel.setGameAccountType(valueArray.getJSONObject(i).optString("GameBank"));
                                tempModel.setGameAccountName(valueArray.getJSONObject(i).optString("GameAccountName"));
                                tempModel.setGameAccountNo(valueArray.getJSONObject(i).optString("GameAccountNo"));
                                withdrawInfoModelArrayList.add(tempModel);
                            }

                            // The adapter is created once, and later loads hand it the current
                            // list. That matters after a refresh, because the field then points at
                            // a different list object than the one the adapter was built with.
                            if (adapter == null) {
                                adapter = new WithdrawLogAdapter(context, withdrawInfoModelArrayList);
                                lv.setAdapter(adapter);
                            } else {
                                adapter.updateArrayList(withdrawInfoModelArrayList);
                            }

                            lv.setVisibility(View.VISIBLE);
                            errorTv.setVisibility(View.GONE);
                        } else {
                            // Every non-success status, whether named here or not, stops the
                            // refresh, hides the list and shows the no-result text; the branches
                            // differ only in the string they match.
                            if (status.equals("ERROR")) {
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                lv.setVisibility(View.GONE);
                                errorTv.setVisibility(View.VISIBLE);
                            } else if (status.equals("ERROR TOKEN INVALID")) {
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                lv.setVisibility(View.GONE);
                                errorTv.setVisibility(View.VISIBLE);
                            } else if (status.equals("ERROR TRANSACTION TYPE")) {
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                lv.setVisibility(View.GONE);
                                errorTv.setVisibility(View.VISIBLE);
                            } else if (status.equals("ERROR NO TRANSACTION")) {
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                lv.setVisibility(View.GONE);
                                errorTv.setVisibility(View.VISIBLE);
                            } else {
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                lv.setVisibility(View.GONE);
                                errorTv.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs after both the success and the error branches, so the bank list
                        // loads and the progress dialog is dismissed whatever status came back.
                        getBanks();
                    }
                } catch (NullPointerException exception) {
                    // A null reply or a missing value array lands here. The list keeps whatever
                    // visibility it had, but banks are still loaded.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    exception.printStackTrace();

                    getBanks();
                } catch (JSONException exception) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    exception.printStackTrace();

                    getBanks();
                }
            }
        };

        transactionController.setType("withdraw");
        transactionController.setGame(PreferenceHelper.getString("server"));
        // The reply arrives in onPostExecute above, with the type and server set just before this
        // call.
        transactionController.execute();
    }

    /**
     * Fetches the info payload and rebuilds the bank titles and bankMap from its malaysiabank
     * object, whose entries each carry a title and a value. The placeholder is added first, so it
     * sits at position 0 and maps to 0. Only a non-empty reply that parses builds bankAdapter and
     * attaches the submit listener; an empty reply, a bad reply or a missing malaysiabank object
     * sets neither in that call.
     */
    private void getBanks() {
        bankMap = new HashMap<>();
        bank = new ArrayList<>();

        bankMap.put("-- Bank Account --", "0");
        bank.add("-- Bank Account --");

        new InfoController(context) {
            @Override
            protected void onPostExecute(String s) {
                // Dismisses the dialog that getTransaction showed; this callback ends that load
                // chain.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                try {
                    if (!s.equals("")) {
                        JSONObject bankObjects = new JSONObject(s).optJSONObject("malaysiabank");
                        Iterator<String> iterator = bankObjects.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            bank.add(bankObjects.optJSONObject(key).optString("title"));
                            // The title-to-value entry is what the withdraw request sends. The
                            // reverse entry below lets startWithdraw turn a past GameBank value
                            // back into the title the spinner shows.
                            bankMap.put(bankObjects.optJSONObject(key).optString("title"), bankObjects.optJSONObject(key).optString("value"));
                            // Reverse
                            bankMap.put(bankObjects.optJSONObject(key).optString("value"), bankObjects.optJSONObject(key).optString("title"));
                        }

                        // Wraps the same list object that bank points to at this moment;
                        // startWithdraw gives this adapter to each dialog spinner.
                        bankAdapter = new ArrayAdapter<>(context, R.layout.spinner_layout, bank);
                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // textCheck runs first, so an empty field is rejected before the
                                // number is parsed; amounts must pass the minimum of 30 that the
                                // alert names. An amount that is not an int gets the same alert.
                                try {
                                    if (!TextHelper.textCheck(amount.getText().toString()) || !TextHelper.numericValueCheck(30, Integer.valueOf(amount.getText().toString()))) {
                                        AlertHelper.showAlertDialog(context, null, getString(R.string.withdraw_amount_more_than) + "30");
                                    } else {
                                        startWithdraw();
                                    }
                                } catch (NumberFormatException e) {
                                    AlertHelper.showAlertDialog(context, null, getString(R.string.withdraw_amount_more_than) + "30");
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Opens the confirmation dialog with the username, server and typed amount, prefilled from the
     * last history row when one exists. Withdraw checks that a bank is chosen and that both bank
     * fields are filled, then sends the request with the bank value looked up in bankMap. The
     * reply closes the dialog, clears the amount field and, when it parses, reloads the history.
     * Cancel only closes the dialog.
     */
    private void startWithdraw() {
        // alert dialog
        final Dialog dialog = new Dialog(context);
        // The title feature must be requested before setContentView, or Android throws when the
        // content is already set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_withdraw);

        final TextView dialogAccount = (TextView) dialog.findViewById(R.id.alert_withdrawal_account);
        final TextView dialogAmount = (TextView) dialog.findViewById(R.id.alert_withdrawal_amount);
        final TextView dialogGameName = (TextView) dialog.findViewById(R.id.alert_withdrawal_game_name);
        final Button dialogWithdraw = (Button) dialog.findViewById(R.id.alert_withdrawal_submit);
        final Button dialogCancel = (Button) dialog.findViewById(R.id.alert_withdrawal_cancel);
        final Spinner dialogSpinner = (Spinner) dialog.findViewById(R.id.alert_withdrawal_bank);
        final EditText dialogBankNumber = (EditText) dialog.findViewById(R.id.alert_withdrawal_banknum);
        final EditText dialogBankHolder = (EditText) dialog.findViewById(R.id.alert_withdrawal_bankholder);

        dialogAccount.setText(usernameText);
        dialogGameName.setText(PreferenceHelper.getString("server"));
        // Shown exactly as typed; the request later reads the same text field rather than a parsed
        // number.
        dialogAmount.setText(amount.getText().toString());
        dialogSpinner.setAdapter(bankAdapter);

        // Prefill uses the list's last element. GameBank holds a bank value, so bankMap turns it
        // into a title and getPosition finds that title's index: with 7 mapping to A Bank at index
        // 3, the spinner opens on index 3. An unmatched value gives null, and getPosition then
        // returns -1.
        if (withdrawInfoModelArrayList.size() > 0) {
            WithdrawInfoModel lastWithdraw = withdrawInfoModelArrayList.get(withdrawInfoModelArrayList.size() - 1);

            dialogSpinner.setSelection(bankAdapter.getPosition(bankMap.get(lastWithdraw.getGameAccountType())));
            dialogBankNumber.setText(lastWithdraw.getGameAccountNo());
            dialogBankHolder.setText(lastWithdraw.getGameAccountName());
        }

        dialogWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected title is looked up in bankMap, and the placeholder yields 0, which
                // is what bankCheck receives when no bank is chosen. The checks run in order and
                // stop at the first failure, each with its own toast.
                if (!TextHelper.bankCheck(bankMap.get(dialogSpinner.getSelectedItem().toString()))) {
                    AlertHelper.showToastShort(context, getString(R.string.select_type_bank_acc));
                } else if (!TextHelper.textCheck(dialogBankNumber.getText().toString())) {
                    AlertHelper.showToastShort(context, getString(R.string.enter_bank_acc_num));
                } else if (!TextHelper.textCheck(dialogBankHolder.getText().toString())) {
                    AlertHelper.showToastShort(context, getString(R.string.enter_bank_acc_holder_name));
                } else {
                    WithdrawController withdrawController = new WithdrawController(context) {
                        // A local dialog, separate from the pd field, so the history reload
                        // started from the reply can replace the field without touching this one.
                        private ProgressDialog pd;

                        @Override
                        protected void onPreExecute() {
                            pd = ProgressDialog.show(context, null, getString(R.string.submitting_withdraw));
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            // Both dialogs close and the amount is cleared before parsing, so this
                            // happens even on an empty or malformed reply.
                            pd.dismiss();
                            dialog.dismiss();
                            amount.setText("");

                            try {
                                // An empty reply closes the dialog with no toast and does not
                                // reload the list.
                                if (!s.equals("")) {
                                    JSONObject resultObject = new JSONObject(s);

                                    String status = resultObject.optString("status");

                                    // A status outside these five shows no toast but still
                                    // triggers the reload below.
                                    if (status.equals("ERROR")) {
                                        AlertHelper.showToastShort(context, getString(R.string.withdraw_error));
                                    } else if (status.equals("ERROR TOKEN INVALID")) {
                                        AlertHelper.showToastShort(context, getString(R.string.session_error));
                                    } else if (status.equals("ERROR PENDING WITHDRAW")) {
                                        AlertHelper.showToastShort(context, getString(R.string.pending_withdraw));
                                    } else if (status.equals("ERROR WITHDRAW FAILED")) {
                                        AlertHelper.showToastShort(context, getString(R.string.withdraw_error));
                                    } else if (status.equals("SUCCESS")) {
                                        AlertHelper.showToastShort(context, getString(R.string.withdraw_accepted));
                                    }

                                    // start service call
                                    getTransaction(true);
                                }
                            } catch (JSONException ex) {
                                // A malformed or null reply shows the generic withdraw error and
                                // skips the reload.
                                ex.printStackTrace();
                                AlertHelper.showToastShort(context, getString(R.string.withdraw_error));
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                                AlertHelper.showToastShort(context, getString(R.string.withdraw_error));
                            }
                        }
                    };

                    withdrawController.setGame(PreferenceHelper.getString("server"));
                    // The credit is sent as the raw typed text, not as the int that passed the
                    // amount check.
                    withdrawController.setCredit(amount.getText().toString());
                    // Sends the bank value mapped from the selected title, not the title itself.
                    withdrawController.setUserBank(bankMap.get(dialogSpinner.getSelectedItem().toString()));
                    withdrawController.setUserBankName(dialogBankHolder.getText().toString());
                    withdrawController.setUserBankNo(dialogBankNumber.getText().toString());
                    withdrawController.execute();
                }
            }
        });

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Selects the spinner row for the device language, then restarts into MainActivity when the
     * user picks another row. Positions 0, 1 and 2 stand for en, ms and zh. Any other default
     * language makes no setSelection call here.
     */
    private void setLanguage() {
        languageSpinner = (Spinner) findViewById(R.id.spinner_language);
        languageAdapter = new LanguageAdapter(this, true);
        languageSpinner.setAdapter(languageAdapter);

        // default
        Locale currentLocale = Locale.getDefault();
        if (currentLocale.getLanguage().equals("en")) {
            languageSpinner.setSelection(0);
        } else if (currentLocale.getLanguage().equals("ms")) {
            languageSpinner.setSelection(1);
        } else if (currentLocale.getLanguage().equals("zh")) {
            languageSpinner.setSelection(2);
        }

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Each case skips its first callback through isFirstTimeSetting. Later picks set
                // the default locale, apply it to the resources, save the language code, and
                // restart MainActivity in a cleared new task so screens are rebuilt with the new
                // resources.
                switch (position) {
                    case 0:
                        if (isFirstTimeSetting) {
                            isFirstTimeSetting = false;
                        } else {
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getResources().updateConfiguration(config, null);
                            PreferenceHelper.insertString("language", locale.getLanguage());
                            Intent intent = new Intent(WithdrawActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            finish();
                            startActivity(intent);
                        }
                        break;
                    case 1:
                        if (isFirstTimeSetting) {
                            isFirstTimeSetting = false;
                        } else {
                            Locale locale = new Locale("ms");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getResources().updateConfiguration(config, null);
                            PreferenceHelper.insertString("language", locale.getLanguage());
                            Intent intent = new Intent(WithdrawActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            finish();
                            startActivity(intent);
                        }
                        break;
                    case 2:
                        if (isFirstTimeSetting) {
                            isFirstTimeSetting = false;
                        } else {
                            Locale locale = new Locale("zh");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getResources().updateConfiguration(config, null);
                            PreferenceHelper.insertString("language", locale.getLanguage());
                            Intent intent = new Intent(WithdrawActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            finish();
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // pd can still be showing if the activity closes mid-load; dismissing it here keeps its
        // window from outliving the activity.
        if (pd != null) pd.dismiss();
        super.onDestroy();
    }
}
