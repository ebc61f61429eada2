package com.dradatro.android.util;

import android.app.Activity;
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
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.net.DradatroWebserviceDataWrapper;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.tracking.DradatroTrackingHelper;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.WebserviceHelper;
import com.dradatro.android.webservice.callbacks.NetworkListener;
import com.dradatro.android.webservice.callbacks.SyncListener;

/**
 * Static helpers for logout, the first online history sync and webservice login.
 */
public class UserHelper {

    /**
     * Account state is only cleared for a logged-in user, but the app configuration's onLogout
     * always runs.
     */
    public static void logout(Activity activity) {
        User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
        if (user.isUserLoggedIn()) {
            if (user.hasFacebookAccessToken()) {
                Facebook.getInstance(activity).logout();
            }
            DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().routesListUpdatedAt.restoreDefaultValue();
            // The token is cleared both in the stored settings and in Webservice.
            DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.restoreDefaultValue();
            Webservice.setAccessToken(null);
            Webservice.resetSession();
            user.resetUser();
            // Runs after resetUser, so it applies to the already reset user.
            user.setClean();
            DradatroTrackingHelper.getInstance().reportLogout();
        }

        ApplicationStatus.getInstance().getAppConfiguration().onLogout(activity);
    }

    public static void startSessionHistorySync(final Activity activity, final User user) {
        if (user.isUserLoggedIn()) {
            // Runs only until initialOnlineHistorySync is set and only with a network available.
            // Otherwise nothing happens.
            if (!DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().initialOnlineHistorySync.get().booleanValue()) {
                ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (DradatroUtils.isNetworkAvailable(connectivityManager)) {
                    DradatroTrackingHelper.getInstance().reportSessionHistorySync();
                    CompuwareUtils.enterAction("SessionHistory.Sync");

                    // Range from 0 to now asks for the whole session history.
                    WebserviceHelper<SyncListRequest, SyncListResponse> syncListHelper = DradatroWebserviceDataWrapper.createSyncListHelper(0L,
                            System.currentTimeMillis(), activity);
                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setCancelable(true);
                    progressDialog.setTitle(R.string.sync_download_sessions);
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Cancelling the sync dialog logs the user out.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Logout runs while holding the dialog's monitor, so code that also
                            // synchronizes on this dialog cannot interleave with it.
                            synchronized (progressDialog) {
                                logout(activity);
                            }
                        }
                    });
                    Webservice.syncSessions(syncListHelper, new UserHelper$2(activity, progressDialog));
                }
            }
        }
    }


    public static void loginToWebservice(final Context context, final NetworkListener finishListener) {
        final User model = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
        if (model.isUserLoggedIn()) {
            // With a stored access token, no login request is sent. The helper is set and the
            // routes list is fetched from routesListUpdatedAt.
            if (ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.get() != null) {
                Webservice.setLoginHelper(DradatroWebserviceDataWrapper.createLoginHelper(model.email.get().toString(), model.password.get().toString()));
                Webservice.getRoutesList(WebserviceDataWrapper.createRoutesListHelper(DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().routesListUpdatedAt.get()),
                        new UserHelper$4(finishListener));
            } else {
                // If neither login type matches, no helper is set here.
                if (model.isDradatroLogin()) {
                    Webservice.setLoginHelper(DradatroWebserviceDataWrapper.createLoginHelper(model.email.get().toString(), model.password.get().toString()));
                } else if (model.isFacebookLogin()) {
                    Webservice.setFacebookLoginHelper(DradatroWebserviceDataWrapper.createFacebookLoginHelper(model.fbAccessToken.get()));
                }

                final User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
                // Read before login, so the callback gets the value from request time.
                final long currentServerPointsTimestamp = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().routesListUpdatedAt.get();
                if (user.isUserLoggedIn()) {
                    WebserviceHelper<LoginUserRequest, LoginUserResponse> loginRequestWebserviceHelper = null;
                    String email = null;
                    String password = null;
                    WebserviceHelper<LoginFacebookUserRequest, LoginUserResponse> facebookRequestWebserviceHelper = null;
                    String loginToken = null;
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

                    Webservice.login(loginRequestWebserviceHelper,
                            facebookRequestWebserviceHelper,
                            new UserHelper$3(context, email, password, loginToken, tokenExpirationTime,
                                    user.loginType.get().intValue(), currentServerPointsTimestamp, context, finishListener));
                }
            }
        }
    }


    /**
     * Sync listener base that updates and closes the progress dialog on the UI thread.
     */
    public static abstract class AbstractSyncListener implements SyncListener {
        protected Activity activity;
        protected ProgressDialog progressDialog;

        public AbstractSyncListener(Activity activity, ProgressDialog progressDialog) {
            this.activity = activity;
            this.progressDialog = progressDialog;
        }

        public void onError(int errorCode, Exception e, final String errorString) {
            // An invalid single session is only logged and the sync continues. Any other error
            // shows a dialog, aborts the sync and closes the progress dialog.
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
            // max is only logged. The dialog keeps the maximum its creator set.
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
         * The dismiss is skipped when the dialog is null or no longer showing, but leaveAction
         * runs on every call.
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
}
