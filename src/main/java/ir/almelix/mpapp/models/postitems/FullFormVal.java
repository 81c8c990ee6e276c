/*
 * Gson maps a form's id, title and list of field names, for example a form whose fields are name,
 * phone and message.
 */
package ir.almelix.mpapp.models.postitems;

import com.google.gson.Gson;

import java.util.List;

/**
 * A form with its fields.
 */
public class FullFormVal {

    public String id;
    public String title;
    public List<String> fields;

    public static FullFormVal fromJson(String json) {
        return new Gson().fromJson(json, FullFormVal.class);
    }
}
