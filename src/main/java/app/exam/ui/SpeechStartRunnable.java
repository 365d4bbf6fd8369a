/*
 * Runs on the UI thread when an utterance starts and marks the listener's speech button active.
 */
package app.exam.ui;

class SpeechStartRunnable implements Runnable {
    final SpeechProgressListener listener;

    SpeechStartRunnable(SpeechProgressListener utteranceProgressListener) {
        listener = utteranceProgressListener;
    }

    @Override
    public void run() {
        listener.fragment.setSpeechActive(listener.button, true);
    }
}
