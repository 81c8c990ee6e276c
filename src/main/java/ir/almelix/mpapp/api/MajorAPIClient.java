/*
 * Holds four strings that BackgroundTaskCallback writes once the DAO's queued BackgroundTask
 * returns; the task itself does no work, so only the callback changes the client.
 */
package ir.almelix.mpapp.api;

import java.util.concurrent.Callable;

/**
 * Keeps the four values that the DAO's background set-up hands it.
 */
public class MajorAPIClient {

    /**
     * Public and mutable; they stay null until that callback runs on the main looper.
     */
    public String first;
    public String second;
    public String third;
    public String fourth;

    /**
     * The set-up that the DAO's constructor queues; BackgroundTaskCallback hands its values on when
     * it is done.
     */
    public class BackgroundTask implements Callable<Void> {
        @Override
        public Void call() {
            return null;
        }
    }
}
