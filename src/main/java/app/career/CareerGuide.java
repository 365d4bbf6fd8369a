/*
 * Loads an encrypted JSON asset of careers, each mapping field codes to text, and answers lookups
 * by career name while ignoring case and spaces. The constructor builds entries plus a map from
 * normalised names to the original keys. getEntry, findKey and buildSummary all resolve names
 * through that map.
 */
package app.career;

import android.content.Context;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.Crypto;
import com.qualera.gen.NumberUtils;

import java.util.HashMap;
import java.util.List;

public class CareerGuide {

    /**
     * Keyed by the career name exactly as it appears in the asset.
     */
    HashMap<String, LinkedTreeMap<String, String>> entries;
    /**
     * Maps a normalised key (whitespace removed, lower case) to the original key, e.g.
     * "civilengineering" to "Civil Engineering".
     */
    HashMap<String, String> normalizedKeys;

    public CareerGuide() {
        String filePath = SchoolCatalog.DATA_DIR + "ca.txt";
        Context c = AppController.getInstance().getApplicationContext();
        String careers = AssetFiles.readAssetEncoded(c, filePath, true);
        try {
            careers = Crypto.decrypt(careers);
        } catch (Exception ex) {
            // If decryption fails, both maps stay null and any later lookup throws
            // NullPointerException.
            return;
        }

        // Replaces runs of literal backslash-r-backslash-n text in the decoded content with a
        // single real newline.
        careers = careers.replaceAll("(\\\\r\\\\n)+", "\n");
        careers = careers.replaceAll("(\\\\r\\\\n\\s*\\\\r\\\\n)+", "\n");

        Gson gson = new Gson();
        entries = new HashMap<String, LinkedTreeMap<String, String>>();
        entries = gson.fromJson(careers, entries.getClass());
        normalizedKeys = new HashMap<>();
        for (String key : entries.keySet()) {
            // Construction strips all whitespace, but lookups strip only spaces, so a name
            // containing tabs or newlines will not match. If two keys normalise to the same
            // string, whichever the HashMap visits last wins.
            normalizedKeys.put(key.replaceAll("\\s+", "").toLowerCase(), key);
        }
    }

    public List<String> getNames() {
        return NumberUtils.toList(entries.keySet());
    }

    public LinkedTreeMap<String, String> getEntry(String name) {
        String key = name.replace(" ", "").toLowerCase();
        // Unknown names get a new empty map instead of null.
        if (normalizedKeys.containsKey(key))
            return entries.get(normalizedKeys.get(key));
        else
            return new LinkedTreeMap<>();
    }

    /**
     * Every entry must hold all six fields (intro, fac, skill, emp, resp and addq), because each
     * is trimmed without a null check. Empty fields are skipped. For an entry with only intro "X",
     * the steps build "\n\nINTRODUCTION\n\nX", which is then trimmed and suffixed to
     * "INTRODUCTION\n\nX\n\n".
     */
    public String buildSummary(String career) {
        LinkedTreeMap<String, String> entry = getEntry(career);
        // An unknown career yields an empty summary.
        if (entry.size() == 0)
            return "";

        String intro = entry.get("intro").trim();
        String faculty = entry.get("fac").trim();
        String skills = entry.get("skill").trim();
        String emp = entry.get("emp").trim();
        String duty = entry.get("resp").trim();
        String addq = entry.get("addq").trim();

        String summary = "";

        if (faculty.length() > 0)
            summary += String.format("%s: %s", "FACULTY", faculty);

        if (intro.length() > 0)
            summary += String.format("\n\n%s\n\n%s", "INTRODUCTION", intro);

        if (duty.length() > 0)
            summary += String.format("\n\n%s\n\n%s", "RESPONSIBILITIES", duty);

        if (skills.length() > 0)
            summary += String.format("\n\n%s\n\n%s", "SKILLS YOU SHOULD HAVE", skills);

        if (emp.length() > 0)
            summary += String.format("\n\n%s\n\n%s", "EMPLOYMENT OPPORTUNITIES", emp);

        if (addq.length() > 0)
            summary += String.format("\n\n%s\n\n%s", "ADDITIONAL QUALIFICATIONS", addq);

        summary = summary.trim() + "\n\n";

        return summary;

    }

    /**
     * Returns the original key for a name, or "" when no key matches.
     */
    public String findKey(String name) {
        String key = name.replace(" ", "").toLowerCase();
        if (normalizedKeys.containsKey(key))
            return normalizedKeys.get(key);
        return "";
    }
}
