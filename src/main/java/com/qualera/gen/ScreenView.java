/*
 * View contract for an activation screen. It can show chat results, an empty state, messages,
 * errors, warnings or a progress dialog, run code on the UI thread and hand back its presenter.
 */
package com.qualera.gen;

import android.content.Context;

import app.activation.ActivationFlow;
import app.activation.ChatResult;

import java.util.List;

public interface ScreenView {
    void runOnUiThread(Runnable runnable);
    Context getContext();
    void showItems(List<ChatResult> list);
    void showEmpty();
    void showMessage(String msg);
    void showErrors(List<String> list);
    void showWarnings(List<String> list);
    void showDialog(String msg, boolean indeterminate);
    ActivationFlow getPresenter();
}
