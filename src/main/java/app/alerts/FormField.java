/*
 * Holds one input field of a server-described form: its name, type, label, current value and, for
 * choice fields, a list of items. The string fields start empty and only keys present in the map
 * overwrite them, so the getters return empty strings rather than null for missing keys.
 */
package app.alerts;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormField {
    private String name = "";
    private String type = "";
    private String label = "";
    private String value = "";
    private List<String> items;

    public FormField(Map<String, String> field){
        if (field.containsKey("name")){
            this.name = field.get("name");
        }

        if (field.containsKey("type")){
            this.type = field.get("type");
        }

        if (field.containsKey("label")){
            this.label = field.get("label");
        }

        if (field.containsKey("value")){
            this.value = field.get("value");
        }

        // items is never null. It starts as an empty list and is replaced only when "items" parses
        // as a JSON array.
        items = new ArrayList<>();
        if (field.containsKey("items")){
            try{
                Gson gson = new Gson();
                // A value that is not valid JSON throws here and leaves items as the empty list.
                items = gson.fromJson(field.get("items"), items.getClass());
            } catch (Exception ignored){}
        }
    }

    public List<String> getItems() {
        return items;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * Fields without a name, such as plain labels, are left out of the submitted values.
     */
    public boolean hasName(){
        return name != null && name.length() > 0;
    }

    /**
     * Set from the dialog's collected values before the form is submitted.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
