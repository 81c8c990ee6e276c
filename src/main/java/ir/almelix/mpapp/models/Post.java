/*
 * Gson maps a post's JSON object, or an array of them, onto public fields of the same names; the
 * server adds favourite for the user who asked.
 */
package ir.almelix.mpapp.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A post as the server sends it, and whether it is the asking user's favourite.
 */
public class Post {

    public String id;
    public String type;
    public String category;
    public String title;
    public String body;
    /**
     * Stays false when the JSON has no favourite key.
     */
    public boolean favourite;

    public static Post fromJson(String json) {
        return new Gson().fromJson(json, Post.class);
    }

    public static List<Post> fromJsonArray(String json) {
        // The anonymous TypeToken subclass keeps the List<Post> element type, which List.class
        // alone would lose, so the elements become Post objects, not maps.
        return new Gson().fromJson(json, new TypeToken<List<Post>>() {}.getType());
    }
}
