/*
 * Runs a menu-driven conversation over chat nodes. onInput sends each user text down one route:
 * retry or back command, a visible menu title, an answer for a pending or single text field, or
 * classifier matching, with fallbacks for key-shaped or PIN-shaped text and a solution lookup.
 * showEntry displays a node, rebuilds visibleEntries from its mapping and records currentEntry.
 * Field values go through submitInput to ActionRouter.handle, and applyResult renders the
 * ActionResult it returns or later delivers to the listener. currentEntry, visibleEntries, keyMode
 * and the node's pendingField/pendingValues carry state from one input to the next, and showStart
 * returns to the default menu.
 */
package app.activation;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.core.util.Pair;

import app.classifier.Classifier;
import app.text.ParamSource;
import app.license.ActivationManager;
import app.license.PinActivation;

import com.qualera.db.User;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.ListListener;
import com.qualera.gen.ResultListener;
import com.qualera.gen.ScreenView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivationFlow {
    // Embedded chatbot that guides users through features step-by-step using keyword classification
    boolean enabled;
    /**
     * The node whose prompt was shown last. It is null on the start screen, and several onInput
     * routes depend on it.
     */
    ChatNode currentEntry = null;
    ParamSource classifier;
    ParamSource entityClassifier;
    ScreenView view;
    Map<String, ChatNode> entriesByKey;
    String welcomeText = "";
    String lostText = "";
    /**
     * Set when submitInput is reached from recognised input rather than a shown form. It is passed
     * to ActionRouter.handle and cleared at the start of every applyResult.
     */
    boolean keyMode = false;
    /**
     * isHidden suppresses nodes whose keys are listed here. Each array is tested against its own
     * configuration or country condition.
     */
    String[] hiddenKeys = new String[]{ "k8d8lkoa0g" , "nz3h8nhast", "s1cnlsyiy4", "9slb9otvdt", "djj7i54j4o", "rmf51232t2", "yem8q7sfdu" };
    String[] lockedKeys = new String[]{ "93fiw9glqp", "00logehi33", "h42r708vh5" };
    String[] trialKeys = new String[]{ "zfguhg6tvx" };
    String[] disabledKeys = new String[]{ "yem8q7sfdu" };
    /**
     * Computed once in the constructor, so isHidden is evaluated only at construction time for the
     * start menu.
     */
    List<ChatNode> defaultEntries;
    /**
     * Maps each displayed menu title to its node. onInput matches typed text against these titles
     * exactly.
     */
    Map<String, ChatNode> visibleEntries;

    /**
     * resources must supply "welcome" and "lost", and libraries must supply "classifier" and
     * "entity". If two nodes share a key, the later one wins in entriesByKey, but both can land in
     * defaultEntries.
     */
    public ActivationFlow(List<ChatNode> entries, Map<String, String> resources, ScreenView view, Map<String, String> libraries)
    {
        this.welcomeText = resources.get("welcome");
        this.lostText = resources.get("lost");
        this.classifier = new ParamSource(libraries.get("classifier"));
        this.entityClassifier = new ParamSource(libraries.get("entity"));
        this.entriesByKey = new LinkedHashMap<String, ChatNode>();
        this.defaultEntries = new ArrayList<ChatNode>();

        for(ChatNode entry: entries)
        {
            entriesByKey.put(entry.getKey(), entry);

            if(entry.isDefaultEntry() && !isHidden(entry))
                defaultEntries.add(entry);
        }

        this.visibleEntries = new LinkedHashMap<String, ChatNode>();
        this.view = view;
    }

    private void showKeys(List<String> hints)
    {
        for(String hint: hints)
        {
            // Each hint becomes its own dialog, rendered as HTML only when it contains a tag.
            this.view.showDialog(hint, AppUtils.containsHtmlTag(hint));
        }
    }

    private ChatNode findEntry(String text)
    {
        return findBestEntry(text, null);
    }

    // Returns the best match; further matches are collected into matches when given
    private ChatNode findBestEntry(String text, List<ChatNode> matches)
    {
        // Asks for the top four labels, and the loop reads those four positions in order.
        List<Pair<String, Double>> results = Classifier.classify(this.classifier, text, 4);
        List<ChatNode> matchList = new ArrayList<ChatNode>();

        for(int i = 0; i < 4; i++)
        {
            Pair<String, Double> result = results.get(i);

            // Scores under 0.5 are ignored, e.g. 0.49 is skipped and 0.5 is kept.
            if(result.second < 0.5)
                continue;

            if(!this.entriesByKey.containsKey(result.first))
                continue;

            ChatNode match = this.entriesByKey.get(result.first);

            if(isHidden(match))
                continue;

            // The first accepted node is the return value, and only later ones go into matches.
            // Accepted A, B, C returns A and adds B and C, so matches never holds the returned
            // node.
            if(matches != null && matchList.size() > 0)
                matches.add(match);

            matchList.add(match);
        }

        return matchList.size() > 0 ? matchList.get(0) : null;
    }

    private boolean isHidden(ChatNode entry)
    {
        // A node is hidden when its key is in one of the four key arrays and that array's
        // condition holds. The checks run in order and stop at the first hit.
        if((AppConfig.hiddenEntriesFlag() || !User.getCurrent().isDefaultCountry()) && AppUtils.contains(this.hiddenKeys, entry.getKey()))
            return true;

        if(!AppConfig.lockedEntriesEnabled() && AppUtils.contains(this.lockedKeys, entry.getKey()))
            return true;

        if(!AppConfig.restrictedKeysAllowed && AppUtils.contains(this.trialKeys, entry.getKey()))
            return true;

        if((!AppConfig.allowSalesPointPay || !User.getCurrent().isDefaultCountry()) && AppUtils.contains(this.disabledKeys, entry.getKey()))
            return true;

        return false;
    }

    private void showEntry(ChatNode entry, List<String> hints, List<ChatNode> matches)
    {
        // With no node to show, the lost text appears with the current menu titles as choices,
        // plus back when the user is inside an entry.
        if(entry == null)
        {
            List<String> errors = NumberUtils.toList(this.visibleEntries.keySet());

            if(!errors.contains(Strings.BACK_COMMAND) && this.currentEntry != null)
                errors.add(Strings.BACK_COMMAND);

            this.view.showDialog(this.lostText, false);
            this.view.showErrors(errors);
            this.view.showEmpty();
            return;
        }

        // Replaces the menu with the node's mapping, keyed by display title. Mapping keys with no
        // known node are dropped.
        this.visibleEntries = mapEntries(entry.getMapping());

        // Extra classifier matches are added under their own titles unless already reachable from
        // the mapping.
        if(matches != null)
        {
            for(ChatNode match: matches)
            {
                if(this.visibleEntries.containsValue(match))
                    continue;

                this.visibleEntries.put(match.getTitle(), match);
            }
        }

        // A hints list passed in by the caller is appended to, not copied.
        if(hints == null)
            hints = new ArrayList<String>();

        hints.addAll(this.visibleEntries.keySet());

        this.view.showDialog(entry.getPrompt(), false);

        // Items are shown for several fields, or for one COMBO field. A single TEXT field is
        // answered by free text through isTextEntry instead.
        if(entry.getFields().size() > 1 || entry.getFields().size() == 1 && entry.getFields().get(0).type.equals(ChatResult.FieldType.COMBO))
            this.view.showItems(entry.getFields());

        this.view.showErrors(hints);

        // Labels for a node that is no longer current, compared by name, are ignored, so a late
        // callback cannot overwrite another entry's warnings.
        ListListener listener = new ListListener() {
            @Override
            public void onLoaded(String name, List<String> labels) {
                if(ActivationFlow.this.currentEntry == null || !name.equals(ActivationFlow.this.currentEntry.getName()))
                    return;

                ActivationFlow.this.view.showWarnings(labels);
            }
        };

        this.view.showWarnings(ActionRouter.listOptions(entry.getName(), listener));

        this.currentEntry = entry;

        ActionRouter.openFeedback(entry.getName(), this.view.getContext());
    }

    private boolean isBackCommand(String inputText)
    {
        return inputText.equals(Strings.BACK_COMMAND);
    }

    private boolean isRetryCommand(String inputText)
    {
        return inputText.equals(Strings.RETRY_COMMAND);
    }

    private void applyResult(Map<String, String> previousValues, Map<String, String> values, ActionResult result)
    {
        // Every result ends key mode, so only the input that set it is treated as recognised.
        this.keyMode = false;
        showKeys(result.getHints());

        List<String> hints;

        // A requested field is saved as the node's pending state, so the next onInput goes to the
        // isReady route and submitInput merges the answer into these values. The return skips the
        // restart check.
        if(result.isShowPromptSet())
        {
            hints = new ArrayList<String>();

            for(String key: result.getValues().keySet())
                values.put(key, result.getValues().get(key));

            this.currentEntry.pendingField = result.getField();
            this.currentEntry.pendingValues = values;

            hints.add(Strings.BACK_COMMAND);
            // Text is rendered as HTML only when retry is set and the text contains a tag.
            this.view.showDialog(result.text, !result.isRetry() ? false : AppUtils.containsHtmlTag(result.getText()));
            this.view.showErrors(hints);
            this.view.showWarnings(result.getLabels());

            return;
        }

        if(result.isAdvancing())
        {
            // previousValues must be non-empty here, because the first value is taken as the
            // user's original text.
            String text = previousValues.values().iterator().next();

            // e.g. input {k:"fees"}, auto-advance set, and "fees" classifies to a node:
            // currentEntry is cleared and the text is replayed without title validation, so it
            // reaches the classifier route.
            if(result.isAutoAdvance() && previousValues.size() == 1 && text.length() > 1 && findEntry(text) != null)
            {
                this.currentEntry = null;

                onInput(text, false);

                return;
            }
            else
            {
                hints = new ArrayList<String>();

                hints.add(Strings.BACK_COMMAND);

                if(!result.isShowPrompt())
                {
                    // The retry command re-shows currentEntry through onInput.
                    if(result.isWarn())
                        hints.add(Strings.RETRY_COMMAND);

                    this.view.showDialog(result.getText(), !result.isRetry() ? false : AppUtils.containsHtmlTag(result.getText()));
                    this.view.showErrors(hints);
                }
                else
                {
                    // In this route the retry flag alone decides HTML rendering.
                    this.view.showDialog(result.getText(), result.isRetry());
                    showEntry(this.currentEntry, hints, null);
                }
            }
        }
        else
        {
            if(!result.isShowPrompt())
            {
                this.view.showDialog(result.getText(), !result.isRetry() ? false : AppUtils.containsHtmlTag(result.getText()));
                // With no advance and no prompt, the flow ends and the start menu is shown.
                showStart(Strings.START_COMMAND);
            }
            else
            {
                hints = new ArrayList<String>();

                hints.add(Strings.BACK_COMMAND);

                this.view.showDialog(result.getText(), result.isRetry());
                showEntry(this.currentEntry, hints, null);
            }
        }

        if(result.isRestartApp())
        {
            AlertDialog.Builder restartAlert = new AlertDialog.Builder(this.view.getContext());
            restartAlert.setMessage(Strings.RESTART_MESSAGE);
            restartAlert.setTitle("Restart Application");
            restartAlert.setPositiveButton("Restart Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Terminates the process when the button is pressed; the dialog cannot be
                    // dismissed otherwise.
                    System.exit(0);
                }
            });

            restartAlert.setCancelable(false);

            restartAlert.show();
        }


        result.isClosed();
    }

    public void clearEntries()
    {
        this.entriesByKey.clear();
    }

    public ChatNode findEntryByName(String name)
    {
        // Linear search in insertion order that returns the first node with that name, or null.
        for(ChatNode entry: this.entriesByKey.values())
        {
            if(entry.getName().equals(name))
                return entry;
        }

        return null;
    }

    public boolean isReady(ChatNode entry)
    {
        // True only while applyResult has left a pending field and values on a node that has
        // fields.
        return entry != null && entry.getFields().size() > 0 && entry.pendingField != null && entry.pendingValues != null;
    }

    public boolean isTextEntry(ChatNode entry)
    {
        return entry != null && entry.getFields().size() == 1 && (entry.getFields().get(0).type.equals(ChatResult.FieldType.TEXT) || entry.getFields().get(0).type.equals(ChatResult.FieldType.COMBO));
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * Input maps node key to display title, and the output maps title to node in the same order.
     * Two keys with the same title keep the later node.
     */
    public Map<String, ChatNode> mapEntries(Map<String, String> entries)
    {
        Map<String, ChatNode> menuEntries = new LinkedHashMap<String, ChatNode>();

        for(String key: entries.keySet())
        {
            if(!this.entriesByKey.containsKey(key))
                continue;

            this.entriesByKey.get(key).getTitle();

            menuEntries.put(entries.get(key), this.entriesByKey.get(key));
        }

        return menuEntries;
    }

    public void submitInput(Map<String, String> previousValues)
    {
        // The copy keeps only this submission's values for applyResult, while values may grow by
        // merging into the pending map.
        Map<String, String> input = new LinkedHashMap<String, String>(previousValues);
        Map<String, String> values = previousValues;

        if(isReady(this.currentEntry))
        {
            for(String key: values.keySet())
                this.currentEntry.pendingValues.put(key, values.get(key));

            values = this.currentEntry.pendingValues;
            // Pending state is cleared before handling, so the next input is an answer again only
            // if the result asks for another field.
            this.currentEntry.pendingValues = null;
            this.currentEntry.pendingField = null;
        }

        // Effectively final alias so the listener can capture the merged values.
        Map<String, String> resolved = values;

        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(ActionResult result) {
                applyResult(input, resolved, result);
            }
        };

        // currentEntry must be non-null when this runs.
        ActionResult result = ActionRouter.handle(this.view.getContext(), currentEntry.getName(), values, this.keyMode, listener);

        // A complete result only shows its text and leaves the menu and current node unchanged.
        if(!result.isComplete())
        {
            applyResult(input, values, result);
        }
        else
        {
            this.view.showDialog(result.getText(), false);
        }
    }

    /**
     * The order of checks matters: retry before back, and menu titles before field answers. So a
     * typed title navigates away even during a pending form, but only when validateInput is true,
     * and the replay from applyResult passes false.
     */
    public void onInput(String inputText, boolean validateInput)
    {
        if(isRetryCommand(inputText) && this.currentEntry != null)
        {
            List<String> hints = new ArrayList<String>();

            hints.add(Strings.BACK_COMMAND);

            showEntry(this.currentEntry, hints, null);
        }
        else if(isBackCommand(inputText))
            showStart(Strings.START_COMMAND);
        else if (validateInput && this.visibleEntries.containsKey(inputText))
            showEntry(this.visibleEntries.get(inputText), null, null);
        else if(isReady(this.currentEntry))
        {
            Map<String, String> values = new LinkedHashMap<String, String>();

            values.put(currentEntry.pendingField.key, inputText);

            submitInput(values);
        }
        else if(isTextEntry(this.currentEntry))
        {
            Map<String, String> values = new LinkedHashMap<String, String>();

            values.put(this.currentEntry.getFields().get(0).key, inputText);

            submitInput(values);
        }
        else
        {
            ArrayList<ChatNode> matches = new ArrayList<ChatNode>();
            ChatNode match = findBestEntry(inputText, matches);
            Map<String, String> values;

            if (match == null)
            {
                // Key and PIN formats are checked on the upper-cased text.
                String text = inputText.toUpperCase();

                // Input that looks like an activation key is submitted directly
                if(ActivationManager.isValidKeyFormat(text))
                {
                    // The key is submitted at once under ACTIVATION_KEY with key mode on, skipping
                    // the prompt.
                    match = findEntryByName("activation_key");

                    values = new LinkedHashMap<String, String>();

                    values.put(Strings.ACTIVATION_KEY, text);

                    this.currentEntry = match;
                    this.keyMode = true;

                    submitInput(values);

                    return;
                }

                if(PinActivation.isValidPin(text))
                {
                    match = findEntryByName("activation_pin");
                    showEntry(match, null, null);
                    return;
                }
            }

            if(match == null)
            {
                // With no node and no recognised format, a stored solution is tried. If none
                // exists, showEntry(null) shows the lost message.
                ActionResult actionResult = ActionRouter.loadSolution(inputText);

                if(actionResult != null)
                {
                    if(actionResult.getHints().size() > 0)
                        showKeys(actionResult.getHints());

                    if(actionResult.getText().length() > 0)
                    {
                        this.view.showDialog(actionResult.getText(), true);
                    }

                    return;
                }

                showEntry(match, null, null);
                return;
            }

            // The node is submitted directly only when every one of its fields got a value, e.g. 2
            // fields and 2 params. With 2 fields and 1 param the node is shown with the extra
            // matches.
            values = ActionRouter.buildParams(match.getName(), inputText, this.entityClassifier);

            if(match.getFields().size() > 0 && match.getFields().size() == values.size())
            {
                this.currentEntry = match;
                this.keyMode = true;

                submitInput(values);
            }
            else
                showEntry(match, null, matches);
        }
    }

    public void reset()
    {
        // Clears any half-filled form on the current node so it cannot catch later input.
        this.visibleEntries.clear();

        if(this.currentEntry != null)
        {
            this.currentEntry.pendingField = null;
            this.currentEntry.pendingValues = null;
        }

        currentEntry = null;
    }

    public void showStart(String text)
    {
        reset();

        List<String> hints = new ArrayList<String>();

        // A new map replaces the one reset cleared, filled with the default nodes keyed by title.
        this.visibleEntries = new LinkedHashMap<String, ChatNode>();

        for(int i = 0; i < defaultEntries.size(); i++)
        {
            hints.add(defaultEntries.get(i).getTitle());
            this.visibleEntries.put(defaultEntries.get(i).getTitle(), defaultEntries.get(i));
        }

        // Empty text falls back to the welcome message from resources.
        if(text.length() == 0)
            text = this.welcomeText;

        this.view.showDialog(text, false);
        this.view.showErrors(hints);
        this.view.showEmpty();
    }
}
