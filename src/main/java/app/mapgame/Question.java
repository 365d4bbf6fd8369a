/*
 * Builds one click-on-the-map question at a time from a Dataset for a single mode label. The
 * constructor classifies the label as item-level, facts, group or plain attribute, then buildKeys
 * fills keys and itemsByKey, mapping each prompt key to the items that answer it, and shuffles the
 * keys. updateQuestion turns the next key into questionHtml plus the uppercase names of the
 * correct items in choices, and the player's picks collect in answers until they match choices.
 */
package app.mapgame;

import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Question {

    public String questionHtml = "";
    public String imagePath = "";

    private Map<String, List<Item>> itemsByKey = new HashMap<>();
    private List<String> keys = new ArrayList<>();
    public List<String> choices = new ArrayList<>();
    public List<String> answers = new ArrayList<>();
    private String attribute= "";
    String category = "";
    boolean fileMode = false;
    int index = 0;
    String template = "";
    boolean isItemLevel;
    boolean isFacts;
    boolean isGroup;
    private Dataset dataset;

    public Question(Dataset dataset, String attribute, String category) {
        this.category = category;
        this.attribute = attribute;
        // The flags follow the labels made by Dataset.buildModeNames: the plural item name, Facts,
        // or a Group of label; any other label counts as a plain attribute.
        this.isItemLevel = attribute.equalsIgnoreCase(dataset.itemPluralName.toLowerCase());
        this.isFacts = attribute.equalsIgnoreCase("facts");
        this.isGroup = attribute.toLowerCase().contains("group of");
        this.dataset = dataset;

        // File mode needs the lowercased label to be an attribute key typed FILE in any letter
        // case.
        if (isPlainAttribute()) {
            if (dataset.attributeTypes.containsKey(attribute.toLowerCase())) {
                String attributeType = dataset.attributeTypes.get(attribute.toLowerCase());

                if (attributeType.equalsIgnoreCase(Dataset.AttributeType.FILE.toString())) {
                    fileMode = true;
                }
            }
        }

        buildKeys();
        updateQuestion();
    }

    private void buildKeys() {
        itemsByKey = new HashMap<>();
        this.keys = new ArrayList<>();

        if (isItemLevel) {
            for (Item item : dataset.items) {
                List<Item> items = new ArrayList<>();
                items.add(item);
                itemsByKey.put(item.name, items);
                this.keys.add(item.name);
            }

            this.template = "<b>Question</b><br>Click on [name]";
        } else {
            if (isPlainAttribute()) {
                for (Item item : dataset.items) {
                    String value = item.getAttributeValue(attribute);
                    // Items sharing a value share one key, so a value held by three items gives
                    // three choices.
                    List<Item> items = itemsByKey.get(value);
                    if (items == null) {
                        items = new ArrayList<>();
                        itemsByKey.put(value, items);
                        this.keys.add(value);
                    }
                    items.add(item);
                }

                this.template = "<b>Question</b><br>Click the [item_name] whose [attribute_name] is [attribute_value]";

            } else if (isFacts) {
                for (Item item : dataset.items) {
                    List<Item> items = new ArrayList<>();
                    items.add(item);

                    // Each fact is its own key on the item's one-element list; a fact text found
                    // on two items appears twice in keys but maps only to the later item, so
                    // getKeyCount counts it once.
                    for (String fact : item.facts) {
                        itemsByKey.put(fact, items);
                        this.keys.add(fact);
                    }
                }


                this.template = "<b>Question</b><br>Click the [item_name] which [attribute_value]";

            } else {
                this.itemsByKey = dataset.getItemsByGroupAttribute();
                this.keys = NumberUtils.toList(this.itemsByKey.keySet());
                this.template = "<b>Question</b><br>Click [count] [item_plural_name] [attribute_value]";
            }
        }

        AppUtils.shuffleList(this.keys, 0);
    }

    private static String emphasize(String s) {
        return "<i>" + s.toUpperCase() + "</i>";
    }

    /**
     * Ignores picks once answers is as long as choices, and ignores repeats; storing uppercase
     * matches the uppercase choices.
     */
    public void addAnswer(String answer) {
        if (answers.size() == choices.size()) {
            return;
        }

        if (!hasAnswer(answer)) {
            answers.add(answer.toUpperCase());
        }
    }

    public boolean hasAnswer(String answer) {
        return answers.contains(answer.toUpperCase());
    }

    public boolean isPlainAttribute() {
        return !this.isItemLevel && !this.isGroup && !this.isFacts;
    }

    public boolean isFileAttribute() {
        return this.fileMode;
    }

    /**
     * Requires as many answers as choices, each of them a correct choice.
     */
    public boolean isComplete() {
        if (!hasEnoughAnswers()) {
            return false;
        }

        for (String answer : answers) {
            if (!choices.contains(answer)) {
                return false;
            }

        }

        return true;
    }

    public boolean hasEnoughAnswers() {
        return answers.size() == choices.size();
    }

    /**
     * Needs a non-empty keys list; index is bumped after the HTML is built, so the next call shows
     * the following key and the list is reshuffled after the last.
     */
    public void updateQuestion() {
        String key = this.keys.get(index);
        List<Item> items = this.itemsByKey.get(key);
        this.choices = new ArrayList<>();

        for (Item item : items) {
            this.choices.add(item.name.toUpperCase());
        }

        this.answers.clear();

        this.questionHtml = this.template.replace("[name]", emphasize(items.get(0).name));
        this.questionHtml = this.questionHtml.replace("[item_name]", emphasize(dataset.itemName));
        // A group with one member reads with itemName, one with three members with itemPluralName
        // and count 3.
        String plural = this.isGroup && this.choices.size() == 1 ? dataset.itemName : dataset.itemPluralName;
        this.questionHtml = this.questionHtml.replace("[item_plural_name]", emphasize(plural));
        this.questionHtml = this.questionHtml.replace("[count]", emphasize(this.choices.size() + ""));
        this.questionHtml = this.questionHtml.replace("[attribute_name]", emphasize(this.attribute));

        if (isFileAttribute()) {
            this.questionHtml = this.questionHtml.replace("[attribute_value]", " ");
            // The key names an image folder under the category, lowercased with spaces and hyphens
            // as underscores, so Red Sea becomes red_sea.
            String folderName = key.toLowerCase().replace(" ", "_").replace("-", "_");
            this.imagePath = AppUtils.joinPath(this.category, folderName);
        } else {
            // Fact and group texts are inserted as written; attribute values are uppercased.
            this.questionHtml = this.questionHtml.replace("[attribute_value]", (this.isFacts || this.isGroup) ? key :  key.toUpperCase());
        }

        this.index += 1;

        if (this.index >= this.keys.size()) {
            this.index = 0;
            AppUtils.shuffleList(this.keys, 0);
        }
    }

    public int getKeyCount() {
        return this.itemsByKey.size();
    }

    public void removeAnswer(String answer) {
        answer = answer.toUpperCase();

        if (answers.contains(answer)) {
            answers.remove(answer);
        }
    }

    /**
     * Restarts at the first key of a freshly built and reshuffled list.
     */
    public void reset() {
        this.index = 0;
        buildKeys();
        updateQuestion();
    }




}
