/*
 * Base for the screen tests: it gives each test its own HTTP server and holds app background work
 * until the test asks for it. Before each test the server starts, its root URL goes into the
 * on9888.baseUrl property and the default info body is registered; after each test the property is
 * cleared and the server shut down. A subclass adds bodies to answers, builds an activity and
 * calls settle. It then checks what was sent through requestsTo and form, and what the screen
 * shows through status and dialogMessage.
 */
package on9888.app.on9888;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A MockWebServer that answers each endpoint from {@link #answers} by path and records every
 * request; AsyncTasks run on a paused executor that {@link #settle()} drains.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {

    /**
     * Keyed by path without its leading slash, e.g. "my_game_accounts"; a test sets or replaces
     * entries before building the screen that asks for them.
     */
    protected final Map<String, String> answers = new HashMap<>();
    /**
     * Filled on the server's dispatcher thread and read on the test thread, so every access locks
     * the list itself.
     */
    protected final List<RecordedRequest> requests = new ArrayList<>();
    protected MockWebServer server;
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (requests) {
                    requests.add(request);
                }
                // substring(1) drops the leading slash, so a request to /info looks up "info".
                String body = answers.get(request.getPath().substring(1));
                // A path with no entry gets 404 instead of an error in the dispatcher, and the
                // request is still recorded above.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        System.setProperty("on9888.baseUrl", server.url("/").toString());
        // info() builds URLs from server.url, so this must come after start(); every test begins
        // with the default document under "info".
        answers.put("info", info().toString());
        // From here on, AsyncTasks the app starts wait in the paused executor instead of running,
        // until settle drains them.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void stopServer() throws Exception {
        // Cleared before shutdown so nothing after this test resolves to a server that no longer
        // listens.
        System.clearProperty("on9888.baseUrl");
        server.shutdown();
    }

    /**
     * The stand-in server's info document, its addresses pointed at the mock server.
     */
    protected JSONObject info() throws Exception {
        // Read fresh on each call, so a test may change the returned object without touching the
        // body already in answers.
        try (InputStream in = getClass().getResourceAsStream("/standin/info.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Each "{base}" in the resource becomes the server root, so a value written as {base}x
            // resolves to this server's /x.
            return new JSONObject(text.replace("{base}", server.url("/").toString()));
        }
    }

    /**
     * Runs every queued AsyncTask and main-looper message until none is left.
     */
    protected void settle() {
        // Idling the main looper can queue new tasks, and a finished task posts its result back to
        // the looper. The loop alternates until runAll reports zero tasks run, then idles once
        // more for the last results.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares the whole path, so pass the endpoint exactly as requested and without the leading
     * slash; the result is a copy taken under the lock.
     */
    protected List<RecordedRequest> requestsTo(String endpoint) {
        List<RecordedRequest> found = new ArrayList<>();
        synchronized (requests) {
            for (RecordedRequest request : requests) {
                if (request.getPath().equals("/" + endpoint)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /**
     * The form fields of the last multipart request to endpoint (a file part gives its content).
     */
    protected Map<String, String> form(String endpoint) {
        // Takes the most recent request; if the endpoint was never called the list is empty and
        // get(-1) throws.
        List<RecordedRequest> found = requestsTo(endpoint);
        // clone() reads a copy of the buffered body, so the recorded request can be parsed again
        // by a later call.
        String body = found.get(found.size() - 1).getBody().clone().readUtf8();
        Map<String, String> fields = new HashMap<>();
        // Per part: the name, an optional filename, any further header lines, a blank line, then
        // the value up to the CRLF before the next boundary. DOTALL lets a value span lines. A
        // part named slip with a filename yields "slip" mapped to its content and "slip.filename"
        // mapped to that filename.
        Matcher m = Pattern.compile("name=\"([^\"]+)\"(?:; filename=\"([^\"]*)\")?\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
        while (m.find()) {
            fields.put(m.group(1), m.group(3));
            if (m.group(2) != null) {
                fields.put(m.group(1) + ".filename", m.group(2));
            }
        }
        return fields;
    }

    /** The status label of a transaction log row. */
    protected static String status(ListView lv, int position) {
        // Asks the adapter for a fresh row view instead of reading the list's children, so it
        // works even for rows the list has not laid out.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.deposit_log_status_tv)).getText().toString();
    }

    /**
     * Leaves the screen while its first request is still out; its loading dialog must close with it.
     */
    protected void leaveWhileLoading(Class<? extends Activity> screen, Intent intent) {
        // setup() runs create, start and resume, so the first request has been queued and its
        // loading dialog shown, but the paused executor has not run it yet.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Torn down before settle, so the response has not been handled yet when the screen goes
        // away.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // Draining now delivers the pending result to a destroyed screen, so a crash on that path
        // fails the test.
        settle();
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is closed. This throws if no dialog was ever shown or the
        // dialog has no standard message view.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }
}
