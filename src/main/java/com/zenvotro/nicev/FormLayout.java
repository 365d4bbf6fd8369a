/*
 * Builds a vertical form inside a ScrollView out of rows of views laid side by side. Each added
 * view goes into the current row, or a new row starts when one is asked for or when the view's
 * share of the width no longer fits. The constructor runs init, which creates the content column,
 * wraps it in the scroll view and opens the first row, so addView can be called right away.
 * Callers put getScrollView into their own layout. Every added view is also stored in a map under
 * a given or generated key, and addInputBox builds a labelled box holding a Spinner and places it
 * through addView.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormLayout {
    private LinearLayout currentRow;
    private float margin = 0;
    /**
     * Share of the current row's width still free. It starts at 1.0 for a new row and falls as
     * weighted views are added, and it is compared against the fractional weights passed to
     * addView.
     */
    private float remainingWeight;
    private LinearLayout content;
    private View scrollView;
    private float textSize = 16;
    private int focusColor = Color.GREEN,  unfocusColor = Color.DKGRAY;
    private int errorColor = Color.RED;
    /**
     * Key-to-view map filled by addView. A repeated key replaces the entry, while the earlier view
     * stays in its row.
     */
    private Map<String, View> views;
    private Context context;

    /**
     * Appends the first unused integer to the view's canonical class name, so the first unnamed
     * view of a class gets suffix _0 and the next gets _1. Only the map is checked, so explicit
     * keys in the same form are skipped too.
     */
    private String generateKey(View v){
        String base = v.getClass().getCanonicalName() + "_";
        int i = 0;
        while(this.views.containsKey(base + i)){
            i++;
        }
        return base + i;
    }

    private LinearLayout newRow(){
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // A sum of 100 matches addView multiplying each fractional weight by 100, so two views of
        // weight 0.5 fill the row exactly.
        layout.setWeightSum(100);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The float margin is cast to int before multiplying. With density 2.0 the margin is 8,
        // giving 32 px side margins and a 16 px gap above each row.
        params.leftMargin = ((int)this.margin * 4);
        params.rightMargin = ((int)this.margin * 4);
        params.topMargin = ((int)this.margin * 2);
        this.content.addView(layout, params);
        layout.setLayoutParams(params);
        this.currentRow = layout;
        // Each new row resets the free share to a whole row.
        this.remainingWeight = 1.0f;
        return this.currentRow;
    }
    private void init(){
        // The base margin is 4 dp converted to pixels using the system display metrics, not the
        // context's.
        this.margin = 4.0f * Resources.getSystem().getDisplayMetrics().density;
        int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        this.views = new HashMap<>();

        this.content = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.content.setLayoutParams(params);
        this.content.setOrientation(LinearLayout.VERTICAL);

        ScrollView sv = new ScrollView(this.getContext());
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sv.setPadding(0, 0, 0,
                (int)(14 * Resources.getSystem().getDisplayMetrics().density));
        // The content column must exist before newRow, because newRow adds rows to it.
        sv.addView(this.content, params);

        this.scrollView = sv;

        // Create first row
        this.newRow();
    }


    public FormLayout(Context context){

        this.context = context;

        this.init();

    }

    public String addView(View view, float weight, boolean newRow, String key) {
        if(key == null || key.length() == 0)
            key = this.generateKey(view);
        // If force new-row is set and the current one has at
        // least one item, create a new one.
        if(newRow && this.currentRow.getChildCount() > 0){
            this.newRow();
        }

        if(weight > 0){
            // If the element's weight is greater than the remaining weight, create a new row.
            if( weight > this.remainingWeight){
                this.newRow();
            }
            // The view is attached before its params are read, because LinearLayout gives it
            // LinearLayout.LayoutParams (defaults if it had none), and the cast below relies on
            // that.
            this.currentRow.addView(view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Width 0 lets the row divide its width by weight alone; for example, weight 0.25
            // becomes 25 of the row's 100.
            params.width = 0;
            params.weight = 100 * weight;
            params.leftMargin = (int)this.margin;
            params.rightMargin = (int)this.margin;
            view.setLayoutParams(params);
            // After a 0.6 view, only 0.4 remains, so a following 0.5 view moves to a new row.
            this.remainingWeight -= weight;
        } else {
            // Views with zero or negative weight keep their own width and use none of the row's
            // share, so they never start a row themselves.
            this.currentRow.addView(view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.leftMargin = (int)this.margin;
            params.rightMargin = (int)this.margin;
            view.setLayoutParams(params);
        }
        this.views.put(key, view);

        return key;
    }

    public WrappedInputBox addInputBox(String label, float weight, int height, List<String> choices,
                                       String initialChoice, boolean newRow, String key,
                                       AdapterView.OnItemSelectedListener onItemChanged) {
        WrappedInputBox textBox = new WrappedInputBox(this.getContext());
        textBox.setFocusColor(this.focusColor);
        textBox.setUnfocusColor(this.unfocusColor);
        textBox.setErrorColor(this.errorColor);
        // Set the default width and height.

        textBox.setLayoutParams(new LinearLayout.LayoutParams(100, height));

        Spinner spinner = new Spinner(this.getContext());
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this.getContext(), android.R.layout.simple_spinner_dropdown_item, choices);
        spinner.setAdapter(adapter);
        if(initialChoice != null && initialChoice.length() > 0){
            // getPosition finds the first matching choice, and passing false selects it without
            // animation.
            spinner.setSelection(adapter.getPosition(initialChoice), false);
        }
        textBox.setText(label);
        textBox.setTextSize(this.textSize);
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(80,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        spinner.setLayoutParams(spinnerParams);

        textBox.addView(spinner, spinnerParams);
        // The box is placed only after the spinner is inside it, and the listener is attached
        // after placement and after the initial selection.
        this.addView(textBox, weight, newRow, key);
        if(onItemChanged != null) {
            spinner.setOnItemSelectedListener(onItemChanged);
        }
        return textBox;
    }

    public View getScrollView() {
        return scrollView;
    }

    public Map<String, View> getViews() {
        // Returns the live map, so changes made by callers affect it here too.
        return views;
    }

    public Context getContext() {
        return this.context;
    }
}
