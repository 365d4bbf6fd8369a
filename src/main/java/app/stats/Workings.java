/*
 * Holds a solver's result: step lines, the final answer, display flags and an optional view.
 * getLines returns the view rendered as HTML first, then the workings block from
 * ExpressionHtml.buildBlock. When the app is not activated, only the first third of the lines is
 * shown, followed by a styled prompt to activate.
 */
package app.stats;

import android.view.View;

import com.qualera.gen.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class Workings{
    public List<String> lines = null;
    public String answer;
    /**
     * hasView is a flag the caller supplies and passes to buildBlock, while hasViewSet checks view
     * itself. So a Workings built with true but no container renders no view.
     */
    public boolean showSteps = true, showHeader = true, hasView = false;
    public String align = "left";
    public View view = null;

    public Workings(List<String> lines_, String answer_){
        init(lines_, answer_, false, null);
    }

    public Workings(List<String> lines_, String answer_, boolean hasView_){
        init(lines_, answer_, hasView_, null);
    }

    public Workings(List<String> lines_, String answer_, boolean hasView_, View container){
        init(lines_, answer_, hasView_, container);
    }

    private void init(List<String> lines_, String answer_, boolean hasView_, View container){
        lines = lines_;
        answer = answer_;
        hasView = hasView_;
        view = container;
    }

    public List<String> getLines(){
        List<String> results = new ArrayList<String>();
        if (hasViewSet()) results.add(getViewHtml());
        if (hasWorkings()) results.add(getWorkingsText());

        return results;
    }

    public String getWorkingsText(){
        if (lines.size() == 0) return "";
        String results, message;
        int count;
        List<String> parsed = lines;

        if (AppConfig.isActivated() != true){
            // Uses integer division: 7 lines show 2, and fewer than 3 show none. Copying the shown
            // lines leaves lines unchanged when the message is appended.
            count = lines.size() / 3;
            if (count == 0){
                parsed = new ArrayList<String>();
            } else{
                parsed = new ArrayList<String>(lines.subList(0, count));
            }

            message = "Please activate to view the remaining workings";
            // Each fillPlaceholder call takes the previous result, so the three wraps are applied
            // in this order.
            message = HtmlFormat.fillPlaceholder(message, HtmlFormat.whiteWrap);
            message = HtmlFormat.fillPlaceholder(message, HtmlFormat.starBoldWrap);
            message = HtmlFormat.fillPlaceholder(message, HtmlFormat.bangOutlineWrap);

            parsed.add(message);
        }

        results = ExpressionHtml.buildBlock(parsed, answer, align, showHeader, hasView, showSteps);
        return results;
    }

    /**
     * Both checks need lines to be non-null; the constructors store whatever list they are given.
     */
    public boolean hasWorkings(){ return lines.size() > 0; };

    public boolean hasViewSet(){ return view != null; }

    /**
     * answer must be non-null, since it is trimmed before the length test.
     */
    public boolean hasContent(){ return (answer.trim().length() > 0) || hasViewSet(); }

    public String getViewHtml(){ return (hasViewSet()) ? ExpressionHtml.renderViewAsHtml(view) : ""; };
}
