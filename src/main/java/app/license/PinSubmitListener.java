/*
 * Handles a Proceed tap on the PIN screen. It upper-cases and trims the PIN and phone, lets
 * PinActivation validate them, and shows the offline SMS dialog when there is no connection.
 * Otherwise it disables the button and starts the request with a PinCallback that restores it.
 */
package app.license;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;
import com.qualera.gen.HttpClient;

class PinSubmitListener implements View.OnClickListener {

    final EditText pi;
    final EditText pn;
    final Button b;

    PinSubmitListener(ActivationPinFragment activationPinFragment, EditText pi, EditText pn, Button b) {
        this.pi = pi;
        this.pn = pn;
        this.b = b;
    }

    public void onClick(View v) {
        // get the key
        String pin = pi.getText().toString().toUpperCase().trim();
        String phone = pn.getText().toString().toUpperCase().trim();

        // activation manager
        PinActivation a = new PinActivation(pin, phone);

        // validate input
        if (!a.validateInput()){
            // A duration of 0 is Snackbar.LENGTH_LONG; the text is the reason validateInput left
            // in message.
            Snackbar.make(v, a.message, 0).show();
            return;
        }

        //  check internet connection
        if (!HttpClient.isConnected()){
            PinActivation.showOfflineDialog(v.getContext(), pin);
            return;
        }

        PinCallback callback = new PinCallback(this, v, pin);

        // The button is disabled before sending so a second tap cannot start a duplicate request;
        // PinCallback re-enables it for both outcomes.
        b.setText("PROCESSING...");
        b.setEnabled(false);

        a.requestActivation(v.getContext(), callback);
    }
}
