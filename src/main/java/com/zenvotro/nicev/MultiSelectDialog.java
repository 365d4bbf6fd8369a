/*
 * Shows a list of options as checkboxes in a FormBuilder dialog, with an optional Select All box,
 * locked options shown checked and disabled, and preselected options checked. On Okay it builds
 * the result from the locked items plus checked options, checks the minimum, maximum and exact
 * counts, and either passes the list to the callback or opens an error dialog. That error dialog's
 * Re-select calls show again, so the setters must be called before show to take effect.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectDialog
{
    /**
     * cancel runs from either Cancel button; onSelectionConfirmed runs only once every count check
     * passes.
     */
    public interface SelectionCallback
    {
        void cancel();
        void onSelectionConfirmed(List<String> items);
    }
    private Context context;
    private SelectionCallback callback;
    private List<String> options;
    private List<String> selectedItems;
    private List<String> lockedItems;
    private String title;
    /**
     * A min or max of 0, or an exact count of 0 or less, turns that check off.
     */
    private int minSelection=0;
    private int maxSelection=0;
    private int exactSelection=-1;
    private boolean selectAllEnabled=false;
    /**
     * Noun used at the end of each error message.
     */
    private String itemLabel = "items";

    public MultiSelectDialog(Context context,String title,List<String> options,SelectionCallback callback)
    {
        this.context=context;
        this.title=title;
        this.options=options;
        this.callback = callback;
        lockedItems=new ArrayList<>();
        selectedItems=new ArrayList<>();
    }

    /**
     * Not cancellable, so the user must choose Cancel, which calls callback.cancel, or Re-select,
     * which builds a fresh list dialog; since Okay already replaced selectedItems, that list
     * reopens with the boxes the user had checked.
     */
    private void showError(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) { callback.cancel(); }
        });
        builder.setTitle(title);
        builder.setPositiveButton("Re-select",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) { show(); }
        });
        builder.show();
    }

    /**
     * Every locked item goes into the result, even one that is not among the options.
     */
    public void setLockedItems(List<String> items){ lockedItems=items; }
    public void setExactSelection(int count) { exactSelection=count; }
    public void setSelectAllEnabled(boolean enabled) { selectAllEnabled=enabled; }
    public void setItemLabel(String label) { itemLabel=label; }
    public void setMaxSelection(int max) { maxSelection=max; }
    public void setMinSelection(int min) { minSelection=min; }
    /**
     * The Okay handler assigns a new list here instead of changing the one passed in.
     */
    public void setSelectedItems(List<String> items) { selectedItems=items; }

    public void show()
    {
        int n = options.size();
        FormBuilder fb = new FormBuilder(context);
        int height = (int)(30*Resources.getSystem().getDisplayMetrics().density); // 30dp
        // Filled by the loop below; the Select All listener reads it only when clicked, by which
        // time every slot is set.
        final CheckBox[] boxes = new CheckBox[n];
        if(selectAllEnabled)
        {
            // Toggles every option box, disabled locked ones included; the result still holds the
            // locked items because Okay adds them from lockedItems.
            fb.addCheckBox("Select All",1.f,height,false,true,null).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    for (CheckBox box : boxes)
                        box.setChecked(isChecked);
                }
            });
            // Add a line separator.
            LineTextView ltv = new LineTextView(context);
            ltv.setLineWidth(2);
            ltv.setTextColor(Color.GRAY);
            // Ratio 1 on a new row gives the separator the full width.
            fb.addView(ltv,1,true);
        }
        for(int i=0;i<n;i++)
        {
            String option = options.get(i);
            // true puts each option on its own row.
            CheckBox box = fb.addCheckBox(option,1.f,height,false,true,null);
            // disable and select a box if its option is in locked list.
            if(lockedItems.contains(option))
            {
                box.setChecked(true);
                box.setEnabled(false);
            }
            // select a box if its option is in selected list.
            if(selectedItems.contains(option)) box.setChecked(true);
            boxes[i]=box;
        }
        fb.setTitle(title);
        fb.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) { callback.cancel(); }
        });
        fb.setPositiveButton("Okay", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Update item selection states.
                selectedItems = new ArrayList<>();
                selectedItems.addAll(lockedItems);
                for(int i=0;i<n;i++)
                    if(boxes[i].isChecked())
                    {
                        String option = options.get(i);
                        if(!lockedItems.contains(option)) selectedItems.add(option);
                    }
                int m = selectedItems.size();
                // Checks run min, max, exact and only the first failure is shown: min 2, exact 3
                // and one item selected reports the minimum.
                if(minSelection>0 && m<minSelection)
                {
                    showError("You cannot select less than "+minSelection+" "+itemLabel);
                    return;
                }
                if(maxSelection>0 && m>maxSelection)
                {
                    showError("You cannot select more than "+maxSelection+" "+itemLabel);
                    return;
                }
                if(exactSelection>0 && m!=exactSelection)
                {
                    showError("You must select exactly "+exactSelection+" "+itemLabel);
                    return;
                }
                callback.onSelectionConfirmed(selectedItems);
            }
        });
        fb.show();
    }
}
