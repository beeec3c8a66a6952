/*
 * Checks how RestClient reports failures by pointing it at a loopback HttpServer. Its single
 * handler answers every path with the status and body that the test last set through answering.
 * The handler reads those fields when a request arrives, so answering must be called before the
 * request it sets up.
 */
package telekom.kliksportnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** RestClient's error results, against a server that answers what each test sets. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    private HttpServer server;
    private int status;
    private String body;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length, so the whole UTF-8 body is
            // delivered.
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private RestClient answering(int status, String body) {
        this.status = status;
        this.body = body;
        return new RestClient("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
    }

    @Test
    public void noServerIsAnErrorResult() {
        RestClient client = new RestClient("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        // Stopping the server after the client is built leaves nothing listening, so the
        // connection fails.
        server.stop(0);

        assertTrue(client.TryGetAppInformation(false).ErrorOccured);
    }

    @Test
    public void aBodyThatIsNotJsonOrA403IsAFetchError() {
        Reply notJson = answering(200, "Service unavailable").TryGetReply(false);
        assertFalse(notJson.Result);
        assertEquals("Greška pri dobavljanju podataka", notJson.Message);

        // A 403 counts as a fetch error even when its body is valid JSON, and a list fetch on a
        // 403 gives an empty list.
        assertEquals("Greška pri dobavljanju podataka", answering(403, "{\"Result\":true}").TryGetReply(false).Message);
        assertTrue(answering(403, "[{\"Title\":\"A\",\"TableContent\":\"B\"}]").TryGetResult(false).isEmpty());
    }

    @Test
    public void aMissingKeyIsAnErrorButKeepsWhatWasRead() {
        // VersionCode and accessToken parse before the missing key is noticed, and both values
        // stay in the result.
        ApplicationInformation ai = answering(200, "{\"VersionCode\":3,\"accessToken\":\"t\"}").TryGetAppInformation(false);

        assertTrue(ai.ErrorOccured);
        assertEquals(3, ai.VersionCode);
        assertEquals("t", ai.AccessCode);
    }

    @Test
    public void aRequestAskingForTheProxyGoesThroughIt() {
        answering(200, "{\"VersionCode\":3,\"accessToken\":\"t\",\"MsisdnRecieved\":true}");
        // The URL's host is not the test server, so this succeeds only if the request goes to the
        // given proxy address and port.
        RestClient client = new RestClient("http://webapi.operator.example/api/auth/ChekApp", "127.0.0.1",
                server.getAddress().getPort());

        assertFalse(client.TryGetAppInformation(true).ErrorOccured);
    }

    @Test
    public void aBodyHoldingHtmlIsANetworkError() {
        // HTML instead of JSON gets the network message, not the fetch message that other non-JSON
        // bodies get.
        Reply reply = answering(200, "<html><body>Proxy</body></html>").TryGetReply(false);

        assertFalse(reply.Result);
        assertEquals("Greška u mrežnoj komunikaciji", reply.Message);
    }
}
