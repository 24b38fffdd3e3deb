/*
 * Starts an HTTP server on a free loopback port for each test, then calls MainActivity's private
 * callExecute the way the native core does. It reads the one result the core received from the
 * "CodeOnBritevia" log tag. The server records each request's method, URI and body in seen. It
 * answers "hello" with an X-Test header, returning 404 for /missing and 200 otherwise. request
 * checks that the keep-screen-on flag is set while a request is open. It polls for up to ten
 * seconds until a result has arrived and the flag is cleared again.
 */
package net.britevia.cppapplib;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkHttpTest {
    /**
     * Both the 404 test and the unreachable-server test expect this exact line for token 7: state
     * 0, status 0, empty header and null body.
     */
    private static final String FAILED = "addToQueue p=7 state=0 status=0 header= body=null";
    /**
     * The server handler adds from its own thread while the test thread reads, so a concurrent
     * list is used.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base below reads the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A GET has an empty body, so its entry ends in a trailing space, as the expectations
            // show.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] body = "hello".getBytes(UTF_8);
            exchange.getResponseHeaders().add("X-Test", "yes");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        main = MainActivityTest.launch(new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private boolean keepsScreenOn() {
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Asks for a request as the native core does and waits, bounded, until the core got its one result. */
    private String request(String url, String method, String params) throws Exception {
        MainActivityTest.call(main, "callExecute", 7L, url, method, params);
        assertTrue(keepsScreenOn());
        // The deadline uses nanoTime, with a 5 ms sleep between polls.
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(5)) {
            // Runs whatever the request posted to the main looper, which Robolectric otherwise
            // holds back, so a result delivered there can arrive.
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> core = ShadowLog.getLogsForTag("CodeOnBritevia");
            // Polling goes on until both a result exists and the flag is cleared; either one alone
            // is not enough.
            if (!core.isEmpty() && !keepsScreenOn()) {
                assertEquals(1, core.size());
                return core.get(0).msg;
            }
        }
        throw new AssertionError("the core got no result with the screen flag cleared");
    }

    @Test
    public void getWithParamsHandsResponseToCore() throws Exception {
        String result = request(base + "/items", "GET", "a=1&b=2");
        // For GET the params are put in the query string and the body stays empty.
        assertEquals(List.of("GET /items?a=1&b=2 "), seen);
        assertTrue(result, result.startsWith("addToQueue p=7 state=1 status=200 header="));
        // Each header is written as key, a full-width colon, the bracketed value list and \r; the
        // status line appears under the key null.
        assertTrue(result, result.contains("null：[HTTP/1.1 200 OK]\r"));
        // The JDK server capitalises only the first letter of header names, hence X-test.
        assertTrue(result, result.contains("X-test：[yes]\r"));
        assertTrue(result, result.endsWith(" body=hello"));
    }

    @Test
    public void postSendsParamsAsBody() throws Exception {
        String result = request(base + "/form", "POST", "a=1&b=2");
        // For POST the params are sent as the body and the URI carries none.
        assertEquals(List.of("POST /form a=1&b=2"), seen);
        assertTrue(result, result.startsWith("addToQueue p=7 state=1 status=200 "));
    }

    @Test
    public void errorStatusReportsFailure() throws Exception {
        // A 404 is reported as failure even though the server still sends the body hello.
        assertEquals(FAILED, request(base + "/missing", "GET", ""));
        assertEquals(List.of("GET /missing "), seen);
    }

    @Test
    public void unreachableServerReportsFailureAndClearsFlag() throws Exception {
        int port;
        // The free port is closed before use, so nothing listens there and the connection is
        // refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        assertEquals(FAILED, request("http://127.0.0.1:" + port + "/", "GET", ""));
    }
}
