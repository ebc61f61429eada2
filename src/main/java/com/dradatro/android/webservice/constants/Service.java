/*
 * Declares each server endpoint as a constant holding a relative path, grouped by area. buildPath
 * turns a constant and its positional parameters into the concrete path by plain text replacement.
 */
package com.dradatro.android.webservice.constants;

/**
 * A server endpoint: its path relative to the base URL, with placeholders {0}, {1}, ... for path
 * parameters. The base URL ends with "/", so no path starts with one.
 */
public class Service {
    public static final Service REGISTER_USER = new Service("auth/register");
    public static final Service LOGIN = new Service("auth/login");
    public static final Service LOGIN_FACEBOOK = new Service("auth/login/facebook");
    /**
     * {0} is the provider: dradatro, facebook, google_plus or docomo.
     */
    public static final Service LOGIN_V2 = new Service("auth/v2/login/{0}");
    public static final Service CHECK_USER_EXISTS = new Service("auth/exists");
    public static final Service RESET_PASSWORD = new Service("auth/password/reset");

    /**
     * ME and PRIVACY_SETTINGS use the literal segment "me" and take no parameters, unlike
     * UPDATE_USER and UPLOAD_AVATAR, which need {0}.
     */
    public static final Service ME = new Service("users/me");
    public static final Service UPDATE_USER = new Service("users/{0}");
    public static final Service UPLOAD_AVATAR = new Service("users/{0}/avatar");
    public static final Service PRIVACY_SETTINGS = new Service("users/me/privacy");
    public static final Service APP_SETTINGS = new Service("settings/app");
    public static final Service APPS_ME = new Service("apps/me");
    public static final Service FETCH_CONFIG = new Service("config");
    public static final Service REGISTER_DEVICE = new Service("devices");
    public static final Service REPORT_APP_EVENT = new Service("events");

    /**
     * Webservice fills {0} with "".
     */
    public static final Service SYNC_SESSION_LIST = new Service("sessions/list{0}");
    public static final Service RUN_SESSION_DETAILS = new Service("sessions/{0}");
    public static final Service UPLOAD_RUN_SESSION = new Service("sessions/upload");
    public static final Service UPLOAD_RUN_SESSION_V2 = new Service("sessions/v2/upload");
    public static final Service UPLOAD_GEOTAGGED_PHOTO = new Service("assets/photos");
    public static final Service START_RUN_SESSION = new Service("sessions/live");
    /**
     * Example: {"42"} gives "sessions/live/42/location".
     */
    public static final Service UPDATE_LOCATION = new Service("sessions/live/{0}/location");
    public static final Service END_RUN_SESSION = new Service("sessions/live/{0}/end");

    public static final Service SEARCH_ROUTES = new Service("routes/search");
    public static final Service ROUTE_TRACE = new Service("routes/{0}/trace");
    public static final Service SYNC_ROUTES = new Service("routes/sync");
    public static final Service RATE_ROUTE = new Service("routes/{0}/rating");
    public static final Service FLAG_ROUTE = new Service("routes/{0}/flag");
    public static final Service UNFLAG_ROUTE = new Service("routes/{0}/unflag");
    public static final Service GEOLOCATION_SEARCH = new Service("geolocation/search");

    public static final Service REDEEM_PROMO_CODE = new Service("promotions/redeem");
    public static final Service PURCHASE_STORY_RUN = new Service("products/storyruns/purchase");
    public static final Service CONNECT_MFP = new Service("ext/mfp/connect");
    public static final Service DISCONNECT_MFP = new Service("ext/mfp/disconnect");

    public static final Service TWITTER_POST = new Service("social/twitter");
    public static final Service FACEBOOK_POST = new Service("social/facebook");
    public static final Service SOCIAL_POST_WITH_TOKEN = new Service("social/activity/token");
    public static final Service SOCIAL_POST_PRIMARY = new Service("social/activity/primary");
    public static final Service SOCIAL_POST_SECONDARY = new Service("social/activity/secondary");

    private final String path;

    /**
     * The constructor is public, so paths other than these constants can also be built.
     */
    public Service(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Replaces each {i} by parameters[i]; null parameters leave the path as it is. Example:
     * UPDATE_USER with {"7"} gives "users/7".
     */
    public static String buildPath(Service service, String[] parameters) {
        String path = service.getPath();
        // Example: with null parameters, ROUTE_TRACE stays "routes/{0}/trace".
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                // Every literal occurrence is replaced, in index order. A placeholder without a
                // matching parameter stays in the path, and extra parameters are ignored. A null
                // element throws NullPointerException. A value containing "{1}" would be replaced
                // again by the later step for parameters[1].
                path = path.replace("{" + i + "}", parameters[i]);
            }
        }
        return path;
    }
}
