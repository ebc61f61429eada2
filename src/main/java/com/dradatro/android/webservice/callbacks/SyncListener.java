package com.dradatro.android.webservice.callbacks;

/**
 * A ProgressListener for a sync of several requests, told once when the sync has ended.
 */
public interface SyncListener extends ProgressListener {
    void onSyncFinished();
}
