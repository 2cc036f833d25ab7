/*
 * Each start makes a new thread. onPreExecute runs on the thread calling start, and the handler
 * brings progress and completion back to the main thread.
 */
package com.zalnotor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a worker thread, between onPreExecute and onPostExecute, which run on the
 * main thread like onProgressUpdate.
 */
public abstract class MyAsyncTask {

    /**
     * Bound to the main looper, so posts from the worker run on the main thread whichever thread
     * built the task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void onPreExecute() {
    }

    public abstract void doInBackground();

    public void onPostExecute() {
    }

    public void onProgressUpdate(String... values) {
    }

    public final void publishProgress(final String... values) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    public void start() {
        // Runs before the worker starts, on the calling thread.
        onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doInBackground();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute();
                        }
                    });
                }
            }
        }).start();
    }
}
