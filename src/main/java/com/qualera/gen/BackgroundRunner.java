package com.qualera.gen;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundRunner {
    private TaskCallback listener;

    public interface TaskCallback {
        void onPreExecute();
        void doInBackground();
        void onPostExecute();
    }

    public BackgroundRunner(TaskCallback listener) {
        this.listener = listener;
    }

    /**
     * onPreExecute runs on the calling thread before the work is queued. doInBackground runs on a
     * new worker thread, and onPostExecute is posted to the main looper afterwards. If
     * doInBackground throws, onPostExecute never runs.
     */
    public void runInBackground() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        listener.onPreExecute();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPostExecute();
                    }
                });
            }
        });
    }
}
