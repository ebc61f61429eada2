package com.dradatro.android.common.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.dradatro.android.interfaces.FacebookAppInterface;
import com.dradatro.android.interfaces.FacebookAppReverseAccessInterface;
import com.dradatro.android.interfaces.FacebookFriends;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.interfaces.FacebookMeResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents the facebook-helper.
 */
public class FacebookApp implements FacebookAppInterface {

    private static final List<String> readPermissions = Arrays.asList(
            "email",
            "user_about_me",
            "user_birthday",
            "user_location",
            "publish_stream");

    /**
     * defaultPermissions - the read permissions requested on login
     */
    public static final List<String> defaultPermissions = Arrays.asList(
            "public_profile",
            "email",
            "user_birthday");

    /**
     * Granted separately through requestExtendedPermission, not at login.
     */
    public static final List<String> publishPermissions = Arrays.asList("publish_actions");

    private String appId;
    private int sharingNotGrantedId;

    /**
     * Must be set before authorize, requestExtendedPermission, requestMyFriends or requestMe,
     * which all dereference it.
     */
    FacebookAppReverseAccessInterface reverseAccessInterface;

    @Override
    public void setFacebookAppReverseAccessInterface(FacebookAppReverseAccessInterface reverseAccessInterface) {
        this.reverseAccessInterface = reverseAccessInterface;
    }

    @Override
    public void setSharingNotGrantedId(int sharingNotGrantedId) {
        this.sharingNotGrantedId = sharingNotGrantedId;
    }

    @Override
    public void logout() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public void authorize(final Activity activity, final FacebookLoginListener facebookLoginListener) {
        // Any previous session and its cached token are cleared first, so the login always starts
        // fresh.
        logout();
        Session session = createSession(activity);
        // The session is made active before it opens, because onActivityResult forwards the login
        // result only to the active session.
        Session.setActiveSession(session);
        session.addCallback(new StatusCallBackMapper(facebookLoginListener, this.reverseAccessInterface));

        Session.OpenRequest request = new Session.OpenRequest(activity);
        request.setDefaultAudience(SessionDefaultAudience.FRIENDS);
        request.setPermissions(defaultPermissions);
        session.openForRead(request);

        // Runs right after the login starts, not after it completes.
        this.reverseAccessInterface.enableAutoSharing();
    }

    private Session createSession(Context context) {
        Session session = new Session.Builder(context)
                .setApplicationId(this.appId)
                .build();
        return session;
    }

    @Override
    public void requestExtendedPermission(final Activity activity, String permission, final FacebookLoginListener facebookLoginListener) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // Tells the callback mapper whether the Facebook app is installed.
            boolean installed = FacebookApp.getPackageInfo(activity, "com.facebook.katana") != null;
            List<String> permissions = new ArrayList<String>();
            permissions.add(permission);
            session.addCallback(new StatusCallBackMapper(facebookLoginListener, permissions, installed, this.reverseAccessInterface));
            Session.NewPermissionsRequest newPermissions = new Session.NewPermissionsRequest(activity, Arrays.asList(permission));
            try {
                // With a closed session nothing is requested and the listener gets no reply from
                // here; with no active session the call does nothing.
                if (session.isOpened()) {
                    // Every permission goes through the publish request, whatever it is.
                    session.requestNewPublishPermissions(newPermissions);
                }
            } catch (Exception e) {
                // A failed request is reported and then passed to the listener as a login failure.
                this.reverseAccessInterface.reportFacebookAppRequestPermissionExceiption(e);
                if (facebookLoginListener != null) {
                    facebookLoginListener.onLoginFailed(false, e);
                }
            }
        }
    }

    @Override
    public void onResume(final Activity activity) {
        try {
            // Failures are only logged, so onResume never throws; publishAppInstall makes the same
            // call without this guard.
            AppEventsLogger.activateApp(activity, this.appId);
        } catch (Exception e) {
            Log.w("FacebookHelper", "onResume, failed to publish async");
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        Session activeSession = Session.getActiveSession();
        if (activeSession == null) {
            return false;
        }
        List<String> permissions = activeSession.getPermissions();
        // Without an active session this returns false.
        return permissions.contains(permission);
    }

    @Override
    public boolean hasPermissions(List<String> permissionsToCheck) {
        Session activeSession = Session.getActiveSession();
        if (activeSession == null) {
            return false;
        }
        List<String> permissions = activeSession.getPermissions();
        // An empty list gives true when a session exists, but false when none does.
        for (String permission : permissionsToCheck) {
            if (!permissions.contains(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasValidSession(final Activity activity) {
        boolean facebookSessionIsValid = false;
        Session session = Session.getActiveSession();
        // With no active session, a new one is built from the cached token. It is made active only
        // if a token was loaded or the session is already open; otherwise it is dropped and false
        // is returned.
        if (session == null) {
            session = createSession(activity); // create new session
            SessionState state = session.getState();
            if (SessionState.CREATED_TOKEN_LOADED.equals(state) || SessionState.OPENED.equals(state) || SessionState
                    .OPENED_TOKEN_UPDATED.equals(state)) { // try to open the session with the restored logged-in state
                Session.setActiveSession(session);
                if (!session.isOpened()) {
                    // Reopens the session with the restored token.
                    session.openForRead(null);
                }
                facebookSessionIsValid = session.isOpened();
            }
        } else {
            facebookSessionIsValid = session.isOpened();
        }
        return facebookSessionIsValid;
    }

    @Override
    public String getToken() {
        String token = null;
        Session session = Session.getActiveSession();
        if (session != null) {
            token = session.getAccessToken();
        }
        return token;
    }

    @Override
    public long getTokenExpiration() {
        // -1 means there is no active session; otherwise the expiry is in milliseconds since the
        // epoch.
        long tokenExpiration = -1L;
        Session session = Session.getActiveSession();
        if (session != null) {
            tokenExpiration = session.getExpirationDate().getTime();
        }
        return tokenExpiration;
    }

    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent intent) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // Must be called from the activity's onActivityResult, or login and permission
            // requests never complete.
            session.onActivityResult(activity, requestCode, resultCode, intent);
        }
    }

    @Override
    public void sendAppRequest(final Activity activity, Bundle params, final AppRequestListener appRequestListener) {
        Session activeSession = Session.getActiveSession();
        // The active session may be null here; it is passed on unchecked.
        WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(activity, activeSession, params);
        builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                if (appRequestListener != null) {
                    if (error == null) {
                        appRequestListener.onSuccess();
                    } else {
                        appRequestListener.onError(error);
                    }
                }
            }
        });
        builder.build().show();
    }

    @Override
    public void requestMyFriends(final Activity activity, Bundle params, final MyFriendsResponseListener myFriendsResponseListener) {
        Log.d("FacebookHelper", "FacebookHelper::requestMyFriends");
        if (myFriendsResponseListener == null) {
            Log.d("FacebookHelper", "FacebookHelper::requestMyFriends listener null");
            return;
        }

        Session currentSession = null;
        // May create and activate a session from the cached token as a side effect.
        if (hasValidSession(activity)) {
            currentSession = Session.getActiveSession();
        }
        if (currentSession == null) {
            Log.d("FacebookHelper", "FacebookHelper::requestMyFriends listener onError no open session");
            // -1 marks local failures (no session, parse error, exception); Facebook errors pass
            // on their own code.
            myFriendsResponseListener.onError(-1);
        } else {
            Request.Callback callback = new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    if (response.getError() == null) {
                        try {
                            String responseJson = response.getGraphObject().getInnerJSONObject().toString();
                            FacebookFriends result = reverseAccessInterface.fromJson(responseJson, FacebookFriends.class);
                            // A null result means the response could not be mapped to
                            // FacebookFriends.
                            if (result == null) {
                                Log.w("FacebookHelper", "GraphUserCallback could not parse Facebook response");
                                myFriendsResponseListener.onError(-1);
                            } else {
                                Log.d("FacebookHelper", "GraphUserCallback success parsed MeResponse");
                                myFriendsResponseListener.onSuccess(result);
                            }
                        } catch (Exception e) {
                            Log.e("FacebookHelper", "GraphUserCallback exception: " + e.getMessage());
                            myFriendsResponseListener.onError(-1);
                        }
                    } else {
                        Log.e("FacebookHelper", "GraphUserCallback facebook error: " + response.getError().getErrorMessage());
                        myFriendsResponseListener.onError(response.getError().getErrorCode());
                    }
                }
            };
            // params are sent as request parameters; a null method means a GET.
            Request request = new Request(currentSession, "me/friends", params, null, callback);
            request.executeAsync();
        }
    }

    @Override
    public void requestMe(final MeResponseListener listener) {
        Log.d("FacebookHelper", "FacebookHelper::meRequest");

        if (listener == null) {
            Log.d("FacebookHelper", "FacebookHelper::meRequest listener null");
            return;
        }

        Request.GraphUserCallback callback = null;
        Session currentSession = Session.getActiveSession();
        // Only checks that a session exists, not that it is open; a closed session will answer
        // with an error.
        if (currentSession == null) {
            Log.d("FacebookHelper", "FacebookHelper::meRequest listener onError no open session");
            listener.onError(-1);
            return;
        }

        callback = new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (response.getError() == null) {
                    try {
                        String responseJson = response.getGraphObject().getInnerJSONObject().toString();
                        FacebookMeResponse meResponse = reverseAccessInterface.fromJson(responseJson, FacebookMeResponse.class);
                        if (meResponse == null) {
                            Log.w("FacebookHelper", "GraphUserCallback could not parse Facebook response");
                            listener.onError(-1);
                        } else {
                            Log.d("FacebookHelper", "GraphUserCallback success parsed MeResponse");
                            listener.onSuccess(meResponse);
                        }
                    } catch (Exception e) {
                        Log.w("FacebookHelper", "GraphUserCallback exception: " + e.getMessage());
                        listener.onError(-1);
                    }
                } else {
                    Log.w("FacebookHelper", "GraphUserCallback facebook error: " + response.getError().getErrorMessage());
                    listener.onError(response.getError().getErrorCode());
                }
            }
        };

        Request request = Request.newMeRequest(currentSession, callback);
        request.executeAsync();
    }

    @Override
    public String getUserId() {
        String userId = null;

        Session currentSession = Session.getActiveSession();
        if (currentSession == null) {
            Log.d("FacebookHelper", "FacebookHelper::getUserId listener onError no open session");
        } else {
            // The callback can only fill a final holder, so the id is collected in this builder.
            final StringBuilder builder = new StringBuilder();
            Request.GraphUserCallback callback = new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null) {
                        builder.append(user.getId());
                    }
                }
            };
            Request request = Request.newMeRequest(currentSession, callback);
            // Blocks the calling thread until the network request completes, so it must not run on
            // the UI thread.
            request.executeAndWait();
            // An error, a missing user or an empty id all give null.
            if (builder.length() > 0) {
                userId = builder.toString();
            }
        }

        return userId;
    }

    @Override
    public void publishAppInstall(Activity activity) {
        // Unlike onResume, exceptions from this call reach the caller.
        AppEventsLogger.activateApp(activity, this.appId);
    }

    /**
     * Returns the <code>PackageInfo</code> of the provided package like <b>com.facebook.katana</b>.
     * @param context A context
     * @param packageId The package ID
     * @return The corresponding <code>PackageInfo</code> or null
     */
    private static PackageInfo getPackageInfo(Context context, String packageId) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // NameNotFoundException means the package is not installed, and null is returned.
            pi = pm.getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {} // ignore
        return pi;
    }

}
