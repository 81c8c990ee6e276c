/*
 * Runs each callable on one background thread, in the order submitted, and posts its result to the
 * callback on the main looper, so callbacks may touch the UI; a callable that throws is rethrown
 * on the worker wrapped in RuntimeException, and its callback is never called.
 */
package ir.almelix.mpapp.libraries;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one at a time on a background thread and hands each result to its callback on the
 * main looper.
 */
public class TaskQueue {

    /**
     * A single thread, so tasks never overlap and each waits for the ones queued before it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback<R> {
        void onComplete(R result);
    }

    public <R> void executeAsync(Callable<R> callable, Callback<R> callback) {
        executor.execute(() -> {
            try {
                R result = callable.call();
                // The result is captured in the posted lambda, which runs only when the main
                // looper processes it; under Robolectric that needs an idle(), as the tests do.
                handler.post(() -> callback.onComplete(result));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
