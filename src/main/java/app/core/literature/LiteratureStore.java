package app.core.literature;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AssetFiles;

import java.util.Map;

// The literature texts of asset app/lit.txt: title -> {"author", "summary"}
public class LiteratureStore {

    LinkedHashTreeMap<String, LinkedHashTreeMap<String, String>> books;

    public LiteratureStore() {
        // The whole file is read and parsed on the calling thread when the store is constructed.
        String json = AssetFiles.readAssetText(AppController.getInstance().getApplicationContext(),
                "app/lit.txt");
        // LinkedHashTreeMap keeps the JSON order, so books are listed in file order. The file must
        // hold a JSON object.
        books = AppConfig.gson.fromJson(json,
                new TypeToken<LinkedHashTreeMap<String, LinkedHashTreeMap<String, String>>>(){}.getType());
    }

    public Iterable<Map.Entry<String, LinkedHashTreeMap<String, String>>> getBooks() {
        return books.entrySet();
    }
}
