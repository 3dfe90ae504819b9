/*
 * Builds the game-selection screen: a background InfoController task fetches one JSON document,
 * and its result drives everything dynamic on the screen. If the installed version code is below
 * the server's minimum, the user gets an update prompt instead of the game list. Otherwise, games
 * flagged for mobile become tappable image tiles laid out two per row. The same result also feeds
 * an optional advertisement dialog, an auto-scrolling banner pager and the FAQ link. The rest of
 * onCreate wires a language spinner that restarts the activity under the chosen locale, plus
 * logout, profile, support and FAQ buttons.
 */
package on9888.app.on9888;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import on9888.app.on9888.adapters.BannerAdapter;
import on9888.app.on9888.adapters.LanguageAdapter;
import on9888.app.on9888.controllers.InfoController;
import on9888.app.on9888.helpers.FloatingActionButtonHelper;
import on9888.app.on9888.helpers.PreferenceHelper;
import on9888.app.on9888.models.BannerModel;
import on9888.app.on9888.models.GamesModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GameChooserActivity extends AppCompatActivity {

    /**
     * Games parsed from the server result; the integer tag on each tile is an index into this
     * list, so the list must not be reordered or replaced while tiles are showing.
     */
    private ArrayList<GamesModel> subGames;
    private Button logoutButton, profileButton, support, btnFaq;
    private LinearLayout container;
    private Spinner languageSpinner;
    private ProgressDialog pd;
    private Gson gson;
    private BannerAdapter bannerAdapter;
    /**
     * Filled from the "faq" section of the server result and read when the FAQ button is tapped;
     * both stay null until the result has been parsed.
     */
    private String faqUrl, faqTitle;

    private ArrayList<BannerModel> bannerModels;
    private LanguageAdapter adapter;
    /**
     * The spinner delivers one selection callback after setSelection and layout; this flag makes
     * that first callback a no-op, so the activity does not restart itself as soon as it opens.
     */
    private boolean isFirstTimeSetting = true;
    private AutoScrollViewPager vpBanner;
    private CirclePageIndicator indicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_chooser);
        PreferenceHelper.init(this);


        // onPostExecute reads container, bannerAdapter and vpBanner, which are assigned further
        // down in this method, so the result must arrive after onCreate has finished.
        new InfoController(this) {

            @Override
            protected void onPreExecute() {
                // Shown before the request starts; every exit path below is meant to dismiss it,
                // and onDestroy dismisses it as a last resort.
                pd = new ProgressDialog(GameChooserActivity.this);
                pd.setMessage("Loading...");
                pd.show();
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    // An empty result string is treated as "no data": the spinner is closed and
                    // the screen is left without games, banners or FAQ.
                    if (s.equals("")) {
                        pd.dismiss();
                    } else {
                        JSONObject resultObject = new JSONObject(s);
                        // GAMES AND VERSION OBJECT START

                        final JSONObject versionObject = resultObject.optJSONObject("version");
                        int myAppVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        // optInt returns 0 when "minVersionCode" is absent, so a version object
                        // without that key lets any installed build through.
                        int minAppVersionCode = versionObject.optInt("minVersionCode");


                        // Example: installed versionCode 5 and server minimum 6 gives 5 < 6, so
                        // the non-cancelable update dialog is shown and no game tiles are built.
                        if (myAppVersionCode < minAppVersionCode) {
                            new AlertDialog.Builder(GameChooserActivity.this)
                                    .setTitle(getString(R.string.new_version_available))
                                    .setMessage(getString(R.string.new_version_available_msg))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The download link is opened through ACTION_VIEW, and
                                            // the activity is finished so the user cannot continue
                                            // on the old build.
                                            String url = versionObject.optString("downloadLink");
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(url));
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {

                            gson = new Gson();
                            subGames = new ArrayList<>();
                            // Each key under "games" maps to one game object; only entries whose
                            // "mobile" flag is true are converted with Gson, in the order the keys
                            // iterate.
                            final JSONObject gamesObject = resultObject.optJSONObject("games");
                            Iterator<String> iterator = gamesObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                JSONObject singleGameObject = gamesObject.optJSONObject(key);
                                if (singleGameObject.optBoolean("mobile")) {
                                    subGames.add(gson.fromJson(singleGameObject.toString(), GamesModel.class));
                                }
                            }


                            // Games are placed two per row, stepping i by 2. For example, 5 games
                            // give rows at i = 0, 2 and 4; on the last row i + 1 equals 5, so a
                            // blank spacer fills the right half.
                            for (int i = 0; i < subGames.size(); i = i + 2) {
                                LinearLayout.LayoutParams mainLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Width 0 with weight 0.5 gives each tile half of the row; this
                                // LayoutParams object is shared by both cells of the row.
                                LinearLayout.LayoutParams gamesButtonParam = new LinearLayout.LayoutParams(0, dp2px(45), 0.5f);
                                gamesButtonParam.setMargins(0, 0, dp2px(4), dp2px(8));
                                LinearLayout row = new LinearLayout(GameChooserActivity.this);
                                row.setLayoutParams(mainLayoutParam);
                                ImageView game1 = new ImageView(GameChooserActivity.this);
                                game1.setLayoutParams(gamesButtonParam);
                                Picasso.with(GameChooserActivity.this).load(subGames.get(i).getImage()).fit().into(game1);
                                // The list index is stored as the view tag so the shared click
                                // logic can find its model without capturing the loop variable.
                                game1.setTag(i);

                                game1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int position = (int) view.getTag();

                                        // Special-page games open a SpecialPageActivity with the
                                        // game's URL and title. Other games store their "value" as
                                        // the "server" preference before DashboardActivity starts,
                                        // so that preference must be written first.
                                        if (subGames.get(position).isSpecial_page()) {
                                            Intent i = new Intent(GameChooserActivity.this, SpecialPageActivity.class);
                                            i.putExtra("url", subGames.get(position).getSpecial_page_url());
                                            i.putExtra("name", subGames.get(position).getTitle());
                                            startActivity(i);
                                        } else {
                                            PreferenceHelper.insertString("server", subGames.get(position).getValue());
                                            Intent i = new Intent(GameChooserActivity.this, DashboardActivity.class);
                                            startActivity(i);
                                        }


                                    }
                                });
                                row.addView(game1);
                                // When the count is odd, the last row gets a plain View with the
                                // same weighted params; without it, the single tile would stretch
                                // across the full width.
                                if (i + 1 != subGames.size()) {
                                    ImageView game2 = new ImageView(GameChooserActivity.this);
                                    game2.setLayoutParams(gamesButtonParam);
                                    Picasso.with(GameChooserActivity.this).load(subGames.get(i + 1).getImage()).fit().into(game2);
                                    game2.setTag(i + 1);

                                    game2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            int position = (int) view.getTag();

                                            if (subGames.get(position).isSpecial_page()) {
                                                Intent i = new Intent(GameChooserActivity.this, SpecialPageActivity.class);
                                                i.putExtra("url", subGames.get(position).getSpecial_page_url());
                                                i.putExtra("name", subGames.get(position).getTitle());
                                                startActivity(i);
                                            } else {
                                                PreferenceHelper.insertString("server", subGames.get(position).getValue());
                                                Intent i = new Intent(GameChooserActivity.this, DashboardActivity.class);
                                                startActivity(i);
                                            }
                                        }
                                    });
                                    row.addView(game2);
                                } else {
                                    View view = new View(GameChooserActivity.this);
                                    view.setLayoutParams(gamesButtonParam);
                                    row.addView(view);
                                }
                                container.addView(row);
                            }

                        }
                        // END GAMES VERSION OBJECT


                        //ADS DIALOG START
                        final JSONObject advertisementObject = resultObject.optJSONObject("advertisement");
                        // The ad dialog is shown only when "status" is true; a missing flag reads
                        // as false.
                        if (advertisementObject.optBoolean("status")) {
                            final Dialog dialog = new Dialog(GameChooserActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.alert_advertisement);
                            // A transparent window background lets the alert_advertisement layout
                            // supply its own background instead of the default dialog frame.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView title = (TextView) dialog.findViewById(R.id.advertisement_title);
                            TextView message = (TextView) dialog.findViewById(R.id.advertisement_message);
                            ImageView image = (ImageView) dialog.findViewById(R.id.advertisement_iv);
                            Button ok = (Button) dialog.findViewById(R.id.advertisement_btn);
                            title.setText(advertisementObject.optString("title"));
                            message.setText(advertisementObject.optString("message"));
                            Picasso.with(GameChooserActivity.this).load(advertisementObject.optString("image")).fit().into(image);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                        //ADS DIALOG END

                        //BANNER START

                        JSONObject bannerObject = resultObject.optJSONObject("banner");
                        // Each banner entry holds one sub-object per language code, for example
                        // "en". The one matching the device's current default language is
                        // converted into a BannerModel.
                        Iterator<String> bannerIterator = bannerObject.keys();

                        bannerModels = new ArrayList<>();

                        while (bannerIterator.hasNext()) {
                            String key = bannerIterator.next();
                            JSONObject singleBannerObject = bannerObject.optJSONObject(key);
                            JSONObject singleBannerLanguageObject = singleBannerObject.optJSONObject(Locale.getDefault().getLanguage());
                            // This uses the Gson instance created in the games branch.
                            bannerModels.add(gson.fromJson(singleBannerLanguageObject.toString(), BannerModel.class));
                        }
                        bannerAdapter.updateData(bannerModels);
                        // Auto-scroll starts only after the adapter has data; onResume and onPause
                        // also start and stop it.
                        vpBanner.startAutoScroll();

                        // END BANNER


                        //FAQ START

                        JSONObject faqObject = resultObject.optJSONObject("faq");
                        // The FAQ URL and title are picked by the same language-code lookup as the
                        // banners.
                        faqUrl = faqObject.optJSONObject(Locale.getDefault().getLanguage()).optString("url");
                        faqTitle = faqObject.optJSONObject(Locale.getDefault().getLanguage()).optString("title");

                        // END FAQ

                        pd.dismiss();

                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    pd.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.dismiss();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }.execute();


        vpBanner = (AutoScrollViewPager) findViewById(R.id.vp_banner);
        logoutButton = (Button) findViewById(R.id.game_choose_logout);
        profileButton = (Button) findViewById(R.id.game_choose_edit);
        container = (LinearLayout) findViewById(R.id.game_chooser_container);
        support = (Button) findViewById(R.id.game_support);
        languageSpinner = (Spinner) findViewById(R.id.spinner_language);
        btnFaq = (Button) findViewById(R.id.btn_faq);

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        adapter = new LanguageAdapter(this);
        // Banners are fragments, so the adapter is given the support FragmentManager.
        bannerAdapter = new BannerAdapter(getSupportFragmentManager());

        languageSpinner.setAdapter(adapter);

        vpBanner.setAdapter(bannerAdapter);

        indicator.setViewPager(vpBanner);

        // Banners advance every 2000 ms. The scroll duration factor of 5 stretches each slide
        // animation to five times its normal length.
        vpBanner.setInterval(2000);

        vpBanner.setScrollDurationFactor(5);

        // The spinner positions 0, 1 and 2 are matched to "en", "ms" and "zh". Any other language
        // leaves the spinner at its default position, and the first callback is still skipped.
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Configuration config;
                Locale locale;

                // Each case sets the default locale and the resource configuration, then saves the
                // language code under "language". It then finishes and restarts this activity with
                // its own intent, so every string, the banners and the FAQ are reloaded in the new
                // language.
                switch (i) {

                    case 0:
                        // The first callback, caused by setSelection above, only clears the flag;
                        // after that, every selection triggers a restart, including one for the
                        // language already in use.
                        if (isFirstTimeSetting) {
                            isFirstTimeSetting = false;
                            break;
                        }
                        locale = new Locale("en");
                        Locale.setDefault(locale);
                        config = new Configuration();
                        config.locale = locale;
                        getResources().updateConfiguration(config, null);
                        PreferenceHelper.insertString("language", locale.getLanguage());
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                        break;
                    case 1:
                        if (isFirstTimeSetting) {
                            isFirstTimeSetting = false;
                            break;
                        }

                        locale = new Locale("ms");
                        Locale.setDefault(locale);
                        config = new Configuration();
                        config.locale = locale;
                        getResources().updateConfiguration(config, null);
                        PreferenceHelper.insertString("language", locale.getLanguage());
                        Intent intent2 = getIntent();
                        finish();
                        startActivity(intent2);
                        break;
                    case 2:
                        if (isFirstTimeSetting) {
                            isFirstTimeSetting = false;
                            break;
                        }

                        locale = new Locale("zh");
                        Locale.setDefault(locale);
                        config = new Configuration();
                        config.locale = locale;
                        getResources().updateConfiguration(config, null);
                        PreferenceHelper.insertString("language", locale.getLanguage());
                        Intent intent3 = getIntent();
                        finish();
                        startActivity(intent3);
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Logout removes the stored token, username and password, then returns to MainActivity.
        // The activity is finished so Back cannot return to the game list.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PreferenceHelper.deleteString("userToken");
                PreferenceHelper.deleteString("username");
                PreferenceHelper.deleteString("password");
                Intent i = new Intent(GameChooserActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GameChooserActivity.this, MyProfileActivity.class);
                startActivity(i);
            }
        });

        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GameChooserActivity.this, SupportActivity.class);
                startActivity(i);
            }
        });

        btnFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GameChooserActivity.this, SpecialPageActivity.class);
                i.putExtra("url", faqUrl);
                i.putExtra("name", faqTitle);
                startActivity(i);
            }
        });
        // Sets up the view with id fab through the shared helper.
        FloatingActionButtonHelper.setUpFAB(this, R.id.fab);
    }

    /**
     * applyDimension multiplies dp by the display density, and the cast truncates the result. For
     * example, 45 dp at density 1.5 gives 67.5, which becomes 67 px.
     */
    private int dp2px(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Auto-scroll is paused while the activity is not in the foreground and restarted in
        // onResume.
        vpBanner.stopAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vpBanner.startAutoScroll();
    }

    @Override
    protected void onDestroy() {
        // pd is null only if the task never reached onPreExecute; dismissing it here keeps the
        // dialog window from staying attached to a destroyed activity.
        if (pd != null) pd.dismiss();
        super.onDestroy();
    }
}
