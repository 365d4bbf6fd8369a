/*
 * Builds a game dataset from a map of string settings, decoding the JSON-valued ones with Gson and
 * turning each entry of the item list into a numbered Item. Groups are stored as lists of colors
 * and resolved back to Items through the parallel itemColors and items lists, so group lookups
 * depend on those two lists lining up index by index. buildModeNames produces the mode labels that
 * Question later classifies.
 */
package app.mapgame;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dataset {

    public enum AttributeType {
        TEXT, FILE;
    }

    public String groupName = "";
    public String itemName = "";
    public String itemPluralName = "";

    public String mapPath = "";
    /**
     * Color of each item; position i pairs with items.get(i), which getItem relies on.
     */
    public List<String> itemColors = new ArrayList<>();
    public Map<String, String> attributeTypes = new HashMap<>();
    /**
     * Group name to the colors of its member items, not their names.
     */
    public Map<String, List<String>> groupMembers = new HashMap<>();

    public List<Item> items = new ArrayList<>();

    public Dataset(String basePath, Map<String, String> values) {
        this.mapPath = values.get("map");
        String mapPath = AppUtils.joinPath(basePath, this.mapPath);
        this.groupName = values.get("groupname");
        this.itemName = values.get("itemname");
        this.itemPluralName = values.get("itempluralname");
        initialize();

        Gson gson = new Gson();
        this.itemColors = new ArrayList<String>();
        this.itemColors = gson.fromJson(values.get("itemcolors"), this.itemColors.getClass());

        ArrayList<String> itemList = new ArrayList<>();
        itemList = gson.fromJson(values.get("items"), itemList.getClass());

        this.attributeTypes = new LinkedTreeMap<>();
        this.attributeTypes = gson.fromJson(values.get("attributes"), this.attributeTypes.getClass());

        this.groupMembers = new LinkedTreeMap<>();
        this.groupMembers = gson.fromJson(values.get("groupattributes"), this.groupMembers.getClass());

        int index = 0;

        // Each element is JSON text for one item; numbering starts at 1, so the third entry gets
        // position 3.
        for (String itemValues : itemList) {
            index += 1;
            Map<String, String> valueMap = new LinkedTreeMap<>();
            valueMap = gson.fromJson(itemValues, valueMap.getClass());
            Item item = new Item(valueMap, this);
            item.setPosition(index);
            items.add(item);
        }
    }

    private void initialize() {
    }

    public List<String> getModeNames(boolean addStudyMode) {
        return buildModeNames(addStudyMode, "");
    }

    /**
     * Order is fixed: optional Study Mode, plural item name, one capitalized label per attribute
     * key, Facts, then the Group of label, each with the prefix. With two attributes totalOptions
     * is 6: index 0 study, 1 plural, 2 and 3 attributes, 4 Facts, 5 group.
     */
    public List<String> buildModeNames(boolean addStudyMode, String prefix) {
        List<String> modes = new ArrayList<>();
        List<String> attributes = NumberUtils.toList(attributeTypes.keySet());
        int count = attributes.size();
        int totalOptions = count + 4;


        for (int i = 0; i < totalOptions; i++) {
            String label;

            if (i == 0) {
                if (!addStudyMode) {
                    continue;
                }

                label = "Study Mode";
            } else if (i == 1) {
                label = this.itemPluralName;
            } else if (i <= 1 + count) {
                int it = i - 2;
                String attribute = attributes.get(it);
                label = AppUtils.capitalizeWords(attribute);
            } else if (i == 2 + count) {
                label = "Facts";
            } else {
                label = "Group of " + this.itemPluralName;
            }

            modes.add(prefix + label);
        }

        return modes;
    }

    /**
     * An unknown group gives an empty list; otherwise one entry per listed color, null where the
     * color is not in itemColors.
     */
    public ArrayList<Item> getGroupItems(String group) {
        ArrayList<Item> itemList = new ArrayList<>();

        if (!this.groupMembers.containsKey(group)) {
            return itemList;
        }

        List<String> list = this.groupMembers.get(group);

        for (String item : list) {
            itemList.add(this.getItem(item));
        }

        return itemList;
    }

    /**
     * Looks up a color, not a name, by its index in itemColors; duplicate colors resolve to the
     * first match, an unknown color to null.
     */
    public Item getItem(String name) {
        Item item;

        if (this.itemColors.contains(name)) {
            item = this.items.get(this.itemColors.indexOf(name));
        } else {
            item = null;
        }

        return item;
    }

    /**
     * Resolves every group the same way as getGroupItems, keyed by group name.
     */
    public HashMap<String, List<Item>> getItemsByGroupAttribute() {
        HashMap<String, List<Item>> mapping = new HashMap<>();

        for (String key : groupMembers.keySet()) {
            List<String> itemNames = groupMembers.get(key);
            List<Item> items = new ArrayList<>();

            for (int i = 0 ; i < itemNames.size(); i++) {
                items.add(this.getItem(itemNames.get(i)));
            }

            mapping.put(key, items);
        }

        return mapping;
    }

    /**
     * An int length below 8.4 means at most 8 characters, so a 7-character name ending in ica
     * returns true and a 9-character one returns false.
     */
    public boolean isCompact() {
        if (!this.groupName.endsWith("ica")) {
            return false;
        }

        if (this.groupName.length() >= 8.4) {
            return false;
        }

        return true;
    }

    /**
     * An item belongs to each group whose color list contains its color.
     */
    public ArrayList<String> getGroupsOf(Item item) {
        ArrayList<String> answer = new ArrayList<>();

        for (String groupName : groupMembers.keySet()) {
            List<String> colors = groupMembers.get(groupName);

            if (colors.contains(item.color)) {
                answer.add(groupName);
            }
        }

        return answer;
    }

    public ArrayList<String> getItemNames() {
        ArrayList<String> items = new ArrayList<>();

        for (Item item : this.items) {
            items.add(item.name);
        }

        return items;
    }

    /**
     * Case-insensitive; only the query is trimmed, so a stored name with surrounding spaces never
     * matches, and no match returns null.
     */
    public Item findItem(String name) {
        for (Item item : this.items) {
            if (item.name.toUpperCase().equals(name.toUpperCase().trim())) {
                return item;
            }

        }

        return null;
    }
    
}
