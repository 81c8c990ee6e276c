/*
 * Gson maps a poll's id, question and list of option texts; without an options key the list stays
 * null, not empty.
 */
package ir.almelix.mpapp.models.postitems;

import com.google.gson.Gson;

import java.util.List;

/**
 * A poll with its options.
 */
public class FullPollVal {

    public String id;
    public String question;
    public List<String> options;

    public static FullPollVal fromJson(String json) {
        return new Gson().fromJson(json, FullPollVal.class);
    }
}
