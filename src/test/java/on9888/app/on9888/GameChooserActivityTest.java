/*
 * Tests the game chooser. It lays out the mobile games from info two to a row, opens the dashboard
 * or a game's own page on a tap, shows the advertisement, asks an outdated app to update and logs
 * out. Each row is a LinearLayout inside game_chooser_container, so row(activity, i) picks the row
 * and getChildAt picks the column. Which game sits where follows the order of games in the default
 * info document.
 */
package on9888.app.on9888;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import on9888.app.on9888.helpers.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class GameChooserActivityTest extends ApiTestBase {

    private GameChooserActivity open() {
        GameChooserActivity activity = Robolectric.buildActivity(GameChooserActivity.class).setup().get();
        settle();
        return activity;
    }

    private LinearLayout row(GameChooserActivity activity, int index) {
        return (LinearLayout) ((LinearLayout) activity.findViewById(R.id.game_chooser_container)).getChildAt(index);
    }

    @Test
    public void listsTheMobileGamesTwoToARow() {
        GameChooserActivity activity = open();

        // nine mobile games of ten: four full rows and a last one with a spacer
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.game_chooser_container)).getChildCount());
        assertTrue(row(activity, 4).getChildAt(0) instanceof ImageView);
        // In the last, half-filled row the second child is a filler that is not an ImageView.
        assertFalse(row(activity, 4).getChildAt(1) instanceof ImageView);
    }

    @Test
    public void tappingAGameStoresItsServerAndOpensTheDashboard() {
        GameChooserActivity activity = open();
        // Row 1, column 0 is the game whose server name is expected in the preference below.
        row(activity, 1).getChildAt(0).performClick();

        // The tap stores the game's server before starting the dashboard, so the dashboard reads
        // it from preferences.
        assertEquals("SCR888", PreferenceHelper.getString("server"));
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingASpecialPageGameOpensItsPage() throws Exception {
        GameChooserActivity activity = open();
        row(activity, 3).getChildAt(1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpecialPageActivity.class.getName(), intent.getComponent().getClassName());
        // The url extra must equal that game's special_page_url in info.
        assertEquals(info().getJSONObject("games").getJSONObject("WWBET").getString("special_page_url"), intent.getStringExtra("url"));
        assertEquals("WWBet", intent.getStringExtra("name"));
    }

    @Test
    public void anOlderVersionIsAskedToUpdate() throws Exception {
        JSONObject info = info();
        // A minimum version code of 2 is enough to mark the built app as outdated.
        info.getJSONObject("version").put("minVersionCode", 2);
        // The advertisement is turned off so the update prompt stays the latest dialog that
        // dialogMessage reads.
        info.getJSONObject("advertisement").put("status", false);
        answers.put("info", info.toString());
        GameChooserActivity activity = open();

        assertEquals(activity.getString(R.string.new_version_available_msg), dialogMessage());
        // While the app is outdated, no game rows are laid out.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.game_chooser_container)).getChildCount());
    }

    @Test
    public void showsTheAdvertisement() {
        open();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Weekly bonus", ((TextView) dialog.findViewById(R.id.advertisement_title)).getText().toString());
    }

    @Test
    public void logoutClearsTheLoginAndOpensTheLoginScreen() {
        GameChooserActivity activity = open();
        // The login values are stored after the screen opens, so logout has to clear what is
        // stored at tap time.
        PreferenceHelper.insertString("userToken", "t1");
        PreferenceHelper.insertString("password", "secret1");
        activity.findViewById(R.id.game_choose_logout).performClick();

        assertEquals("", PreferenceHelper.getString("userToken"));
        assertEquals("", PreferenceHelper.getString("password"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The chooser finishes, so back does not return to it after logout.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWhileLoadingClosesTheLoadingDialog() {
        leaveWhileLoading(GameChooserActivity.class, null);
    }
}
