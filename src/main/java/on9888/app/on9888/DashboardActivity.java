/*
 * Shows the game account for the server value saved in preferences and lets the user act on it. On
 * creation it wires the buttons, sets up the language spinner, then runs an account request whose
 * callback fills the username and password views and starts an info request. That second callback
 * reads the same server's entry under games to get the title, package and download URLs, and
 * installs the play button handlers. The stored server value is the key for both responses, and
 * gamePackage and gameUrl are written only by the second callback and read later by the play
 * handlers. Other buttons open further screens, copy credentials to the clipboard or close this
 * screen, and picking another language restarts the app from MainActivity.
 */
package on9888.app.on9888;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import on9888.app.on9888.adapters.LanguageAdapter;
import on9888.app.on9888.controllers.InfoController;
import on9888.app.on9888.controllers.MyGameAccountController;
import on9888.app.on9888.helpers.AlertHelper;
import on9888.app.on9888.helpers.FloatingActionButtonHelper;
import on9888.app.on9888.helpers.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the fixed buttons and both credential text views; onClick picks the
 * action by view id.
 */
public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity so anonymous inner classes can pass DashboardActivity.this.context where
     * a Context is needed.
     */
    private Context context = this;

    /**
     * Stays null until the info request succeeds; only the play handlers installed by that same
     * callback read it.
     */
    private String gameUrl;
    private String gamePackage;

    /**
     * playlive is never registered with this activity's onClick; it gets a listener only when the
     * server entry has a live_package key.
     */
    private Button deposit, withdraw, bank, support, play, playlive, logout;
    private TextView gameName, username, password;

    private Spinner languageSpinner;
    private LanguageAdapter adapter;

    /**
     * Swallows the spinner's first selection callback, which follows the setSelection in
     * setLanguage, so showing the current language does not trigger a restart.
     */
    private boolean isFirstTimeSetting = true;

    /**
     * Shared by the account callback, the info callback and onDestroy, which is why it is a field
     * rather than a local.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Must run before any getString or insertString call, including those made later in the
        // request callbacks and the spinner listener.
        PreferenceHelper.init(context);

        Toolbar toolbar = (Toolbar) findViewById(R.id.dashboard_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called with
        // the toolbar just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow acts exactly like the back key.
                onBackPressed();
            }
        });

        deposit = (Button) findViewById(R.id.dashboard_deposit_btn);
        withdraw = (Button) findViewById(R.id.dashboard_withdraw_btn);
        bank = (Button) findViewById(R.id.dashboard_bank_btn);
        support = (Button) findViewById(R.id.dashboard_support_btn);
        play = (Button) findViewById(R.id.dashboard_play_btn);
        playlive = (Button) findViewById(R.id.dashboard_play_live_btn);
        logout = (Button) findViewById(R.id.dashboard_logout_btn);

        gameName = (TextView) findViewById(R.id.dashboard_game_name_tv);
        username = (TextView) findViewById(R.id.dashboard_game_user_tv);
        password = (TextView) findViewById(R.id.dashboard_game_pass_tv);

        setLanguage();

        //set on click listener
        deposit.setOnClickListener(this);
        withdraw.setOnClickListener(this);
        bank.setOnClickListener(this);
        support.setOnClickListener(this);
        // play is registered here, but onClick has no case for its id, so tapping it does nothing
        // until the info callback replaces this listener.
        play.setOnClickListener(this);
        logout.setOnClickListener(this);
        username.setOnClickListener(this);
        password.setOnClickListener(this);

        //MyGameAccount Controller
        MyGameAccountController myGameAccountController = new MyGameAccountController(this) {
            // One dialog covers both requests. It is opened here and dismissed in the
            // InfoController callback, after the second request finishes, or when the screen goes.
            @Override
            protected void onPreExecute() {
                pd = ProgressDialog.show(DashboardActivity.this, null, "Loading...");
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    // An empty response skips parsing; a null s throws NullPointerException, which
                    // the catch below absorbs.
                    if(!s.equals("")) {
                        JSONObject resultObject = new JSONObject(s);
                        // optString gives an empty string when status is absent, so such a
                        // response matches none of the checks and leaves the views unchanged.
                        String status = resultObject.optString("status");
                        if (!status.equals("ERROR")
                                && !status.equals("ERROR TOKEN INVALID")
                                && !status.equals("ERROR NO GAME ACCOUNT")) {
                            //if status success, get the data within message object
                            if (status.equals("SUCCESS")) {
                                // optJSONObject returns null when message is missing or not an
                                // object; the optString calls below then throw
                                // NullPointerException, which is caught.
                                JSONObject accountObjects = resultObject.optJSONObject("message");

                                // The stored server value picks which pair of keys inside message
                                // is read. Values with no branch, or with an empty branch, leave
                                // the username and password views as the layout set them.
                                if (PreferenceHelper.getString("server").equals("OTWIN12")) {
                                    username.setText(accountObjects.optString("OTWin12User"));
                                    password.setText(accountObjects.optString("OTWin12Pass"));
                                } else if (PreferenceHelper.getString("server").equals("S8STAR")) {
                                    username.setText(accountObjects.optString("S8StarUser"));
                                    password.setText(accountObjects.optString("S8StarPass"));
                                } else if (PreferenceHelper.getString("server").equals("SCR888")) {
                                    username.setText(accountObjects.optString("SCR888User"));
                                    password.setText(accountObjects.optString("SCR888Pass"));
                                } else if (PreferenceHelper.getString("server").equals("LUCKYPALACE")) {
                                    username.setText(accountObjects.optString("LPEUser"));
                                    password.setText(accountObjects.optString("LPEPass"));
                                } else if (PreferenceHelper.getString("server").equals("SUNCITY")) {
                                    username.setText(accountObjects.optString("SuncityUser"));
                                    password.setText(accountObjects.optString("SuncityPass"));
                                } else if (PreferenceHelper.getString("server").equals("SBO")) {
                                    username.setText(accountObjects.optString("SBOUser"));
                                    password.setText(accountObjects.optString("SBOPass"));
                                } else if (PreferenceHelper.getString("server").equals("IBC")) {
                                    username.setText(accountObjects.optString("IBCUser"));
                                    password.setText(accountObjects.optString("IBCPass"));
                                } else if (PreferenceHelper.getString("server").equals("WWBET")) {

                                } else if (PreferenceHelper.getString("server").equals("3WIN8")) {
                                    username.setText(accountObjects.optString("_3WIN8User"));
                                    password.setText(accountObjects.optString("_3WIN8Pass"));
                                } else if (PreferenceHelper.getString("server").equals("SABONG")) {
                                }
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Built inside the account callback, so the info request starts only after the
                // account response has been handled, whatever its outcome.
                InfoController infoController = new InfoController(DashboardActivity.this.context) {
                    @Override
                    protected void onPostExecute(String s) {
                        try {
                            if(! s.equals("")) {
                                JSONObject resultObject = new JSONObject(s);
                                String status = resultObject.optString("status");
                                if (status.equals("SUCCESS")) {

                                    // games maps each server value to an object with game_package,
                                    // url and title, and optionally live_package and live_url. If
                                    // the entry for the stored server is missing, the next line
                                    // throws before any listener is set, and play stays inert.
                                    final JSONObject gamesObject = resultObject.optJSONObject("games");
                                    gamePackage = gamesObject.optJSONObject(PreferenceHelper.getString("server")).optString("game_package");
                                    gameUrl = gamesObject.optJSONObject(PreferenceHelper.getString("server")).optString("url");
                                    gameName.setText(gamesObject.optJSONObject(PreferenceHelper.getString("server")).optString("title"));
                                    // The presence of live_package switches to the two-button
                                    // layout: play gets the slot label and playlive gets its own
                                    // handler and becomes visible.
                                    if (gamesObject.optJSONObject(PreferenceHelper.getString("server")).has("live_package")){
                                        play.setText(getString(R.string.play_slot));
                                        playlive.setText(getString(R.string.play_live));
                                        playlive.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The live package is looked up at tap time from the
                                                // captured games object and the current server
                                                // preference, not cached in a field.
                                                Intent i = getPackageManager().getLaunchIntentForPackage(gamesObject.optJSONObject(PreferenceHelper.getString("server")).optString("live_package"));
                                                // getLaunchIntentForPackage returns null when no
                                                // installed package by that name has a launchable
                                                // entry; the dialog then offers the download link
                                                // instead.
                                                if(i != null) {
                                                    // NEW_TASK opens the game in its own task rather
                                                    // than stacking it on this screen.
                                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(i);
                                                } else {
                                                    AlertDialog.Builder dialog = new AlertDialog.Builder(DashboardActivity.this.context);
                                                    dialog.setMessage("Please download apk and install to play!")
                                                            .setCancelable(true)
                                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.dismiss();
                                                                    // live_url is separate from the url field used by
                                                                    // the play button, so each game has its own download
                                                                    // link.
                                                                    String url = gamesObject.optJSONObject(PreferenceHelper.getString("server")).optString("live_url");
                                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                    intent.setData(Uri.parse(url));
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                    AlertDialog alertDialog = dialog.create();
                                                    alertDialog.show();
                                                }
                                            }
                                        });
                                        play.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // gamePackage is read when tapped, so it holds the
                                                // value written by the info callback that installed
                                                // this handler.
                                                Intent i = getPackageManager().getLaunchIntentForPackage(gamePackage);
                                                if(i != null) {
                                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(i);
                                                } else {
                                                    AlertDialog.Builder dialog = new AlertDialog.Builder(DashboardActivity.this.context);
                                                    dialog.setMessage("Please download apk and install to play!")
                                                            .setCancelable(true)
                                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.dismiss();
                                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                    // gameUrl comes from the server entry's url key; the
                                                                    // browser or another ACTION_VIEW handler opens it.
                                                                    intent.setData(Uri.parse(gameUrl));
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                    AlertDialog alertDialog = dialog.create();
                                                    alertDialog.show();
                                                }
                                            }
                                        });
                                    // Only this branch shows playlive; otherwise its visibility
                                    // stays as the layout defines it.
                                    playlive.setVisibility(View.VISIBLE);
                                    } else {

                                        // Single-game case: the same launch-or-download logic as
                                        // the slot handler above, but play keeps its layout label.
                                        play.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent i = getPackageManager().getLaunchIntentForPackage(gamePackage);
                                                if(i != null) {
                                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(i);
                                                } else {
                                                    AlertDialog.Builder dialog = new AlertDialog.Builder(DashboardActivity.this.context);
                                                    dialog.setMessage("Please download apk and install to play!")
                                                            .setCancelable(true)
                                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.dismiss();
                                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                    intent.setData(Uri.parse(gameUrl));
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                    AlertDialog alertDialog = dialog.create();
                                                    alertDialog.show();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try so the dialog closes whether parsing succeeded or
                        // threw; onDestroy is the only other place that closes it.
                        pd.dismiss();
                    }
                };
                infoController.execute();
            }
        };
        // Starts the request chain; the info request is started from this request's callback
        // rather than here.
        myGameAccountController.execute();

        // Floating Action Button
        FloatingActionButtonHelper.setUpFAB(this, R.id.fab);
    }


    @Override
    public void onClick(View v) {
        // Ids with no case here, such as the play button's, are ignored.
        int id = v.getId();
        switch (id) {
            case R.id.dashboard_deposit_btn:
                // Passes whatever the username view shows at tap time: the account value once
                // loaded, or the layout's text before that or when the server has no key pair.
                startWithBundle(DepositActivity.class, username.getText().toString());
                break;
            case R.id.dashboard_withdraw_btn:
                startWithBundle(WithdrawActivity.class, username.getText().toString());
                break;
            case R.id.dashboard_bank_btn:
                // Bank and support screens get no extras, unlike deposit and withdraw.
                myStartActivity(BankActivity.class);
                break;
            case R.id.dashboard_support_btn:
                myStartActivity(SupportActivity.class);
                break;
            case R.id.dashboard_logout_btn:
                // Only finishes this screen; the stored server preference is left untouched.
                backtoGameChooser();
                break;
            case R.id.dashboard_game_user_tv:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The username is used both as the clip label and as the copied text.
                ClipData clip = ClipData.newPlainText(username.getText().toString(), username.getText().toString());
                clipboard.setPrimaryClip(clip);
                AlertHelper.showToastShort(this, "Username copied to clipboard!" );
                break;
            case R.id.dashboard_game_pass_tv:
                ClipboardManager clipboard2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Same as the username case, with the password as both label and content.
                ClipData clip2 = ClipData.newPlainText(password.getText().toString(), password.getText().toString());
                clipboard2.setPrimaryClip(clip2);
                AlertHelper.showToastShort(this, "Password copied to clipboard!" );
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog left showing would leak this screen's window.
        if (pd != null) pd.dismiss();
        super.onDestroy();
    }

    private void myStartActivity(Class<?> activityClass){
        Intent i = new Intent(this, activityClass);
        startActivity(i);
    }

    /**
     * The target screen reads the value under the extra key username.
     */
    private void startWithBundle(Class<?> activityClass, String username) {
        Intent i = new Intent(this, activityClass);
        i.putExtra("username", username);
        startActivity(i);
    }


    private void backtoGameChooser() {
        // Returns to whichever screen sits below this one in the back stack.
        finish();
    }

    /**
     * Called from onCreate before the requests start, so the spinner is ready while the loading
     * dialog shows.
     */
    private void setLanguage(){
        languageSpinner = (Spinner) findViewById(R.id.spinner_language);
        adapter = new LanguageAdapter(this, true);
        languageSpinner.setAdapter(adapter);
        // Reflects Locale.setDefault from an earlier selection, since the listener below sets it
        // before restarting.
        Locale currentLocale = Locale.getDefault();
        // Positions 0, 1 and 2 map to en, ms and zh, the same mapping the listener uses; any other
        // language leaves the spinner at its default selection.
        if (currentLocale.getLanguage().equals("en")){
            languageSpinner.setSelection(0);
        } else if (currentLocale.getLanguage().equals("ms")) {
            languageSpinner.setSelection(1);
        } else if (currentLocale.getLanguage().equals("zh")) {
            languageSpinner.setSelection(2);
        }
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // Each case follows the same steps: skip the first event, otherwise switch locale,
                // save the choice and restart.
                switch (position) {
                    case 0:
                        // The first callback after setup only clears the flag, so only a later,
                        // user-made pick changes the language.
                        if(isFirstTimeSetting){
                            isFirstTimeSetting = false;
                        }
                        else {
                            //Change to language en
                            Locale locale = new Locale("en");
                            // Setting the default locale and updating the resource configuration
                            // makes strings load in the new language for this process.
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getResources().updateConfiguration(config, null);
                            //set language preference
                            PreferenceHelper.insertString("language", locale.getLanguage());
                            //Restart from MainActivity in a fresh task so the new language applies
                            Intent intent = new Intent(DashboardActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // CLEAR_TASK removes the other screens, built with the old language,
                            // and finish drops this one, so MainActivity starts alone in the new
                            // task.
                            finish();
                            startActivity(intent);
                        }
                        break;

                    case 1:
                        // Same first-event check as case 0.
                        if(isFirstTimeSetting){
                            isFirstTimeSetting = false;
                        }
                        else {
                            //Change to language ms
                            Locale locale = new Locale("ms");
                            // Same switch as case 0, here to ms.
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getResources().updateConfiguration(config, null);
                            //set language preference
                            PreferenceHelper.insertString("language", locale.getLanguage());
                            //Restart from MainActivity in a fresh task so the new language applies
                            Intent intent = new Intent(DashboardActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            finish();
                            startActivity(intent);
                        }
                        break;

                    case 2:
                        // Same first-event check as case 0.
                        if(isFirstTimeSetting){
                            isFirstTimeSetting = false;
                        }
                        else {
                            //Change to language zh
                            Locale locale = new Locale("zh");
                            // Same switch as case 0, here to zh.
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getResources().updateConfiguration(config, null);
                            //set language preference
                            PreferenceHelper.insertString("language", locale.getLanguage());
                            //Restart from MainActivity in a fresh task so the new language applies
                            Intent intent = new Intent(DashboardActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            finish();
                            startActivity(intent);
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }
}
