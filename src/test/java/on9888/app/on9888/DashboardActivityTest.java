/*
 * Tests the game dashboard, which shows the login of the game named by the server preference. Each
 * case stores a token and a server, answers my_game_accounts with logins for two games, opens the
 * screen and settles. The checks read the posted token, the login shown, which play buttons are
 * visible and the address started when a game is not installed. Addresses are compared with the
 * info document rather than literals, so they follow whatever that document holds.
 */
package on9888.app.on9888;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import on9888.app.on9888.helpers.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DashboardActivityTest extends ApiTestBase {

    private DashboardActivity open(String server) {
        // init must run before the inserts, and the values are stored before the activity is built
        // so that its first reads see them.
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        PreferenceHelper.insertString("userToken", "t1");
        PreferenceHelper.insertString("server", server);
        // One answer holds both games' logins; which pair is shown depends only on the server
        // preference stored above.
        answers.put("my_game_accounts", "{\"status\":\"SUCCESS\",\"message\":{\"SCR888User\":\"scr_demo1\",\"SCR888Pass\":\"scr123\","
                + "\"SuncityUser\":\"sc_demo1\",\"SuncityPass\":\"sc123\"}}");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        settle();
        return activity;
    }

    private static String text(DashboardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGameAndItsLoginForTheStoredServer() {
        DashboardActivity activity = open("SCR888");

        assertEquals("t1", form("my_game_accounts").get("token"));
        assertEquals("SCR888", text(activity, R.id.dashboard_game_name_tv));
        assertEquals("scr_demo1", text(activity, R.id.dashboard_game_user_tv));
        assertEquals("scr123", text(activity, R.id.dashboard_game_pass_tv));
        // A game with no live entry hides the live button.
        assertEquals(View.GONE, activity.findViewById(R.id.dashboard_play_live_btn).getVisibility());
    }

    @Test
    public void playWithoutTheGameInstalledOffersItsDownload() throws Exception {
        DashboardActivity activity = open("SCR888");
        activity.findViewById(R.id.dashboard_play_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The started address must equal the game's url entry in info.
        assertEquals(info().getJSONObject("games").getJSONObject("SCR888").getString("url"), intent.getDataString());
    }

    @Test
    public void aGameWithALiveAppShowsTheLiveButton() throws Exception {
        DashboardActivity activity = open("SUNCITY");

        assertEquals("sc_demo1", text(activity, R.id.dashboard_game_user_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dashboard_play_live_btn).getVisibility());
        // When the live button is shown, the main play button is relabelled to the slot text.
        assertEquals(activity.getString(R.string.play_slot), text(activity, R.id.dashboard_play_btn));
        activity.findViewById(R.id.dashboard_play_live_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();

        // The live button leads to the game's live_url entry, not its url.
        assertEquals(info().getJSONObject("games").getJSONObject("SUNCITY").getString("live_url"),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tappingTheUsernameCopiesIt() {
        DashboardActivity activity = open("SCR888");
        activity.findViewById(R.id.dashboard_game_user_tv).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The tapped username text must be the first item of the primary clip.
        assertEquals("scr_demo1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void leavingWhileLoadingClosesTheLoadingDialog() {
        leaveWhileLoading(DashboardActivity.class, null);
    }
}
