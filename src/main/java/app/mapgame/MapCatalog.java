/*
 * Reads an encrypted JSON list of map entries from the app's assets and exposes each entry by
 * index: its name, its decrypted region dataset and an SVG map path. The constructor fills
 * entries, names and svgPathByName in the same order, so the indexes used by loadRegion,
 * getFlagPath and collectRegionNames are positions in that list. Each region file is decrypted
 * with a key built from its own file name.
 */
package app.mapgame;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppUtils;
import com.qualera.gen.Crypto;
import com.qualera.gen.AssetFiles;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class MapCatalog {
    String flagFolder;
    String mapFolder;
    static String svgFolder = "svg";
    LinkedHashMap<String, String> svgPathByName;
    ArrayList<LinkedTreeMap<String, String>> entries;
    public ArrayList<String> names;

    public MapCatalog(String configAssetPath, String flagFolder, String mapFolder) {
        this.flagFolder = flagFolder;
        this.mapFolder = mapFolder;
        Gson gson = new Gson();
        entries = new ArrayList<>();
        svgPathByName = new LinkedHashMap<>();
        names = new ArrayList<>();

        // If reading, decrypting or parsing throws, the catalog keeps whatever was added before
        // the failure, which is empty lists when the asset cannot be read.
        try {
            String data = AssetFiles.readAssetEncoded(AppController.getInstance().getApplicationContext(), configAssetPath, true);
            String json = Crypto.decrypt(data);
            // Gson is given only the raw ArrayList class, so each JSON object comes back as a
            // LinkedTreeMap keyed by field name; every entry is expected to carry "name", "map"
            // and "file".
            entries = gson.fromJson(json, entries.getClass());
            for (int i = 0; i < entries.size(); i++) {
                LinkedTreeMap<String, String> entry = entries.get(i);
                String name = entry.get("name");
                String svgPath = AppUtils.joinPath(mapFolder, entry.get("map"));
                // A repeated name overwrites one map entry but adds two list entries, so
                // regionCount can be smaller than names.size().
                svgPathByName.put(name, svgPath);
                names.add(name);
            }
        } catch (Exception e) {
        }
    }

    public Dataset loadRegion(int index) {
        LinkedTreeMap<String, String> dataItem = entries.get(index);
        String groupDataFile = AppUtils.joinPath(mapFolder, dataItem.get("file"));
        String firstKey = dataItem.get("file").split(Pattern.quote("."))[0];
        // The decryption key is derived from the data file's base name
        firstKey = (firstKey + firstKey + firstKey).toLowerCase().substring(0, 8);
        // Starts as an empty map, so a failed read or decrypt still yields a Dataset with no
        // items.
        Map regionItems = new LinkedTreeMap<String, String>();

        Gson gson = new Gson();
        try {
            String encoded = AssetFiles.readAssetEncoded(AppController.getInstance().getApplicationContext(), groupDataFile, true);
            String json = Crypto.decrypt(encoded, firstKey);
            regionItems = gson.fromJson(json, regionItems.getClass());
        } catch (Exception e) {
        }

        return new Dataset(mapFolder, regionItems);

    }

    public String getFlagPath(int index) {
        LinkedTreeMap<String, String> dataItem = entries.get(index);
        String name = names.get(index).toLowerCase();
        // Only "nigeria" and "australia" get their own SVG; every other name falls back to
        // "world", so "Ghana" resolves to mapFolder, "svg" and "world.svg".
        String fileName = name.equalsIgnoreCase("nigeria") || name.equalsIgnoreCase("australia") ? name : "world";
        fileName += ".svg";
        return AppUtils.joinPath(mapFolder, svgFolder, fileName);
    }

    public List<String> collectRegionNames() {
        // Each iteration loads and decrypts one region file, so the cost grows with the number of
        // regions.
        int count = regionCount();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Dataset dataset = loadRegion(i);
            String prefix = dataset.groupName + " - ";
            result.addAll(dataset.buildModeNames(false, prefix));
        }
        return result;
    }

    /**
     * Counts distinct names rather than raw entries.
     */
    public int regionCount() {
        return svgPathByName.size();
    }

    public LinkedHashMap<String, String> getSvgPaths() {
        return svgPathByName;
    }
}
