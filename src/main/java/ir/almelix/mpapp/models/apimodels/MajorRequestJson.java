/*
 * Gson writes the four public fields as one JSON object; the test server joins moderator and
 * action into a route, so moderator "Post" with action "get" reaches its "Post/get" handler, which
 * reads its arguments from params.
 */
package ir.almelix.mpapp.models.apimodels;

import java.util.HashMap;

/**
 * The JSON body of every request but the upload. Its keys are the names of the upload's text parts.
 */
public class MajorRequestJson {

    public final String token;
    public final String moderator;
    public final String action;
    /**
     * The server looks keys up by name, so the HashMap's lack of order does not matter.
     */
    public final HashMap<String, String> params;

    public MajorRequestJson(String token, String moderator, String action, HashMap<String, String> params) {
        this.token = token;
        this.moderator = moderator;
        this.action = action;
        this.params = params;
    }
}
