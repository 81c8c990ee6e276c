/*
 * Covers the answer handling that all jobs share by queueing hand-made answers on a MockWebServer,
 * served one per request in order, including statuses and bodies that AppServer never gives. Each
 * DAO is wired with the texts DOWN and WRONG, so a message shows which text the DAO chose. Each
 * check names the job's own error callback and the expected code.
 */
package ir.almelix.mpapp.dataproviders;

import ir.almelix.mpapp.models.RootConfig;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The answers that every request handles alike, from queued answers the stub server never gives.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPathsTest {

    /**
     * A server refusal in Bs5Response form; its code 4321 and its texts FA and EN are easy to spot
     * in a message.
     */
    private static final String ERROR_BODY = "{\"code\":4321,\"fa\":\"FA\",\"en\":\"EN\"}";
    private final Calls calls = new Calls();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The root config is written inline, so the debug flag can differ per DAO; each call waits for
     * a new set-up on the shared Calls.
     */
    private OnlineDAO dao(HttpUrl url, String debugMode) {
        return calls.wire(url, RootConfig.fromJson("{appConfig: {appDebugMode: '" + debugMode + "'},"
                + " appText: {errorServerOrInternetDown: 'DOWN', errorWrongJsonType: 'WRONG'}}"));
    }

    private OnlineDAO dao(MockResponse... answers) {
        for (MockResponse answer : answers) {
            server.enqueue(answer);
        }
        // Debug mode is on, and the DAO points at the queue's server.
        return dao(server.url("/"), "1");
    }

    @Test
    public void aRefusedConnectionGivesTheDetailOnlyInDebugMode() throws Exception {
        // Taking the URL before shutdown leaves an address that refuses connections.
        HttpUrl closed = server.url("/");
        server.shutdown();
        dao(closed, "1").getWalletBalance("1", calls);
        // Debug mode adds the connection failure after a blank line; 11 is the code of
        // ErrorFactory.networkError.
        assertTrue(calls.expectError("onError4", 11).getMessage().startsWith("DOWN\n\nFailed to connect"));
        dao(closed, "0").getWalletBalance("1", calls);
        // Without debug mode only the generic text is shown.
        assertEquals("DOWN", calls.expectError("onError4", 11).getMessage());
    }

    @Test
    public void aServerErrorIsGenericBut599FallsThroughToTheErrorBody() {
        OnlineDAO dao = dao(new MockResponse().setResponseCode(503).setBody(ERROR_BODY),
                new MockResponse().setResponseCode(599).setBody(ERROR_BODY));
        dao.getPostsByType("video", "newest", "3", calls);
        // A 503 gives the generic code 15.
        assertEquals("DOWN", calls.expectError("onError3", 15).getMessage());
        dao.getPostsByType("video", "newest", "3", calls);
        // A 599 falls through to the body, so the server's code and fa text come through.
        assertEquals("FA", calls.expectError("onError3", 4321).getMessage());
    }

    @Test
    public void aClientErrorKeepsTheServersCodeAndTextOrGivesTheStatus() {
        OnlineDAO dao = dao(new MockResponse().setResponseCode(404).setBody(ERROR_BODY),
                new MockResponse().setResponseCode(404).setBody(ERROR_BODY),
                new MockResponse().setResponseCode(403).setBody("<html>Forbidden</html>"));
        dao.getPoll("7", calls);
        // A 404 whose body is a Bs5Response keeps the server's code, and the poll job shows fa
        // alone.
        assertEquals("FA", calls.expectError("onError13", 4321).getMessage());
        dao.sendOtpViaSms("09120000001", calls);
        // The SMS OTP job shows fa and en joined by a newline.
        assertEquals("FA\nEN", calls.expectError("onError12", 4321).getMessage());
        dao.checkPurchase("1", "1", "bazaar", "t", calls);
        // An HTML body is no Bs5Response, so the status 403 becomes the code, with the generic
        // text.
        assertEquals("DOWN", calls.expectError("onError7", 403).getMessage());
    }

    @Test
    public void aSuccessThatIsNoJsonIsTheWrongJsonErrorAndGetPostAddsTheParsersMessage() {
        OnlineDAO dao = dao(new MockResponse().setBody("not json"), new MockResponse().setBody("not json"));
        dao.getFormById("5", calls);
        // A success body that is not JSON gives code 12 with the wrong-JSON text.
        assertEquals("WRONG", calls.expectError("onError10", 12).getMessage());
        dao.getPost("10", "1", calls);
        String message = calls.expectError("onError2", 12).getMessage();
        // getPost adds a newline and the parser's message; "WRONG\n" alone is 6 characters, so a
        // length over 6 proves a message follows.
        assertTrue(message, message.startsWith("WRONG\n") && message.length() > 6);
    }

    @Test
    public void aPostWithoutBodyOrAnUploadAnswerWithoutUrlIsOnlyTheReadError() throws Exception {
        OnlineDAO dao = dao(new MockResponse().setResponseCode(204),
                new MockResponse().setBody("{\"path\":\"/files/0\"}"));
        dao.getPost("10", "1", calls);
        // A 204 has no body to read, which gives code 13.
        calls.expectError("onError2", 13);
        File file = File.createTempFile("upload", ".txt");
        file.deleteOnExit();
        dao.uploadFile("1", file, calls);
        // A JSON answer without a url also gives 13, with the wrong-JSON text.
        assertEquals("WRONG", calls.expectError("onError9", 13).getMessage());
        // No callback may arrive beyond the ones awaited.
        assertTrue(calls.got.isEmpty());
    }
}
