/*
 * Runs the DAO end to end against AppServer under Robolectric. It gives the DAO the server's own
 * root config, waits for set-up, then wires Retrofit and the error factory and calls three jobs
 * one after another. Each callback only pushes a line onto a queue, and printNext drives the main
 * looper until a line arrives, which keeps the output in call order.
 */
package ir.almelix.mpapp;

import android.os.Looper;

import appserver.AppServer;

import ir.almelix.mpapp.dataproviders.OnlineDAO;
import ir.almelix.mpapp.models.Post;
import ir.almelix.mpapp.models.RootConfig;
import ir.almelix.mpapp.models.SimpleError;
import ir.tapsell.plus.ErrorFactory;
import ir.tapsell.plus.MajorAPI;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's part, played against the stub server: wire the DAO, then call three of its jobs and
 * print what each callback receives. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Filled by callbacks on the main looper and drained by printNext on the test thread; the
     * blocking queue carries lines between the two.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    /**
     * Runs the main looper until a callback has said something, and prints it.
     */
    private void printNext() throws InterruptedException {
        // Unlike Calls.expect this loop has no limit, so a job that never calls back hangs the run
        // and server.stop is never reached.
        String line = null;
        while (line == null) {
            // Robolectric holds posted main-looper messages until the looper is idled; without
            // this, TaskQueue's posted callbacks would never run.
            shadowOf(Looper.getMainLooper()).idle();
            line = received.poll(10, TimeUnit.MILLISECONDS);
        }
        System.out.println(line);
    }

    @Test
    public void run() throws Exception {
        AppServer server = new AppServer();
        // Port 0 lets the server pick any free loopback port.
        HttpUrl url = server.start(0);
        // The DAO gets the same texts and settings that AppConfig/get later returns.
        RootConfig root = RootConfig.fromJson(server.state.get("rootConfig").toString());

        OnlineDAO dao = new OnlineDAO(root.getAppText(), root.getAppConfig(), RuntimeEnvironment.getApplication(),
                new OnlineDAO.TaskCallback() {
                    @Override
                    public void onComplete() {
                        received.add("set-up complete");
                    }

                    @Override
                    public void onError(String msg) {
                        received.add("set-up failed: " + msg);
                    }
                });
        // Set-up must finish before api and errors are assigned, the same order that Calls.wire
        // keeps.
        printNext();
        dao.api = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create())
                .build().create(MajorAPI.class);
        dao.errors = new ErrorFactory(root.getAppText());

        // With seed data this prints the debug flag and the failure text; a failure prints its
        // code and message instead.
        dao.getRootConfig("1", new OnlineDAO.RootConfigCallback() {
            @Override
            public void onSuccess(RootConfig rt) {
                received.add("getRootConfig: debug mode " + rt.getAppConfig().getAppDebugMode()
                        + ", text \"" + rt.getAppText().getErrorServerOrInternetDown() + "\"");
            }

            @Override
            public void onError6(SimpleError err) {
                received.add("getRootConfig failed: " + err.getCode() + " " + err.getMessage());
            }
        });
        printNext();

        dao.getPostsByCategory("1", "newest", "10", new OnlineDAO.PostListCallback() {
            @Override
            public void onSuccess(List<Post> pst) {
                StringBuilder line = new StringBuilder("getPostsByCategory:");
                for (Post post : pst) {
                    line.append("\n  ").append(post.id).append(" ").append(post.type).append(" \"").append(post.title).append("\"");
                }
                received.add(line.toString());
            }

            @Override
            public void onError3(SimpleError err) {
                received.add("getPostsByCategory failed: " + err.getCode() + " " + err.getMessage());
            }
        });
        printNext();

        // dao.new binds the inner task to this DAO; its result goes straight to the queue and
        // skips the DAO's callbacks.
        dao.runner.executeAsync(dao.new EngineAKTask(), key -> received.add("EngineAKTask: " + key));
        printNext();
        server.stop();
    }
}
