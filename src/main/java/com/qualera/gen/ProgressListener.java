/*
 * Callback receiving the finished Workings object.
 */
package com.qualera.gen;

import app.stats.Workings;

public interface ProgressListener {
    void onFinished(Workings workings);
}
