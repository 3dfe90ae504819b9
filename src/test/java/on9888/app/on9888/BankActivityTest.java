/*
 * Checks the bank screen against the default info document: two rows, the second with a fixed
 * title, and exactly one request for each of the two bank images. The image requests are still
 * arriving after settle, so the test polls the recorded requests for up to five seconds before
 * counting. The last case leaves the screen while its first request is out.
 */
package on9888.app.on9888;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BankActivityTest extends ApiTestBase {

    @Test
    public void listsEachBankWithItsImage() throws Exception {
        BankActivity activity = Robolectric.buildActivity(BankActivity.class).setup().get();
        settle();

        LinearLayout container = (LinearLayout) activity.findViewById(R.id.bank_container);
        assertEquals(2, container.getChildCount());
        assertEquals("CIMB 8001 2345 6789 (ON9888 Sdn Bhd)",
                ((TextView) container.getChildAt(1).findViewById(R.id.bank_title_tv)).getText().toString());
        long end = System.currentTimeMillis() + 5000;
        while ((requestsTo("images/bank1.png").isEmpty() || requestsTo("images/bank2.png").isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, requestsTo("images/bank1.png").size());
        assertEquals(1, requestsTo("images/bank2.png").size());
    }

    @Test
    public void leavingWhileLoadingClosesTheLoadingDialog() {
        leaveWhileLoading(BankActivity.class, null);
    }
}
