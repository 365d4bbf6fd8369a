/*
 * Relays text-to-speech progress callbacks to the UI thread, handing each posted runnable this
 * listener so it can reach the fragment and button.
 */
package app.exam.ui;

import android.speech.tts.UtteranceProgressListener;
import android.widget.ImageButton;

class SpeechProgressListener extends UtteranceProgressListener{
    final ImageButton button;
    final ExamFragment fragment;

    SpeechProgressListener(ExamFragment fragment, ImageButton defaultSpeechButton) {
        this.fragment = fragment;
        button = defaultSpeechButton;
    }

    @Override
    public void onStart(String s) {
        // Speech callbacks arrive off the main thread, so view work is posted to the UI thread.
        fragment.getActivity().runOnUiThread(new SpeechStartRunnable(this));
    }

    @Override
    public void onDone(String s) {
        fragment.getActivity().runOnUiThread(new SpeechDoneRunnable(this));
    }

    @Override
    public void onError(String s) {
        // Errors reuse the completion runnable, so the UI returns to its idle state either way.
        fragment.getActivity().runOnUiThread(new SpeechDoneRunnable(this));
    }
}
