/*
 * Checks each OnlineDAO job end to end against a fresh AppServer, reseeded for every test, so
 * changes such as favourites or sign-ins never leak between tests. Each test calls a job with the
 * shared Calls as callback and then awaits that exact callback. It checks what the DAO parsed and,
 * through server.state, what the server stored.
 */
package ir.almelix.mpapp.dataproviders;

import appserver.AppServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.almelix.mpapp.models.Bs5Response;
import ir.almelix.mpapp.models.Post;
import ir.almelix.mpapp.models.RootConfig;
import ir.almelix.mpapp.models.postitems.FullFormVal;
import ir.almelix.mpapp.models.postitems.FullPollVal;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Each job of OnlineDAO, wired as an app wires it, against the stub of the app's server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDAOTest {

    private final Calls calls = new Calls();
    private AppServer server;
    private OnlineDAO dao;

    @Before
    public void setUp() throws Exception {
        // A new server and seed for every test; JUnit also makes a new test instance, and with it
        // a new Calls.
        server = new AppServer();
        // The DAO gets the seeded root config, the same one the server answers with.
        dao = calls.wire(server.start(0), RootConfig.fromJson(server.state.get("rootConfig").toString()));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Reads the server's live state, so it shows changes made by earlier calls in the same test.
     */
    private JsonObject user(String id) {
        return server.state.getAsJsonObject("users").getAsJsonObject(id);
    }

    /**
     * Keeps only the ids, in the order received, so order checks stay exact.
     */
    private static List<String> ids(Object posts) {
        return ((List<?>) posts).stream().map(post -> ((Post) post).id).collect(Collectors.toList());
    }

    @Test
    public void creatingTheDaoCompletesOnTheMainLooperAndHandsTheClientItsValues() {
        // Set-up must report back on the main looper.
        assertTrue(calls.setUpOnMainLooper);
        // The four client values must equal these fixed strings, in this order.
        assertEquals("8027101865878732303test1", dao.apiClient.first);
        assertEquals("8027102080627097103test2", dao.apiClient.second);
        assertEquals("8027101822929059343test3", dao.apiClient.third);
        assertEquals("8027101801454222863test5", dao.apiClient.fourth);
    }

    @Test
    public void getRootConfigGivesTheServersConfigAndTexts() {
        dao.getRootConfig("1", calls);
        RootConfig root = (RootConfig) calls.expect("onSuccess");
        // A seed value; "0" leaves debug mode off.
        assertEquals("0", root.getAppConfig().getAppDebugMode());
        assertEquals("The server's answer is not in the expected form.", root.getAppText().getErrorWrongJsonType());
    }

    @Test
    public void otpFromTheSmsOutboxSignsInOnceAndAWrongCodeIsRefused() {
        dao.sendOtpViaSms("09120000001", calls);
        calls.expect("onSuccess");
        // The server's outbox shows the code it sent, as the phone would.
        String code = server.outbox.get("09120000001");
        // Appending a digit gives seven characters, which can't match the six-digit code; the
        // server keeps its live code after a mismatch, so the right code still works next.
        dao.checkOtp(code + "9", "09120000001", "secret", calls);
        calls.expectError("onError5", 401);
        dao.checkOtp(code, "09120000001", "secret", calls);
        // The success value is the raw JSON string with id, name and token.
        JsonObject signedIn = JsonParser.parseString((String) calls.expect("onSuccess")).getAsJsonObject();
        assertEquals("1", signedIn.get("id").getAsString());
        // The server makes a fresh token at sign-in, and the caller must receive it unchanged.
        assertEquals(user("1").get("token"), signedIn.get("token"));
        assertEquals("secret", user("1").get("password").getAsString());
        // The server dropped the code on success, so reusing it meets its 26900 refusal, which the
        // DAO hands whole to onSpecialError.
        dao.checkOtp(code, "09120000001", "secret", calls);
        assertEquals(26900, ((Bs5Response) calls.expect("onSpecialError")).getCode().intValue());
    }

    @Test
    public void otpByEmailReachesTheMailboxAndAnEmptyAddressIsRefused() {
        dao.sendOtpViaEmail("sara@example.com", calls);
        calls.expect("onSuccess");
        // The server pads codes to six digits, so 4217 becomes "004217" and the length is always
        // 6.
        assertEquals(6, server.outbox.get("sara@example.com").length());
        dao.sendOtpViaEmail("", calls);
        // The server matches no user for an empty value, and the DAO passes the server's fa text
        // alone as the message.
        assertEquals("کاربر یافت نشد", calls.expectError("onError12", 404).getMessage());
    }

    @Test
    public void postsComeByIdAndInTheOrderAskedAtMostLimit() {
        dao.getPost("12", "2", calls);
        Post post = (Post) calls.expect("onSuccess");
        assertEquals("A short tour", post.title);
        assertTrue(post.favourite);
        // Newest first by the created field, cut at the limit of 2.
        dao.getPostsByCategory("1", "newest", "2", calls);
        assertEquals(Arrays.asList("11", "12"), ids(calls.expect("onSuccess")));
        // Only two video posts match, so a limit of 5 still gives two; the getPost above raised
        // post 12's view count, which this order uses.
        dao.getPostsByType("video", "most_viewed", "5", calls);
        assertEquals(Arrays.asList("12", "14"), ids(calls.expect("onSuccess")));
        dao.getPost("99", "2", calls);
        // The server refuses an unknown id with 404, which reaches the post job's error callback
        // with that code.
        calls.expectError("onError2", 404);
    }

    @Test
    public void addingAndRemovingAFavouriteShowsInThePost() {
        // The type must match the post's own type, or the server refuses with 404.
        dao.addPostToFav("1", "article", "10", calls);
        calls.expect("onSuccess");
        dao.getPost("10", "1", calls);
        assertTrue(((Post) calls.expect("onSuccess")).favourite);
        // The server drops the id from the user's list, so the next getPost shows false.
        dao.removePostFromFav("1", "article", "10", calls);
        calls.expect("onSuccess");
        dao.getPost("10", "1", calls);
        assertFalse(((Post) calls.expect("onSuccess")).favourite);
    }

    @Test
    public void formsAndPollsComeWithTheirFieldsAndOptions() {
        dao.getFormById("5", calls);
        // The field names arrive in the seed's order.
        assertEquals(Arrays.asList("name", "phone", "message"), ((FullFormVal) calls.expect("onSuccess")).fields);
        dao.getPoll("7", calls);
        assertEquals(Arrays.asList("Articles", "Videos"), ((FullPollVal) calls.expect("onSuccess")).options);
        // An unknown poll reports through onError13 with the server's 404.
        dao.getPoll("99", calls);
        calls.expectError("onError13", 404);
    }

    @Test
    public void walletBalanceAndUserInfoUpdate() {
        dao.getWalletBalance("1", calls);
        // The balance arrives as a JSON number in data and is read back as the string "250000".
        assertEquals("250000", ((Bs5Response) calls.expect("onSuccess")).getData());
        // The arguments after the user id map in order to name, province, city, melli_code,
        // address, postal_code and credit_card_number, as the join below checks.
        dao.updateUserInfo("1", "Sara K", "Tehran", "Rey", "0012345678", "Street 1", "1234567890", "6037990000000000", calls);
        calls.expect("onSuccess");
        JsonObject user = user("1");
        assertEquals("Sara K Tehran Rey 0012345678 Street 1 1234567890 6037990000000000", String.join(" ",
                Arrays.stream(new String[]{"name", "province", "city", "melli_code", "address", "postal_code", "credit_card_number"})
                        .map(key -> user.get(key).getAsString()).toArray(String[]::new)));
        // An unknown user gives 404 through onError4.
        dao.getWalletBalance("99", calls);
        calls.expectError("onError4", 404);
    }

    @Test
    public void aPendingPurchaseIsCheckedUnpaid() {
        dao.createPendingPurchase("1", "subscription", "3", "bazaar", calls);
        // data carries the new purchase's id.
        String id = ((Bs5Response) calls.expect("onSuccess")).getData();
        assertNotNull(id);
        // No test put "market-token" into paidAtMarket, so the server reports it unpaid; the id,
        // user and market must match the pending purchase, or the server answers 404.
        dao.checkPurchase("1", id, "bazaar", "market-token", calls);
        // A JSON boolean read into the string data field gives "false".
        assertEquals("false", ((Bs5Response) calls.expect("onSuccess")).getData());
    }

    @Test
    public void anUploadedFileIsServedBackFromItsUrl() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "file body".getBytes());
        dao.uploadFile("1", file, calls);
        String url = (String) calls.expect("onSuccess");
        // Fetches the URL directly, without the DAO, to compare the stored bytes.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        assertArrayEquals("file body".getBytes(), served);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void engineAKTaskOnTheRunnerGivesTheKeyOfTheSetting() {
        // Runs the task on the DAO's own runner and records its result under onComplete, skipping
        // the DAO's callbacks.
        dao.runner.executeAsync(dao.new EngineAKTask(), result -> calls.add("onComplete", result));
        // The environment must define ENGINE_AK as a non-empty value; if it is missing, the next
        // check throws NullPointerException.
        assertEquals(System.getenv("ENGINE_AK"), calls.expect("onComplete"));
        assertFalse(System.getenv("ENGINE_AK").isEmpty());
    }
}
