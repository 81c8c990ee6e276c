/*
 * Acts as every OnlineDAO callback at once and turns each call into a [method name, value] entry
 * on one queue, so a test can wait for the next callback and check both which one fired and what
 * it carried. wire builds a DAO as an app does and blocks until set-up completes. expect and
 * expectError consume entries strictly in arrival order, so a test must await each job's callback
 * before its next check.
 */
package ir.almelix.mpapp.dataproviders;

import android.os.Looper;

import ir.almelix.mpapp.models.Bs5Response;
import ir.almelix.mpapp.models.Post;
import ir.almelix.mpapp.models.RootConfig;
import ir.almelix.mpapp.models.SimpleError;
import ir.almelix.mpapp.models.postitems.FullFormVal;
import ir.almelix.mpapp.models.postitems.FullPollVal;
import ir.tapsell.plus.ErrorFactory;
import ir.tapsell.plus.MajorAPI;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wires OnlineDAO as an app does, and records each callback that it receives, in order.
 */
class Calls implements OnlineDAO.TaskCallback, OnlineDAO.BsResponseCallback, OnlineDAO.FormCallback,
        OnlineDAO.SendOtpCallback, OnlineDAO.VerifyOtpCallback, OnlineDAO.PostCallback, OnlineDAO.PostListCallback,
        OnlineDAO.CheckPurchaseCallback, OnlineDAO.CreatePurchaseCallback, OnlineDAO.PollCallback,
        OnlineDAO.RootConfigCallback, OnlineDAO.UploadCallback {

    /**
     * Written by callbacks on the main looper and read on the test thread.
     */
    final BlockingQueue<Object[]> got = new LinkedBlockingQueue<>();
    /**
     * True when set-up's onComplete ran on the main looper; wire sets it.
     */
    boolean setUpOnMainLooper;

    /**
     * Creates the DAO, waits for its set-up, then assigns api and errors.
     */
    OnlineDAO wire(HttpUrl url, RootConfig root) {
        OnlineDAO dao = new OnlineDAO(root.getAppText(), root.getAppConfig(), RuntimeEnvironment.getApplication(), this);
        // If set-up calls onError instead, this assertion fails with the error text in its
        // message.
        setUpOnMainLooper = (Boolean) expect("onComplete");
        dao.api = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create())
                .build().create(MajorAPI.class);
        dao.errors = new ErrorFactory(root.getAppText());
        return dao;
    }

    /**
     * Waits for the next callback, running the main looper meanwhile, and gives what it received.
     */
    Object expect(String method) {
        try {
            Object[] call = null;
            // At most 1000 polls of 10 ms each, about ten seconds in all, and each poll follows an
            // idle of the main looper so posted callbacks run.
            for (int i = 0; i < 1000 && call == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                call = got.poll(10, TimeUnit.MILLISECONDS);
            }
            assertNotNull("no callback", call);
            // The assertion message shows what actually arrived: a SimpleError shows as its code
            // followed by its text, anything else as its string value.
            assertEquals(call[1] instanceof SimpleError ? ((SimpleError) call[1]).getCode() + " "
                    + ((SimpleError) call[1]).getMessage() : String.valueOf(call[1]), method, call[0]);
            return call[1];
        } catch (InterruptedException e) {
            // Interruption becomes an assertion failure, so callers need not declare it.
            throw new AssertionError(e);
        }
    }

    /**
     * Throws ClassCastException if the callback carried no SimpleError, and fails with the error's
     * text when the code differs.
     */
    SimpleError expectError(String method, int code) {
        SimpleError err = (SimpleError) expect(method);
        assertEquals(err.getMessage(), code, err.getCode().intValue());
        return err;
    }

    void add(String method, Object value) {
        got.add(new Object[]{method, value});
    }

    /**
     * Records whether it ran on the main looper rather than a fixed value.
     */
    public void onComplete() { add("onComplete", Looper.myLooper() == Looper.getMainLooper()); }
    public void onError(String msg) { add("onError", msg); }
    /**
     * Every success overload records the same name, so tests tell them apart only by casting the
     * value they expect.
     */
    public void onSuccess(Bs5Response bs) { add("onSuccess", bs); }
    public void onSuccess(FullFormVal form) { add("onSuccess", form); }
    public void onSuccess(String str) { add("onSuccess", str); }
    public void onSuccess(Post post) { add("onSuccess", post); }
    public void onSuccess(List<Post> pst) { add("onSuccess", pst); }
    public void onSuccess(FullPollVal form) { add("onSuccess", form); }
    public void onSuccess(RootConfig rt) { add("onSuccess", rt); }
    public void onSpecialError(Bs5Response err) { add("onSpecialError", err); }
    /**
     * Each job has its own numbered error name, which is how tests check that a job reported
     * through its own error callback.
     */
    public void onError2(SimpleError err) { add("onError2", err); }
    public void onError3(SimpleError err) { add("onError3", err); }
    public void onError4(SimpleError err) { add("onError4", err); }
    public void onError5(SimpleError err) { add("onError5", err); }
    public void onError6(SimpleError err) { add("onError6", err); }
    public void onError7(SimpleError err) { add("onError7", err); }
    public void onError8(SimpleError err) { add("onError8", err); }
    public void onError9(SimpleError err) { add("onError9", err); }
    public void onError10(SimpleError err) { add("onError10", err); }
    public void onError12(SimpleError err) { add("onError12", err); }
    public void onError13(SimpleError err) { add("onError13", err); }
}
