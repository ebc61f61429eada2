/*
 * Static helpers for the user's webservice account. logout clears the stored login state,
 * startSessionHistorySync runs the first download of the online session history, and
 * loginToWebservice gets a server session and then syncs the routes list. Nested listeners chain
 * these asynchronous steps. LoginListener stores the token and starts RoutesListListener, which
 * reports to the caller's finishListener. HistorySyncListener asks the user on the UI thread, and
 * its OK button hands the same listener to the download, so progress, errors and the end come back
 * through AbstractSyncListener.
 */
package com.dradatro.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.sportsession.SyncListRequest;
import at.dradatro.server.comm.resources.data.sportsession.SyncListResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.compuware.CompuwareUtils;
import com.dradatro.android.common.sharing.provider.Facebook;
import com.dradatro.android.common.ui.layout.Dialogs;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.net.DradatroWebserviceDataWrapper;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.tracking.DradatroTrackingHelper;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.WebserviceHelper;
import com.dradatro.android.webservice.callbacks.NetworkListener;
import com.dradatro.android.webservice.callbacks.SyncListener;

public class UserHelper {

    /**
     * Only a logged-in user's state is reset. Facebook is logged out only if a token exists; the
     * routes timestamp and the stored access token go back to their defaults; the webservice token
     * and session are dropped. The app configuration's onLogout runs in every case, logged in or
     * not.
     */
    public static void logout(Activity activity) {
        User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
        if (user.isUserLoggedIn()) {
            if (user.hasFacebookAccessToken()) {
                Facebook.getInstance(activity).logout();
            }
            DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().routesListUpdatedAt.restoreDefaultValue();
            DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.restoreDefaultValue();
            Webservice.setAccessToken(null);
            Webservice.resetSession();
            user.resetUser();
            user.setClean();
            DradatroTrackingHelper.getInstance().reportLogout();
        }

        ApplicationStatus.getInstance().getAppConfiguration().onLogout(activity);
    }

    /**
     * Runs only for a logged-in user whose first online history sync is not done, and only with a
     * network connection; otherwise it returns without doing anything.
     */
    public static void startSessionHistorySync(final Activity activity, final User user) {
        if (user.isUserLoggedIn()) {
            if (!DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().initialOnlineHistorySync.get().booleanValue()) {
                ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (DradatroUtils.isNetworkAvailable(connectivityManager)) {
                    DradatroTrackingHelper.getInstance().reportSessionHistorySync();
                    CompuwareUtils.enterAction("SessionHistory.Sync");

                    WebserviceHelper<SyncListRequest, SyncListResponse> syncListHelper = DradatroWebserviceDataWrapper.createSyncListHelper(0L,
                            System.currentTimeMillis(), activity);
                    // Built here but first shown when the user accepts the download in
                    // DownloadClickListener, where its max of 100 is replaced by the session
                    // count.
                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setCancelable(true);
                    progressDialog.setTitle(R.string.sync_download_sessions);
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Cancelling the progress dialog logs the user out entirely, not just the
                    // sync.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            synchronized (progressDialog) {
                                logout(activity);
                            }
                        }
                    });
                    // The listener gets the dialog so it can update its progress and dismiss it in
                    // finishSync.
                    Webservice.syncSessions(syncListHelper, new HistorySyncListener(activity, progressDialog));
                }
            }
        }
    }


    /**
     * Does nothing unless the user is logged in. With a stored access token it skips the login and
     * fetches the routes list directly. Without one it logs in first, and LoginListener fetches
     * the routes list after storing the new token. Either way, finishListener gets the routes
     * list's result or the first error.
     */
    public static void loginToWebservice(final Context context, final NetworkListener finishListener) {
        final User model = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
        if (model.isUserLoggedIn()) {
            if (ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.get() != null) {
                // On the stored-token path, the login helper is built from email and password
                // whatever the login type.
                Webservice.setLoginHelper(DradatroWebserviceDataWrapper.createLoginHelper(model.email.get().toString(), model.password.get().toString()));
                Webservice.getRoutesList(WebserviceDataWrapper.createRoutesListHelper(DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().routesListUpdatedAt.get()),
                        new RoutesListListener(finishListener));
            } else {
                if (model.isDradatroLogin()) {
                    Webservice.setLoginHelper(DradatroWebserviceDataWrapper.createLoginHelper(model.email.get().toString(), model.password.get().toString()));
                } else if (model.isFacebookLogin()) {
                    Webservice.setFacebookLoginHelper(DradatroWebserviceDataWrapper.createFacebookLoginHelper(model.fbAccessToken.get()));
                }

                final User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
                // Read before the login starts, so the routes list is synced from the timestamp
                // stored at this point.
                final long currentServerPointsTimestamp = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().routesListUpdatedAt.get();
                if (user.isUserLoggedIn()) {
                    WebserviceHelper<LoginUserRequest, LoginUserResponse> loginRequestWebserviceHelper = null;
                    String email = null;
                    String password = null;
                    WebserviceHelper<LoginFacebookUserRequest, LoginUserResponse> facebookRequestWebserviceHelper = null;
                    String loginToken = null;
                    // Stays 0 on the isDradatroLogin path, where no Facebook token is read.
                    long tokenExpirationTime = 0;

                    // Every non-Dradatro login takes the Facebook path. Exactly one of the two
                    // helpers is non-null, and the other is passed as null.
                    if (user.isDradatroLogin()) {
                        email = user.email.get().toString();
                        password = user.password.get().toString();
                        loginRequestWebserviceHelper = DradatroWebserviceDataWrapper.createLoginHelper(email, password);
                    } else {
                        loginToken = user.fbAccessToken.get();
                        tokenExpirationTime = user.fbAccessTokenExpirationTime.get();
                        facebookRequestWebserviceHelper = DradatroWebserviceDataWrapper.createFacebookLoginHelper(loginToken);
                    }

                    // Of these arguments, LoginListener keeps only the routes timestamp and
                    // finishListener.
                    Webservice.login(loginRequestWebserviceHelper,
                            facebookRequestWebserviceHelper,
                            new LoginListener(context, email, password, loginToken, tokenExpirationTime,
                                    user.loginType.get().intValue(), currentServerPointsTimestamp, context, finishListener));
                }
            }
        }
    }


    /**
     * Base for session sync listeners: holds the activity and progress dialog and makes every
     * dialog change through runOnUiThread. Subclasses supply onSuccess and onCancelled; progress,
     * errors and the end of a sync are handled here.
     */
    public static abstract class AbstractSyncListener implements SyncListener {
        protected Activity activity;
        protected ProgressDialog progressDialog;

        public AbstractSyncListener(Activity activity, ProgressDialog progressDialog) {
            this.activity = activity;
            this.progressDialog = progressDialog;
        }

        /**
         * An invalid single session is only logged, and the sync goes on. Every other error,
         * including a null errorString, shows SyncErrorRunnable's dialog, marks the sync aborted
         * in Webservice and ends it.
         */
        public void onError(int errorCode, Exception e, final String errorString) {
            if (errorString != null && errorString.equals("sync_single_session_invalid")) {
                Log.e("dradatro", "SyncSessions::onError, single session is invalid, status: " + errorCode + ", msg: " + errorString, e);
            } else {
                activity.runOnUiThread(new SyncErrorRunnable(this, errorCode));
                Log.e("dradatro", "syncSession, sync, onError", e);
                Webservice.setSyncAborted(true);
                finishSync();
            }
        }

        @Override
        public final void onSyncFinished() {
            finishSync();
        }

        @Override
        public void updateProgress(final int current, int max) {
            Log.d("dradatro", "syncSession, sync, updateProgress, current: " + current + ", max: " + max);
            activity.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           progressDialog.setProgress(current);
                                       }
                                   }
            );
        }

        /**
         * Closes the SessionHistory.Sync action opened in startSessionHistorySync. It dismisses
         * the progress dialog only if it is showing, so it also works when the dialog was never
         * shown.
         */
        public final void finishSync() {
            CompuwareUtils.leaveAction("SessionHistory.Sync");
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void updateProgress(int action) {
        }

        @Override
        public void updateStatusText(int action, String statusText) {
        }
    }

    /**
     * Takes the session list of the first history sync and asks the user, on the UI thread, whether
     * to download the sessions.
     */
    static class HistorySyncListener
        extends UserHelper.AbstractSyncListener
    {
        HistorySyncListener(Activity activity, ProgressDialog progressDialog)
        {
            super(activity, progressDialog);
        }

        @Override
        public void onSuccess(int status, Object result)
        {
            SyncListResponse response = (SyncListResponse) result;
            // A response with no run-sessions list counts as zero sessions.
            int count = response.getRunSessions() == null ? 0 : response.getRunSessions().size();
            activity.runOnUiThread(new AskToDownloadRunnable(this, count, response));
        }

        /**
         * A sync aborted after an error ends without a further dialog.
         */
        @Override
        public void onCancelled()
        {
            finishSync();
        }

        static class AskToDownloadRunnable
            implements Runnable
        {
            final HistorySyncListener owner;
            final int count;
            final SyncListResponse response;

            AskToDownloadRunnable(HistorySyncListener owner, int count, SyncListResponse response)
            {
                super();
                this.owner = owner;
                this.count = count;
                this.response = response;
            }

            public void run()
            {
                // With sessions to fetch, the remote-control state is set to PHONE_ATTENTION, and
                // a dialog that cannot be dismissed asks for OK or Cancel. With none, only the
                // progress dialog is dismissed and initialOnlineHistorySync stays false, so the
                // next startSessionHistorySync asks the server again.
                if (this.count > 0)
                {
                    DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(RemoteControlViewModel.ScreenState.PHONE_ATTENTION);
                    Dialog dlg = Dialogs.createTwoButtonDialog(owner.activity, R.string.sync_download_sessions, R.string.sync_session_dialog_description, R.string.ok, new DownloadClickListener(this),
                        android.R.string.cancel, new CancelClickListener(this));
                    dlg.setCancelable(false);
                    Dialogs.showDialog(owner.activity, dlg);
                }
                else
                {
                    Dialogs.dismissDialog(owner.activity, owner.progressDialog);
                }
            }

            /**
             * OK on the history sync question: the listed sessions are downloaded under the progress dialog,
             * one step each, and the first history sync counts as done.
             */
            static class DownloadClickListener
                implements DialogInterface.OnClickListener
            {
                final AskToDownloadRunnable owner;

                DownloadClickListener(AskToDownloadRunnable owner)
                {
                    this.owner = owner;
                }

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    HistorySyncListener listener = owner.owner;
                    // With 12 sessions, the bar runs from 0 to 12 as updateProgress reports each
                    // one.
                    listener.progressDialog.setMax(owner.count);
                    Dialogs.showDialog(listener.activity, listener.progressDialog);
                    // Passes the same listener, so the download's progress, errors and end go
                    // through AbstractSyncListener, which closes this dialog.
                    Webservice.fetchSessionDetails(DradatroWebserviceDataWrapper.createSessionDetailsHelper(listener.activity), listener, owner.response);
                    // Set on the click, not when the download ends, so from then on
                    // startSessionHistorySync returns early even if this download fails.
                    DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().initialOnlineHistorySync.set(true);
                }
            }

            /**
             * Cancel on the history sync question: the sync ends without downloading, and is offered again
             * at the next sync.
             */
            static class CancelClickListener
                implements DialogInterface.OnClickListener
            {
                final AskToDownloadRunnable owner;

                CancelClickListener(AskToDownloadRunnable owner)
                {
                    this.owner = owner;
                }

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Ends the sync without setting initialOnlineHistorySync.
                    owner.owner.finishSync();
                }
            }
        }
    }

    /**
     * The login at start: the session token the server gave is stored, then the routes list is synced
     * from the time of the last sync. The finish listener gets the routes list's outcome, or the
     * login's error.
     */
    static class LoginListener
        implements NetworkListener
    {
        /**
         * The timestamp read before the login; it is used for the routes request once the login
         * succeeds.
         */
        final long routesListUpdatedAt;
        final NetworkListener finishListener;

        /**
         * Takes what the login was sent with; of that, only the routes list's time is needed here.
         */
        LoginListener(Context context, String email, String password, String facebookToken, long facebookTokenExpirationTime, int loginType, long routesListUpdatedAt,
            Context listenerContext, NetworkListener finishListener)
        {
            this.routesListUpdatedAt = routesListUpdatedAt;
            this.finishListener = finishListener;
        }

        @Override
        public void onSuccess(int status, Object result)
        {
            // Storing the token makes later loginToWebservice calls take the stored-token path and
            // skip the login.
            ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.set(Webservice.getSessionToken());
            Webservice.getRoutesList(WebserviceDataWrapper.createRoutesListHelper(routesListUpdatedAt), new RoutesListListener(finishListener));
        }

        @Override
        public void onError(int code, Exception exception, String body)
        {
            // A failed login ends the chain here, and no routes list is requested.
            finishListener.onError(code, exception, body);
        }
    }

    /**
     * The routes list sync at start: the server's time of the list is kept for the next sync, and
     * the outcome goes on to the finish listener.
     */
    static class RoutesListListener
        implements NetworkListener
    {
        final NetworkListener finishListener;

        RoutesListListener(NetworkListener finishListener)
        {
            this.finishListener = finishListener;
        }

        @Override
        public void onSuccess(int status, Object result)
        {
            // Cast to the routes-list response, a different SyncListResponse from the session one
            // imported above. A null timestamp keeps the stored one, and finishListener gets the
            // status and result either way.
            Long updatedAt = ((at.dradatro.server.comm.resources.data.routes.SyncListResponse) result).getUpdatedAt();
            if (updatedAt != null)
            {
                DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().routesListUpdatedAt.set(updatedAt);
            }
            finishListener.onSuccess(status, result);
        }

        @Override
        public void onError(int code, Exception exception, String body)
        {
            // Errors pass through unchanged, and the stored routes timestamp stays as it was.
            finishListener.onError(code, exception, body);
        }
    }
}
