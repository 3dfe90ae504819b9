/*
 * Tests the deposit screen, which lists past deposits of the stored game and posts new ones with a
 * bank slip. open stores the server, answers transaction_log with two rows, passes a username
 * extra and settles. A submit gets its slip through an ACTION_GET_CONTENT request, answered with
 * receiveResult and a file Uri. The checks read the multipart deposit form, including the slip's
 * content and filename, then the toast and the log reload.
 */
package on9888.app.on9888;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import on9888.app.on9888.helpers.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DepositActivityTest extends ApiTestBase {

    private DepositActivity open() {
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        PreferenceHelper.insertString("server", "SCR888");
        // Row statuses Y and P must show as the accepted and pending labels, as the first case
        // checks.
        answers.put("transaction_log", "{\"status\":\"SUCCESS\",\"value\":["
                + "{\"InsertDate\":\"2026-12-01\",\"Credit\":\"100\",\"Remark\":\"\",\"Status\":\"Y\"},"
                + "{\"InsertDate\":\"2026-12-02\",\"Credit\":\"60\",\"Remark\":\"\",\"Status\":\"P\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DepositActivity.class).putExtra("username", "scr_demo1");
        DepositActivity activity = Robolectric.buildActivity(DepositActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Fills every field but the slip and picks the first bank and the ATM type. */
    private static void fill(DepositActivity activity) {
        ((EditText) activity.findViewById(R.id.deposit_credit_et)).setText("100");
        ((Spinner) activity.findViewById(R.id.deposit_bank_spinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.deposit_type_spinner)).setSelection(1);
        ((EditText) activity.findViewById(R.id.deposit_bank_time_et)).setText("2026-12-12 14:30");
    }

    @Test
    public void listsTheDepositsWithStatusLabels() {
        DepositActivity activity = open();
        ListView lv = (ListView) activity.findViewById(R.id.deposit_log_lv);

        // The log request names its kind as deposit and the game taken from the server preference.
        assertEquals("deposit", form("transaction_log").get("type"));
        assertEquals("SCR888", form("transaction_log").get("game"));
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(activity.getString(R.string.accepted), status(lv, 0));
        assertEquals(activity.getString(R.string.pending), status(lv, 1));
    }

    @Test
    public void aFullSubmitPostsEveryFieldAndTheSlip() throws Exception {
        answers.put("deposit", "{\"status\":\"SUCCESS\"}");
        DepositActivity activity = open();
        fill(activity);
        File picked = File.createTempFile("slip", ".png");
        // Known bytes let the check find the slip's content in the form, since form() returns a
        // file part's content as text.
        Files.write(picked.toPath(), "slip-bytes".getBytes("UTF-8"));
        activity.findViewById(R.id.deposit_slip_btn).performClick();
        // The recorded intent also carries the request code, which receiveResult needs to route
        // the result back to the activity.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        activity.findViewById(R.id.deposit_submit_btn).performClick();
        settle();

        Map<String, String> form = form("deposit");
        assertEquals("100", form.get("credit"));
        // Selection 1 of the bank and type spinners must post bank1 and ATM.
        assertEquals("bank1", form.get("bankAcc"));
        assertEquals("ATM", form.get("type"));
        assertEquals("2026-12-12 14:30", form.get("bankTime"));
        assertEquals("SCR888", form.get("game"));
        assertEquals("slip-bytes", form.get("slip"));
        assertEquals(picked.getName(), form.get("slip.filename"));
        assertEquals(activity.getString(R.string.deposit_accepted), ShadowToast.getTextOfLatestToast());
        // Two log requests show that the list reloads after a successful deposit.
        assertEquals(2, requestsTo("transaction_log").size());
    }

    @Test
    public void noSlipSendsNothing() {
        DepositActivity activity = open();
        fill(activity);
        activity.findViewById(R.id.deposit_submit_btn).performClick();
        settle();

        assertEquals(activity.getString(R.string.select_slip), ShadowToast.getTextOfLatestToast());
        // Without a slip the submit stops at the toast and sends no deposit request.
        assertEquals(0, requestsTo("deposit").size());
    }

    @Test
    public void leavingWhileLoadingClosesTheLoadingDialog() {
        leaveWhileLoading(DepositActivity.class, null);
    }
}
