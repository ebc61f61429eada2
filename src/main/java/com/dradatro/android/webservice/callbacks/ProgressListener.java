package com.dradatro.android.webservice.callbacks;

/**
 * A NetworkListener that is also told how far a longer job has come.
 */
public interface ProgressListener extends NetworkListener {
    void updateProgress(int progress);

    void updateProgress(int current, int max);

    void updateStatusText(int id, String text);
}
