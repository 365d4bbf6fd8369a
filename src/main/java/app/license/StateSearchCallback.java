/*
 * Reports an outlet search back to the form: both outcomes re-enable the proceed button, success
 * writes the server text into the result view, and failure shows it in a dialog.
 */
package app.license;

import android.view.View;

import com.qualera.gen.AppUtils;
import com.qualera.gen.HttpClient;

class StateSearchCallback implements HttpClient.HttpCallback
{
    final StateSearchListener listener;
    final View view;
    
    StateSearchCallback(StateSearchListener listener, View view)
    {
        this.listener = listener;
        this.view = view;
    }
    
    @Override
    public void onSuccess(String message)
    {
        listener.adapter.setButtonProcessing(listener.proceedButton, true);
        listener.resultView.setText(message);
    
    }
    
    @Override
    public void onFailure(String error)
    {
        listener.adapter.setButtonProcessing(listener.proceedButton, true);
        // The view is used only for its context.
        AppUtils.showDialog(view.getContext(), error, "Oops...");
    }
}
