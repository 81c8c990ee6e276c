/*
 * Finishes the DAO's set-up on the main looper: TaskQueue calls onComplete after the background
 * task, and onComplete copies the four strings captured at construction into the shared client
 * before it notifies the listener, so the listener already sees them set.
 */
package ir.tapsell.plus;

import ir.almelix.mpapp.api.MajorAPIClient;
import ir.almelix.mpapp.dataproviders.OnlineDAO;
import ir.almelix.mpapp.libraries.TaskQueue;

/**
 * Ends the DAO's background set-up: hands the four values to the client, then tells the listener.
 */
public class BackgroundTaskCallback implements TaskQueue.Callback<Void> {

    private final MajorAPIClient client;
    private final String first;
    private final String second;
    private final String third;
    private final String fourth;
    private final OnlineDAO.TaskCallback listener;

    /**
     * Holds the values until the task finishes; the client's fields change only when onComplete
     * runs.
     */
    public BackgroundTaskCallback(MajorAPIClient client, String first, String second, String third,
                                  String fourth, OnlineDAO.TaskCallback listener) {
        this.client = client;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.listener = listener;
    }

    /**
     * The Void result is always null and is ignored.
     */
    @Override
    public void onComplete(Void result) {
        client.first = first;
        client.second = second;
        client.third = third;
        client.fourth = fourth;
        listener.onComplete();
    }
}
