/*
 * Holds one dataset entry built from a map of field values, with its attribute map and fact list
 * decoded from JSON by Gson, and a back-reference to its Dataset used for attribute types and
 * group membership. describe assembles an HTML summary from the attributes, facts and groups.
 */
package app.mapgame;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.AppUtils;

import java.util.ArrayList;
import java.util.Map;

public class Item {

    public String name = "";
    public int position = 0;
    public Map<String, String> attributes = new LinkedTreeMap<>();
    public ArrayList<String> facts = new ArrayList<>();
    public Dataset dataset;
    public String color;

    public Item(Map<String, String> values, Dataset dataset) {
        this.dataset = dataset;
        this.name = values.get("name");
        this.color = values.get("color");
        this.attributes = new LinkedTreeMap<>();

        Gson gson = new Gson();

        this.attributes = gson.fromJson(values.get("unique"), this.attributes.getClass());

        {
            ArrayList<String> facts = new ArrayList<>();
            facts = gson.fromJson(values.get("fact"), facts.getClass());

            // Facts shorter than two characters after trimming are dropped; the rest get a
            // lowercase first letter so they continue the sentence that describe starts with the
            // item name, e.g. Is large becomes is large.
            for (String fact : facts) {
                if (fact.trim().length() < 2) {
                    continue;
                }

                fact = fact.trim();
                String first = "" + fact.charAt(0);
                String rest = fact.substring(1);
                first = first.toLowerCase();
                fact = first + rest;
                this.facts.add(fact);
            }
        }



    }

    /**
     * Returns the first attribute typed FILE in key order, or an empty string; as in
     * hasFileAttribute and describe, every attribute key needs an entry in dataset.attributeTypes,
     * or the lookup yields null and equals throws NullPointerException.
     */
    public String getFileAttribute() {
        for (String attribute : this.attributes.keySet()) {
            if (dataset.attributeTypes.get(attribute).equals(Dataset.AttributeType.FILE.toString())) {
                return this.attributes.get(attribute);
            }
        }

        return "";
    }

    /**
     * Keys are matched after trimming and lowercasing, so a label like Capital finds the key
     * capital; a missing key yields null.
     */
    public String getAttributeValue(String attribute) {
        attribute = attribute.trim().toLowerCase();
        return this.attributes.get(attribute);
    }

    public ArrayList<String> getGroups() {
        return dataset.getGroupsOf(this);
    }

    public boolean hasFileAttribute() {
        for (String attribute : this.attributes.keySet()) {
            if (dataset.attributeTypes.get(attribute).equals(Dataset.AttributeType.FILE.toString())) {
                return true;
            }
        }

        return false;
    }

    public void setPosition(int value) {
        this.position = value;
    }

    @Override
    public String toString() {
        return this.position + ". " + name;
    }

    public String describe() {
        String heading = "<b>" + this.name.toUpperCase() + "</b><br>";

        // FILE attributes are left out of the text; the others print as capitalized name and
        // value.
        for (String attribute : this.attributes.keySet()) {
            if (dataset.attributeTypes.get(attribute).equals(Dataset.AttributeType.FILE.toString())) {
                continue;

            }

            String value = this.attributes.get(attribute);
            String description = AppUtils.capitalizeWords(attribute) + ": " + AppUtils.capitalizeWords(value) + "<br>";
            heading = heading + description;
        }

        heading = heading + "<br><br>";

        heading = heading + "<b>Quick Facts</b><br>";

        int i = 0;

        for (String fact : this.facts) {
            i++;

            String description = i + ". " + AppUtils.capitalizeWords(this.name) + " " + fact + "<br>";
            heading = heading + description;
        }

        for (String group : getGroups()) {
            i++;
            String description = i + ". " + AppUtils.capitalizeWords(this.name) + " is among " + dataset.itemPluralName.toLowerCase() + " " + group + "<br>";
            heading = heading + description;
        }

        return heading;
    }

}
