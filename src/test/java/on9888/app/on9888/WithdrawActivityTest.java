/*
 * Exercises the withdraw screen with a canned transaction log. open() stores the game server,
 * passes a username extra and settles so the log request has run. withdraw() types an amount,
 * clicks, and returns the newest dialog, which is either an error message or the bank form. The
 * tests check the log request's form, the status labels, the amount rule, the bank form's prefill
 * from the last log entry, and the posted withdraw form.
 */
package on9888.app.on9888;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Map;

import on9888.app.on9888.helpers.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WithdrawActivityTest extends ApiTestBase {

    /**
     * Two entries in date order: an accepted (Y) MBB one and a later pending (P) CIMB one. The
     * prefill test relies on the later one being last.
     */
    private static final String LOG = "{\"status\":\"SUCCESS\",\"value\":["
            + "{\"InsertDate\":\"2026-12-01\",\"Credit\":\"50\",\"Remark\":\"\",\"Status\":\"Y\",\"GameBank\":\"MBB\",\"GameAccountName\":\"Old Name\",\"GameAccountNo\":\"111\"},"
            + "{\"InsertDate\":\"2026-12-02\",\"Credit\":\"70\",\"Remark\":\"\",\"Status\":\"P\",\"GameBank\":\"CIMB\",\"GameAccountName\":\"Demo One\",\"GameAccountNo\":\"222\"}]}";

    private WithdrawActivity open(String log) {
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        // "SCR888" is expected back as the "game" field of both the log request and the withdraw.
        PreferenceHelper.insertString("server", "SCR888");
        answers.put("transaction_log", log);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("username", "scr_demo1");
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Types the amount and taps withdraw; returns the dialog that opens. */
    private Dialog withdraw(WithdrawActivity activity, String amount) {
        ((EditText) activity.findViewById(R.id.withdraw_credit_et)).setText(amount);
        activity.findViewById(R.id.withdraw_credit_btn).performClick();
        // There is no settle before reading the dialog, since the test expects the click to open
        // it at once.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheLogWithStatusLabels() {
        WithdrawActivity activity = open(LOG);
        ListView lv = (ListView) activity.findViewById(R.id.withdraw_log_lv);

        assertEquals("withdraw", form("transaction_log").get("type"));
        assertEquals("SCR888", form("transaction_log").get("game"));
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(activity.getString(R.string.accepted), status(lv, 0));
        assertEquals(activity.getString(R.string.pending), status(lv, 1));
    }

    @Test
    public void anAmountUnderThirtyOrNotAnIntIsRefused() {
        WithdrawActivity activity = open(LOG);
        // 29 is one below the minimum of 30 named in the expected message.
        withdraw(activity, "29");

        assertEquals(activity.getString(R.string.withdraw_amount_more_than) + "30", dialogMessage());
        // 99999999999 is above the int maximum of 2147483647, so it cannot parse as an int and
        // must get the same message as a small amount.
        withdraw(activity, "99999999999");
        assertEquals(activity.getString(R.string.withdraw_amount_more_than) + "30", dialogMessage());
    }

    @Test
    public void theDialogListsTheBanksAndIsPrefilledFromTheLastEntry() {
        Dialog dialog = withdraw(open(LOG), "40");
        Spinner banks = (Spinner) dialog.findViewById(R.id.alert_withdrawal_bank);

        // Four banks are expected. The selection "CIMB Bank" comes from GameBank "CIMB" of the
        // last entry, and 222 and Demo One come from the same entry.
        assertEquals(4, banks.getAdapter().getCount());
        assertEquals("CIMB Bank", banks.getSelectedItem());
        assertEquals("222", ((EditText) dialog.findViewById(R.id.alert_withdrawal_banknum)).getText().toString());
        assertEquals("Demo One", ((EditText) dialog.findViewById(R.id.alert_withdrawal_bankholder)).getText().toString());
    }

    @Test
    public void noBankPickedSendsNothing() {
        // With no transaction there is nothing to prefill, so no bank is picked and submitting
        // must only toast.
        WithdrawActivity activity = open("{\"status\":\"ERROR NO TRANSACTION\"}");
        Dialog dialog = withdraw(activity, "40");
        dialog.findViewById(R.id.alert_withdrawal_submit).performClick();
        settle();

        assertEquals(activity.getString(R.string.select_type_bank_acc), ShadowToast.getTextOfLatestToast());
        assertEquals(0, requestsTo("withdraw").size());
    }

    @Test
    public void aFullSubmitPostsTheWithdraw() {
        answers.put("withdraw", "{\"status\":\"SUCCESS\"}");
        WithdrawActivity activity = open(LOG);
        withdraw(activity, "40").findViewById(R.id.alert_withdrawal_submit).performClick();
        settle();

        Map<String, String> form = form("withdraw");
        assertEquals("40", form.get("credit"));
        // The posted bank is the short code "CIMB" even though the spinner shows "CIMB Bank".
        assertEquals("CIMB", form.get("userBank"));
        assertEquals("Demo One", form.get("userBankName"));
        assertEquals("222", form.get("userBankNo"));
        assertEquals("SCR888", form.get("game"));
        assertEquals(activity.getString(R.string.withdraw_accepted), ShadowToast.getTextOfLatestToast());
        // Two log requests, the one from open() and one after the accepted withdraw, meaning the
        // log is reloaded.
        assertEquals(2, requestsTo("transaction_log").size());
    }

    @Test
    public void leavingWhileLoadingClosesTheLoadingDialog() {
        leaveWhileLoading(WithdrawActivity.class, new Intent().putExtra("username", "scr_demo1"));
    }
}
