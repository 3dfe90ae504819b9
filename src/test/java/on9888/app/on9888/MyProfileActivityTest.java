/*
 * Drives the profile screen under Robolectric against canned API answers. open() seeds the stored
 * token and password, queues a profile reply, builds the activity and lets it settle. Each test
 * then types into fields, clicks a button, and checks the posted form, the toast or dialog, and
 * the values shown. The form's "mode" field tells which request went out: 1 loads the profile, 2
 * changes the password, 3 changes the phone number.
 */
package on9888.app.on9888;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import on9888.app.on9888.helpers.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyProfileActivityTest extends ApiTestBase {

    /**
     * Preferences are seeded and the answer queued before buildActivity, because setup() runs the
     * activity's start-up, which sends the mode 1 load. settle() lets that load finish, so the
     * views hold demo1 and 0123456789 before a test reads them.
     */
    private MyProfileActivity open() {
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        PreferenceHelper.insertString("userToken", "t1");
        // "secret1" is the same value changePassword types as the old password and that the change
        // test expects to be posted as oldPassword.
        PreferenceHelper.insertString("password", "secret1");
        answers.put("my_profile", "{\"status\":\"SUCCESS\",\"message\":{\"account\":\"demo1\",\"phoneNumber\":\"0123456789\"}}");
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        settle();
        return activity;
    }

    private static void type(MyProfileActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Old is always "secret1" and new is always "secret9". A confirmation equal to "secret9"
     * passes the screen's match check, and any other value is refused before sending.
     */
    private void changePassword(MyProfileActivity activity, String confirm) {
        type(activity, R.id.profile_old_password_et, "secret1");
        type(activity, R.id.profile_new_password_et, "secret9");
        type(activity, R.id.profile_confirm_password_et, confirm);
        activity.findViewById(R.id.profile_password_btn).performClick();
        settle();
    }

    @Test
    public void showsTheAccountAndPhone() {
        MyProfileActivity activity = open();

        assertEquals("1", form("my_profile").get("mode"));
        assertEquals("demo1", ((TextView) activity.findViewById(R.id.profile_account_tv)).getText().toString());
        assertEquals("0123456789", ((TextView) activity.findViewById(R.id.profile_phone_tv)).getText().toString());
    }

    @Test
    public void passwordChangeSendsBothPasswordsAndStoresTheNewOne() {
        MyProfileActivity activity = open();
        // Replaces the queued reply before the click, so the change request gets a bare SUCCESS
        // with no message.
        answers.put("my_profile", "{\"status\":\"SUCCESS\"}");
        changePassword(activity, "secret9");

        assertEquals("2", form("my_profile").get("mode"));
        assertEquals("secret1", form("my_profile").get("oldPassword"));
        assertEquals("secret9", form("my_profile").get("newPassword"));
        // After a successful change, the new password is expected to replace the stored one.
        assertEquals("secret9", PreferenceHelper.getString("password"));
    }

    @Test
    public void unequalConfirmationSendsNothing() {
        MyProfileActivity activity = open();
        changePassword(activity, "secret8");

        assertEquals(activity.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        // The single request is the load from open(), so the mismatch must be caught on the
        // device.
        assertEquals(1, requestsTo("my_profile").size());
    }

    @Test
    public void badPhoneNumberSendsNothing() {
        MyProfileActivity activity = open();
        // Five digits, expected to fail the screen's own format check, so nothing beyond the load
        // is posted.
        type(activity, R.id.profile_phone_et, "12345");
        activity.findViewById(R.id.profile_phone_btn).performClick();
        settle();

        assertEquals(activity.getString(R.string.invalid_phone_format), ShadowToast.getTextOfLatestToast());
        assertEquals(1, requestsTo("my_profile").size());
    }

    @Test
    public void refusedChangeShowsTheServersMessage() {
        MyProfileActivity activity = open();
        answers.put("my_profile", "{\"status\":\"ERROR\",\"message\":\"This phone number belongs to another account.\"}");
        type(activity, R.id.profile_phone_et, "0198765432");
        activity.findViewById(R.id.profile_phone_btn).performClick();
        settle();

        assertEquals("3", form("my_profile").get("mode"));
        assertEquals("0198765432", form("my_profile").get("phoneNumber"));
        assertEquals("This phone number belongs to another account.", dialogMessage());
        // On a refusal the shown number must keep the loaded value rather than the typed one.
        assertEquals("0123456789", ((TextView) activity.findViewById(R.id.profile_phone_tv)).getText().toString());
    }

    @Test
    public void leavingWhileLoadingClosesTheLoadingDialog() {
        leaveWhileLoading(MyProfileActivity.class, null);
    }
}
