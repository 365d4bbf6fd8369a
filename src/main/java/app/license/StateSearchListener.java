/*
 * Handles the outlet form's proceed tap by checking the chosen state and city. When they pass, it
 * disables the button and starts the search through OutletPurchase, with a StateSearchCallback
 * that restores the button.
 */
package app.license;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

class StateSearchListener implements View.OnClickListener
{
    final Spinner stateSpinner;
    final EditText cityField;
    final Button proceedButton;
    final TextView resultView;
    final PayOptionsAdapter adapter;
    
    
    StateSearchListener(PayOptionsAdapter adapter, Spinner stateSpinner, EditText cityField, Button button, TextView resultView)
    {
        this.adapter = adapter;
        this.stateSpinner = stateSpinner;
        this.cityField = cityField;
        this.proceedButton = button;
        this.resultView = resultView;
    }
    
    @Override
    public void onClick(View v)
    {
        // Built before the placeholder check because construction only trims the texts; nothing is
        // sent until submitPurchase.
        OutletPurchase outletPurchase = new OutletPurchase(stateSpinner.getSelectedItem().toString(),
                cityField.getText().toString());

        // Position 0 is the placeholder state entry, which would otherwise reach validateInput as
        // a state name.
        if (stateSpinner.getSelectedItemPosition() == 0)
        {
            Toast.makeText(v.getContext(), "The state you provided is not valid. Please correct it before you retry.", Toast.LENGTH_LONG).show();
        }
        else if (!outletPurchase.validateInput())
        {
            Toast.makeText(v.getContext(), outletPurchase.message, Toast.LENGTH_LONG).show();
        }
        else
        {
            // The button is disabled only after validation passes, so rejected input leaves it
            // usable.
            adapter.setButtonProcessing(proceedButton, false);
            final StateSearchCallback callback = new StateSearchCallback(this, v);

            outletPurchase.submitPurchase(v.getContext(), callback);
        }
    }
}
