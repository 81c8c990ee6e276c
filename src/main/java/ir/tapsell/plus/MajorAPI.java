/*
 * Declares the two HTTP calls that Retrofit implements; both return the raw ResponseBody, which
 * the caller parses itself, for example into Bs5Response.
 */
package ir.tapsell.plus;

import ir.almelix.mpapp.models.apimodels.MajorRequestJson;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The app's server, as Retrofit calls it: post sends a JSON request, upload the multipart upload.
 */
public interface MajorAPI {

    /**
     * Resolved against the Retrofit base URL, which must end in "/"; with the tests'
     * server.url("/") the request goes to the path /api.
     */
    @POST("api")
    Call<ResponseBody> post(@Body MajorRequestJson request);

    /**
     * Each RequestBody becomes a text part under the given name; the file part carries its own
     * name, which the test server requires to be "file".
     */
    @Multipart
    @POST("upload")
    Call<ResponseBody> upload(@Part("token") RequestBody token, @Part("moderator") RequestBody moderator,
                              @Part("action") RequestBody action, @Part("packagename") RequestBody packageName,
                              @Part("user_id") RequestBody userId, @Part MultipartBody.Part file);
}
