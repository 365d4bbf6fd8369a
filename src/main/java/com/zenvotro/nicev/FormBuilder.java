/*
 * Builds an AlertDialog whose content is a scrollable vertical stack of horizontal rows, and
 * offers helpers that create a control, often wrapped in a labelled WrappedInputBox, then pass it
 * to addToRow. addToRow places each control in the current row by width fraction, starts a new row
 * when the fraction does not fit, and records the view under a key. collectValues later reads
 * those keyed views back as strings. The constructor runs init, which creates the root, the key
 * map and the first row before any add call can use them. textSize and focusColor only affect
 * controls added after they are set.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormBuilder extends AlertDialog.Builder
{
    /**
     * Vertical container inside the scroll view; every row created by newRow is added to it.
     */
    private LinearLayout root;
    /**
     * Row that receives the next control; remainingWeight is the fraction, from 0 to 1, of its
     * width still free.
     */
    private LinearLayout currentRow;
    private float remainingWeight;
    /**
     * Spacing in pixels; init sets it to 4dp and it drives the row and control margins.
     */
    private float gap = 0;
    private float textSize = 16;
    /**
     * 0 means no custom focus color, so the wrapped boxes keep their own default.
     */
    private int focusColor = 0;
    /**
     * Key to placed view; collectValues walks this map, so a key reused in addToRow replaces the
     * earlier entry while that view stays on screen.
     */
    private Map<String,View> views;

    public FormBuilder(Context context)
    {
        super(context);
        init();
    }

    /**
     * Class canonical name plus the smallest unused index, e.g. the first CheckBox gets
     * "android.widget.CheckBox_0" and the next "_1"; the key is only taken once addToRow puts the
     * view in the map.
     */
    private String uniqueKey(View view)
    {
        String prefix = view.getClass().getCanonicalName()+"_";
        int index = 0;
        while(views.containsKey(prefix+index)) index++;
        return prefix+index;
    }

    private LinearLayout newRow()
    {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Sum 100 matches addToRow multiplying width ratios by 100, so a ratio of 0.5 becomes
        // weight 50 and half the row.
        row.setWeightSum(100);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The cast applies to gap before multiplying: with gap 8.0 px the side margins are 32 px
        // and the top margin 16 px.
        params.leftMargin = (int)gap*4;
        params.rightMargin = (int)gap*4;
        params.topMargin = (int)gap*2;
        root.addView(row,params);
        row.setLayoutParams(params);
        currentRow = row;
        // A fresh row has its full width free.
        remainingWeight = 1.0f;
        return row;
    }

    private void init()
    {
        // 4dp in pixels, e.g. 8 px at density 2.
        gap = 4*Resources.getSystem().getDisplayMetrics().density;
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        views = new HashMap<>();
        root = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(params);
        root.setOrientation(LinearLayout.VERTICAL);
        // Add scroll view
        ScrollView sv = new ScrollView(getContext());
        ViewGroup.LayoutParams sv_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        sv.setLayoutParams(sv_params);
        sv.addView(root,params);
        // add sv to dialog
        setView(sv);
        // Guarantees addToRow always has a currentRow.
        newRow();
    }

    public WrappedInputBox addSpinnerArray(String label, float weight, int height, String[] options, String selected, boolean forceNewRow, String key)
    {
        List<String> options_list = new ArrayList<>();
        for(String option : options) options_list.add(option);
        return addSpinner(label,weight,height,options_list,selected,forceNewRow,key);
    }

    /**
     * Shows the string p as a plain TextView inside a labelled box with no feedback line;
     * collectValues only reads EditText, Spinner and CheckBox, so this box adds no entry to its
     * map.
     */
    public WrappedInputBox addLabeledBox(String label, float weight, int height, String p, boolean newRow, String key)
    {
        WrappedInputBox inputBox = new WrappedInputBox(getContext());
        if (focusColor != 0) inputBox.setFocusColor(focusColor);
        // When weight is positive, addToRow replaces this 100 px width with 0 and a weight.
        inputBox.setLayoutParams(new LinearLayout.LayoutParams(100,height));
        TextView tv = new TextView(getContext());
        tv.setTextSize(textSize);
        tv.setText(p);
        tv.setGravity(Gravity.CENTER_VERTICAL); // vertically centered text
        inputBox.setText(label);
        inputBox.setTextSize(textSize);
        WrappedInputBox.LayoutParams input_params = new WrappedInputBox.LayoutParams(80,height/2);
        tv.setLayoutParams(input_params);
        // Without feedback the box divides its height into 6 units instead of 8, giving the
        // outline more room.
        inputBox.setAddFeedback(false); // don't add feedback string
        inputBox.addView(tv,input_params);
        addToRow(inputBox,weight,newRow,key);
        return inputBox;
    }

    /**
     * A WrappedInputBox is unwrapped to its first child, then EditText text, the Spinner's
     * selected item or the CheckBox state ("true" or "false") becomes the value; other views, such
     * as text views or separators, are left out. HashMap order is not the order of adding.
     */
    public Map<String, String> collectValues()
    {
        Map<String,String> map = new HashMap<>();
        String key;
        View view;
        for(String k:views.keySet())
        {
            key=k;
            view = views.get(key);
            if (view instanceof WrappedInputBox)
            {
                WrappedInputBox box = (WrappedInputBox) view;
                // The first child is the input control, as in WrappedInputBox.getInputBox.
                if (box.getChildCount() > 0)
                    view = box.getChildAt(0);
            }
            if(view instanceof EditText) map.put(key, ((EditText)view).getText().toString());
            else if(view instanceof Spinner) map.put(key,((Spinner)view).getSelectedItem().toString());
            else if(view instanceof CheckBox) map.put(key,String.valueOf(((CheckBox)view).isChecked()));
        }
        return map;
    }

    public void setFocusColor(int focusColor)
    {
        this.focusColor = focusColor;
    }

    /**
     * Value is in sp: both TextView.setTextSize and WrappedInputBox.setTextSize scale it by the
     * display.
     */
    public void setTextSize(float size)
    {
        textSize =size;
    }

    public CheckBox addCheckBox(String caption, float weight, int height, boolean isChecked, boolean goToNewRow, String key)
    {
        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setTextSize(textSize);
        checkBox.setText(caption);
        checkBox.setChecked(isChecked);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80,LinearLayout.LayoutParams.WRAP_CONTENT);
        checkBox.setLayoutParams(params);
        addToRow(checkBox,weight,goToNewRow,key);
        return checkBox;
    }

    public TextView addTextView(float weight, String text, boolean goToNewRow, String key)
    {
        TextView textView = new TextView(getContext());
        textView.setTextSize(textSize);
        textView.setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80,LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        addToRow(textView,weight,goToNewRow,key);
        return textView;
    }

    /**
     * Returns the generated key so the caller can find the view's value in collectValues.
     */
    public String addView(View view, float widthRatio, boolean addNewRow)
    {
        String key = uniqueKey(view);
        return addToRow(view,widthRatio,addNewRow,key);
    }

    /**
     * A ratio above 0 claims that fraction of a row; if it exceeds what remains, a new row starts
     * first. E.g. ratios 0.5, 0.3, 0.4: the first two share a row with 0.2 left, and 0.4 > 0.2, so
     * the third opens a row that then has 0.6 left. A ratio of 0 or less keeps the view's own
     * width and uses no weight.
     */
    public String addToRow(View view, float widthRatio, boolean addNewRow, String key)
    {
        if(key==null || key.length()==0) key = uniqueKey(view);
        // Skipped on an empty row, so forcing a new row never leaves a blank one.
        if(addNewRow && currentRow.getChildCount()>0) newRow();
        if(widthRatio>0)//add to same row
        {
            if(widthRatio>remainingWeight) newRow();
            currentRow.addView(view);
            // After currentRow.addView the row has given the view LinearLayout.LayoutParams, so
            // this cast holds.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
            // Width 0 lets the weight decide, e.g. ratio 0.25 gives weight 25 of 100.
            params.width = 0;params.weight=widthRatio*100;
            params.leftMargin= (int)gap;
            params.rightMargin= (int)gap;
            view.setLayoutParams(params);
            remainingWeight -= widthRatio;
        }
        else // assume full row
        {
            currentRow.addView(view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
            params.leftMargin= (int)gap;
            params.rightMargin= (int)gap;
            view.setLayoutParams(params);
        }
        views.put(key,view);
        return key;
    }

    public WrappedInputBox addEditText(String label, float weight, int height, String text, boolean goToNewRow, String key)
    {
        WrappedInputBox inputBox = new WrappedInputBox(getContext());
        if (focusColor != 0) inputBox.setFocusColor(focusColor);
        LinearLayout.LayoutParams input_params = new LinearLayout.LayoutParams(100,height);
        inputBox.setLayoutParams(input_params);
        EditText edt = new EditText(getContext());
        edt.setTextSize(textSize);
        edt.setText(text);
        // Drops the EditText's own underline, so the box's drawn outline is the only border.
        edt.setBackground(null);
        inputBox.setText(label);
        inputBox.setTextSize(textSize);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80,RelativeLayout.LayoutParams.WRAP_CONTENT);
        edt.setLayoutParams(params);
        inputBox.addView(edt,params);
        addToRow(inputBox,weight,goToNewRow,key);
        return inputBox;
    }

    public WrappedInputBox addSpinner(String label, float weight, int height, List<String> options, String selected, boolean goToNewRow, String key)
    {
        WrappedInputBox inputBox = new WrappedInputBox(getContext());
        if (focusColor != 0) inputBox.setFocusColor(focusColor);
        LinearLayout.LayoutParams input_params = new LinearLayout.LayoutParams(100,height);
        inputBox.setLayoutParams(input_params);
        // Add spinner
        Spinner combo = new Spinner(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, options);
        combo.setAdapter(adapter);
        // With no selected value the spinner keeps its initial selection.
        if(selected!=null && selected.length()>0) combo.setSelection(adapter.getPosition(selected));
        inputBox.setText(label);
        inputBox.setTextSize(textSize);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80,RelativeLayout.LayoutParams.WRAP_CONTENT);
        combo.setLayoutParams(params);
        inputBox.addView(combo,params);
        addToRow(inputBox,weight,goToNewRow,key);
        return inputBox;
    }
}
