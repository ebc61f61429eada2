/*
 * Runs an Android service that downloads a queue of files one at a time on background tasks, can
 * show a progress notification, and reports events to a single bound listener. A start intent
 * carries credentials, notification settings and a file list. enqueueFiles filters that list into
 * downloadQueue, and startDownloadTask launches a FileDownloadTask. Each task takes one file in
 * onPreExecute, downloads it to a .tmp file and renames it, then in onPostExecute either starts
 * the next task or reports the batch and stops the service. Listener calls are posted through
 * handler. Failures of disk space or connectivity abort the whole batch, while a corrupt file is
 * recorded as failed and the batch goes on.
 */
package com.dradatro.android.amazon.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.dradatro.android.amazon.AmazonDownloadHelper;
import com.dradatro.android.amazon.exceptions.FileCorruptException;
import com.dradatro.android.amazon.exceptions.NoInternetException;
import com.dradatro.android.amazon.files.ZipDownloadFile;
import com.dradatro.android.amazon.files.ZipUtil;
import com.dradatro.android.amazon.notification.ProgressBarNotification;
import com.dradatro.android.interfaces.AmazonDownloadHelperInterface;
import com.dradatro.android.interfaces.DownloadFile;
import com.dradatro.android.interfaces.NotEnoughDiskSpaceException;
import com.dradatro.android.roadbike.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AmazonDownload extends Service implements AmazonDownloadHelperInterface.Callbacks {
    AmazonDownloadHelperInterface downloadHelper;

    /**
     * Read by the worker task and by handler runnables, hence volatile; set to dummyListener
     * instead of null, so callbacks never need a null check.
     */
    volatile BoundAmazonDownloadListener listener;

    Handler handler;

    /**
     * Files that failed in the current batch; replaced by a new list when the batch ends, so the
     * next batch starts empty.
     */
    ArrayList<DownloadFile> failedDownloads;

    private Context context;

    /**
     * Pending files only: the file being downloaded has already been polled into
     * downloadHelper.currentFile.
     */
    private volatile ConcurrentLinkedQueue<DownloadFile> downloadQueue;

    /**
     * Files that completed in the current batch; drives notification progress and decides between
     * finish and error at the end of the batch, and is reset to 0 then.
     */
    private int finishedCount;

    /**
     * True from a task's onPreExecute until its onPostExecute, so startDownloadTask never runs two
     * tasks at once.
     */
    private volatile boolean isDownloading;

    private FileDownloadTask downloadTask;

    private final BoundAmazonDownloadListener dummyListener;

    private ProgressBarNotification notification;

    private int notificationIconId;

    private final IBinder binder;

    /**
     * Makes notification.start run once per batch rather than once per file; cleared when the
     * batch ends.
     */
    private boolean notificationStarted;

    private class FileDownloadTask extends AsyncTask<String, Void, Void> {
        /**
         * Set once a disk-space or connectivity failure has already reported the batch, so
         * onPostExecute neither reports it again nor replaces the error notification.
         */
        private boolean batchAborted;

        private FileDownloadTask() {
        }

        private Void downloadFile() {
            if (downloadHelper.currentFile != null) {
                DownloadFile currentFile = downloadHelper.currentFile;
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager) AmazonDownload.this.context.getSystemService("connectivity");
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // Connectivity is checked before each file, so a lost connection aborts the
                    // batch at the next file.
                    if (!(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting())) {
                        throw new NoInternetException();
                    }
                    // Downloading to a .tmp name and renaming afterwards means the final file only
                    // exists once its download has completed.
                    File tmpFile = new File(currentFile.getLocalUri().toString() + ".tmp");
                    File localFile = new File(currentFile.getLocalUri().toString());
                    downloadHelper.download(tmpFile, currentFile);
                    if (tmpFile.renameTo(localFile)) {
                        // Extraction errors are turned into FileCorruptException, which the outer
                        // catch treats as a skipped file.
                        if (currentFile instanceof ZipDownloadFile) {
                            try {
                                ((ZipDownloadFile) currentFile).extract();
                                currentFile.updateUris();
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // currentFile is a local copy, so the posted callback
                                        // reports this file even after the field is cleared in
                                        // onPostExecute.
                                        listener.onDownloadFinished(currentFile);
                                    }
                                });
                            } catch (Exception e) {
                                throw new FileCorruptException();
                            }
                        } else {
                            if (currentFile.mustUnzip()) {
                                ZipUtil.unzip(localFile.getParent(), localFile.getName());
                            }
                            currentFile.updateUris();
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    listener.onDownloadFinished(currentFile);
                                }
                            });
                        }
                        // Counted only after a successful rename and unzip.
                        finishedCount = finishedCount + 1;
                    } else {
                        tmpFile.delete();
                        throw new FileCorruptException();
                    }
                } catch (FileCorruptException e) {
                    e.printStackTrace();
                    // Records the failure and lets onPostExecute move on to the rest of the queue.
                    onFileFailedAndSkipped(downloadHelper.currentFile);
                } catch (NotEnoughDiskSpaceException e) {
                    batchAborted = true;
                    ArrayList failed = failedDownloads;
                    ArrayList pending = new ArrayList();
                    // The current file is added unless a queued file has the same download URI.
                    // For example, current A and queue [B, C] append A, B, C to the earlier
                    // failures.
                    if (!(downloadHelper.currentFile == null || containsDownload(downloadQueue, downloadHelper.currentFile))) {
                        pending.add(downloadHelper.currentFile);
                    }
                    pending.addAll(downloadQueue);
                    failed.addAll(pending);
                    // Captures the listener now, so the posted report goes to the listener present
                    // at failure time even if setListener or onUnbind swaps it.
                    BoundAmazonDownloadListener currentListener = listener;
                    handler.post(() -> currentListener.onDownloadsFinished(failed, e));
                    // An empty queue makes onPostExecute take the end-of-batch branch and skip
                    // starting another task.
                    downloadQueue.clear();
                    if (notification != null) {
                        notification.showError(e);
                    }
                    AmazonDownload.this.stopDownloadService();
                    e.printStackTrace();
                } catch (NoInternetException e) {
                    batchAborted = true;
                    ArrayList failed = failedDownloads;
                    ArrayList pending = new ArrayList();
                    if (!(downloadHelper.currentFile == null || containsDownload(downloadQueue, downloadHelper.currentFile))) {
                        pending.add(downloadHelper.currentFile);
                    }
                    pending.addAll(downloadQueue);
                    failed.addAll(pending);
                    BoundAmazonDownloadListener currentListener = listener;
                    handler.post(() -> currentListener.onDownloadsFinished(failed, e));
                    downloadQueue.clear();
                    if (notification != null) {
                        notification.showError(e);
                    }
                    AmazonDownload.this.stopDownloadService();
                    e.printStackTrace();
                } catch (CancellationException e) {
                    // A cancelled download returns without being counted as finished or failed.
                    return null;
                } catch (Exception e) {
                    // Any other error is only logged; the file is neither counted as finished nor
                    // added to failedDownloads.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected Void doInBackground(String... params) {
            return downloadFile();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            downloadHelper.currentFile = null;
            isDownloading = false;
            // Runs on the main thread. An empty queue ends the batch, and the notification shows
            // an error when no file finished, for instance when every file failed.
            if (downloadQueue == null || downloadQueue.size() <= 0) {
                if (notification != null && !batchAborted) {
                    if (finishedCount == 0) {
                        notification.showError(null);
                    } else {
                        notification.finish();
                    }
                }
                finishedCount = 0;
                notificationStarted = false;
                if (!batchAborted) {
                    // An aborted batch was already reported with its exception, so only a normal
                    // end reports here, with a null error.
                    listener.onDownloadsFinished(failedDownloads, null);
                }
                failedDownloads = new ArrayList();
                AmazonDownload.this.stopDownloadService();
                return;
            }
            // isDownloading was cleared above, so this starts a task for the next queued file.
            startDownloadTask();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Called before isDownloading is set and before the poll, so the queue still holds
            // this file. For example, finishedCount 2 and 3 queued give progress 3 of 5.
            updateNotificationProgress();
            isDownloading = true;
            // Yields null when the queue is empty, and downloadFile then does nothing.
            downloadHelper.currentFile = downloadQueue.poll();
        }
    }

    public class LocalBinder extends Binder {
        public final AmazonDownload getService() {
            return AmazonDownload.this;
        }

        /**
         * A null listener is replaced by dummyListener, and the new listener immediately receives
         * the current downloading state.
         */
        public final void setListener(BoundAmazonDownloadListener listener) {
            if (listener != null) {
                AmazonDownload.this.listener = listener;
            } else {
                AmazonDownload.this.listener = dummyListener;
            }
            notifyListener();
        }
    }

    public AmazonDownload() {
        this.downloadQueue = new ConcurrentLinkedQueue();
        this.failedDownloads = new ArrayList();
        this.finishedCount = 0;
        this.isDownloading = false;
        this.dummyListener = new DummyBoundAmazonDownloadListener();
        this.binder = new LocalBinder();
        this.notificationStarted = false;
    }

    final void updateNotificationProgress() {
        // notifications can be disabled via the start intent
        if (this.notification == null) {
            return;
        }
        // Progress is the position of the file being worked on, one past those finished.
        this.notification.setProgress(this.finishedCount + 1);
        // Finished plus pending, plus one for a file in flight. For example, 1 finished, 2 queued
        // and downloading give progress 2 of 4.
        int size = this.finishedCount + this.downloadQueue.size();
        if (this.isDownloading) {
            size++;
        }
        this.notification.setMax(size);
    }

    private void enqueueFiles(Collection<? extends DownloadFile> list) {
        for (DownloadFile downloadFile : list) {
            // A file is skipped if it is unavailable, if its download URI matches a queued file or
            // the current file, or if it equals a queued file. Otherwise its progress is reset to
            // 0 and it is queued.
            if (!(!downloadFile.isAvailable() || containsDownload(this.downloadQueue, downloadFile) || (this.downloadHelper.currentFile != null && this.downloadHelper.currentFile.getDownloadUri().equals(downloadFile.getDownloadUri())) || this.downloadQueue.contains(downloadFile))) {
                downloadFile.setDownloadProgress(0);
                this.downloadQueue.add(downloadFile);
                updateNotificationProgress();
            }
        }
    }

    @SuppressLint({"NewApi"})
    private void startDownloadTask() {
        // Does nothing while a task runs; the running task chains the next one itself from
        // onPostExecute.
        if (!this.isDownloading) {
            if (this.notification != null && !this.notificationStarted) {
                this.notificationStarted = true;
                this.notification.start(this.notificationIconId);
            }
            // An earlier task that is not yet cancelled is cancelled before being replaced.
            if (!(this.downloadTask == null || this.downloadTask.isCancelled())) {
                try {
                    this.downloadTask.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.downloadTask = new FileDownloadTask();
            // From Honeycomb on, execute runs tasks serially on one shared thread, so the thread
            // pool is named explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                this.downloadTask.execute(new String[0]);
            }
            notifyListener();
        }
    }

    private void stopDownloadService() {
        // Posted so it runs after listener callbacks already queued on handler, which then see the
        // final state before the service stops.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                listener.onDownloadStateChanged(isDownloading);
                AmazonDownload.this.stopForeground(true);
                AmazonDownload.this.stopSelf();
            }
        });
    }

    public final void abortDownloads() {
        // Clearing the queue makes the running task end the batch once its current file returns.
        this.downloadQueue.clear();
        new Thread() {
            @Override
            public void run() {
                try {
                    // The helper's abort calls run on a separate thread rather than on the
                    // caller's thread; the bookkeeping is then posted back to handler.
                    AmazonDownload.this.downloadHelper.inputStreamAbort();
                    AmazonDownload.this.downloadHelper.downloadAbort();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AmazonDownload.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            updateNotificationProgress();
                            if (AmazonDownload.this.downloadHelper.currentFile != null) {
                                // The interrupted file is recorded as failed and cleared.
                                AmazonDownload.this.failedDownloads.add(AmazonDownload.this.downloadHelper.currentFile);
                            }
                            AmazonDownload.this.downloadHelper.currentFile = null;
                            AmazonDownload.this.listener.onDownloadStateChanged(isDownloading);
                        }
                    });
                }
            }
        }.start();
    }

    public final boolean containsFileWithId(String id) {
        // Checks the current file first, then the queue, comparing ids; null queue entries are
        // skipped.
        if (this.downloadHelper.currentFile != null && id.equals(this.downloadHelper.currentFile.getId())) {
            return true;
        }
        Iterator it = this.downloadQueue.iterator();
        while (it.hasNext()) {
            DownloadFile downloadFile = (DownloadFile) it.next();
            if (downloadFile != null && id.equals(downloadFile.getId())) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsDownload(Collection<DownloadFile> files, DownloadFile file) {
        if (file == null || files == null || files.isEmpty()) {
            return false;
        }
        Iterator<DownloadFile> it = files.iterator();
        while (it.hasNext()) {
            // Files are matched by download URI, not by object identity.
            if (file.getDownloadUri().equals(it.next().getDownloadUri())) {
                return true;
            }
        }
        return false;
    }

    private final void notifyListener() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                AmazonDownload.this.listener.onDownloadStateChanged(isDownloading);
            }
        });
    }

    @Override
    public final void onDownloadStarted(DownloadFile downloadFile) {
        if (this.notification != null) {
            // Runs on the thread that invoked the callback; only the listener call is posted to
            // handler.
            this.notification.refresh();
        }
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                listener.onDownloadStarted(downloadFile);
            }
        });
    }

    @Override
    public final void onProgressChanged(DownloadFile downloadFile) {
        if (this.notification != null) {
            this.notification.updateProgress(downloadFile.getDownloadProgress());
        }
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                listener.onProgressChanged(downloadFile);
            }
        });
    }

    @Override
    public final void onFileFailedAndSkipped(DownloadFile downloadFile) {
        // A null file is ignored, so nothing is recorded or reported.
        if (downloadFile != null) {
            this.failedDownloads.add(downloadFile);
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    listener.onDownloadFailed(downloadFile);
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Detaches the listener; an idle service stops itself, while a running batch continues
        // without a listener.
        this.listener = this.dummyListener;
        if (!this.isDownloading) {
            stopDownloadService();
        }
        // Returning true asks Android to call onRebind on later binds.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper reports start, progress and skipped files back through this service's
        // callbacks.
        this.downloadHelper = new AmazonDownloadHelper();
        this.downloadHelper.setCallbacks(this);
        this.listener = this.dummyListener;
        this.context = getApplicationContext();
        // onCreate runs on the main thread, so this Handler posts all listener callbacks there.
        this.handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (this.isDownloading) {
            // While a batch runs, only the file list is used; credentials and notification
            // settings in this intent are ignored.
            if (intent.hasExtra("currentDownloadList")) {
                enqueueFiles(intent.getParcelableArrayListExtra("currentDownloadList"));
            }
        } else if (intent != null) {
            String accessKey = intent.getStringExtra("accessKey");
            String secret = intent.getStringExtra("secret");
            String bucket = intent.getStringExtra("bucket");
            this.downloadHelper.setAuthValues(accessKey, secret, bucket);
            // Notifications are on unless the extra is false; an existing notification is kept
            // rather than rebuilt.
            if (intent.getBooleanExtra("notificationEnabled", true)) {
                if (this.notification == null) {
                    ProgressBarNotification.ProgressBarNotificationTexts progressBarNotificationTexts = (ProgressBarNotification.ProgressBarNotificationTexts) intent.getParcelableExtra("notificationTexts");
                    this.notificationIconId = intent.getIntExtra("notificationIconId", 0);
                    String startActivityName = intent.getStringExtra("notificationStartActivity");
                    Class startActivityClass = null;
                    if (startActivityName != null) {
                        try {
                            startActivityClass = Class.forName(startActivityName);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    this.notification = new ProgressBarNotification(this, 1033, startActivityClass, progressBarNotificationTexts);
                }
            } else {
                this.notification = null;
            }
            if (intent.hasExtra("currentDownloadList")) {
                enqueueFiles(intent.getParcelableArrayListExtra("currentDownloadList"));
                startDownloadTask();
            } else if (!this.isDownloading) {
                // An intent without a file list stops an idle service.
                stopDownloadService();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a start intent with notifications always enabled; startActivity must not be null
     * because its canonical name is read. No file list is added here, so the service would stop
     * without downloading unless the caller adds currentDownloadList.
     */
    public static Intent createIntent(Context context, String accessKey, String secret, String bucket, ProgressBarNotification.ProgressBarNotificationTexts notificationTexts, int iconId, Class<? extends Activity> startActivity) {
        Intent intent = new Intent(context, AmazonDownload.class);
        intent.putExtra("accessKey", accessKey);
        intent.putExtra("secret", secret);
        intent.putExtra("bucket", bucket);
        intent.putExtra("notificationTexts", notificationTexts);
        intent.putExtra("notificationStartActivity", startActivity.getCanonicalName());
        intent.putExtra("notificationIconId", iconId);
        intent.putExtra("notificationEnabled", true);
        return intent;
    }
}
