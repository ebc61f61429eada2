package com.dradatro.android.common.facebook;

import com.facebook.Session;
import com.facebook.SessionState;
import com.dradatro.android.interfaces.FacebookAppReverseAccessInterface;
import com.dradatro.android.interfaces.FacebookLoginListener;

import java.util.List;

/**
 * Turns the state changes of a Facebook session into one answer to the login listener: for a
 * login, an open session or a failed login; for a permission request, whether the session now
 * holds all the permissions asked for. Later changes of the session are not passed on.
 */
public class StatusCallBackMapper implements Session.StatusCallback {

    private final FacebookLoginListener listener;
    private final List<String> permissions;
    private final boolean facebookAppInstalled;
    private final FacebookAppReverseAccessInterface reverseAccessInterface;
    private boolean answered = false;

    public StatusCallBackMapper(FacebookLoginListener listener, FacebookAppReverseAccessInterface reverseAccessInterface) {
        this(listener, null, false, reverseAccessInterface);
    }

    public StatusCallBackMapper(FacebookLoginListener listener, List<String> permissions, boolean facebookAppInstalled,
                                FacebookAppReverseAccessInterface reverseAccessInterface) {
        this.listener = listener;
        this.permissions = permissions;
        this.facebookAppInstalled = facebookAppInstalled;
        this.reverseAccessInterface = reverseAccessInterface;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        if (answered || listener == null) {
            return;
        }
        if (state == SessionState.CLOSED_LOGIN_FAILED) {
            answered = true;
            listener.onLoginFailed(facebookAppInstalled, exception);
        } else if (session.isOpened()) {
            answered = true;
            if (permissions == null || session.getPermissions().containsAll(permissions)) {
                listener.onLoginSucceeded();
            } else {
                // The user refused a permission: reported like a failed request.
                reverseAccessInterface.reportFacebookAppRequestPermissionExceiption(exception);
                listener.onLoginFailed(facebookAppInstalled, exception);
            }
        }
    }
}
