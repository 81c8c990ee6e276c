/*
 * Talks to one remote JSON API over Retrofit for purchases, one-time passwords, posts, favourites,
 * forms, polls, app configuration, wallet balance, profile updates and file uploads. Every request
 * method builds a string map that starts with the package name, wraps it with the shared token, a
 * group and an action in a MajorRequestJson (or multipart parts for uploads), and enqueues it on
 * the api field. Each reply is turned into a typed object or a SimpleError and handed to a
 * request-specific callback interface, each with its own numbered error method. The constructor
 * only stores its inputs and queues one background task, so api, errors and token must be set
 * before requests are made.
 */
package ir.almelix.mpapp.dataproviders;

import android.content.Context;

import com.google.gson.JsonParseException;

import ir.almelix.mpapp.api.MajorAPIClient;
import ir.almelix.mpapp.libraries.AppUtil;
import ir.almelix.mpapp.libraries.StringParser;
import ir.almelix.mpapp.libraries.TaskQueue;
import ir.almelix.mpapp.models.AppConfig;
import ir.almelix.mpapp.models.AppText;
import ir.almelix.mpapp.models.Bs5Response;
import ir.almelix.mpapp.models.Post;
import ir.almelix.mpapp.models.RootConfig;
import ir.almelix.mpapp.models.SimpleError;
import ir.almelix.mpapp.models.apimodels.MajorRequestJson;
import ir.almelix.mpapp.models.postitems.FullFormVal;
import ir.almelix.mpapp.models.postitems.FullPollVal;
import ir.tapsell.plus.BackgroundTaskCallback;
import ir.tapsell.plus.ErrorFactory;
import ir.tapsell.plus.ErrorText;
import ir.tapsell.plus.MajorAPI;
import ir.tapsell.plus.MapUtil;
import ir.tapsell.plus.T6;
import ir.tapsell.plus.TextUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * OnlineDAO handles all data retrieval from remote APIs.
 *
 */
public class OnlineDAO {

    /**
     * Source of user-facing error text: onFailure handlers read getErrorServerOrInternetDown from
     * it and pass it to ErrorText.withDetail when debug detail is shown.
     */
    public final AppText texts;
    /**
     * Used here only to get the device id through AppUtil.getDeviceId, in createPendingPurchase,
     * checkOtp and getRootConfig.
     */
    public final Context context;
    /**
     * Read when each request is built, not when the object is created, so assigning a new value
     * affects only requests started afterwards. It goes into every MajorRequestJson and into the
     * Token part of uploads.
     */
    public String token = "";
    /**
     * Every onFailure handler and both OTP-sending error paths check it; a null config, or a debug
     * mode other than "1", gives the short message without technical detail.
     */
    public final AppConfig config;
    /**
     * A queue kept on the instance; the constructor queues its background task on a separate local
     * TaskQueue, not on this one.
     */
    public final TaskQueue runner = new TaskQueue();
    /**
     * The constructor does not set this field. It must be assigned before any request method is
     * called, or api.post and api.upload throw NullPointerException.
     */
    public MajorAPI api;
    /**
     * Not set by the constructor. Response handlers call readError, jsonError, serverError and
     * statusError on it, and getPost also reads errors.texts, so it must be assigned before any
     * response comes back.
     */
    public ErrorFactory errors;
    /**
     * Holds the same MajorAPIClient whose BackgroundTask the constructor queued, so later code can
     * reach the client that the task used.
     */
    public final MajorAPIClient apiClient;

    static {
        // Runs once when the class is initialized. EngineAK cannot be called until the library is
        // loaded, and if loading fails, the UnsatisfiedLinkError is thrown at first use of the
        // class.
        System.loadLibrary("JNIEncrypt");
    }

    // Implemented in the JNIEncrypt native library.
    private native String EngineAK();

    /**
     * Static bridge to the private native method, so EngineAKTask can make the call from inside a
     * Callable. The dao argument must be non-null, and calling it also triggers the static library
     * load.
     */
    public static String getEngineAK(OnlineDAO dao) {
        return dao.EngineAK();
    }

    /**
     * Stores the texts, config and context, then hands one BackgroundTask of a new MajorAPIClient
     * to a local queue, paired with a BackgroundTaskCallback that receives the client, four
     * strings and the caller's TaskCallback. Whatever that task does, the constructor does not
     * wait for it; TaskCallback is the only way the caller learns the outcome. api, errors and
     * token stay at their defaults.
     */
    public OnlineDAO(AppText APPTXT, AppConfig appConfig, Context MyContext, TaskCallback callback) {
        // The T6.B calls in this first run have their return values discarded; only the effect of
        // each call is kept, and the same arguments are then called again in the same order below.
        T6.B(8027103111419248143L);
        T6.B(8027103064174607887L);
        T6.B(8027103038404804111L);
        T6.B(8027102991160163855L);
        T6.B(8027102956800425487L);
        T6.B(8027102913850752527L);
        T6.B(8027102832246373903L);
        T6.B(8027102656152714767L);
        T6.B(8027102617498009103L);
        T6.B(8027102510123826703L);
        T6.B(8027102501533892111L);
        T6.B(8027102492943957519L);
        T6.B(8027102484354022927L);
        T6.B(8027102415634546191L);
        T6.B(8027102273900625423L);
        T6.B(8027102080627097103L);
        T6.B(8027101887353568783L);
        T6.B(8027101865878732303L);
        T6.B(8027101844403895823L);
        T6.B(8027101822929059343L);
        T6.B(8027101801454222863L);
        T6.B(8027101779979386383L);
        T6.B(8027101758504549903L);
        T6.B(8027101582410890767L);
        T6.B(8027101573820956175L);
        new StringParser();
        this.context = MyContext;
        texts = APPTXT;
        config = appConfig;
        // The client and queue are locals at this point; the client is kept in apiClient at the
        // end, while the queue is never stored, so nothing outside the constructor can add to it.
        MajorAPIClient client = new MajorAPIClient();
        TaskQueue queue = new TaskQueue();
        // Second run of the same argument sequence. Four of the return values are kept in the
        // variables below and the rest are dropped, so the positions of the captured calls decide
        // which values are passed on.
        T6.B(8027103111419248143L);
        T6.B(8027103064174607887L);
        T6.B(8027103038404804111L);
        T6.B(8027102991160163855L);
        T6.B(8027102956800425487L);
        T6.B(8027102913850752527L);
        T6.B(8027102832246373903L);
        T6.B(8027102656152714767L);
        T6.B(8027102617498009103L);
        T6.B(8027102510123826703L);
        T6.B(8027102501533892111L);
        T6.B(8027102492943957519L);
        T6.B(8027102484354022927L);
        T6.B(8027102415634546191L);
        T6.B(8027102273900625423L);
        // The variable names do not follow call order: secondRaw comes from an earlier call than
        // firstRaw. BackgroundTaskCallback takes them as first, second, third, fourth, so moving
        // these assignments changes what BackgroundTaskCallback receives.
        String secondRaw = T6.B(8027102080627097103L);
        T6.B(8027101887353568783L);
        String firstRaw = T6.B(8027101865878732303L);
        T6.B(8027101844403895823L);
        String thirdRaw = T6.B(8027101822929059343L);
        String fourthRaw = T6.B(8027101801454222863L);
        T6.B(8027101779979386383L);
        T6.B(8027101758504549903L);
        T6.B(8027101582410890767L);
        T6.B(8027101573820956175L);
        // Each kept value gets its own fixed suffix through String.concat. concat is called on the
        // returned value, so each of these four T6.B calls must return a non-null string or the
        // constructor throws NullPointerException.
        String first = firstRaw.concat("test1");
        String second = secondRaw.concat("test2");
        String third = thirdRaw.concat("test3");
        String fourth = fourthRaw.concat("test5");
        // The task and its callback go to the queue together. The callback receives the client,
        // the four suffixed strings in the order first, second, third, fourth, and the caller's
        // TaskCallback.
        queue.executeAsync(client.new BackgroundTask(), new BackgroundTaskCallback(client, first, second, third, fourth, callback));
        // apiClient is assigned after the task has been queued, so it refers to the same client
        // object that was passed to BackgroundTask and BackgroundTaskCallback.
        apiClient = client;
    }

    /**
     * Asks the server to check a purchase token for a user and market under group "Purchase". A
     * successful body is parsed as Bs5Response and passed to onSuccess; network, read, parse and
     * HTTP errors all go to onError7.
     */
    public final void checkPurchase(String userId, String purchaseId, String market, String purchaseToken, CheckPurchaseCallback callback) {
        // MapUtil.hashMapOf starts the map with two key/value pairs, and put adds the rest.
        // Because it is a HashMap, a later put with the same key replaces the earlier value, so
        // the keys here must stay distinct.
        HashMap<String, String> auths = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "user_id", userId);
        auths.put("purchaseid", purchaseId);
        auths.put("market", market);
        auths.put("token", purchaseToken);

        // Every JSON request goes through api.post with the same shape: the token, a group name, an
        // action name and the parameter map. The group and action play the roles that the
        // Moderator and action parts play in the multipart upload.
        MajorRequestJson requestBody = new MajorRequestJson(token, "Purchase", "check_purchase_bazaar_myket", auths);

        // Retrofit runs the call in the background and then calls exactly one of the two methods
        // below. onFailure means no HTTP response arrived; onResponse runs for every HTTP status,
        // error codes included.
        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached on transport problems such as a timeout or an unreachable host. In debug
                // mode "1" the message is built from texts, a blank-line separator and the excerpt
                // of the throwable's message; otherwise the short server-or-internet-down text is
                // used alone.
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                // networkError wraps the chosen text; every onFailure in this class ends the same
                // way, each with its own callback's error method.
                callback.onError7(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful is true only for HTTP codes 200 through 299; every other code goes
                // to the else branch below.
                if (response.isSuccessful()) {
                    String response2;
                    try {
                        // For a successful Retrofit response, body() is non-null. string() reads
                        // the whole body and closes it, so it can be read only once.
                        response2 = response.body().string();
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onError7(errors.readError());
                        }
                        response2 = "";
                    }
                    try {
                        // The body is expected to hold one Bs5Response JSON object; a malformed
                        // body raises JsonParseException, which is reported as a JSON error
                        // instead of a success.
                        Bs5Response auth = Bs5Response.fromJson(response2);
                        if (callback != null) {
                            callback.onSuccess(auth);
                        }
                    } catch (JsonParseException e) {
                        if (callback != null) {
                            callback.onError7(errors.jsonError());
                        }
                    }
                } else {
                    // Server-side codes skip the error body entirely: for example, 503 passes both
                    // checks and gets serverError, while 404 fails the first check and moves on to
                    // reading the error body.
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) {
                            callback.onError7(errors.serverError());
                        }
                    } else {
                        String errorString;
                        try {
                            // A missing error body or a read failure lands in this catch, since
                            // any exception is caught, and the caller gets a generic status error
                            // that carries only the code.
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError7(errors.statusError(statusCode));
                            }
                            return;
                        }
                        try {
                            // When the error body is a Bs5Response, its own code and getFa text
                            // become the SimpleError, so the caller sees the server's message
                            // rather than a generic one. If it isn't valid JSON, statusError with
                            // the HTTP code is used instead.
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            if (callback != null) {
                                callback.onError7(new SimpleError(errorJson.getCode(), errorJson.getFa()));
                            }
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError7(errors.statusError(statusCode));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the server to create a pending purchase for a user under group "Purchase". Along with
     * the item fields it sends the device name and id. The reply is parsed as Bs5Response for
     * onSuccess, and every failure goes to onError8.
     */
    public final void createPendingPurchase(String userId, String purchase_type, String type_id, String market, CreatePurchaseCallback callback) {
        HashMap<String, String> auths = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "user_id", userId);
        auths.put("type_id", type_id);
        auths.put("market", market);
        auths.put("purchase_type", purchase_type);
        // Device name and device id come from AppUtil; the id needs the context field, so context
        // must be valid when this is called.
        auths.put("device_name", AppUtil.getDeviceName());
        auths.put("device_id", AppUtil.getDeviceId(context));

        // Same group as checkPurchase but a different action, so the server can tell the two apart
        // only by this action string.
        MajorRequestJson requestBody = new MajorRequestJson(token, "Purchase", "create_pending_purchase_bazaar_myket", auths);

        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                // The failure text follows the same debug rule as the other requests, but it goes
                // to onError8, the error method of CreatePurchaseCallback.
                callback.onError8(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String response2;
                    try {
                        response2 = response.body().string();
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onError8(errors.readError());
                        }
                        response2 = "";
                    }
                    try {
                        Bs5Response auth = Bs5Response.fromJson(response2);
                        if (callback != null) {
                            callback.onSuccess(auth);
                        }
                    } catch (JsonParseException e) {
                        if (callback != null) {
                            callback.onError8(errors.jsonError());
                        }
                    }
                } else {
                    int statusCode = response.code();
                    // As in every request here, a 5xx code becomes serverError without the body
                    // being read; only 4xx and other codes outside 200 to 299 reach the error-body
                    // parsing.
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) {
                            callback.onError8(errors.serverError());
                        }
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError8(errors.statusError(statusCode));
                            }
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            if (callback != null) {
                                callback.onError8(new SimpleError(errorJson.getCode(), errorJson.getFa()));
                            }
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError8(errors.statusError(statusCode));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Checks a one-time password for the given identity under group "User" and sends a new
     * password along with it. Unlike the other requests, success hands back the raw body text, not
     * a parsed object, and one server error code is sent to its own callback method.
     */
    public final void checkOtp(String otp, String mob, String new_pass, VerifyOtpCallback callback) {
        // The mobile number goes under the "identity" key and the new password under "newpass";
        // the device fields that follow are sent too.
        HashMap<String, String> params = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "identity", mob);
        params.put("otp", otp);
        params.put("newpass", new_pass);
        params.put("device_name", AppUtil.getDeviceName());
        params.put("device_id", AppUtil.getDeviceId(context));

        MajorRequestJson requestBody = new MajorRequestJson(token, "User", "check_otp", params);

        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                callback.onError5(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onError5(errors.readError());
                        }
                        // Returning here means a read failure produces only onError5 and never
                        // reaches onSuccess.
                        return;
                    }
                    if (callback != null) {
                        try {
                            // onSuccess receives the unparsed body. The catch handles only a
                            // JsonParseException thrown by the callback's own onSuccess, so a
                            // callback that parses the text with Gson can let that exception
                            // escape and have it reported as onError5 with jsonError.
                            callback.onSuccess(responseString);
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError5(errors.jsonError());
                            }
                        }
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) {
                            callback.onError5(errors.serverError());
                        }
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError5(errors.statusError(statusCode));
                            }
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            // Only a Bs5Response whose code is exactly 26900 goes whole to
                            // onSpecialError, so the caller can read all of its fields; any other
                            // code is reduced to a SimpleError with code and getFa text. intValue
                            // requires the parsed code to be present.
                            if (errorJson.getCode().intValue() == 26900) {
                                if (callback != null) {
                                    callback.onSpecialError(errorJson);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError5(new SimpleError(errorJson.getCode(), errorJson.getFa()));
                                }
                            }
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError5(errors.statusError(statusCode));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds a post to a user's favourites under group "Post". The post type and id are sent as
     * given. The reply is a Bs5Response on success, and errors go to onError4 of the shared
     * BsResponseCallback.
     */
    public final void addPostToFav(String userID, String postType, String postID, BsResponseCallback callback) {
        HashMap<String, String> params = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "user_id", userID);
        params.put("post_type", postType);
        params.put("post_id", postID);

        MajorRequestJson requestBody = new MajorRequestJson(token, "Post", "add_post_to_fav", params);

        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                callback.onError4(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onError4(errors.readError());
                        }
                        return;
                    }
                    try {
                        Bs5Response result = Bs5Response.fromJson(responseString);
                        if (callback != null) {
                            // onSuccess is called only after the whole body has been parsed; a
                            // parse failure sends jsonError instead, so the caller never gets both
                            // for this path.
                            callback.onSuccess(result);
                        }
                    } catch (JsonParseException e) {
                        if (callback != null) {
                            callback.onError4(errors.jsonError());
                        }
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) {
                            callback.onError4(errors.serverError());
                        }
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError4(errors.statusError(statusCode));
                            }
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            if (callback != null) {
                                callback.onError4(new SimpleError(errorJson.getCode(), errorJson.getFa()));
                            }
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError4(errors.statusError(statusCode));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches one form by id under group "Form" with action "get". The request always asks for
     * form_version "2", and a successful body is parsed as FullFormVal; all failures go to
     * onError10.
     */
    public final void getFormById(String formId, FormCallback callback) {
        // form_version is fixed at "2" for every form request, so the server is asked for that
        // format no matter which form id is passed.
        HashMap<String, String> params = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "form_version", "2");
        params.put("id", formId);

        MajorRequestJson requestBody = new MajorRequestJson(token, "Form", "get", params);

        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = (config != null && config.getAppDebugMode().equals("1")) ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                callback.onError10(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                    } catch (IOException e) {
                        if (callback != null) callback.onError10(errors.readError());
                        return;
                    }
                    try {
                        // FullFormVal.fromJson must accept the body that version 2 returns; if the
                        // server's reply does not match, JsonParseException makes the caller get
                        // jsonError.
                        FullFormVal formData = FullFormVal.fromJson(responseString);
                        if (callback != null) callback.onSuccess(formData);
                    } catch (JsonParseException e) {
                        if (callback != null) callback.onError10(errors.jsonError());
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) callback.onError10(errors.serverError());
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) callback.onError10(errors.statusError(statusCode));
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            if (callback != null)
                                callback.onError10(new SimpleError(errorJson.getCode(), errorJson.getFa()));
                        } catch (JsonParseException e) {
                            if (callback != null) callback.onError10(errors.statusError(statusCode));
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches one poll by id under group "Poll" with action "get"; the poll id is the only field
     * besides the package name. Success gives a FullPollVal, and failures go to onError13.
     */
    public final void getPoll(String poll_id, PollCallback callback) {
        HashMap<String, String> params = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "id", poll_id);

        MajorRequestJson requestBody = new MajorRequestJson(token, "Poll", "get", params);

        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                callback.onError13(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onError13(errors.readError());
                        }
                        return;
                    }
                    try {
                        // The body is parsed as FullPollVal. A parse failure becomes jsonError,
                        // just as for forms, and unlike getPost no parser message is added.
                        FullPollVal pollData = FullPollVal.fromJson(responseString);
                        if (callback != null) {
                            callback.onSuccess(pollData);
                        }
                    } catch (JsonParseException e) {
                        if (callback != null) {
                            callback.onError13(errors.jsonError());
                        }
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) {
                            callback.onError13(errors.serverError());
                        }
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError13(errors.statusError(statusCode));
                            }
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            if (callback != null) {
                                callback.onError13(new SimpleError(errorJson.getCode(), errorJson.getFa()));
                            }
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError13(errors.statusError(statusCode));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches one post by id for a user under group "Post", action "get", and parses it as a Post.
     * A malformed body is reported with the parser's message attached, and all failures go to
     * onError2.
     */
    public final void getPost(String post_id, String userId, PostCallback callback) {
        HashMap<String, String> params = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "user_id", userId);
        params.put("id", post_id);

        MajorRequestJson requestBody = new MajorRequestJson(token, "Post", "get", params);

        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                callback.onError2(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseString;
                    try {
                        // Here the catch takes any exception while reading, not only IOException,
                        // so every read problem is reported as readError.
                        responseString = response.body().string();
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onError2(errors.readError());
                        }
                        return;
                    }
                    try {
                        Post post = Post.fromJson(responseString);
                        if (callback != null) {
                            callback.onSuccess(post);
                        }
                    } catch (JsonParseException e) {
                        if (callback != null) {
                            // If the parser gave no message, string concatenation appends the word
                            // null after the newline, so the caller may see that text.
                            String message = e.getMessage();
                            // Unlike the other requests, a malformed post body gives code 12 with
                            // the parser's own message after a newline, so the cause reaches the
                            // caller.
                            callback.onError2(new SimpleError(12,
                                    errors.texts.getErrorWrongJsonType() + "\n" + message));
                        }
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) {
                            callback.onError2(errors.serverError());
                        }
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError2(errors.statusError(statusCode));
                            }
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            if (callback != null) {
                                callback.onError2(new SimpleError(errorJson.getCode(), errorJson.getFa()));
                            }
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError2(errors.statusError(statusCode));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Lists posts in one category under group "Post", action "get_list_by_cat". The category id,
     * limit and order are sent as strings unchanged. A successful body becomes a List of Post via
     * fromJsonArray, and failures go to onError3.
     */
    public final void getPostsByCategory(String CatID, String OrderBy, String limit, PostListCallback callback) {
        HashMap<String, String> params = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "cat_id", CatID);
        params.put("limit", limit);
        params.put("order_by", OrderBy);

        MajorRequestJson requestBody = new MajorRequestJson(token, "Post", "get_list_by_cat", params);

        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                callback.onError3(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                    } catch (Exception e) {
                        callback.onError3(errors.readError());
                        return;
                    }
                    try {
                        // The try covers both the parse and the onSuccess call, so a
                        // JsonParseException thrown from inside the caller's onSuccess is also
                        // reported as jsonError.
                        callback.onSuccess(Post.fromJsonArray(responseString));
                    } catch (JsonParseException e) {
                        callback.onError3(errors.jsonError());
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) {
                            callback.onError3(errors.serverError());
                        }
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError3(errors.statusError(statusCode));
                            }
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            if (callback != null) {
                                callback.onError3(new SimpleError(errorJson.getCode(), errorJson.getFa()));
                            }
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError3(errors.statusError(statusCode));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as getPostsByCategory but filtered by post type, with action "get_list_by_type".
     * Both use PostListCallback, so a caller that shares one instance between them cannot tell
     * which request a result came from.
     */
    public final void getPostsByType(String type, String OrderBy, String limit, PostListCallback callback) {
        HashMap<String, String> params = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "type", type);
        params.put("limit", limit);
        params.put("order_by", OrderBy);

        MajorRequestJson requestBody = new MajorRequestJson(token, "Post", "get_list_by_type", params);

        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                callback.onError3(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onError3(errors.readError());
                        }
                        return;
                    }
                    try {
                        // fromJsonArray expects the body to be a JSON array of posts; a single
                        // object or a malformed body throws JsonParseException and leads to
                        // jsonError.
                        List<Post> posts = Post.fromJsonArray(responseString);
                        if (callback != null) {
                            callback.onSuccess(posts);
                        }
                    } catch (JsonParseException e) {
                        if (callback != null) {
                            callback.onError3(errors.jsonError());
                        }
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) {
                            callback.onError3(errors.serverError());
                        }
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError3(errors.statusError(statusCode));
                            }
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            if (callback != null) {
                                callback.onError3(new SimpleError(errorJson.getCode(), errorJson.getFa()));
                            }
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError3(errors.statusError(statusCode));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the root app configuration for a user under group "AppConfig", action "get", and
     * sends the device name and id. Success gives a RootConfig, and failures go to onError6.
     */
    public final void getRootConfig(String userID, RootConfigCallback callback) {
        HashMap<String, String> params = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "user_id", userID);
        params.put("device_name", AppUtil.getDeviceName());
        params.put("device_id", AppUtil.getDeviceId(context));

        MajorRequestJson requestBody = new MajorRequestJson(token, "AppConfig", "get", params);

        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                callback.onError6(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onError6(errors.readError());
                        }
                        return;
                    }
                    try {
                        // RootConfig.fromJson turns the whole body into one configuration object;
                        // the config field used for debug mode in this class is a separate
                        // AppConfig and is not changed by this result.
                        RootConfig rootConfig = RootConfig.fromJson(responseString);
                        if (callback != null) {
                            callback.onSuccess(rootConfig);
                        }
                    } catch (JsonParseException e) {
                        if (callback != null) {
                            callback.onError6(errors.jsonError());
                        }
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) {
                            callback.onError6(errors.serverError());
                        }
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError6(errors.statusError(statusCode));
                            }
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            if (callback != null) {
                                callback.onError6(new SimpleError(errorJson.getCode(), errorJson.getFa()));
                            }
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError6(errors.statusError(statusCode));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches a user's wallet balance under group "User". The user id is sent under the key "id",
     * not "user_id" as in the favourites and post requests, so the key must match what this action
     * expects.
     */
    public final void getWalletBalance(String userID, BsResponseCallback callback) {
        HashMap<String, String> params = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "id", userID);

        MajorRequestJson requestBody = new MajorRequestJson(token, "User", "get_wallet_balance", params);

        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                callback.onError4(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onError4(errors.readError());
                        }
                        return;
                    }
                    try {
                        // The balance comes back inside a Bs5Response, and the caller reads it
                        // from there; this class does not extract any field from it.
                        Bs5Response result = Bs5Response.fromJson(responseString);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } catch (JsonParseException e) {
                        if (callback != null) {
                            callback.onError4(errors.jsonError());
                        }
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) {
                            callback.onError4(errors.serverError());
                        }
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError4(errors.statusError(statusCode));
                            }
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            if (callback != null) {
                                callback.onError4(new SimpleError(errorJson.getCode(), errorJson.getFa()));
                            }
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError4(errors.statusError(statusCode));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Mirror of addPostToFav with action "remove_post_from_fav": the same three fields, the same
     * BsResponseCallback and the same error mapping to onError4.
     */
    public final void removePostFromFav(String userId, String postType, String postId, BsResponseCallback callback) {
        HashMap<String, String> params = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "user_id", userId);
        params.put("post_type", postType);
        params.put("post_id", postId);

        MajorRequestJson requestBody = new MajorRequestJson(token, "Post", "remove_post_from_fav", params);

        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                callback.onError4(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onError4(errors.readError());
                        }
                        return;
                    }
                    try {
                        Bs5Response result = Bs5Response.fromJson(responseString);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } catch (JsonParseException e) {
                        if (callback != null) {
                            callback.onError4(errors.jsonError());
                        }
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) {
                            callback.onError4(errors.serverError());
                        }
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError4(errors.statusError(statusCode));
                            }
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            if (callback != null) {
                                callback.onError4(new SimpleError(errorJson.getCode(), errorJson.getFa()));
                            }
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError4(errors.statusError(statusCode));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the server to send a one-time password to an email address under group "User". A
     * successful body is parsed as Bs5Response. Failures go to onError12, and in debug mode the
     * server's error text carries an extra second line.
     */
    public final void sendOtpViaEmail(String email, SendOtpCallback callback) {
        HashMap<String, String> params = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "email", email);

        MajorRequestJson requestBody = new MajorRequestJson(token, "User", "otp_send_via_email", params);

        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                callback.onError12(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onError12(errors.readError());
                        }
                        return;
                    }
                    try {
                        Bs5Response result = Bs5Response.fromJson(responseString);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } catch (JsonParseException e) {
                        if (callback != null) {
                            callback.onError12(errors.jsonError());
                        }
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) {
                            callback.onError12(errors.serverError());
                        }
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError12(errors.statusError(statusCode));
                            }
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            if (callback != null) {
                                // In debug mode "1" the message joins getFa and getEn with a
                                // newline; for example, fa "A" and en "B" give "A\nB". Otherwise
                                // only getFa is shown. The error code is passed through unchanged
                                // either way.
                                String msg = config != null && config.getAppDebugMode().equals("1") ?
                                        errorJson.getFa() + "\n" + errorJson.getEn() :
                                        errorJson.getFa();
                                callback.onError12(new SimpleError(errorJson.getCode(), msg));
                            }
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError12(errors.statusError(statusCode));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as sendOtpViaEmail, but the number goes under the "phone" key with action
     * "otp_send_via_sms". Both methods share SendOtpCallback and its onError12.
     */
    public final void sendOtpViaSms(String mob, SendOtpCallback callback) {
        HashMap<String, String> params = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "phone", mob);

        MajorRequestJson requestBody = new MajorRequestJson(token, "User", "otp_send_via_sms", params);

        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                callback.onError12(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onError12(errors.readError());
                        }
                        return;
                    }
                    try {
                        Bs5Response result = Bs5Response.fromJson(responseString);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } catch (JsonParseException e) {
                        if (callback != null) {
                            callback.onError12(errors.jsonError());
                        }
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) {
                            callback.onError12(errors.serverError());
                        }
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError12(errors.statusError(statusCode));
                            }
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            if (callback != null) {
                                // The same debug rule as the email path: the getEn text is
                                // appended only when config exists and its debug mode is "1".
                                String msg = config != null && config.getAppDebugMode().equals("1") ?
                                        errorJson.getFa() + "\n" + errorJson.getEn() :
                                        errorJson.getFa();
                                callback.onError12(new SimpleError(errorJson.getCode(), msg));
                            }
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError12(errors.statusError(statusCode));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends a user's profile fields under group "User", action "user_info_update", keyed by "id".
     * Each argument is put under its own key, so a null argument is stored as a null value in the
     * map. The reply and errors use BsResponseCallback.
     */
    public final void updateUserInfo(String userID, String name, String province, String city, String national_code, String address, String postalCode, String creditCardNumber, BsResponseCallback callback) {
        HashMap<String, String> params = MapUtil.hashMapOf("packagename", "ir.sampleapp.example", "id", userID);
        params.put("name", name);
        params.put("province", province);
        params.put("city", city);
        // The national_code argument is sent under the key "melli_code"; the key, not the
        // parameter name, is what the server reads.
        params.put("melli_code", national_code);
        params.put("address", address);
        params.put("postal_code", postalCode);
        // The card number travels in the same request map as the other fields; nothing here
        // changes or masks it before sending.
        params.put("credit_card_number", creditCardNumber);

        MajorRequestJson requestBody = new MajorRequestJson(token, "User", "user_info_update", params);

        api.post(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                callback.onError4(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseString;
                    try {
                        responseString = response.body().string();
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onError4(errors.readError());
                        }
                        return;
                    }
                    try {
                        Bs5Response result = Bs5Response.fromJson(responseString);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } catch (JsonParseException e) {
                        if (callback != null) {
                            callback.onError4(errors.jsonError());
                        }
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        if (callback != null) {
                            callback.onError4(errors.serverError());
                        }
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError4(errors.statusError(statusCode));
                            }
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            if (callback != null) {
                                callback.onError4(new SimpleError(errorJson.getCode(), errorJson.getFa()));
                            }
                        } catch (JsonParseException e) {
                            if (callback != null) {
                                callback.onError4(errors.statusError(statusCode));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Uploads one file for a user as a multipart request through api.upload instead of api.post. A
     * successful reply must be a JSON object with a "url" string, which is passed to onSuccess;
     * all failures go to onError9.
     */
    public final void uploadFile(String userID, File file, UploadCallback callback) {
        // RequestBody.create with a File reads the file when the request is written, not here, so
        // the file must still exist and be readable when Retrofit sends the call.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The part is named "file", and the file's own name is sent as its filename, so the server
        // sees the local name unchanged.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), fileBody);

        // The text parts match, in order, the first five parameters of api.upload; swapping two of
        // them changes which field the server sees.
        RequestBody Token = RequestBody.create(MediaType.parse("text/plain"), token);
        RequestBody Moderator = RequestBody.create(MediaType.parse("text/plain"), "Upload");
        RequestBody action = RequestBody.create(MediaType.parse("text/plain"), "file_upload");
        // The package name is sent as its own text part, in the same role that the "packagename"
        // key plays in JSON requests.
        RequestBody Package_name = RequestBody.create(MediaType.parse("text/plain"), "ir.sampleapp.example");
        RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), userID);

        // The five text parts and then the file part are passed in the parameter order of
        // api.upload; its callback handles failures and responses with the same mapping as the
        // JSON requests.
        api.upload(Token, Moderator, action, Package_name, user_id, filePart).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = TextUtil.excerpt(150, 0, t.getMessage());
                String errMsg = config != null && config.getAppDebugMode().equals("1") ?
                        ErrorText.withDetail(texts, new StringBuilder(), "\n\n", msg) :
                        texts.getErrorServerOrInternetDown();
                callback.onError9(ErrorFactory.networkError(errMsg));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String url;
                    try {
                        String responseString = response.body().string();
                        // The body must be a JSON object with a string "url"; for example,
                        // {"url":"x"} gives onSuccess("x"). A missing key or a non-JSON body
                        // throws JSONException, which this catch reports as readError, not
                        // jsonError.
                        url = new JSONObject(responseString).getString("url");
                    } catch (Exception e) {
                        callback.onError9(errors.readError());
                        return;
                    }
                    try {
                        // The catch fires only if the caller's own onSuccess throws
                        // JsonParseException; the url itself has already been extracted above.
                        callback.onSuccess(url);
                    } catch (JsonParseException e) {
                        callback.onError9(errors.jsonError());
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 500 && statusCode < 599) {
                        // Unlike most requests above, the error paths of the upload call onError9
                        // without checking the callback, so the callback must be non-null.
                        callback.onError9(errors.serverError());
                    } else {
                        String errorString;
                        try {
                            errorString = response.errorBody().string();
                        } catch (Exception e) {
                            callback.onError9(errors.statusError(statusCode));
                            return;
                        }
                        try {
                            Bs5Response errorJson = Bs5Response.fromJson(errorString);
                            // As elsewhere, a Bs5Response error body gives its own code and getFa
                            // text; if the body does not parse, statusError with the HTTP code is
                            // used instead.
                            callback.onError9(new SimpleError(errorJson.getCode(), errorJson.getFa()));
                        } catch (JsonParseException e) {
                            callback.onError9(errors.statusError(statusCode));
                        }
                    }
                }
            }
        });
    }

    /**
     * Callable that returns the result of the native EngineAK call.
     */
    public final class EngineAKTask implements Callable {
        /**
         * The Callable is raw, so the native string is returned as an Object and the caller has to
         * cast it back to String.
         */
        @Override
        public Object call() {
            return OnlineDAO.getEngineAK(OnlineDAO.this);
        }
    }

    /**
     * Completion callback accepted by the constructor.
     */
    public interface TaskCallback {
        /**
         * Passed by the constructor to BackgroundTaskCallback; which of these methods runs, and
         * when, is decided there, so the caller learns the background task's outcome only through
         * it.
         */
        void onComplete();
        void onError(String msg);
    }

    /**
     * Shared by addPostToFav, removePostFromFav, getWalletBalance and updateUserInfo; each reports
     * success as a parsed Bs5Response and every failure through onError4.
     */
    public interface BsResponseCallback {
        void onSuccess(Bs5Response bs);
        void onError4(SimpleError err);
    }

    /**
     * Used by getFormById; onError10 receives network, read, parse and HTTP errors alike.
     */
    public interface FormCallback {
        void onSuccess(FullFormVal form);
        void onError10(SimpleError err);
    }

    /**
     * Shared by sendOtpViaEmail and sendOtpViaSms. onError12 may carry a two-line message when
     * debug mode is "1".
     */
    public interface SendOtpCallback {
        void onSuccess(Bs5Response bs);
        void onError12(SimpleError err);
    }

    /**
     * Used only by checkOtp. onSuccess receives the raw body text, and onSpecialError receives the
     * full Bs5Response for the single error code that checkOtp treats specially.
     */
    public interface VerifyOtpCallback {
        void onSuccess(String str);
        void onError5(SimpleError err);
        void onSpecialError(Bs5Response err);
    }

    /**
     * Used by getPost; onError2 may carry code 12 together with the parser's message when the post
     * body is malformed.
     */
    public interface PostCallback {
        void onSuccess(Post post);
        void onError2(SimpleError err);
    }

    /**
     * Shared by getPostsByCategory and getPostsByType; onSuccess gets the list built by
     * Post.fromJsonArray.
     */
    public interface PostListCallback {
        void onSuccess(List<Post> pst);
        void onError3(SimpleError err);
    }

    /**
     * Used by checkPurchase; onSuccess gets the server's Bs5Response and onError7 every kind of
     * failure.
     */
    public interface CheckPurchaseCallback {
        void onSuccess(Bs5Response bs);
        void onError7(SimpleError err);
    }

    /**
     * Used by createPendingPurchase; onError8 receives each failure of that request.
     */
    public interface CreatePurchaseCallback {
        void onSuccess(Bs5Response bs);
        void onError8(SimpleError err);
    }

    /**
     * Used by getPoll. Its onSuccess parameter is named form but holds a FullPollVal.
     */
    public interface PollCallback {
        void onSuccess(FullPollVal form);
        void onError13(SimpleError err);
    }

    /**
     * Used by getRootConfig; onSuccess receives the parsed RootConfig.
     */
    public interface RootConfigCallback {
        void onSuccess(RootConfig rt);
        void onError6(SimpleError err);
    }

    /**
     * Used by uploadFile. onSuccess receives the "url" value from the response, not a message, and
     * onError9 receives every failure.
     */
    public interface UploadCallback {
        void onSuccess(String msg);
        void onError9(SimpleError err);
    }
}
