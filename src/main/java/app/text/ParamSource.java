package app.text;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * A chat model read from app/vad.txt: a JSON object of label -> list of strings.
 * For the intent classifier the label is a chat node key and the strings are example phrases;
 * for the entity model the label is an entity name and the strings are patterns whose first group is the value.
 */
public class ParamSource {
    public Map<String, List<String>> entries;

    public ParamSource(String serializedModel){
        // The anonymous TypeToken keeps the generic type, so Gson builds lists of strings instead
        // of raw objects.
        this.entries = new Gson().fromJson(serializedModel, new TypeToken<Map<String, List<String>>>(){}.getType());
    }
}
