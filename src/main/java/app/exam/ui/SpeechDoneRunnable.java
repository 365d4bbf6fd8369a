/*
 * Runs on the UI thread after an utterance finishes and returns the listener's speech button to
 * idle.
 */
package app.exam.ui;

class SpeechDoneRunnable implements Runnable {
    final SpeechProgressListener listener;

    SpeechDoneRunnable(SpeechProgressListener utteranceProgressListener) {
        listener = utteranceProgressListener;
    }

    @Override
    public void run() {
        listener.fragment.setSpeechActive(listener.button, false);
    }
}
