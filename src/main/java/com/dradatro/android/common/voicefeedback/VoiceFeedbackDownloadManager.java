/*
 * Downloads a language voice pack zip for a language code and checksum, then extracts it into that
 * language's folder, with one horizontal progress dialog shown through both stages. startDownload
 * checks its input, connectivity and storage, builds the dialog, and gives a
 * LanguageDownloadProgressListener to a DownloadManager. On download success that listener starts
 * Unzip, whose callbacks report to the NetworkListener with id 2 on success or 3 on failure. The
 * static downloadManager field acts as a busy guard: while it is non-null, startDownload does
 * nothing, and the success and error paths of both stages reset it to null. Cancelling the dialog
 * asks for confirmation, then either aborts both stages or shows the progress again.
 */
package com.dradatro.android.common.voicefeedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.net.ConnectivityManager;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.ui.layout.Dialogs;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.Unzip;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.net.DownloadManager;
import com.dradatro.android.webservice.callbacks.NetworkListener;
import com.dradatro.android.webservice.callbacks.ProgressListener;

import java.io.File;

public class VoiceFeedbackDownloadManager
{
    /**
     * The server of the language packs, without a trailing "/"; tests and the start command point it
     * at the local stub server.
     */
    public static String voicePackHost = "https://mobileassets.example";

    /**
     * Recreated by each accepted startDownload call; the listeners below update it through
     * runOnUiThread.
     */
    ProgressDialog progressDialog;
    private LanguageDownloadProgressListener progressListener;
    
    /**
     * Static, so while any instance has a download or extraction running, startDownload on every
     * instance returns without doing anything.
     */
    static DownloadManager downloadManager = null;
    
    /**
     * Last extraction percentage, or -1 before any extraction update; download progress never
     * writes it. The "keep downloading" button reads it to restore the dialog.
     */
    int progress = -1;
    
    private String languageDir;
    
    /**
     * Runs when the user cancels the progress dialog (it is cancelable) and asks whether to really
     * stop.
     */
    private final OnCancelListener cancelListener = new OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getResources().getString(R.string.cancel_download_message));
            builder.setPositiveButton(activity.getResources().getString(R.string.cancel_download_positive),
            new OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Only acts while a download is tracked; once a stage has cleared the guard,
                    // confirming does nothing here.
                    if (downloadManager != null)
                    {
                        // The listener hears the cancel as id 1 before the transfer is stopped.
                        VoiceFeedbackDownloadManager.this.networkListener.onError(1, new Exception("user canceled download of language"), "user canceled download of language");

                        downloadManager.cancelDownload();
                        // Also stops an extraction, because the same dialog stays open while the
                        // archive is unzipped.
                        Unzip.cancel();
                        if (activity != null && !activity.isFinishing()) {
                        	activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Dialogs.dismissDialog(activity, progressDialog);
                                    progressDialog.setProgress(0);
                                    downloadManager = null;
                                }
                            });
						}
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(activity.getResources().getString(R.string.cancel_download_negative), new OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    progressDialog.show();
                    // At -1 the dialog is shown again with whatever bar value it already had.
                    if (progress != -1)
                    {
                        progressDialog.setProgress(progress);
                        switch (progress)
                        {
                            // If extraction reached 100 while the confirmation was open, the
                            // success path already dismissed the dialog, and show() just reopened
                            // it, so it is closed again here.
                            case 100:
                            	if (activity != null && !activity.isFinishing()) {
                            		activity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Dialogs.dismissDialog(activity, progressDialog);
                                            progressDialog.setProgress(0);
                                            downloadManager = null;
                                        }
                                    });
    							}
                                break;
                        }
                    }
                }
            });
            builder.create().show();
        }
    };
    
    final NetworkListener networkListener;
    
    final Activity activity;
    
    /**
     * Receives the download stage's callbacks and then chains the extraction stage.
     */
    class LanguageDownloadProgressListener implements ProgressListener
    {
        /**
         * Stores the target folder in the outer field, which onSuccess later reads as the unzip
         * destination.
         */
        public LanguageDownloadProgressListener(String languageDir)
        {
            VoiceFeedbackDownloadManager.this.languageDir = languageDir;
        }
        
        @Override
        public void onSuccess(int id, Object result)
        {
        	// result is the downloaded archive's path; the bar is reset and retitled so the same
        	// dialog then shows extraction progress.
        	if (activity != null && !activity.isFinishing()) {
        		activity.runOnUiThread(new Runnable()
        	    {
        	        @Override
					public void run()
        	        {
        	            progressDialog.setProgress(0);
        	            progressDialog.setTitle(activity.getString(R.string.unzip_title));
        	        }
        	    });
        	}
    			
    			// the downloaded archive is extracted into the language folder
    			Unzip.unzip((String)result, languageDir, new ProgressListener()
    		    {
    		        @Override
					public void updateStatusText(int id, String state)
    		        {
    		        }
    		        
    		        @Override
					public void updateProgress(int progress)
    		        {
    		        	// Besides moving the bar, this records the percentage so the cancel
    		        	// confirmation can restore it.
    		        	if (activity != null && !activity.isFinishing()) {
    						activity.runOnUiThread(new Runnable()
    			    	    {
    			    	        @Override
    			    	        public void run()
    			    	        {
    			    	            progressDialog.setProgress(progress);
    			    	            VoiceFeedbackDownloadManager.this.progress = progress;
    			    	        }
    			    	    });
    					}
    		        }
    		        
    		        @Override
					public void updateProgress(int count, int size)
    		        {
    		        }
    		        
    		        @Override
					public void onSuccess(int id, Object result)
    		        {
    		        	// When the activity is gone, the guard is still cleared directly, so a
    		        	// later startDownload is not blocked.
    		        	if (activity != null && !activity.isFinishing()) {
    						activity.runOnUiThread(new Runnable()
    				        {
    				            @Override
    				            public void run()
    				            {
    				                Dialogs.dismissDialog(activity, progressDialog);
    				                progressDialog.setProgress(0);
    				                downloadManager = null;
    				            }
    				        });
    					} else {
    						downloadManager = null;
    					}
    		            // Called right after posting the dismissal, so it can run before that
    		            // runnable does.
    		            networkListener.onSuccess(2, null);
    		        }
    		        
    		        @Override
					public void onError(int id, Exception e, String errorString)
    		        {
    		            // The unzip error details are dropped; the listener always receives id 3
    		            // with a fixed message.
    		            Log.debug(ApplicationStatus.getInstance().getConfiguration().getLogTag(), "error while unzipping");
    		            networkListener.onError(3, new Exception("error while unzipping"), "error while unzipping");
    		            if (activity != null && !activity.isFinishing()) {
    						activity.runOnUiThread(new Runnable()
    				        {
    				            @Override
								public void run()
    				            {
    				                Dialogs.dismissDialog(activity, progressDialog);
    				                progressDialog.setProgress(0);
    				                downloadManager = null;
    				            }
    				        });
						} else {
							downloadManager = null;
						}
    		        }
    		    }, true);
        }
        
        @Override
        public void onError(int id, Exception e, String errorString)
        {
            // Ids -1, -2 and -3 reach the listener with their own exception. Any other id becomes
            // 3, the same id an unzip failure uses, so the listener cannot tell the two stages
            // apart.
            switch (id)
            {
                case -3:
                case -2:
                case -1:
                {
                    networkListener.onError(id, e, errorString);
                    break;
                }
                default:
                {
                    networkListener.onError(3, new Exception("error while downloading"), "error while downloading");
                    break;
                }
            }
            
            // Same cleanup as the unzip error path: the dialog is dismissed while the activity
            // lives, and the guard is cleared either way.
            if (activity != null && !activity.isFinishing()) {
				activity.runOnUiThread(new Runnable()
		        {
		            @Override
					public void run()
		            {
		                Dialogs.dismissDialog(activity, progressDialog);
		                progressDialog.setProgress(0);
		                downloadManager = null;
		            }
		        });
			} else {
				downloadManager = null;
			}
        }
        
        @Override
        public void updateProgress(int currentNumberBytesLoaded, int maxNumberBytesLoaded)
        {
        }
        
        @Override
        public void updateProgress(final int progress)
        {
        	// Only the bar changes; the progress field stays -1 during the download stage.
        	if (activity != null && !activity.isFinishing()) {
        		activity.runOnUiThread(new Runnable()
                {
                    @Override
					public void run()
                    {
                        progressDialog.setProgress(progress);
                    }
                });
        		
    		}
        }
        
        @Override
        public void updateStatusText(int id, String text)
        {
        }
    }
    
    /**
     * Returns without any callback when the URL or md5 is null or empty, when there is no
     * connected or connecting network, when storage is unavailable, or when a download is already
     * running. languageUrl is only checked and never used to build the request.
     */
    public final void startDownload(String languageUrl, String md5, int index, String languageCode)
    {
        if (languageUrl != null && languageUrl.length() > 0 && md5 != null && md5.length() > 0)
        {
            String webguid = "android";
            if (webguid.length() == 0)
            {
                webguid = "android";
            }
            ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo() is called twice; the check needs a non-null result and a
            // connected or connecting state.
            if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting())
            {
                if (FileUtil.isStorageAvailable())
                {
                    if (downloadManager == null)
                    {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setMax(100);
                        progressDialog.setProgress(0);
                        // Cleared so a restore from a previous run cannot carry over into this
                        // one.
                        progress = -1;
                        // Null formats hide the number and percentage text beside the bar.
                        progressDialog.setProgressNumberFormat(null);
                        progressDialog.setProgressPercentFormat(null);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setTitle(activity.getString(R.string.download_title));
                        progressDialog.setCancelable(true);
                        progressDialog.setOnCancelListener(cancelListener);
                        progressDialog.show();
                        // The listener must exist before the DownloadManager, which receives it in
                        // its constructor.
                        progressListener = new LanguageDownloadProgressListener(CommonUtils.getLanguageFolder(languageCode));
                        downloadManager = new DownloadManager(activity.getApplicationContext(), progressListener);
                        // With code "de" and md5 "abc", and File.separator being "/" on Android,
                        // this gives voicePackHost + "/voices/android/de/deabc.zip".
                        String languageDownloadUrl = voicePackHost + "/voices/" + webguid + File.separator + languageCode + File.separator + languageCode + md5 + ".zip";
                        // The archive is saved under the storage path in a "voices" folder with
                        // the same name, e.g. "deabc.zip".
                        String targetFolder = FileUtil.getStoragePath() + File.separator + "voices";
                        String targetFile = languageCode + md5 + ".zip";
                        Log.debug("vfbDownloadMgr", languageDownloadUrl + "   -    " + targetFolder + "       -      " + targetFile);
                        // Results come back through progressListener: updateProgress for the bar,
                        // then onSuccess or onError.
                        downloadManager.execute(languageDownloadUrl, targetFolder, targetFile);
                    }
                }
            }
        }
    }
    
    /**
     * The activity is used for dialogs, strings, the connectivity service and the UI thread. The
     * listener receives outcome ids: 1 for a user cancel, 2 for success, 3 or -1 to -3 for errors.
     */
    public VoiceFeedbackDownloadManager(Activity activity, NetworkListener networkListener)
    {
        this.activity = activity;
        this.networkListener = networkListener;
    }
}
