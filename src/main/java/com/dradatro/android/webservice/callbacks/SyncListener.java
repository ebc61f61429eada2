package com.dradatro.android.webservice.callbacks;

/**
 * A ProgressListener for a sync of several requests, told once when the sync has ended, and
 * when a sync or one of its requests was cancelled.
 */
public interface SyncListener extends ProgressListener {
    void onSyncFinished();

    void onCancelled();
}
