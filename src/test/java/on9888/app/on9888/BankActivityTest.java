package on9888.app.on9888;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BankActivityTest extends ApiTestBase {

    @Test
    public void listsEachBankWithItsImage() throws Exception {
        JSONObject info = info();
        info.getJSONObject("bank").getJSONObject("bank2").put("mobileImage", server.url("/images/bank2.png").toString());
        answers.put("info", info.toString());
        BankActivity activity = Robolectric.buildActivity(BankActivity.class).setup().get();
        settle();

        LinearLayout container = (LinearLayout) activity.findViewById(R.id.bank_container);
        assertEquals(2, container.getChildCount());
        assertEquals("CIMB 8001 2345 6789 (ON9888 Sdn Bhd)",
                ((TextView) container.getChildAt(1).findViewById(R.id.bank_title_tv)).getText().toString());
        long end = System.currentTimeMillis() + 5000;
        while ((requestsTo("images/bank.png").isEmpty() || requestsTo("images/bank2.png").isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, requestsTo("images/bank.png").size());
        assertEquals(1, requestsTo("images/bank2.png").size());
    }
}
