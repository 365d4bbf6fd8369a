/*
 * Turns a JSON array of field objects into FormField instances. It collects their name-to-value
 * pairs for submission.
 */
package app.alerts;

import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormList {
    private List<FormField> fields = new ArrayList<>();

    /**
     * A malformed or non-array input ends the loop early. Fields already added stay, so the list
     * may be empty or partial.
     */
    public FormList(String json){
        try{
            Gson gson = new Gson();
            List<LinkedTreeMap<String, String>> items = gson.fromJson(json, new ArrayList().getClass());

            for(LinkedTreeMap<String, String> fieldMap : items){
                fields.add(new FormField(fieldMap));
            }
        } catch (Exception ignored){}
    }

    /**
     * Only named fields are included. If two fields share a name, the later one's value replaces
     * the earlier one.
     */
    public Map<String, String> getValues(){
        Map<String, String> data = new ArrayMap<>();

        for(FormField field : fields){
            if (field.hasName()){
                data.put(field.getName(), field.getValue());
            }
        }

        return data;
    }

    public boolean hasItems(){
        return fields.size() > 0;
    }

    public List<FormField> getFields() {
        return fields;
    }
}
