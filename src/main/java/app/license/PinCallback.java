/*
 * Receives the result of a PIN activation request. For either outcome it first re-enables the
 * Proceed button that PinSubmitListener disabled, then shows the result. A failure whose text
 * equals the offline message opens PinActivation's SMS fallback dialog. Other failures, and all
 * successes, go through ActivationManager.showDialog, where a success dialog ends the app.
 */
package app.license;

import android.view.View;

import com.qualera.gen.HttpClient;

class PinCallback implements  HttpClient.HttpCallback{

    final PinSubmitListener listener;
    final View view;
    final String pin;

    PinCallback(PinSubmitListener listener, View view, String pin) {
        this.listener = listener;
        this.view = view;
        this.pin = pin;
    }

    /**
     * Restores the label and enabled state that PinSubmitListener changed before sending.
     */
    private void resetButton(){
        listener.b.setText("Proceed");
        listener.b.setEnabled(true);
    }

    @Override
    public void onFailure(String message) {
        resetButton();

        String offline = "It seems your device is not connected to the internet." +
                " We need to check if your PIN is valid. You can either connect to the " +
                "internet and try again or send your request via SMS. If you choose to send " +
                "your request via SMS, you will most likely get a reply containing your " +
                "activation key within a minute.";

        // Requires a character-for-character match with this text; any other wording falls through
        // to the plain error dialog.
        if (message.equals(offline)){
            PinActivation.showOfflineDialog(view.getContext(), pin);
        }else{
            ActivationManager.showDialog(view.getContext(), message, false);
        }
    }

    @Override
    public void onSuccess(String message) {
        resetButton();
        ActivationManager.showDialog(view.getContext(), message, true);
    }
}
