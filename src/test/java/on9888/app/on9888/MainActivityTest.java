/*
 * Tests the login screen: banners through info, automatic entry with a saved token, login, the
 * register and forgot-password phone dialogs, and the language switch. Each case sets answers and
 * preferences first, builds the activity and settles. It then checks the posted form fields, the
 * stored preferences, the next started activity, the latest toast or the message of the open
 * dialog.
 */
package on9888.app.on9888;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Locale;

import on9888.app.on9888.helpers.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ApiTestBase {

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private MainActivity login(String status) {
        // Only the status varies between cases; the token, account and password in the answer stay
        // the same.
        answers.put("login", "{\"status\":\"" + status + "\",\"token\":\"t1\",\"account\":\"demo1\",\"password\":\"secret1\"}");
        MainActivity activity = open();
        ((EditText) activity.findViewById(R.id.main_login_et)).setText("demo1");
        ((EditText) activity.findViewById(R.id.main_password_et)).setText("secret1");
        activity.findViewById(R.id.main_login_button).performClick();
        // The click queues the login request; settle runs it and delivers the result to the
        // screen.
        settle();
        return activity;
    }

    /** Opens the register or forgot-password dialog, types the number and taps OK. */
    private MainActivity phoneDialog(int button, String phoneNumber) {
        MainActivity activity = open();
        activity.findViewById(button).performClick();
        // Register and forgot-password share this dialog layout, so the same phone field and OK
        // button ids serve both.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_register_phone_et)).setText(phoneNumber);
        dialog.findViewById(R.id.alert_register_ok_btn).performClick();
        settle();
        return activity;
    }

    @Test
    public void showsTheBannersOfTheCurrentLanguage() {
        MainActivity activity = open();

        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_banner)).getAdapter().getCount());
        // The info request posts the current language, and two banner pages are expected for en.
        assertEquals("en", form("info").get("language"));
    }

    @Test
    public void savedTokenThatTheServerAcceptsGoesToTheGames() {
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        PreferenceHelper.insertString("userToken", "t1");
        answers.put("token_validator", "{\"status\":\"SUCCESS\"}");

        MainActivity activity = open();

        assertEquals("t1", form("token_validator").get("token"));
        // With an accepted token the games screen starts at once and this screen finishes.
        assertEquals(GameChooserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedTokenIsRemovedAndTheBannersLoad() {
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        PreferenceHelper.insertString("userToken", "old");
        PreferenceHelper.insertString("username", "demo1");
        answers.put("token_validator", "{\"status\":\"ERROR\"}");

        MainActivity activity = open();

        // A refused token clears both the token and the username.
        assertEquals("", PreferenceHelper.getString("userToken"));
        assertEquals("", PreferenceHelper.getString("username"));
        // After the refusal the screen still loads its banners, with one info request.
        assertEquals(1, requestsTo("info").size());
        // Null means no other screen was started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginStoresTheSessionAndOpensTheGames() {
        MainActivity activity = login("SUCCESS");

        assertEquals("demo1", form("login").get("login"));
        assertEquals("secret1", form("login").get("password"));
        // A successful login stores the token from the answer together with the typed username and
        // password.
        assertEquals("t1", PreferenceHelper.getString("userToken"));
        assertEquals("demo1", PreferenceHelper.getString("username"));
        assertEquals("secret1", PreferenceHelper.getString("password"));
        assertEquals(GameChooserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithAnEmptyFieldSendsNothing() {
        MainActivity activity = open();
        ((EditText) activity.findViewById(R.id.main_login_et)).setText("demo1");
        activity.findViewById(R.id.main_login_button).performClick();
        settle();

        // One empty field stops the login with a toast before any request.
        assertEquals(activity.getString(R.string.user_pass_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, requestsTo("login").size());
    }

    @Test
    public void bannedAccountIsToldItsAccountIsNotActive() {
        MainActivity activity = login("ERROR ACCOUNT BANNED");

        assertEquals(activity.getString(R.string.account_error), dialogMessage());
        // A refused login leaves no token stored.
        assertEquals("", PreferenceHelper.getString("userToken"));
    }

    @Test
    public void registerChecksTheNumberFormatBeforeSending() {
        // 0212345678 is rejected while 0123456789 is sent, so the format check runs on the device
        // before any request.
        MainActivity activity = phoneDialog(R.id.main_register_button, "0212345678");

        assertEquals(activity.getString(R.string.invalid_phone_format), ShadowToast.getTextOfLatestToast());
        assertEquals(0, requestsTo("register").size());
    }

    @Test
    public void registerSendsTheNumberAndServer() {
        answers.put("register", "{\"status\":\"SUCCESS\"}");
        MainActivity activity = phoneDialog(R.id.main_register_button, "0123456789");

        assertEquals("0123456789", form("register").get("phoneNumber"));
        // The posted server must equal Constant.getServer(), not a preference.
        assertEquals(Constant.getServer(), form("register").get("server"));
        assertEquals(activity.getString(R.string.register_success), dialogMessage());
    }

    @Test
    public void forgotPasswordConfirmsTheNewPasswordWasSent() {
        answers.put("forget_password", "{\"status\":\"SUCCESS\"}");
        MainActivity activity = phoneDialog(R.id.main_forget_button, "0123456789");

        assertEquals("0123456789", form("forget_password").get("phoneNumber"));
        assertEquals(activity.getString(R.string.new_password_sent), dialogMessage());
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() {
        answers.put("forget_password", "{\"status\":\"ERROR\",\"message\":\"Number not found\"}");
        phoneDialog(R.id.main_forget_button, "0123456789");

        // On error the dialog shows the server's message text unchanged.
        assertEquals("Number not found", dialogMessage());
    }

    @Test
    public void pickingAnotherLanguageSavesItAndRestarts() {
        MainActivity activity = open();
        try {
            ((Spinner) activity.findViewById(R.id.spinner_language)).setSelection(1);
            settle();

            assertEquals("ms", PreferenceHelper.getString("language"));
            assertTrue(activity.isFinishing());
            Intent restart = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            // Building the relaunched screen shows whether the saved language takes effect, here
            // through the Malay login label.
            MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            assertEquals("Log masuk", ((Button) restarted.findViewById(R.id.main_login_button)).getText().toString());
        } finally {
            // The language switch can leave the JVM default locale changed, so it is reset for the
            // tests that follow.
            Locale.setDefault(Locale.ENGLISH);
        }
    }

    @Test
    public void leavingWhileLoadingClosesTheLoadingDialog() {
        leaveWhileLoading(MainActivity.class, null);
    }
}
