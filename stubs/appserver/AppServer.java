/*
 * Stand-in for the app's server, which can't be had: a small working replacement that answers what
 * OnlineDAO sends, over real HTTP on a loopback port that its starter chooses. Its state lives in
 * memory, seeded from stubs/seed.json. mockwebserver serves the HTTP, okhttp's MultipartReader reads
 * the upload. The market that checks purchases is a plain stand-in: it reports a purchase token paid
 * only after a test's own call puts it in paidAtMarket.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

/**
 * Serves each request through the synchronized dispatch, so handlers run one at a time over the
 * shared state, code, purchase and file maps. A path of /files/ plus an index returns bytes stored
 * earlier by /upload, whose multipart form must name Upload/file_upload and carry a file part.
 * Every other request is a JSON body whose moderator and action pick a case in answer. A Refused
 * becomes a code/fa/en/data envelope with its status, and other failures become 404 or 400. A
 * one-time code from sendOtp must precede checkOtp, which spends it. The server runs from start
 * until stop.
 */
public class AppServer extends Dispatcher {

    /** Root config, users, posts, forms and polls, as seeded and as changed since. */
    public final JsonObject state;
    /** The last one-time code sent to each phone number or address, as its phone or mailbox shows it. */
    public final Map<String, String> outbox = new ConcurrentHashMap<>();
    /** The purchase tokens that the market's stand-in reports paid; only a test adds to it. */
    public final Set<String> paidAtMarket = ConcurrentHashMap.newKeySet();
    private final Map<String, String> liveCodes = new HashMap<>();
    private final Map<String, JsonObject> purchases = new HashMap<>();
    private final List<byte[]> files = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();

    public AppServer() throws IOException {
        state = JsonParser.parseString(Files.readString(Path.of("stubs/seed.json"))).getAsJsonObject();
        server.setDispatcher(this);
    }

    /** Listens on the given loopback port (0: any free one) and gives the URL to call. */
    public HttpUrl start(int port) throws IOException {
        server.start(InetAddress.getLoopbackAddress(), port);
        return server.url("/");
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** A refusal, answered as a Bs5Response with a 4xx status. */
    static class Refused extends RuntimeException {
        final int status;
        final int code;
        final String fa;

        Refused(int status, int code, String fa, String en) {
            super(en);
            this.status = status;
            this.code = code;
            this.fa = fa;
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        try {
            if (path.startsWith("/files/")) {
                return new MockResponse().setBody(new Buffer().write(files.get(Integer.parseInt(path.substring(7)))));
            }
            if (path.equals("/upload")) {
                return upload(request);
            }
            JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            return answer(body.get("moderator").getAsString() + "/" + body.get("action").getAsString(),
                    body.getAsJsonObject("params"));
        } catch (Refused r) {
            return bs5(r.status, r.code, r.fa, r.getMessage(), null);
        } catch (IndexOutOfBoundsException e) {
            return bs5(404, 404, "فایل یافت نشد", "No such file", null);
        } catch (Exception e) {
            return bs5(400, 400, "درخواست نادرست", "Bad request: " + e, null);
        }
    }

    private MockResponse answer(String route, JsonObject p) {
        switch (route) {
            case "AppConfig/get":
                return json(state.get("rootConfig"));
            case "User/otp_send_via_sms":
                return sendOtp(text(p, "phone"), "phone");
            case "User/otp_send_via_email":
                return sendOtp(text(p, "email"), "email");
            case "User/check_otp":
                return checkOtp(text(p, "identity"), text(p, "otp"), text(p, "newpass"));
            case "User/get_wallet_balance":
                return bs5(200, 200, "موجودی کیف پول", "Wallet balance", find("users", text(p, "id")).get("balance"));
            case "User/user_info_update": {
                JsonObject user = find("users", text(p, "id"));
                for (String key : new String[]{"name", "province", "city", "melli_code", "address", "postal_code", "credit_card_number"}) {
                    user.add(key, p.get(key));
                }
                return bs5(200, 200, "اطلاعات ذخیره شد", "Saved", null);
            }
            case "Post/get": {
                JsonObject post = find("posts", text(p, "id"));
                post.addProperty("views", post.get("views").getAsInt() + 1);
                JsonObject answer = post.deepCopy();
                answer.addProperty("favourite", favourites(text(p, "user_id")).contains(post.get("id")));
                return json(answer);
            }
            case "Post/get_list_by_cat":
                return list("category", text(p, "cat_id"), p);
            case "Post/get_list_by_type":
                return list("type", text(p, "type"), p);
            case "Post/add_post_to_fav":
            case "Post/remove_post_from_fav": {
                JsonArray favourites = find("users", text(p, "user_id")).getAsJsonArray("favourites");
                JsonObject post = find("posts", text(p, "post_id"));
                if (!text(post, "type").equals(text(p, "post_type"))) {
                    throw new Refused(404, 404, "مطلب یافت نشد", "No such post of that type");
                }
                favourites.remove(post.get("id"));
                if (route.startsWith("Post/add")) {
                    favourites.add(post.get("id"));
                }
                return bs5(200, 200, "انجام شد", "Done", new JsonPrimitive(favourites.size()));
            }
            case "Form/get":
                return json(find("forms", text(p, "id")));
            case "Poll/get":
                return json(find("polls", text(p, "id")));
            case "Purchase/create_pending_purchase_bazaar_myket": {
                find("users", text(p, "user_id"));
                JsonObject purchase = p.deepCopy();
                purchase.addProperty("id", String.valueOf(purchases.size() + 1));
                purchases.put(purchase.get("id").getAsString(), purchase);
                return bs5(200, 200, "خرید ثبت شد", "Pending purchase recorded", purchase.get("id"));
            }
            case "Purchase/check_purchase_bazaar_myket": {
                JsonObject purchase = purchases.get(text(p, "purchaseid"));
                if (purchase == null || !text(purchase, "user_id").equals(text(p, "user_id")) || !text(purchase, "market").equals(text(p, "market"))) {
                    throw new Refused(404, 404, "خرید یافت نشد", "No such purchase");
                }
                boolean paid = paidAtMarket.contains(text(p, "token"));
                return bs5(200, 200, paid ? "پرداخت شده" : "پرداخت نشده", paid ? "Paid" : "Not paid", new JsonPrimitive(paid));
            }
            default:
                throw new Refused(404, 404, "درخواست ناشناخته", "Unknown action " + route);
        }
    }

    private MockResponse sendOtp(String value, String field) {
        userWith(value, field);
        String code = String.format("%06d", random.nextInt(1000000));
        liveCodes.put(value, code);
        outbox.put(value, code);
        return bs5(200, 200, "کد ارسال شد", "Code sent", null);
    }

    private MockResponse checkOtp(String identity, String otp, String newPass) {
        String live = liveCodes.get(identity);
        if (live == null) {
            throw new Refused(400, 26900, "کدی برای این کاربر فعال نیست", "No live code for this identity");
        }
        if (!live.equals(otp)) {
            throw new Refused(401, 401, "کد نادرست است", "Wrong code");
        }
        liveCodes.remove(identity);
        JsonObject user = userWith(identity, "phone", "email");
        user.addProperty("password", newPass);
        user.addProperty("token", Long.toHexString(random.nextLong()));
        JsonObject answer = new JsonObject();
        answer.add("id", user.get("id"));
        answer.add("name", user.get("name"));
        answer.add("token", user.get("token"));
        return json(answer);
    }

    /** The user whose phone or address (as fields name) is value. */
    private JsonObject userWith(String value, String... fields) {
        for (JsonElement user : state.getAsJsonObject("users").asMap().values()) {
            for (String field : fields) {
                if (!value.isEmpty() && value.equals(text(user.getAsJsonObject(), field))) {
                    return user.getAsJsonObject();
                }
            }
        }
        throw new Refused(404, 404, "کاربر یافت نشد", "No user with this " + String.join(" or ", fields));
    }

    private MockResponse list(String field, String value, JsonObject p) {
        Comparator<JsonObject> order;
        switch (text(p, "order_by")) {
            case "newest":
                order = Comparator.comparing(post -> text(post, "created"));
                break;
            case "most_viewed":
                order = Comparator.comparing(post -> post.get("views").getAsInt());
                break;
            default:
                throw new Refused(400, 400, "ترتیب ناشناخته", "Order by newest or most_viewed");
        }
        JsonArray answer = new JsonArray();
        state.getAsJsonObject("posts").entrySet().stream()
                .map(entry -> entry.getValue().getAsJsonObject())
                .filter(post -> value.equals(text(post, field)))
                .sorted(order.reversed())
                .limit(Integer.parseInt(text(p, "limit")))
                .forEach(answer::add);
        return json(answer);
    }

    private MockResponse upload(RecordedRequest request) throws IOException {
        Map<String, String> parts = new HashMap<>();
        String boundary = MediaType.get(request.getHeader("Content-Type")).parameter("boundary");
        try (MultipartReader reader = new MultipartReader(request.getBody(), boundary)) {
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                String name = part.headers().get("Content-Disposition").replaceAll(".*?\\bname=\"([^\"]*)\".*", "$1");
                if (name.equals("file")) {
                    files.add(part.body().readByteArray());
                    parts.put("file", String.valueOf(files.size() - 1));
                } else {
                    parts.put(name, part.body().readUtf8());
                }
            }
        }
        if (!"Upload/file_upload".equals(parts.get("moderator") + "/" + parts.get("action")) || !parts.containsKey("file")) {
            throw new Refused(400, 400, "درخواست نادرست", "An upload needs Upload/file_upload and a file part");
        }
        find("users", parts.get("user_id"));
        JsonObject answer = new JsonObject();
        answer.addProperty("url", server.url("/files/" + parts.get("file")).toString());
        return json(answer);
    }

    private JsonObject find(String table, String id) {
        JsonElement row = state.getAsJsonObject(table).get(id);
        if (row == null) {
            throw new Refused(404, 404, "یافت نشد", "No " + table + " row with id " + id);
        }
        return row.getAsJsonObject();
    }

    private JsonArray favourites(String userId) {
        JsonElement user = state.getAsJsonObject("users").get(userId);
        return user == null ? new JsonArray() : user.getAsJsonObject().getAsJsonArray("favourites");
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse bs5(int status, int code, String fa, String en, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("fa", fa);
        body.addProperty("en", en);
        body.add("data", data);
        return json(body).setResponseCode(status);
    }
}
