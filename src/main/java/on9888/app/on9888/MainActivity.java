/*
 * Runs the sign-in screen: username and password login, phone-number registration and
 * password-reset dialogs, a language spinner, support and FAQ links, and an auto-scrolling banner
 * carousel. On start, a stored user token is checked first through SessionController. A SUCCESS
 * status goes straight to GameChooserActivity; every other outcome clears the stored token,
 * username and password and falls back to loading banners. Each network call is an anonymous
 * controller subclass whose onPreExecute shows the one shared ProgressDialog and whose
 * onPostExecute dismisses it, then reads the JSON "status" string and maps it to a localized
 * alert. Picking a language saves it, sets the process default locale and relaunches this
 * activity.
 */
package on9888.app.on9888;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import on9888.app.on9888.adapters.BannerAdapter;
import on9888.app.on9888.adapters.LanguageAdapter;
import on9888.app.on9888.controllers.ForgetPasswordController;
import on9888.app.on9888.controllers.InfoController;
import on9888.app.on9888.controllers.LoginController;
import on9888.app.on9888.controllers.RegisterController;
import on9888.app.on9888.controllers.SessionController;
import on9888.app.on9888.helpers.AlertHelper;
import on9888.app.on9888.helpers.FloatingActionButtonHelper;
import on9888.app.on9888.helpers.PreferenceHelper;
import on9888.app.on9888.helpers.TextHelper;
import on9888.app.on9888.models.BannerModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own five buttons, which onCreate registers; onClick tells
 * them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Button login, register, forgetPassword, contactUs, faqBtn;
    private EditText username, password;
    /**
     * One progress dialog is shared by the session, banner, login, register and password-reset
     * calls, and each finishing call dismisses it whether or not another call is still running.
     */
    private ProgressDialog pd;
    private Spinner languageSpinner;
    private LanguageAdapter adapter;
    /**
     * Filled from the "faq" object of the info response in getBanner and passed to
     * SpecialPageActivity by the FAQ button; both stay null until a banner load gets that far.
     */
    private String faqUrl, faqTitle;
    private Gson gson;
    /**
     * Replaced by a new list on every banner parse, so a second load does not append to the first.
     */
    private ArrayList<BannerModel> bannerModels;
    private BannerAdapter bannerAdapter;
    private AutoScrollViewPager vpBanner;
    private CirclePageIndicator indicator;

    /**
     * Swallows the first onItemSelected callback, which the spinner delivers for the preselection
     * made in setLanguage rather than for a user choice. Without it, every creation would save a
     * language and relaunch itself, and the relaunched instance would do the same again. Each new
     * instance starts with this set to true.
     */
    private boolean isFirstTimeSetting = true;

    /**
     * Order matters here: preferences are initialised before the stored language and token are
     * read, and the spinner is preselected from the default locale before the saved language is
     * applied below, so its selection reflects the locale the process had on entry. Either the
     * session check runs and calls getBanner on every non-SUCCESS outcome, or getBanner runs
     * directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts before the layout is inflated, so failures from here on are
        // reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        PreferenceHelper.init(this);
        username = (EditText) findViewById(R.id.main_login_et);
        password = (EditText) findViewById(R.id.main_password_et);
        login = (Button) findViewById(R.id.main_login_button);
        vpBanner = (AutoScrollViewPager) findViewById(R.id.vp_banner);
        register = (Button) findViewById(R.id.main_register_button);
        forgetPassword = (Button) findViewById(R.id.main_forget_button);
        contactUs = (Button) findViewById(R.id.main_contact_us_button);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        faqBtn = (Button) findViewById(R.id.main_faq_button);
        // Created once and reused by every request; the message is a fixed English string rather
        // than a localized resource.
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");

        setLanguage();

        // The pager gets its adapter before the indicator is attached, because the indicator reads
        // the pager's adapter when attached; the adapter starts empty and getBanner fills it.
        bannerAdapter = new BannerAdapter(getSupportFragmentManager());
        vpBanner.setAdapter(bannerAdapter);
        indicator.setViewPager(vpBanner);
        bannerModels = new ArrayList<>();
        gson = new Gson();

        // Pages advance every 2000 ms, and a duration factor of 5 makes each slide animation five
        // times slower than the pager's default.
        vpBanner.setInterval(2000);
        vpBanner.setScrollDurationFactor(5);

        // Re-applies the language saved by the spinner. Only "ms" and "zh" are handled: a saved
        // "en" or no saved language leaves the locale as it is. The default set here is also what
        // getBanner uses to choose each banner's language block.
        if(PreferenceHelper.getString("language").equals("ms")) {
            Locale locale = new Locale("ms");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
        }

        else if(PreferenceHelper.getString("language").equals("zh")) {
            Locale locale = new Locale("zh");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
        }

        login.setOnClickListener(this);
        register.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        contactUs.setOnClickListener(this);
        faqBtn.setOnClickListener(this);

        // A token is stored only by a successful login in onClick, so a non-empty value means that
        // login should be revalidated before the form is used.
        if(!PreferenceHelper.getString("userToken").equals("")) {
            new SessionController(this) {
                @Override
                protected void onPreExecute() {
                    pd.show();
                }

                // An empty string is the no-response case and gets the server error alert. Any
                // status other than SUCCESS, an unparseable body, or a null result (which throws
                // from s.equals) clears the three stored credentials, so the next start shows the
                // plain form. Banners then load because the user stays on this screen.
                @Override
                protected void onPostExecute(String s) {
                    pd.dismiss();
                    try {
                        if(s.equals("")) {
                            PreferenceHelper.deleteString("userToken");
                            PreferenceHelper.deleteString("username");
                            PreferenceHelper.deleteString("password");
                            AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.server_error_please_try_again));
                            getBanner();
                        }

                        else {
                            // optString returns an empty string when "status" is absent; that
                            // matches neither name and falls into the last branch.
                            String status = new JSONObject(s).optString("status");

                            if(status.equals("SUCCESS")) {
                                // finish removes this screen, so Back from the game chooser does
                                // not return to the login form.
                                Intent i = new Intent(MainActivity.this, GameChooserActivity.class);
                                startActivity(i);
                                finish();
                            }
                            else if(status.equals("ERROR")) {
                                // The ERROR branch and the fallback branch below do the same thing
                                // without showing an alert; only the empty, unparseable and null
                                // cases tell the user.
                                PreferenceHelper.deleteString("userToken");
                                PreferenceHelper.deleteString("username");
                                PreferenceHelper.deleteString("password");
                                getBanner();
                            }

                            else {
                                PreferenceHelper.deleteString("userToken");
                                PreferenceHelper.deleteString("username");
                                PreferenceHelper.deleteString("password");
                                getBanner();
                            }
                        }
                    }

                    catch (JSONException e) {
                        e.printStackTrace();
                        AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.session_error));
                        PreferenceHelper.deleteString("userToken");
                        PreferenceHelper.deleteString("username");
                        PreferenceHelper.deleteString("password");
                        getBanner();
                    }

                    catch (NullPointerException e) {
                        e.printStackTrace();
                        AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.session_error));
                        PreferenceHelper.deleteString("userToken");
                        PreferenceHelper.deleteString("username");
                        PreferenceHelper.deleteString("password");
                        getBanner();
                    }
                }
            }.execute();
        }

        else {
            getBanner();
        }

        // Set up after the layout and listeners, whichever way the session check goes.
        FloatingActionButtonHelper.setUpFAB(this, R.id.fab);
    }

    /**
     * Login and the two phone dialogs start network calls, while contact us and FAQ only open
     * other activities. The switch has no default, so clicks from any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.main_login_button:
                // Both fields must pass TextHelper.textCheck before a request is sent; otherwise
                // only the user_pass_empty toast appears.
                if(TextHelper.textCheck(username.getText().toString()) && TextHelper.textCheck(password.getText().toString())) {
                    LoginController loginController = new LoginController(this) {
                        @Override
                        protected void onPreExecute() {
                            pd.show();
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            if(pd != null && pd.isShowing()) pd.dismiss();

                            try {
                                // An empty string gets the retry alert; a null result throws here
                                // and lands in the NullPointerException handler below.
                                if(s.equals("")) {
                                    AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.server_error_please_try_again));
                                }

                                else {
                                    JSONObject resultObject = new JSONObject(s);
                                    String status = resultObject.optString("status");

                                    // Statuses are matched exactly, including case. Several share
                                    // a message: for example, "ERROR ACCOUNT PEN" and "ERROR
                                    // ACCOUNT BANNED" both show account_error, and the token and
                                    // log failures both show server_down. Any unlisted status
                                    // shows no_response_from_server.
                                    if(status.equals("ERROR")) {
                                        AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.invalid_login));
                                    }

                                    else if(status.equals("ERROR INSUFFICIENT ACCOUNT")) {
                                        AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.system_maintenance));
                                    }

                                    else if(status.equals("ERROR ACCOUNT INVALID")) {
                                        AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.user_pass_wrong));
                                    }

                                    else if(status.equals("ERROR ACCOUNT PEN")) {
                                        AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.account_error));
                                    }

                                    else if(status.equals("ERROR ACCOUNT BANNED")) {
                                        AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.account_error));
                                    }

                                    else if(status.equals("ERROR LOGIN TOKEN NOT UPDATED")) {
                                        AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.server_down));
                                    }

                                    else if(status.equals("ERROR USER LOG NOT INSERTED")) {
                                        AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.server_down));
                                    }

                                    else if(status.equals("SUCCESS")) {
                                        // Token, account name and password are taken from the
                                        // response, not from the typed fields; these are the keys
                                        // the session check in onCreate reads and clears.
                                        PreferenceHelper.insertString("userToken", resultObject.optString("token"));
                                        PreferenceHelper.insertString("username", resultObject.optString("account"));
                                        PreferenceHelper.insertString("password", resultObject.optString("password"));
                                        Intent i = new Intent(MainActivity.this, GameChooserActivity.class);
                                        startActivity(i);
                                        finish();
                                    }

                                    else {
                                        AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.no_response_from_server));
                                    }
                                }
                            }

                            catch (JSONException e) {
                                e.printStackTrace();
                                AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.no_response_from_server));
                            }

                            catch(NullPointerException e) {
                                e.printStackTrace();
                                AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.no_response_from_server));
                            }

                            // Runs after the handling above, so the controller's own post-execute
                            // step still happens; the other overrides in this class do not call
                            // it.
                            super.onPostExecute(s);
                        }
                    };
                    loginController.setLogin(username.getText().toString());
                    loginController.setPassword(password.getText().toString());
                    loginController.execute();
                }

                else {
                    AlertHelper.showToastShort(this, getString(R.string.user_pass_empty));
                }

                break;

            case R.id.main_register_button:
                // A new title-less dialog is built on each click; the transparent window
                // background lets the custom layout's own shape show.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert_register);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final EditText et = (EditText) dialog.findViewById(R.id.alert_register_phone_et);
                Button ok = (Button) dialog.findViewById(R.id.alert_register_ok_btn);
                Button cancel = (Button) dialog.findViewById(R.id.alert_register_cancel_btn);

                // The phone number is validated first: failing textCheck shows phone_number_empty,
                // failing numberCheck shows invalid_phone_format, and only a number passing both
                // is sent.
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(TextHelper.textCheck(et.getText().toString())) {
                            if(TextHelper.numberCheck(et.getText().toString())) {
                                RegisterController registerController = new RegisterController(MainActivity.this) {
                                    @Override
                                    protected void onPreExecute() {
                                        pd.show();
                                    }

                                    @Override
                                    protected void onPostExecute(String s) {
                                        if(pd != null && pd.isShowing()) pd.dismiss();

                                        try {
                                            if(s.equals("")) {
                                                AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.no_response_from_server));
                                            }

                                            else {
                                                String status = new JSONObject(s).optString("status");

                                                // The dialog stays open on most outcomes so the
                                                // number can be corrected. It closes only on SUCCESS
                                                // and on "ERROR NUMBER PENDING ACTIVATION". "ERROR
                                                // NUMBER REGISTERED" shows the same message as
                                                // pending activation but keeps the dialog open.
                                                if(status.equals("SUCCESS")) {
                                                    dialog.dismiss();
                                                    AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.register_success));
                                                }

                                                else if(status.equals("ERROR")) {
                                                    AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.invalid_register));
                                                }

                                                else if(status.equals("ERROR NUMBER PENDING ACTIVATION")) {
                                                    dialog.dismiss();
                                                    AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.number_already_registered));
                                                }

                                                else if(status.equals("ERROR NUMBER PENDING APPROVAL")) {
                                                    AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.please_contact_cs));
                                                }

                                                else if(status.equals("ERROR NUMBER BANNED")) {
                                                    AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.please_contact_cs));
                                                }

                                                else if(status.equals("ERROR DATABASE SMS CODE NOT UPDATED")) {
                                                    AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.server_error_please_try_again));
                                                }

                                                else if(status.equals("ERROR SMS GATEWAY")) {
                                                    AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.sms_error));
                                                }

                                                else if(status.equals("ERROR DATABASE SMS CODE NOT INSERTED")) {
                                                    AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.server_error_please_try_again));
                                                }

                                                else if(status.equals("ERROR NUMBER REGISTERED")) {
                                                    AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.number_already_registered));
                                                }

                                                else {
                                                    AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.no_response_from_server));
                                                }
                                            }
                                        }

                                        catch (JSONException e) {
                                            e.printStackTrace();
                                            AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.no_response_from_server));
                                        }

                                        catch(NullPointerException e) {
                                            e.printStackTrace();
                                            AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.no_response_from_server));
                                        }
                                    }
                                };
                                // The text is read again here and is the same text that just
                                // passed validation.
                                registerController.setPhoneNumber(et.getText().toString());
                                registerController.execute();
                            }

                            else {
                                AlertHelper.showToastShort(MainActivity.this, getString(R.string.invalid_phone_format));
                            }
                        }

                        else {
                            AlertHelper.showToastShort(MainActivity.this, getString(R.string.phone_number_empty));
                        }
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;

            case R.id.main_contact_us_button:
                // SupportActivity is started without finishing this one, so Back returns here.
                Intent i = new Intent(this, SupportActivity.class);
                startActivity(i);
                break;

            case R.id.main_forget_button:
                // Reuses the registration layout and only relabels its heading, so the input and
                // buttons keep their alert_register ids.
                final Dialog forgetDialog = new Dialog(this);
                forgetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                forgetDialog.setContentView(R.layout.alert_register);
                forgetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView tv = (TextView) forgetDialog.findViewById(R.id.alert_register_label);
                final EditText et2 = (EditText) forgetDialog.findViewById(R.id.alert_register_phone_et);
                Button ok2 = (Button) forgetDialog.findViewById(R.id.alert_register_ok_btn);
                Button cancel2 = (Button) forgetDialog.findViewById(R.id.alert_register_cancel_btn);
                tv.setText(getString(R.string.forgot_password_q_mark));

                ok2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(TextHelper.textCheck(et2.getText().toString())) {
                            if(TextHelper.numberCheck(et2.getText().toString())) {
                                ForgetPasswordController forgetPasswordController = new ForgetPasswordController(MainActivity.this) {
                                    @Override
                                    protected void onPreExecute() {
                                        pd.show();
                                    }

                                    @Override
                                    protected void onPostExecute(String s) {
                                        pd.dismiss();

                                        try {
                                            // The empty check is inverted here compared with the
                                            // other flows: a non-empty body is parsed, and the
                                            // empty case is handled in the else.
                                            if(!s.equals("")) {
                                                JSONObject resultObject = new JSONObject(s);
                                                String status = resultObject.optString("status");

                                                if(status.equals("SUCCESS")) {
                                                    // On SUCCESS the phone dialog stays behind the
                                                    // confirmation and closes only when Ok is pressed.
                                                    // Because the confirmation is cancelable, dismissing
                                                    // it with Back leaves the phone dialog open.
                                                    new AlertDialog.Builder(MainActivity.this)
                                                    .setTitle(null)
                                                    .setMessage(getString(R.string.new_password_sent))
                                                    .setCancelable(true)
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            forgetDialog.dismiss();
                                                        }
                                                    }).show();
                                                }

                                                else {
                                                    // Unlike the other flows, a failure shows the
                                                    // server's own "message" text; optString turns a
                                                    // missing message into an empty alert.
                                                    AlertHelper.showAlertDialog(MainActivity.this, null, resultObject.optString("message"));
                                                }
                                            }

                                            else {
                                                AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.no_response_from_server));
                                            }
                                        }

                                        catch (NullPointerException e) {
                                            e.printStackTrace();
                                            AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.server_error_please_try_again));
                                        }

                                        catch (JSONException e) {
                                            e.printStackTrace();
                                            AlertHelper.showAlertDialog(MainActivity.this, null, getString(R.string.server_error_please_try_again));
                                        }
                                    }
                                };
                                forgetPasswordController.setPhoneNumber(et2.getText().toString());
                                forgetPasswordController.execute();
                            }

                            else {
                                AlertHelper.showToastShort(MainActivity.this, getString(R.string.invalid_phone_format));
                            }
                        }

                        else {
                            AlertHelper.showToastShort(MainActivity.this, getString(R.string.phone_number_empty));
                        }
                    }
                });

                cancel2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forgetDialog.dismiss();
                    }
                });

                forgetDialog.show();
                break;

            case R.id.main_faq_button:
                // faqUrl and faqTitle are passed as they stand, so before getBanner has read the
                // faq block both extras are null.
                Intent i2 = new Intent(this, SpecialPageActivity.class);
                i2.putExtra("url", faqUrl);
                i2.putExtra("name", faqTitle);
                startActivity(i2);
        }
    }

    /**
     * Builds the spinner and preselects the entry for the current default language: "en" is
     * position 0, "ms" is 1 and "zh" is 2. Any other language makes no call, and the spinner keeps
     * its initial position 0. The listener then turns a later user choice into a saved language
     * and a relaunch.
     */
    private void setLanguage() {
        languageSpinner = (Spinner) findViewById(R.id.spinner_language);
        adapter = new LanguageAdapter(this);
        languageSpinner.setAdapter(adapter);
        Locale currentLocale = Locale.getDefault();

        if(currentLocale.getLanguage().equals("en")) {
            languageSpinner.setSelection(0);
        }

        else if(currentLocale.getLanguage().equals("ms")) {
            languageSpinner.setSelection(1);
        }

        else if(currentLocale.getLanguage().equals("zh")) {
            languageSpinner.setSelection(2);
        }

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each case does the same work for its language. Example: on a process defaulting
                // to "zh", setSelection(2) produces one callback with position 2, which only
                // clears the flag; a later pick of position 1 sets the default locale to "ms",
                // saves "ms" under "language", and relaunches.
                switch(position) {
                    case 0:
                        if(isFirstTimeSetting) {
                            isFirstTimeSetting = false;
                            break;
                        }

                        Locale locale = new Locale("en");
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getResources().updateConfiguration(config, null);
                        PreferenceHelper.insertString("language", locale.getLanguage());
                        // Calling finish and then startActivity with the same intent relaunches
                        // this screen, so the new instance inflates its layout with the updated
                        // resources and preselects the spinner from the new default.
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                        break;

                    case 1:
                        if(isFirstTimeSetting) {
                            isFirstTimeSetting = false;
                            break;
                        }

                        locale = new Locale("ms");
                        Locale.setDefault(locale);
                        config = new Configuration();
                        config.locale = locale;
                        getResources().updateConfiguration(config, null);
                        PreferenceHelper.insertString("language", locale.getLanguage());
                        intent = getIntent();
                        finish();
                        startActivity(intent);
                        break;

                    case 2:
                        if(isFirstTimeSetting) {
                            isFirstTimeSetting = false;
                            break;
                        }

                        locale = new Locale("zh");
                        Locale.setDefault(locale);
                        config = new Configuration();
                        config.locale = locale;
                        getResources().updateConfiguration(config, null);
                        PreferenceHelper.insertString("language", locale.getLanguage());
                        intent = getIntent();
                        finish();
                        startActivity(intent);
                        break;
                }
            }

            // No selection leaves the locale and saved language unchanged.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Loads the info response to fill the carousel and the FAQ link. The progress dialog is shown
     * here because this override has no onPreExecute, and every path handled in onPostExecute
     * dismisses it.
     */
    private void getBanner() {
        pd.show();
        new InfoController(this) {
            @Override
            protected void onPostExecute(String s) {
                try {
                    if(s.equals("")) {
                        pd.dismiss();
                    }

                    else {
                        // Expected shape: a "banner" object of keyed entries, each holding one
                        // object per language code, plus a "faq" object keyed by language code
                        // with "url" and "title". Missing pieces come back null from optJSONObject
                        // and surface as the NullPointerException handled below.
                        JSONObject resultObject = new JSONObject(s);
                        JSONObject bannerObject = resultObject.optJSONObject("banner");
                        Iterator<String> bannerIterator = bannerObject.keys();
                        bannerModels = new ArrayList<>();

                        while(bannerIterator.hasNext()) {
                            String key = bannerIterator.next();
                            JSONObject singleBannerObject = bannerObject.optJSONObject(key);
                            // The language block follows the current default locale, so after a
                            // switch to "ms" each banner is read from its "ms" entry. If any
                            // banner lacks that language, the loop stops at toString and the
                            // adapter is not updated.
                            JSONObject singleBannerLanguageObject = singleBannerObject.optJSONObject(Locale.getDefault().getLanguage());
                            bannerModels.add(gson.fromJson(singleBannerLanguageObject.toString(), BannerModel.class));
                        }

                        // The carousel is updated before the FAQ lookup, so a missing faq block
                        // still leaves the banners showing while faqUrl and faqTitle stay unset.
                        bannerAdapter.updateData(bannerModels);
                        vpBanner.startAutoScroll();
                        JSONObject faqObject = resultObject.optJSONObject("faq");
                        faqUrl = faqObject.optJSONObject(Locale.getDefault().getLanguage()).optString("url");
                        faqTitle = faqObject.optJSONObject(Locale.getDefault().getLanguage()).optString("title");
                        pd.dismiss();
                    }
                }

                catch (NullPointerException e) {
                    e.printStackTrace();
                    pd.dismiss();
                }

                catch (JSONException e) {
                    e.printStackTrace();
                    pd.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Stops the page timer while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        vpBanner.stopAutoScroll();
    }

    /**
     * Restarts the timer. This also runs on first start, before getBanner has filled the adapter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        vpBanner.startAutoScroll();
    }

    /**
     * Dismisses the shared dialog before teardown, because a dialog still showing when its
     * activity is destroyed leaks its window. This can happen, for example, when a language pick
     * relaunches the screen while getBanner is still loading.
     */
    @Override
    protected void onDestroy() {
        if (pd != null) pd.dismiss();
        super.onDestroy();
    }
}
