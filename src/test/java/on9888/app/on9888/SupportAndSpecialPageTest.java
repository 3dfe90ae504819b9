/*
 * Follows the FAQ and contact buttons from the main screen. Each test takes the intent the button
 * started from Robolectric's shadow and builds the target activity from it, so the extras the main
 * screen set are what the page sees. Expected URLs are read from info() rather than written into
 * the test.
 */
package on9888.app.on9888;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SupportAndSpecialPageTest extends ApiTestBase {

    @Test
    public void faqOpensTheFaqPageOfTheCurrentLanguage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.main_faq_button).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        SpecialPageActivity page = Robolectric.buildActivity(SpecialPageActivity.class, intent).setup().get();
        // Only the "en" entry is checked, the language the test expects the app to pick here.
        assertEquals(info().getJSONObject("faq").getJSONObject("en").getString("url"),
                shadowOf((WebView) page.findViewById(R.id.special_page_wv)).getLastLoadedUrl());
        assertEquals("FAQ", ((Toolbar) page.findViewById(R.id.special_page_toolbar)).getTitle());
    }

    @Test
    public void contactUsListsTheSupportChannelsAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.main_contact_us_button).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        // Unlike the FAQ page, this screen is settled before its views are read, since the test
        // expects the channel buttons to be there only after that.
        settle();
        LinearLayout container = (LinearLayout) support.findViewById(R.id.support_container);
        // Two channels are expected, and the second one is the web channel labelled "Help centre".
        assertEquals(2, container.getChildCount());
        Button web = (Button) container.getChildAt(1);
        assertEquals("Help centre", web.getText().toString());
        web.performClick();

        Intent view = shadowOf(support).getNextStartedActivity();
        // Clicking a channel is expected to hand its URL to another app through ACTION_VIEW rather
        // than load it in a page of this app.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(info().getJSONObject("support").getJSONObject("web").getString("url"), view.getDataString());
    }

    @Test
    public void leavingWhileLoadingClosesTheLoadingDialog() {
        leaveWhileLoading(SupportActivity.class, null);
    }
}
