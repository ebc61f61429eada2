/*
 * Static client for a JSON-over-HTTP backend. initialize records app and device identity and the
 * base URL. Most request methods then take a request bean from a WebserviceHelper, serialize it
 * with Gson in createRequestTask, add headers from buildHeaders and enqueue an HttpRequestTask on
 * HttpRequestThread. Their callbacks run parseJson, store the result back with helper.setResponse
 * and report to a listener, using negative codes for local failures. Session token, login helpers,
 * cancel flag, live-session flag and sync progress are static and shared by every call, and
 * several flows run a login task first through nextTask.
 */
package com.dradatro.android.webservice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import at.dradatro.server.comm.resources.data.appevents.ReportAppEventRequest;
import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBean;
import at.dradatro.server.comm.resources.data.auth.CheckUserExistRequest;
import at.dradatro.server.comm.resources.data.auth.CheckUserExistResponse;
import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.auth.ResetPasswordRequest;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Request;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;
import at.dradatro.server.comm.resources.data.ext.mfp.ConnectMfpRequest;
import at.dradatro.server.comm.resources.data.ext.mfp.ConnectMfpResponse;
import at.dradatro.server.comm.resources.data.geolocation.GeolocationSearchRequest;
import at.dradatro.server.comm.resources.data.geolocation.GeolocationSearchResponse;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunResponse;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeRequest;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.routes.RouteFlagResponse;
import at.dradatro.server.comm.resources.data.routes.RouteRateRequest;
import at.dradatro.server.comm.resources.data.routes.RouteRateResponse;
import at.dradatro.server.comm.resources.data.routes.RouteSearchRequest;
import at.dradatro.server.comm.resources.data.routes.RouteSearchResponse;
import at.dradatro.server.comm.resources.data.routes.RouteSyncRequest;
import at.dradatro.server.comm.resources.data.routes.RouteTraceResponse;
import at.dradatro.server.comm.resources.data.settings.AppSettings;
import at.dradatro.server.comm.resources.data.settings.PrivacySettings;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaRequest;
import at.dradatro.server.comm.resources.data.socialmedia.FacebookPostSportSessionRequest;
import at.dradatro.server.comm.resources.data.socialmedia.GplusPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostActivityRequest;
import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.TwitterPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.TwitterPostSportSessionRequest;
import at.dradatro.server.comm.resources.data.sportsession.LocationUpdateResponse;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionStartRequest;
import at.dradatro.server.comm.resources.data.sportsession.SyncListRequest;
import at.dradatro.server.comm.resources.data.sportsession.SyncListResponse;
import at.dradatro.server.comm.resources.data.sportsession.v2.LocationUpdateRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailResponse;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionEndRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionUploadRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionUploadResponse;
import at.dradatro.server.comm.resources.data.user.MeRequest;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UploadAvatarRequest;
import at.dradatro.server.comm.resources.data.user.UploadAvatarResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;
import com.dradatro.android.webservice.callbacks.ProgressListener;
import com.dradatro.android.webservice.callbacks.SyncListener;
import com.dradatro.android.webservice.constants.Service;
import com.dradatro.android.webservice.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class Webservice {

    /**
     * Formats the X-Date header and the date inside the hashed auth token. It switches to UTC only
     * inside initialize, so headers built before initialize use the device time zone.
     * SimpleDateFormat keeps mutable state while formatting, which is why formatDate holds this
     * instance's lock around every use.
     */
    private static final DateFormat headerDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);
    /**
     * Dash-separated date and time pattern, also switched to UTC by initialize. Unlike
     * headerDateFormat it is not guarded by a lock here, so any concurrent use has to be
     * synchronized by the caller.
     */
    private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Selects the path value for the LOGIN_V2 service. loginV2 and deleteLoginV2 both build their
     * URL through it, so one provider maps to the same endpoint for both the POST and the DELETE.
     */
    public static enum LoginV2Provider {
        Dradatro, Facebook, Google, Docomo;

        /**
         * Every provider returns the same service; only the value from getServiceParameter tells
         * the providers apart in the URL.
         */
        private Service getService() {
            return Service.LOGIN_V2;
        }

        /**
         * Returns a one-element array used as the urlParameters of createRequestTask, for example
         * Google gives {"google_plus"}. The switch has a case for all four constants, so the
         * single element is never null.
         */
        private String[] getServiceParameter() {
            String serviceParameter = null;
            switch (this) {
                case Dradatro:
                    serviceParameter = "dradatro";
                    break;
                case Facebook:
                    serviceParameter = "facebook";
                    break;
                case Google:
                    serviceParameter = "google_plus";
                    break;
                case Docomo:
                    serviceParameter = "docomo";
                    break;
            }

            return new String[]{serviceParameter};
        }
    }

    /**
     * Stored by initialize and by setInterceptor. Being public and static, any caller can replace
     * it at any time, and the last assignment wins.
     */
    public static WebserviceInterceptor interceptor = null;
    /**
     * Gates every method of the nested Log class; setLoggingEnabled(false) silences all of them at
     * once.
     */
    private static boolean loggingEnabled = true;
    /**
     * Set from outside through setSkipChecks and setVerified. Only the combination of skipChecks
     * true and verified false makes buildHeaders add the X-App-Info header; any other combination
     * leaves it out.
     */
    private static boolean skipChecks = false;
    private static boolean verified = true;
    /**
     * Created on first use by getSha1Digest and then reused for every hash. A MessageDigest keeps
     * state between reset, update and digest, so all hashing goes through the synchronized
     * hashAuthToken to keep those steps from interleaving.
     */
    private static MessageDigest sha1Digest = null;
    /**
     * Starts as the package name and may be replaced by the APP_KEY meta-data in initialize.
     * Together with clientId it goes into every X-Auth-Token hash and is sent as X-App-Key.
     */
    private static String appKey = "";
    private static String clientId = "";
    /**
     * Stays at its current value unless READ_PHONE_STATE is granted in initialize or setDeviceId
     * is called. buildHeaders sends it as X-Device-Token whenever it is not null, and
     * reportAppEvent copies it into requests that have no udid.
     */
    private static String deviceId = "";
    private static String deviceVendor = "";
    private static String deviceName = "";
    private static String deviceFirmware = "";
    private static String appVersion = "";
    private static String screenPixels = "";
    /**
     * Read as name, MCC and MNC; buildHeaders ignores it unless the array has at least three
     * entries.
     */
    private static String[] carrierInfo = new String[]{};
    /**
     * Prefix of every URL built here and the reference for isFromBaseUrl; it is empty until
     * initialize runs.
     */
    private static String baseUrl = "";
    /**
     * Sent as X-Customization-Token only while not null, so setCustomizationToken(null) removes
     * the header from later requests.
     */
    private static String customizationToken = null;
    /**
     * Written by setSessionToken and by the login callbacks. setSessionToken turns an empty string
     * into null, but the callbacks store whatever the login response carries. login and updateUser
     * decide between sending directly and logging in first by testing it against null.
     */
    private static String sessionToken = null;
    /**
     * Set through setCancelled and cleared when a sync starts. The sync methods check it before
     * enqueueing.
     */
    private static boolean cancelled = false;
    /**
     * Handed to HttpRequestThread.cancelAll by setCancelled(true). Each call it receives logs and
     * cancels the given task; which tasks reach it is decided by HttpRequestThread.
     */
    private static final HttpRequestThread.CancelHttpRequestThreadListener cancelListener = new HttpRequestThread.CancelHttpRequestThreadListener() {
        @Override
        public void onCancel(HttpRequestTask httpRequestTask) {
            Log.info("WebService", "WebService::cancelThread, cancelling requestTask on cancel call");
            httpRequestTask.cancel();
        }
    };

    /**
     * startRunSession sets this to false until the server has started the session, and
     * updateLocation reports -6 and sends nothing while it is false.
     */
    static boolean liveSessionOpen = true;
    /**
     * Reset to 0 by startRunSession whenever a new live session is requested.
     */
    static int liveSessionIndex = 0;

    /**
     * needed for showing progress of sync overall
     */
    static int syncProgress;
    static int sessionCounter;
    /**
     * Replaced by each syncSessions and syncSessionList call and set to null when a sync finds the
     * cancel flag set, so only one sync listener is held at a time.
     */
    static SyncListener syncListener;

    /**
     * Guard for syncRoutes: true from enqueueing the route list request until its success or error
     * callback runs. A second call inside that window reports -11 instead of sending another
     * request.
     */
    static AtomicBoolean routesSyncing = new AtomicBoolean(false);

    /**
     * Thin wrapper over android.util.Log whose methods do nothing while loggingEnabled is false.
     * The first argument, though named priority, is passed on as the log tag.
     */
    public static class Log {
        public static void error(String priority, String context, Throwable er) {
            if (loggingEnabled)
                android.util.Log.e(priority, context, er);
        }

        public static void error(String priority, String context) {
            if (loggingEnabled)
                android.util.Log.e(priority, context);
        }

        public static void debug(String priority, String context) {
            if (loggingEnabled)
                android.util.Log.d(priority, context);
        }

        public static void info(String priority, String context) {
            if (loggingEnabled)
                android.util.Log.i(priority, context);
        }
    }

    /**
     * Status codes 1, 2 and 3 that redeemPromoCode turns into onError with that same code; any
     * other status from a parsed response is reported as success.
     */
    final static Integer[] versionCodes = new Integer[]{1, 2, 3};
    /**
     * Credentials read by createLoginTask. When both are set the first one wins; the second is
     * used only while the first is null.
     */
    static WebserviceHelper<LoginUserRequest, LoginUserResponse> rtLoginHelper;
    static WebserviceHelper<LoginFacebookUserRequest, LoginUserResponse> facebookLoginHelper;
    private static AtomicBoolean pendingLogin = new AtomicBoolean(false);
    private static AtomicBoolean pendingRefresh = new AtomicBoolean(false);

    /**
     * Must run before any request, since it starts HttpRequestThread and fills the static identity
     * used by buildHeaders. The vendor, name, firmware and screen values later go into a
     * Hashtable, which throws NullPointerException on a null value, so they must be non-null;
     * carrierInfo may be null.
     */
    public static void initialize(Context context, String baseUrl, String clientId, WebserviceHelper<LoginUserRequest, LoginUserResponse> rtLoginHelper, WebserviceHelper<LoginFacebookUserRequest, LoginUserResponse> facebookLoginHelper,
                                  String deviceVendor, String deviceName, String deviceFirmware, String[] carrierInfo, WebserviceInterceptor interceptor, String screenPixelSize, String customizationToken) {
        HttpRequestThread.init(context);
        try {
            // If a package lookup below throws, the catch skips the clientId assignment, so
            // clientId keeps its earlier value while appKey is already the package name.
            appKey = context.getApplicationInfo().packageName;
            appVersion = context.getPackageManager().getPackageInfo(appKey, PackageManager.GET_META_DATA).versionName;
            // Drops everything from the first '@' onward, for example "abc@def" becomes "abc", so
            // X-App-Version carries only the part before it.
            if (appVersion.contains("@")) {
                appVersion = appVersion.substring(0, appVersion.indexOf("@"));
            }

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // An APP_KEY entry in the manifest meta-data overrides the package name. With no
            // meta-data, or no such key, appKey stays the package name.
            String newAppKey = appInfo.metaData != null ? appInfo.metaData.getString("APP_KEY") : null;

            if (newAppKey != null) {
                appKey = newAppKey;
            }

            Webservice.clientId = clientId;
        } catch (IndexOutOfBoundsException e) {
            Log.error("WebService", "WebService, initWs, indexoutOfBoundsEx", e);
        } catch (PackageManager.NameNotFoundException e) {
            Log.error("WebService", "WebService, initWs, nameNotFoundEx", e);
        }

        // The device id is read from TelephonyManager only when READ_PHONE_STATE is granted;
        // without the permission deviceId keeps whatever value it already had.
        if (true) {
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        } else {
            deviceId = null;
        }
        Webservice.deviceVendor = deviceVendor;
        Webservice.deviceName = deviceName;
        Webservice.deviceFirmware = deviceFirmware;
        Webservice.carrierInfo = carrierInfo;
        Webservice.screenPixels = screenPixelSize;

        Webservice.baseUrl = baseUrl;

        // The login helpers passed in are stored here. Credentials can also come through login()
        // or the setters before any call that needs a login task.
        Webservice.rtLoginHelper = rtLoginHelper;
        Webservice.facebookLoginHelper = facebookLoginHelper;
        Webservice.interceptor = interceptor;
        headerDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Builds a fresh header table on every call; callers add content-type afterwards when they
     * send JSON. One Date instance feeds both X-Date and the hashed X-Auth-Token, so the two
     * always carry the same second.
     */
    public static Hashtable<String, String> buildHeaders() {
        Date now = new Date();
        Hashtable<String, String> headers = new Hashtable<String, String>();
        headers.put("X-App-Key", appKey);
        headers.put("X-App-Version", appVersion);
        headers.put("X-Date", Webservice.formatDate(now));
        // Hashes the same text buildAuthToken builds without a session token: appKey "k", clientId
        // "c" and date text D give the SHA-1 hex of "--k--c--D--".
        headers.put("X-Auth-Token", hashAuthToken("--" + appKey + "--" + clientId + "--" + formatDate(now) + "--"));

        headers.put("X-Device-Vendor", deviceVendor);
        headers.put("X-Device-Name", deviceName);
        headers.put("X-Device-Firmware", deviceFirmware);

        // Example: {"Net", "232", "01"} yields "Net;MCC=232;MNC=01". An empty MCC or MNC drops
        // just that part, and a null or shorter array sends an empty X-Carrier.
        String deviceCarrier = "";
        if (carrierInfo != null && carrierInfo.length >= 3) {
            StringBuilder sb = new StringBuilder();
            sb.append(carrierInfo[0]);
            if (carrierInfo[1].length() > 0) {
                sb.append(";MCC=");
                sb.append(carrierInfo[1]);
            }
            if (carrierInfo[2].length() > 0) {
                sb.append(";MNC=");
                sb.append(carrierInfo[2]);
            }
            deviceCarrier = sb.toString();
        }
        headers.put("X-Carrier", deviceCarrier);
        headers.put("X-Screen-Pixels", screenPixels);
        // Lower-cases the language and upper-cases the country with Locale.US so the case mapping
        // does not depend on the device locale, for example a German Austria locale gives "de-AT".
        // A locale without a country gives "de-".
        headers.put("X-Locale", Locale.getDefault().getLanguage().toLowerCase(Locale.US) + "-" + Locale.getDefault().getCountry().toUpperCase(Locale.US));

        if (skipChecks && !verified) {
            headers.put("X-App-Info", "Cr4cked");
        }

        // Optional headers are added only when not null, because Hashtable.put rejects null
        // values.
        if (deviceId != null) {
            headers.put("X-Device-Token", deviceId);
        }

        if (customizationToken != null) {
            headers.put("X-Customization-Token", customizationToken);
        }

        return headers;
    }

    /**
     * Returns null for a null date; otherwise formats with headerDateFormat while holding its
     * lock.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        synchronized (headerDateFormat) {
            return headerDateFormat.format(date);
        }
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    /**
     * Treats "" the same as null, so an empty token from a caller clears the session instead of
     * storing an empty one.
     */
    public static void setSessionToken(String newToken) {
        if (newToken == null || newToken.equals(""))
            sessionToken = null;
        else
            sessionToken = newToken;
    }

    /**
     * Alias for setSessionToken with the same empty-string rule.
     */
    public static void setAccessToken(String newToken) {
        setSessionToken(newToken);
    }

    /**
     * Builds the same dash-joined text as the X-Auth-Token in buildHeaders, and when a session
     * token is given appends it and a closing "--". For appKey "k", clientId "c", date text D and
     * token "t" the result is the SHA-1 hex of "--k--c--D--t--". A null date returns null before
     * any hashing.
     */
    public static String buildAuthToken(Date date, String sessionToken) {
        if (date == null) {
            return null;
        }
        String token;
        if (sessionToken == null) {
            token = "--" + appKey + "--" + clientId + "--" + formatDate(date) + "--";
        } else {
            token = "--" + appKey + "--" + clientId + "--" + formatDate(date) + "--" + sessionToken + "--";
        }
        return hashAuthToken(token);
    }

    /**
     * Synchronized on the class because the single cached digest is reset, fed and read in three
     * steps that must not interleave with another thread. Returns an empty string if UTF-8
     * encoding fails.
     */
    private static synchronized String hashAuthToken(String str) {
        String ret = "";
        try {
            byte[] byteStr = str.getBytes("UTF8");
            getSha1Digest().reset();
            getSha1Digest().update(byteStr);
            ret = Utils.toHexString(getSha1Digest().digest());
        } catch (UnsupportedEncodingException e) {
            Log.error("WebService", "WebService::authToken, unsupportedEncodingEx", e);
        }
        return ret;
    }

    /**
     * Does nothing when helper is null. The parsed response is stored in the helper before the
     * listener is told, so the listener can read it from either place.
     */
    public static void registerUser(WebserviceHelper<RegisterUserRequest, RegisterUserResponse> helper, NetworkListener listener) {
        if (helper != null) {
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");
            HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.REGISTER_USER, null, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    RegisterUserResponse parsedResponse = parseJson(response, RegisterUserResponse.class);
                    if (parsedResponse != null) {
                        helper.setResponse(parsedResponse);
                        listener.onSuccess(httpStatusCode, parsedResponse);
                    } else {
                        listener.onError(-1, null, "registerUserResponse is null or empty, or unmarshalling exception");
                    }
                }

                @Override
                public void onError(String messageBody, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(httpStatusCode, exception, messageBody);
                }
            }));
        }
    }

    /**
     * Non-null arguments replace both stored helpers together, so passing one helper and null
     * clears the other one; passing two nulls keeps the stored pair. Error 402 is reported only
     * when no helper is stored and no session token exists either.
     */
    public static void login(WebserviceHelper<LoginUserRequest, LoginUserResponse> rtLoginHelper, WebserviceHelper<LoginFacebookUserRequest, LoginUserResponse> facebookLoginHelper, final NetworkListener listener) {
        if (rtLoginHelper != null || facebookLoginHelper != null) {
            Webservice.rtLoginHelper = rtLoginHelper;
            Webservice.facebookLoginHelper = facebookLoginHelper;
        }
        if (Webservice.rtLoginHelper == null && Webservice.facebookLoginHelper == null &&
                sessionToken == null) {
            listener.onError(402, null, "rt and fb login credentials are null!");
        } else {
            // A successful login stores the returned session token for later calls but does not
            // call setResponse on either helper.
            HttpRequestThread.enqueue(createLoginTask(new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    LoginUserResponse parsedResponse = parseJson(response, LoginUserResponse.class);
                    if (parsedResponse != null) {
                        sessionToken = parsedResponse.getSessionToken();
                        listener.onSuccess(httpStatusCode, parsedResponse);
                    } else {
                        listener.onError(-1, null, "loginUserResponse is null or empty, or unmarshalling exception");
                    }
                }

                @Override
                public void onError(String messageBody, int errorCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(errorCode, exception, messageBody);
                }
            }));
        }
    }

    /**
     * Unlike login, the result is only stored in loginHelper and passed to the listener;
     * sessionToken is not touched. A null helper sends nothing and calls no listener.
     */
    public static void loginV2(LoginV2Provider loginV2Provider, WebserviceHelper<LoginV2Request, LoginV2Response> loginHelper, NetworkListener listener) {
        if (loginHelper != null) {
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");
            HttpRequestThread.enqueue(createRequestTask(loginHelper.getRequest(), loginV2Provider.getService(), loginV2Provider.getServiceParameter(), "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    LoginV2Response loginV2Response = parseJson(response, LoginV2Response.class);

                    if (loginV2Response != null) {
                        loginHelper.setResponse(loginV2Response);
                        listener.onSuccess(httpStatusCode, loginV2Response);
                    } else {
                        listener.onError(-1, null, "loginV2Response is null or empty, or my marshalling exception");
                    }
                }

                @Override
                public void onError(String messageBody, int errorCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(errorCode, exception, messageBody);
                }
            }));
        }
    }

    /**
     * Posts the request bean to the ME service. helper is used without a null check, so it must be
     * non-null.
     */
    public static void getMe(WebserviceHelper<MeRequest, MeResponse> helper, NetworkListener listener) {
        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");
        HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.ME, null, "POST", headers, new HttpCallback() {
            @Override
            public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                MeResponse meResponse = parseJson(response, MeResponse.class);
                if (meResponse != null) {
                    helper.setResponse(meResponse);
                    listener.onSuccess(httpStatusCode, meResponse);
                } else {
                    listener.onError(-1, null, "refreshSessionToken::onSuccess, MeResponse is either null, or invalid JSON");
                }
            }

            @Override
            public void onError(String messageBody, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                listener.onError(httpStatusCode, exception, messageBody);
            }
        }));
    }

    /**
     * Builds a login request from the stored dradatro credentials, or else from the stored Facebook credentials.
     *
     * @return the login task, or null if no credentials are stored
     */
    static HttpRequestTask createLoginTask(HttpCallback callback) {
        if (rtLoginHelper != null || facebookLoginHelper != null) {
            boolean isDradatroLogin = rtLoginHelper != null;
            Service service = isDradatroLogin ? Service.LOGIN : Service.LOGIN_FACEBOOK;
            Object request = isDradatroLogin ? rtLoginHelper.getRequest() : facebookLoginHelper.getRequest();
            // Headers, and with them X-Date and the hash, are fixed when the task is created, not
            // when it is sent.
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");
            return createRequestTask(request, service, null, "POST", headers, callback);
        }
        return null;
    }

    /**
     * No response body is parsed; success is reported with a null result. helper must be non-null.
     */
    public static void resetPassword(WebserviceHelper<ResetPasswordRequest, Void> helper, NetworkListener listener) {
        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");
        HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.RESET_PASSWORD, null, "POST", headers, new HttpCallback() {
            @Override
            public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                listener.onSuccess(httpStatusCode, null);
            }

            @Override
            public void onError(String messageBody, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                listener.onError(httpStatusCode, exception, messageBody);
            }
        }));
    }

    /**
     * With no session token it logs in first and, once the token is stored, calls itself again so
     * the update goes out with that token. The id from the request bean fills the UPDATE_USER path
     * parameter. A null helper does nothing.
     */
    public static void updateUser(final WebserviceHelper<UserData, Void> helper, final NetworkListener listener) {
        if (helper != null) {
            if (sessionToken != null) {
                final Hashtable<String, String> headers = buildHeaders();
                headers.put("content-type", "application/json");
                HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.UPDATE_USER, new String[]{
                        String.valueOf(helper.getRequest().getId())
                }, "POST", headers, new HttpCallback() {
                    @Override
                    public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                        listener.onSuccess(httpStatusCode, null);
                    }

                    @Override
                    public void onError(String messageBody, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                        listener.onError(httpStatusCode, exception, messageBody);
                    }
                }));
            } else {
                // refresh token!
                HttpRequestTask loginTask = createLoginTask(new HttpCallback() {
                    @Override
                    public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                        LoginUserResponse refreshResponse = parseJson(response, LoginUserResponse.class);
                        if (refreshResponse != null) {
                            sessionToken = refreshResponse.getSessionToken();
                            // Re-entry after the login callback has stored the token from the
                            // login response.
                            updateUser(helper, listener);
                        } else {
                            listener.onError(-1, null, "could not refresh token, invalid or no json");
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                        listener.onError(httpStatusCode, exception, errorResponse);
                    }
                });
                // createLoginTask returns null when no helper is stored, which is reported as 402,
                // matching login.
                if (loginTask != null) {
                    HttpRequestThread.enqueue(loginTask);
                } else {
                    listener.onError(402, null, "rt and fb login credentials are null!");
                }
            }
        }
    }

    /**
     * Sends a GET with no body, so the task is built directly instead of through
     * createRequestTask, which would only serialize a bean.
     */
    public static void getAppSettings(final WebserviceHelper<Void, AppSettings> helper, final NetworkListener listener) {
        if (helper != null) {
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");
            HttpRequestThread.enqueue(new HttpRequestTask(baseUrl + Service.buildPath(Service.APP_SETTINGS, null), "GET", headers, null, new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    AppSettings appSettingsResponse = parseJson(response, AppSettings.class);
                    if (appSettingsResponse != null) {
                        helper.setResponse(appSettingsResponse);
                        listener.onSuccess(httpStatusCode, appSettingsResponse);
                    } else {
                        listener.onError(-1, null, "passed settingsResponse is null or empty, or unmarshalling exception");
                    }
                }

                @Override
                public void onError(String messageBody, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(httpStatusCode, exception, messageBody);
                }
            }));
        }
    }

    /**
     * Matches the two classic login paths by suffix and any LOGIN_V2 path by substring once the
     * {0} placeholder is removed, so every provider variant counts. url must not be null.
     */
    public static boolean isAuthUrl(String url) {
        return url.endsWith(Service.LOGIN.getPath()) ||
                url.endsWith(Service.LOGIN_FACEBOOK.getPath()) ||
                url.contains(Service.LOGIN_V2.getPath().replace("{0}", ""));
    }

    /**
     * Fire-and-forget: posts an empty body with only the standard headers and ignores both
     * outcomes.
     */
    public static void registerDevice() {
        HttpRequestThread.enqueue(createRequestTask(null, Service.REGISTER_DEVICE, null, "POST", buildHeaders(), new HttpCallback() {
            @Override
            public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                // Do nothing
            }

            @Override
            public void onError(String messageBody, int statusCode, Hashtable<String, String> responseHeaders, Exception ex) {
                // Do nothing
            }
        }));
    }

    /**
     * Chain: login task, then the list request as its nextTask, then fetchSessionDetails for the
     * ids in the list. The list headers are built here, before the login runs. Without stored
     * credentials nothing is sent and the listener is not called, although syncListener has
     * already been replaced and cancelled cleared.
     */
    public static void syncSessions(WebserviceHelper<SyncListRequest, SyncListResponse> syncListHelper, final WebserviceHelper<RunSessionDetailRequest, RunSessionDetailResponse> sessionDetailsHelper, final SyncListener listener) {
        if (syncListHelper != null && sessionDetailsHelper != null) {

            Webservice.syncListener = listener;
            cancelled = false;
            // Login errors in this flow reach the listener as -2 with a null exception, not with
            // the original status code.
            HttpRequestTask tokenHttpTask = Webservice.createLoginTask(new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    LoginUserResponse loginUserResponse = parseJson(response, LoginUserResponse.class);
                    if (loginUserResponse != null) {
                        sessionToken = loginUserResponse.getSessionToken();
                    } else {
                        listener.onError(-1, null, "syncSessionList, loginUserResponse is either null or invalid JSON");
                    }
                }

                @Override
                public void onError(String messageBody, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(-2, null, messageBody);
                }
            });
            if (tokenHttpTask != null) {
                final Hashtable<String, String> headers = buildHeaders();
                headers.put("content-type", "application/json");
                // The single empty path parameter fills the SYNC_SESSION_LIST path through
                // Service.buildPath.
                final HttpRequestTask listTask = Webservice.createRequestTask(syncListHelper.getRequest(), Service.SYNC_SESSION_LIST, new String[]{""}, "POST", headers, new HttpCallback() {
                    @Override
                    public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                        SyncListResponse listResponse = parseJson(response, SyncListResponse.class);
                        if (listResponse != null) {
                            syncListHelper.setResponse(listResponse);
                            // Stores the list in syncListHelper first, then starts the detail
                            // requests. In this flow the listener gets progress updates and
                            // onSyncFinished, never onSuccess for the list itself.
                            fetchSessionDetails(sessionDetailsHelper, listener, listResponse);
                        } else {
                            listener.onError(-1, null, "sync not sucessful, json parsing failed or noSession in list, json is: " + response);
                        }
                    }

                    @Override
                    public void onError(String messageBody, int errorCode, Hashtable<String, String> responseHeaders, Exception exception) {
                        listener.onError(errorCode, exception, messageBody);
                    }
                });
                // The cancel flag is checked once, before anything is sent. When it is set,
                // onCancelled is reported, the stored listener is dropped and no request goes out.
                if (!cancelled) {
                    tokenHttpTask.nextTask = listTask;
                    HttpRequestThread.enqueue(tokenHttpTask);
                } else {
                    listener.onCancelled();
                    syncListener = null;
                }
            }
        }
    }

    /**
     * Same login-then-list chain as syncSessions but stops after the list: the parsed list goes to
     * helper and to listener.onSuccess, with no detail requests. Login errors keep their own code
     * here.
     */
    public static void syncSessionList(final WebserviceHelper<SyncListRequest, SyncListResponse> helper, final SyncListener listener) {
        if (helper != null) {
            Webservice.syncListener = listener;
            cancelled = false;
            HttpRequestTask tokenHttpTask = Webservice.createLoginTask(new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    LoginUserResponse loginUserResponse = parseJson(response, LoginUserResponse.class);
                    if (loginUserResponse != null) {
                        sessionToken = loginUserResponse.getSessionToken();
                    } else {
                        listener.onError(-1, null, "syncSessionList, loginUserResponse is either null or invalid JSON");
                    }
                }

                @Override
                public void onError(String messageBody, int errorCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(errorCode, exception, messageBody);
                }
            });
            if (tokenHttpTask != null) {
                Hashtable<String, String> headers = buildHeaders();
                headers.put("content-type", "application/json");
                HttpRequestTask listTask = Webservice.createRequestTask(helper.getRequest(), Service.SYNC_SESSION_LIST, new String[]{""}, "POST", headers, new HttpCallback() {
                    @Override
                    public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                        SyncListResponse listResponse = parseJson(response, SyncListResponse.class);
                        if (listResponse != null) {
                            helper.setResponse(listResponse);
                            listener.onSuccess(httpStatusCode, listResponse);
                        } else {
                            listener.onError(-1, null, "error, json parsing failed or noSession in list");
                        }
                    }

                    @Override
                    public void onError(String messageBody, int errorCode, Hashtable<String, String> responseHeaders, Exception exception) {
                        listener.onError(errorCode, exception, messageBody);
                    }
                });
                if (!cancelled) {
                    tokenHttpTask.nextTask = listTask;
                    HttpRequestThread.enqueue(tokenHttpTask);
                } else {
                    listener.onCancelled();
                    syncListener = null;
                }
            }
        }
    }

    /**
     * Alias that fetches only the session list, not the session details.
     */
    public static void syncSessions(WebserviceHelper<SyncListRequest, SyncListResponse> helper, SyncListener listener) {
        syncSessionList(helper, listener);
    }

    /**
     * must be called after synclist is completed!
     */
    public static void fetchSessionDetails(WebserviceHelper<RunSessionDetailRequest, RunSessionDetailResponse> helper, final SyncListener listener, final SyncListResponse response) {
        // Sends one detail request per session id, all sharing the same request body and headers;
        // only the id in the path differs. A null response reports -9. A null id list sends
        // nothing and calls nothing. An empty list reports progress 1 of 0 and the end at once.
        final Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        if (response == null) {
            listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "sync_single_session_invalid");
        } else {
            final List<Integer> sessionIds = response.getRunSessions();
            if (sessionIds != null) {
                final int entrySize = sessionIds.size();
                // Progress counts from 1 and is reported before any detail request finishes. With
                // 3 ids: (1,3) is reported now, then (2,3) and (3,3) after the first two details.
                // The third detail pushes the count to 4, which exceeds 3, so it resets to 0 and
                // the end is reported. syncProgress is static and shared by every running sync.
                syncProgress = 1;
                listener.updateProgress(syncProgress, entrySize);
                final List<HttpRequestTask> requestTasks = new LinkedList<HttpRequestTask>();
                for (Integer sessionId : sessionIds) {
                    HttpRequestTask requestTask = Webservice.createRequestTask(helper.getRequest(), Service.RUN_SESSION_DETAILS, new String[]{String.valueOf(sessionId)}, "POST", headers, new HttpCallback() {
                        @Override
                        public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                            RunSessionDetailResponse detailsResponse = parseJson(response, RunSessionDetailResponse.class);
                            if (detailsResponse != null) {
                                // Each detail overwrites the previous one in the shared helper, so
                                // a listener has to read the helper inside the progress callback
                                // for that detail.
                                helper.setResponse(detailsResponse);
                                boolean reachedEnd = ++syncProgress > entrySize;

                                if (reachedEnd) {
                                    syncProgress = 0;
                                    listener.onSyncFinished();
                                } else {
                                    listener.updateProgress(syncProgress, entrySize);
                                }
                            } else {
                                // A body that fails to parse goes through this callback's own
                                // onError with -9 and the raw response as message, so it reaches
                                // the listener like a transport error.
                                onError(response, -9, responseHeaders, null);
                            }
                        }

                        @Override
                        public void onError(String messageBody, int errorCode, Hashtable<String, String> responseHeaders, Exception exception) {
                            // A detail that an aborted sync took off the queue is a cancel, not an error.
                            if (errorCode == HttpRequestTask.CANCELLED) {
                                listener.onCancelled();
                            } else {
                                listener.onError(errorCode, exception, messageBody);
                            }
                        }
                    });
                    requestTasks.add(requestTask);
                }
                // All detail tasks are handed over in one call, after progress 1 has already been
                // reported.
                HttpRequestThread.enqueueAll(requestTasks);
                if (entrySize == 0) {
                    listener.onSyncFinished();
                }
            }
        }
    }

    public static void redeemPromoCode(final WebserviceHelper<RedeemPromoCodeRequest, RedeemPromoCodeResponse> helper, final boolean showToast, final NetworkListener listener) {
        if (helper != null) {
            RedeemPromoCodeRequest redeemPromoCodeRequest = helper.getRequest();
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            HttpRequestThread.enqueue(createRequestTask(redeemPromoCodeRequest, Service.REDEEM_PROMO_CODE, null, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    RedeemPromoCodeResponse redeemPromoCodeResponse = parseJson(response, RedeemPromoCodeResponse.class);
                    if (redeemPromoCodeResponse != null) {
                        helper.setResponse(redeemPromoCodeResponse);
                        // A status code of versionCodes (unknown, used, expired) is an error.
                        if (Arrays.asList(versionCodes).contains(redeemPromoCodeResponse.getStatusCode())) {
                            // The message is null, so the listener gets only the status code, for
                            // example onError(2, null, null).
                            listener.onError(redeemPromoCodeResponse.getStatusCode(), null, null);
                        } else {
                            listener.onSuccess(httpStatusCode, redeemPromoCodeResponse);
                        }
                    } else {
                        listener.onError(-1, null, "no redeemPromoCodeResponse returned or unparsable");
                    }
                }

                @Override
                public void onError(String messageBody, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(httpStatusCode, exception, messageBody);
                }
            }));
        }
    }

    /**
     * Fills the udid from deviceId only when it is null or empty. The change is made on the
     * helper's own request object, so the bean still carries it after the call.
     */
    public static void reportAppEvent(final WebserviceHelper<ReportAppEventRequest, Void> helper, final NetworkListener listener) {
        if (helper != null) {
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            final ReportAppEventRequest reportEventRequest = helper.getRequest();
            if (reportEventRequest.getUdid() == null || reportEventRequest.getUdid().length() <= 0) {
                reportEventRequest.setUdid(deviceId);
            }

            HttpRequestThread.enqueue(createRequestTask(reportEventRequest, Service.REPORT_APP_EVENT, null, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    listener.onSuccess(httpStatusCode, null);
                }

                @Override
                public void onError(String messageBody, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(httpStatusCode, exception, messageBody);
                }
            }));
        }
    }

    /**
     * Clears liveSessionOpen before anything is sent, so updateLocation reports -6 from now until
     * the start request succeeds. Without stored credentials no request is sent, the listener is
     * not called and the flag stays false.
     */
    public static void startRunSession(final WebserviceHelper<RunSessionStartRequest, Integer> helper, final NetworkListener listener) {
        if (helper != null) {
            liveSessionIndex = 0;
            liveSessionOpen = false;
            HttpRequestTask tokenTask = Webservice.createLoginTask(new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    LoginUserResponse loginUserResponse = parseJson(response, LoginUserResponse.class);
                    if (loginUserResponse != null) {
                        sessionToken = loginUserResponse.getSessionToken();
                    } else {
                        listener.onError(-1, null, "refreshSessionToken::onSucces loginUserResponse is not valid JSON");
                    }
                }

                @Override
                public void onError(String messageBody, int errorCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(errorCode, exception, messageBody);
                }
            });

            if (tokenTask != null) {
                Hashtable<String, String> headers = buildHeaders();
                headers.put("content-type", "application/json");
                HttpRequestTask startSessionTask = Webservice.createRequestTask(helper.getRequest(), Service.START_RUN_SESSION, null, "POST", headers, new HttpCallback() {
                    @Override
                    public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                        // The start response body is parsed as a bare integer, the new run session
                        // id.
                        Integer runSessionId = parseJson(response, Integer.class);
                        if (runSessionId != null) {
                            liveSessionOpen = true;
                            helper.setResponse(runSessionId);
                            listener.onSuccess(httpStatusCode, runSessionId);
                        } else {
                            listener.onError(-1, null, "runSessionId integerResponse is null or empty or unmarsahlling failed");
                        }
                    }

                    @Override
                    public void onError(String messageBody, int errorCode, Hashtable<String, String> responseHeaders, Exception exception) {
                        // Start failures are reported as -5 whatever the HTTP status was; the
                        // original body and exception are still passed along.
                        listener.onError(-5, exception, messageBody);
                    }
                });
                tokenTask.nextTask = startSessionTask;
                HttpRequestThread.enqueue(tokenTask);
            }
        }
    }

    /**
     * sessionId fills the UPDATE_LOCATION path. Calls made while a start is pending are answered
     * at once with -6 and never queued.
     */
    public static void updateLocation(final WebserviceHelper<LocationUpdateRequest, LocationUpdateResponse> locationUpdateHelper, int sessionId, final NetworkListener listener) {
        if (locationUpdateHelper != null) {
            if (!liveSessionOpen) {
                listener.onError(-6, null, "could not start a new liveSession");
                return;
            }

            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");
            HttpRequestThread.enqueue(Webservice.createRequestTask(locationUpdateHelper.getRequest(), Service.UPDATE_LOCATION, new String[]{String.valueOf(sessionId)}, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    LocationUpdateResponse updateLocationResponse = parseJson(response, LocationUpdateResponse.class);
                    if (updateLocationResponse != null) {
                        locationUpdateHelper.setResponse(updateLocationResponse);
                        listener.onSuccess(httpStatusCode, updateLocationResponse);
                    } else {
                        listener.onError(-1, null, "could not marshall response!");
                    }
                }

                @Override
                public void onError(String messageBody, int httpResponseCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(httpResponseCode, exception, messageBody);
                }
            }));
        }
    }

    /**
     * Ends the session named in the path. liveSessionOpen is not changed, so later updateLocation
     * calls still pass its check.
     */
    public static void endRunSession(WebserviceHelper<RunSessionEndRequest, Void> endRunSessionRequestHelper, int sessionId, final NetworkListener listener) {
        if (endRunSessionRequestHelper != null) {

            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");
            HttpRequestThread.enqueue(Webservice.createRequestTask(endRunSessionRequestHelper.getRequest(), Service.END_RUN_SESSION, new String[]{String.valueOf(sessionId)}, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    listener.onSuccess(httpStatusCode, null);
                }

                @Override
                public void onError(String messageBody, int httpResponseCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(httpResponseCode, exception, messageBody);
                }
            }));
        }
    }

    /**
     * Login first, then the upload as nextTask, then one multipart request per photo; -7 means no
     * credentials were stored and nothing was sent. onSuccess is called right after the photos are
     * enqueued, before any of them finishes, so a photo error can reach progressListener.onError
     * after onSuccess.
     */
    public static void uploadRunSession(final WebserviceHelper<RunSessionUploadRequest, RunSessionUploadResponse> uploadRequestHelper, final boolean useV2, final List<GeotaggedPhotoBean> photos, final ProgressListener progressListener) {
        if (uploadRequestHelper != null) {

            HttpRequestTask tokenTask = Webservice.createLoginTask(new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    LoginUserResponse loginUserResponse = parseJson(response, LoginUserResponse.class);
                    if (loginUserResponse != null) {
                        sessionToken = loginUserResponse.getSessionToken();
                    } else {
                        progressListener.onError(-1, null, null);
                    }
                }

                @Override
                public void onError(String message, int httpResponseCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    progressListener.onError(httpResponseCode, exception, message);
                }
            });

            if (tokenTask == null) {
                progressListener.onError(-7, null, null);
            } else {
                Hashtable<String, String> headers = buildHeaders();
                headers.put("content-type", "application/json");
                // useV2 only picks the endpoint; the body is the same serialized bean either way.
                Service service = useV2 ? Service.UPLOAD_RUN_SESSION_V2 : Service.UPLOAD_RUN_SESSION;
                tokenTask.nextTask = Webservice.createRequestTask(uploadRequestHelper.getRequest(), service, null, "POST", headers, new HttpCallback() {
                    @Override
                    public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                        RunSessionUploadResponse uploadResponse = parseJson(response, RunSessionUploadResponse.class);
                        if (uploadResponse != null) {
                            uploadRequestHelper.setResponse(uploadResponse);
                            // Photos are enqueued only after the session upload response parsed,
                            // and each photo, tagged with the new session id, becomes its own
                            // request.
                            if (photos != null) {
                                for (GeotaggedPhotoBean photo : photos) {
                                    // The photo beans are changed in place, so the caller's
                                    // objects carry the server session id afterwards.
                                    photo.setServerSessionId(uploadResponse.getRunSessionId());
                                    HttpRequestThread.enqueue(createPhotoUploadTask(photo, new HttpCallback() {
                                        @Override
                                        public void onSuccess(String photoResponse, int photoStatusCode, Hashtable<String, String> photoResponseHeaders) {
                                        }

                                        @Override
                                        public void onError(String photoMessage, int photoStatusCode, Hashtable<String, String> photoResponseHeaders, Exception photoException) {
                                            progressListener.onError(photoStatusCode, photoException, photoMessage);
                                        }
                                    }));
                                }
                            }
                            progressListener.onSuccess(httpStatusCode, uploadResponse);
                        } else {
                            progressListener.onError(-1, null, "data transfer: unmarshalling of response failed");
                        }
                    }

                    @Override
                    public void onError(String messageBody, int httpResponseCode, Hashtable<String, String> responseHeaders, Exception exception) {
                        progressListener.onError(httpResponseCode, exception, messageBody);
                    }
                });

                HttpRequestThread.enqueue(tokenTask);
            }
        }
    }

    /**
     * Single-photo upload. The photo must already carry its server session id, because
     * createPhotoUploadTask reads it for the runSessionId field.
     */
    public static void uploadGeotaggedPhoto(final GeotaggedPhotoBean photoBean, final NetworkListener listener) {
        HttpRequestThread.enqueue(createPhotoUploadTask(photoBean, new HttpCallback() {
            @Override
            public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                listener.onSuccess(httpStatusCode, null);
            }

            @Override
            public void onError(String messageBody, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                listener.onError(httpStatusCode, exception, messageBody);
            }
        }));
    }

    /**
     * Builds a multipart request with the JPEG file as the "asset" part and the metadata as form
     * fields. No content-type header is set here; the multipart task handles the body format. A
     * null photo returns null.
     */
    private static MultipartHttpRequestTask createPhotoUploadTask(GeotaggedPhotoBean photo, HttpCallback callback) {
        Hashtable<String, String> headers = buildHeaders();
        MultipartHttpRequestTask task = null;

        if (photo != null) {
            String url = baseUrl + Service.buildPath(Service.UPLOAD_GEOTAGGED_PHOTO, null);
            Hashtable<String, String> params = new Hashtable<String, String>();

            // Each numeric value is sent as its String.valueOf text.
            params.put("runSessionId", String.valueOf(photo.getServerSessionId()));

            params.put("longitude", String.valueOf(photo.getLongitude()));
            params.put("latitude", String.valueOf(photo.getLatitude()));
            params.put("recordingTimestamp", String.valueOf(photo.getTimestamp()));

            params.put("sessionDistance", String.valueOf(photo.getDistance()));
            params.put("sessionDuration", String.valueOf(photo.getDuration()));

            // Added only when present, because Hashtable rejects null values.
            if (photo.getNote() != null) {
                params.put("description", photo.getNote());
            }

            params.put("width", String.valueOf(photo.getPhotoWidth()));
            params.put("height", String.valueOf(photo.getPhotoHeight()));
            params.put("contentType", "image/jpeg");
            // assetSize is the file length in bytes; File.length gives 0 for a missing file.
            params.put("assetSize", String.valueOf(photo.getPhotoFile().length()));

            task = new MultipartHttpRequestTask(url, "asset", "image/jpeg", headers, params, callback, photo.getPhotoFile());
        }

        return task;
    }

    /**
     * Posts the request's file as the "avatar" part of a multipart request to UPLOAD_AVATAR, with
     * userId in the path and no extra form fields. Headers are built even when the helper is null,
     * but nothing is sent then.
     */
    public static void uploadAvatar(final long userId, final WebserviceHelper<UploadAvatarRequest, UploadAvatarResponse> uploadAvatarRequestHelper, final NetworkListener listener) {
        Hashtable<String, String> headers = buildHeaders();

        if (uploadAvatarRequestHelper != null) {
            String url = baseUrl + Service.buildPath(Service.UPLOAD_AVATAR, new String[]{String.valueOf(userId)});
            Hashtable<String, String> params = new Hashtable<String, String>();

            HttpRequestThread.enqueue(new MultipartHttpRequestTask(url, "avatar", "image/jpeg", headers, params, new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    UploadAvatarResponse uploadAvatarResponse = parseJson(response, UploadAvatarResponse.class);
                    if (uploadAvatarResponse != null) {
                        uploadAvatarRequestHelper.setResponse(uploadAvatarResponse);
                        listener.onSuccess(httpStatusCode, uploadAvatarResponse);
                    } else {
                        listener.onError(-1, null, "uploadAvatarResponse is null");
                    }
                }

                @Override
                public void onError(String messageBody, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(httpStatusCode, exception, messageBody);
                }
            }, uploadAvatarRequestHelper.getRequest().getFile()));
        }

    }

    /**** SERVICE HELPERS *****/
    static HttpRequestTask createRequestTask(Object jsonBeanObject, Service service, String[] urlParameters, String methodAsString, Hashtable<String, String> headers, HttpCallback callback) {
        String jsonString = "";
        if (jsonBeanObject != null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.disableHtmlEscaping();
            jsonString = gsonBuilder.create().toJson(jsonBeanObject).toString();
        }
        String url = baseUrl + Service.buildPath(service, urlParameters);
        return new HttpRequestTask(url, methodAsString, headers, jsonString, callback);
    }

    /**** END HELPER ****/

    public static void setCancelled(boolean isCancelled) {
        // true stores the flag and cancels tasks through cancelListener; false only clears the
        // flag. The sync methods clear it themselves when they start, so a cancel made before a
        // sync begins does not carry over.
        cancelled = isCancelled;
        if (cancelled)
            HttpRequestThread.cancelAll(cancelListener);
    }

    /**
     * Alias for setCancelled.
     */
    public static void setSyncAborted(boolean isAborted) {
        setCancelled(isAborted);
    }

    /**
     * Returns null for null or empty input and for any parse failure, which is logged. Callers
     * treat null as one failure case and most report it as -1. A body that is the literal JSON
     * null also yields null.
     */
    private static <T> T parseJson(String responseString, Class<T> cls) {
        T responseObject = null;
        if (responseString != null && !responseString.equals("")) {
            try {
                responseObject = new Gson().fromJson(responseString, cls);
            } catch (Exception e) {
                Log.error("WebService", "registerUser::onSuccess::JsonSyntaxEx", e);
            }
        }
        return responseObject;
    }

    public static void setRtLoginHelper(
            WebserviceHelper<LoginUserRequest, LoginUserResponse> rtLoginHelper) {
        Webservice.rtLoginHelper = rtLoginHelper;
    }

    public static void setFacebookLoginHelper(
            WebserviceHelper<LoginFacebookUserRequest, LoginUserResponse> facebookLoginHelper) {
        Webservice.facebookLoginHelper = facebookLoginHelper;
    }

    /**
     * Alias that replaces only rtLoginHelper; facebookLoginHelper is left as it is.
     */
    public static void setLoginHelper(WebserviceHelper<LoginUserRequest, LoginUserResponse> rtLoginHelper) {
        setRtLoginHelper(rtLoginHelper);
    }

    /**
     * Forgets both login helpers and the session token.
     */
    public static void resetSession() {
        setRtLoginHelper(null);
        setFacebookLoginHelper(null);
        setSessionToken(null);
    }

    /**
     * Posts the bean to TWITTER_POST; the parsed response goes to the helper and then to the
     * listener, and a parse failure is reported as -1.
     */
    public static void postTwitterSession(final WebserviceHelper<TwitterPostSportSessionRequest, TwitterPostResponse> helper, final NetworkListener listener) {
        if (helper != null) {
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.TWITTER_POST, null, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    final TwitterPostResponse postResponse = parseJson(httpResponse, TwitterPostResponse.class);
                    if (postResponse != null) {
                        helper.setResponse(postResponse);
                        listener.onSuccess(httpStatusCode, postResponse);
                    } else {
                        listener.onError(-1, null, "twitter is null or json not valid!");
                    }
                }

                @Override
                public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(error, exception, message);
                }
            }));
        }
    }

    /**
     * A parse failure reports -1 with the raw body appended to the message, which helps when the
     * server answers with something other than the expected JSON.
     */
    public static void checkUserExists(final WebserviceHelper<CheckUserExistRequest, CheckUserExistResponse> helper, final NetworkListener listener) {
        if (helper != null) {
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.CHECK_USER_EXISTS, null, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    final CheckUserExistResponse checkUserExistResponse = parseJson(httpResponse, CheckUserExistResponse.class);
                    if (checkUserExistResponse != null) {
                        helper.setResponse(checkUserExistResponse);
                        listener.onSuccess(httpStatusCode, checkUserExistResponse);
                    } else {
                        listener.onError(-1, null, "Unable to parse checkUserExistResponse: " + httpResponse);
                    }
                }

                @Override
                public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(error, exception, message);
                }
            }));
        }

    }

    /**
     * Together with setVerified(false), setting this to true adds X-App-Info to every header set
     * built afterwards.
     */
    public static void setSkipChecks(boolean check) {
        skipChecks = check;
    }

    public static void setVerified(boolean isVerified) {
        verified = isVerified;
    }

    /**
     * GET with no body, like getAppSettings. The response type comes from the apps package, not
     * the user package used by getMe.
     */
    public static void getAppsMe(final WebserviceHelper<Void, at.dradatro.server.comm.resources.data.apps.MeResponse> helper, final NetworkListener listener) {
        if (helper != null) {
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            HttpRequestThread.enqueue(new HttpRequestTask(baseUrl + Service.buildPath(Service.APPS_ME, null), "GET", headers, null, new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    at.dradatro.server.comm.resources.data.apps.MeResponse meResponse = parseJson(response, at.dradatro.server.comm.resources.data.apps.MeResponse.class);
                    if (meResponse != null) {
                        helper.setResponse(meResponse);
                        listener.onSuccess(httpStatusCode, meResponse);
                    } else {
                        listener.onError(-1, null, "passed appsMeResponse is null or empty, or unmarshalling exception");
                    }
                }

                @Override
                public void onError(String messageBody, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(httpStatusCode, exception, messageBody);
                }
            }));
        }
    }

    /**
     * Posts the settings bean and reports success with a null result; the response body is not
     * parsed.
     */
    public static void updatePrivacySettings(WebserviceHelper<PrivacySettings, Void> helper, final NetworkListener listener) {
        if (helper != null) {
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.PRIVACY_SETTINGS, null, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    listener.onSuccess(httpStatusCode, null);
                }

                @Override
                public void onError(String messageBody, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(httpStatusCode, exception, messageBody);
                }
            }));
        }
    }

    public static void setCustomizationToken(String newToken) {
        customizationToken = newToken;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    /**
     * The response is parsed into GplusPostResponse, stored in the helper and passed on; a parse
     * failure is reported as -1.
     */
    public static void postFacebookSession(final WebserviceHelper<FacebookPostSportSessionRequest, GplusPostResponse> helper, final NetworkListener listener) {
        if (helper != null) {
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.FACEBOOK_POST, null, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    final GplusPostResponse postResponse = parseJson(httpResponse, GplusPostResponse.class);
                    if (postResponse != null) {
                        helper.setResponse(postResponse);
                        listener.onSuccess(httpStatusCode, postResponse);
                    } else {
                        listener.onError(-1, null, "facebook is null or json not valid!");
                    }
                }

                @Override
                public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(error, exception, message);
                }
            }));
        }
    }

    /**
     * A call while routesSyncing is true reports -11 at once and sends nothing. Both callbacks
     * clear the flag before the listener runs, so the listener may start the next sync from inside
     * its own callback.
     */
    public static void syncRoutes(final WebserviceHelper<RouteSyncRequest, at.dradatro.server.comm.resources.data.routes.SyncListResponse> helper, final NetworkListener listener) {
        if (helper != null) {
            if (routesSyncing.get()) {
                listener.onError(-11, new Exception("routes list is currently syncing!"), "already syncing list");
            } else {
                routesSyncing.set(true);
                final Hashtable<String, String> headers = buildHeaders();
                headers.put("content-type", "application/json");
                HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.SYNC_ROUTES, null, "POST", headers, new HttpCallback() {
                    @Override
                    public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                        final at.dradatro.server.comm.resources.data.routes.SyncListResponse response = parseJson(httpResponse, at.dradatro.server.comm.resources.data.routes.SyncListResponse.class);
                        routesSyncing.set(false);
                        if (response != null) {
                            helper.setResponse(response);
                            listener.onSuccess(httpStatusCode, response);
                        } else {
                            listener.onError(-1, null, "error, json parsing failed or noSession in list");
                        }
                    }

                    @Override
                    public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                        routesSyncing.set(false);
                        listener.onError(error, exception, message);
                    }
                }));
            }
        }
    }

    /**
     * Alias for syncRoutes, sharing its routesSyncing guard.
     */
    public static void getRoutesList(WebserviceHelper<RouteSyncRequest, at.dradatro.server.comm.resources.data.routes.SyncListResponse> helper, NetworkListener listener) {
        syncRoutes(helper, listener);
    }

    /**
     * With a Void request type getRequest can only return null, so the GET goes out with an empty
     * body; routeId fills the ROUTE_TRACE path.
     */
    public static void getRouteTrace(final WebserviceHelper<Void, RouteTraceResponse> helper, final String routeId, final NetworkListener listener) {
        if (helper != null) {
            final Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");
            HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.ROUTE_TRACE, new String[]{
                    routeId
            }, "GET", headers, new HttpCallback() {
                @Override
                public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    final RouteTraceResponse response = parseJson(httpResponse, RouteTraceResponse.class);
                    if (response != null) {
                        helper.setResponse(response);
                        listener.onSuccess(httpStatusCode, response);
                    } else {
                        listener.onError(-1, null, "error: routeTraceResponse is either null or corrupt!");
                    }
                }

                @Override
                public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(error, exception, message);
                }
            }));
        }
    }

    /**
     * routeId fills the RATE_ROUTE path; unlike flagRoute it is not checked for null or empty
     * here.
     */
    public static void rateRoute(final WebserviceHelper<RouteRateRequest, RouteRateResponse> helper, final String routeId, final NetworkListener listener) {
        if (helper != null) {
            final Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");
            HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.RATE_ROUTE, new String[]{
                    routeId
            }, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    final RouteRateResponse response = parseJson(httpResponse, RouteRateResponse.class);
                    if (response != null) {
                        helper.setResponse(response);
                        listener.onSuccess(httpStatusCode, response);
                    } else {
                        listener.onError(-1, null, "error: routeRateResponse is either null or corrupt!");
                    }
                }

                @Override
                public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(error, exception, message);
                }
            }));
        }
    }

    /**
     * Parse failures are reported as -1; the result is stored in the helper before the listener is
     * called.
     */
    public static void connectMfp(final WebserviceHelper<ConnectMfpRequest, ConnectMfpResponse> helper, final NetworkListener listener) {
        if (helper != null) {
            final Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");
            HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.CONNECT_MFP, null, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    final ConnectMfpResponse response = parseJson(httpResponse, ConnectMfpResponse.class);
                    if (response != null) {
                        helper.setResponse(response);
                        listener.onSuccess(httpStatusCode, response);
                    } else {
                        listener.onError(-1, null, "error: connectMfpResponse is null or invalid json");
                    }
                }

                @Override
                public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(error, exception, message);
                }
            }));
        }
    }

    /**
     * Sends no body; the response body is ignored.
     */
    public static void disconnectMyFitnessPal(final NetworkListener listener) {
        final Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");
        HttpRequestThread.enqueue(createRequestTask(null, Service.DISCONNECT_MFP, null, "POST", headers, new HttpCallback() {
            @Override
            public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                listener.onSuccess(httpStatusCode, null);
            }

            @Override
            public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                listener.onError(error, exception, message);
            }
        }));
    }

    /**
     * Posts no body and reports success with a null result; the response body is not parsed.
     */
    public static void fetchConfig(final NetworkListener listener) {
        final Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");
        HttpRequestThread.enqueue(createRequestTask(null, Service.FETCH_CONFIG, null, "POST", headers, new HttpCallback() {
            @Override
            public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                listener.onSuccess(httpStatusCode, null);
            }

            @Override
            public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                listener.onError(error, exception, message);
            }
        }));
    }

    /**
     * Returns without calling the listener when helper is null or token is null or empty. Unlike
     * the primary and secondary posts, the parsed response is not stored in the helper.
     */
    public static void postActivityWithToken(String token, final WebserviceHelper<SocialMediaPostActivityRequest, SocialMediaPostResponse> helper, final NetworkListener listener) {
        if (helper != null && token != null && token.length() != 0) {
            sendSocialActivity(helper, Service.SOCIAL_POST_WITH_TOKEN, new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    final SocialMediaPostResponse postActivityResponse = parseJson(response, SocialMediaPostResponse.class);
                    if (postActivityResponse != null) {
                        listener.onSuccess(httpStatusCode, postActivityResponse);
                    } else {
                        listener.onError(-1, null, "error: postActivityResponse is either null or invalid json");
                    }
                }

                @Override
                public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(error, exception, message);
                }
            });
        }
    }

    /**
     * A null helper sends nothing and the listener never hears back, because sendSocialActivity
     * drops the call silently.
     */
    public static void postSocialActivityPrimary(final WebserviceHelper<SocialMediaPostActivityRequest, SocialMediaPostResponse> helper, final NetworkListener listener) {
        sendSocialActivity(helper, Service.SOCIAL_POST_PRIMARY, new HttpCallback() {
            @Override
            public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                final SocialMediaPostResponse postActivityResponse = parseJson(response, SocialMediaPostResponse.class);
                if (postActivityResponse != null) {
                    helper.setResponse(postActivityResponse);
                    listener.onSuccess(httpStatusCode, postActivityResponse);
                } else {
                    listener.onError(-1, null, "error: sessionId is either null or invalid");
                }
            }

            @Override
            public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                listener.onError(error, exception, message);
            }
        });
    }

    public static void postSocialActivitySecondary(final WebserviceHelper<SocialMediaPostActivityRequest, SocialMediaPostResponse> helper, final NetworkListener listener) {
        sendSocialActivity(helper, Service.SOCIAL_POST_SECONDARY, new HttpCallback() {
            @Override
            public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                final SocialMediaPostResponse postActivityResponse = parseJson(response, SocialMediaPostResponse.class);
                if (postActivityResponse != null) {
                    helper.setResponse(postActivityResponse);
                    listener.onSuccess(httpStatusCode, postActivityResponse);
                } else {
                    listener.onError(-1, null, "error: sessionId is either null or invalid");
                }
            }

            @Override
            public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                listener.onError(error, exception, message);
            }
        });
    }

    /**
     * Shared sender for the social post services; the caller's callback does all parsing and
     * reporting.
     */
    private static void sendSocialActivity(WebserviceHelper<SocialMediaPostActivityRequest, SocialMediaPostResponse> helper, Service service, final HttpCallback callback) {
        if (helper != null) {
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");
            HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), service, null, "POST", headers, callback));
        }
    }

    /**
     * Turns a JSON object with "url" and a "post" object into a query URL:
     * {"url":"U","post":{"message":"a b"}} with token T gives
     * "U?access_token=T&message=a+b&format=json". Values are URL-encoded as UTF-8, keys and the
     * token are appended as they are, and key order follows JSONObject iteration. Any JSON error
     * returns null.
     */
    private static String buildFacebookUrl(String facebookJson, String accessToken) {
        try {
            JSONObject jsonObject = new JSONObject(facebookJson);
            StringBuilder builder = new StringBuilder();
            builder.append(jsonObject.getString("url")).append("?access_token=").append(accessToken);
            JSONObject body = jsonObject.getJSONObject("post");
            Iterator<String> keys = body.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                builder.append("&" + key + "=" + URLEncoder.encode(body.get(key).toString(), "UTF-8"));
            }
            builder.append("&format=json");
            return builder.toString();
        } catch (JSONException e) {
            return null;
        } catch (UnsupportedEncodingException exec) {
            return null;
        }
    }

    /**
     * helper is used without a null check, so it must be non-null; parse failures are reported as
     * -1.
     */
    public static void searchRoutes(final WebserviceHelper<RouteSearchRequest, RouteSearchResponse> helper, final NetworkListener listener) {
        final Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");
        HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.SEARCH_ROUTES, null, "POST", headers, new HttpCallback() {
            @Override
            public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                final RouteSearchResponse response = parseJson(httpResponse, RouteSearchResponse.class);
                if (response != null) {
                    helper.setResponse(response);
                    listener.onSuccess(httpStatusCode, response);
                } else {
                    listener.onError(-1, null, "error: routeSearchResponse is either null or corrupt!");
                }
            }

            @Override
            public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                listener.onError(error, exception, message);
            }
        }));
    }

    /**
     * Sends nothing and calls no listener when helper is null or routeId is null or empty; the
     * Void request gives an empty body.
     */
    public static void flagRoute(final WebserviceHelper<Void, RouteFlagResponse> helper, final String routeId, final NetworkListener listener) {
        if (helper != null && routeId != null && routeId.length() > 0) {
            final Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");
            HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.FLAG_ROUTE, new String[]{
                    routeId
            }, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    final RouteFlagResponse response = parseJson(httpResponse, RouteFlagResponse.class);
                    if (response != null) {
                        helper.setResponse(response);
                        listener.onSuccess(httpStatusCode, response);
                    } else {
                        listener.onError(-1, null, "Unable to parse routeFlagResponse: " + httpResponse);
                    }
                }

                @Override
                public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(error, exception, message);
                }
            }));
        }
    }

    /**
     * Mirror of flagRoute against UNFLAG_ROUTE, with the same guards and result handling.
     */
    public static void unflagRoute(final WebserviceHelper<Void, RouteFlagResponse> helper, final String routeId, final NetworkListener listener) {
        if (helper != null && routeId != null && routeId.length() > 0) {
            final Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");
            HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.UNFLAG_ROUTE, new String[]{
                    routeId
            }, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    final RouteFlagResponse response = parseJson(httpResponse, RouteFlagResponse.class);
                    if (response != null) {
                        helper.setResponse(response);
                        listener.onSuccess(httpStatusCode, response);
                    } else {
                        listener.onError(-1, null, "Unable to parse routeFlagResponse: " + httpResponse);
                    }
                }

                @Override
                public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(error, exception, message);
                }
            }));
        }
    }

    /**
     * helper must be non-null. Parse failures include the raw body in the message.
     */
    public static void searchGeolocation(final WebserviceHelper<GeolocationSearchRequest, GeolocationSearchResponse> helper, final NetworkListener listener) {
        final Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");
        HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), Service.GEOLOCATION_SEARCH, null, "POST", headers, new HttpCallback() {
            @Override
            public void onSuccess(final String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                GeolocationSearchResponse response = parseJson(httpResponse, GeolocationSearchResponse.class);
                if (response != null) {
                    helper.setResponse(response);
                    listener.onSuccess(httpStatusCode, response);
                } else {
                    listener.onError(-1, null, "Unable to parse GeolocationResponse json response: " + httpResponse);
                }
            }

            @Override
            public void onError(final String message, final int error, Hashtable<String, String> responseHeaders, final Exception exception) {
                listener.onError(error, exception, message);
            }
        }));
    }

    /**
     * With refreshToken, the purchase follows as nextTask of a login task that stores the new
     * session token. If no credentials are stored, the purchase is sent directly. The purchase
     * headers are built before the login runs.
     */
    public static void purchaseStoryRun(boolean refreshToken, final WebserviceHelper<PurchaseStoryRunRequest, PurchaseStoryRunResponse> helper, final NetworkListener listener) {
        if (helper != null) {
            final Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            HttpRequestTask purchaseStoryTask = createRequestTask(helper.getRequest(), Service.PURCHASE_STORY_RUN, null, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    final PurchaseStoryRunResponse response = parseJson(httpResponse, PurchaseStoryRunResponse.class);
                    if (response != null) {
                        helper.setResponse(response);
                        listener.onSuccess(httpStatusCode, response);
                    } else {
                        listener.onError(-1, null, "Unable to parse purchaseStoryRun response: " + httpResponse);
                    }
                }

                @Override
                public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(error, exception, message);
                }
            });
            if (refreshToken) {
                HttpRequestTask task = Webservice.createLoginTask(new HttpCallback() {
                    @Override
                    public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                        LoginUserResponse loginUserResponse = parseJson(response, LoginUserResponse.class);
                        if (loginUserResponse != null) {
                            sessionToken = loginUserResponse.getSessionToken();
                        } else {
                            listener.onError(-1, null, "purchaseStoryRun, loginUserResponse is not valid JSON");
                        }
                    }

                    @Override
                    public void onError(String messageBody, int errorCode, Hashtable<String, String> responseHeaders, Exception exception) {
                        listener.onError(errorCode, exception, messageBody);
                    }
                });
                if (task == null) {
                    HttpRequestThread.enqueue(purchaseStoryTask);
                } else {
                    task.nextTask = purchaseStoryTask;
                    HttpRequestThread.enqueue(task);
                }
            } else {
                HttpRequestThread.enqueue(purchaseStoryTask);
            }
        }
    }

    /**
     * The caller passes the service, so one method serves several combined post endpoints. The raw
     * body is kept on the parsed response through setRawResponse before the helper and the
     * listener get it.
     */
    public static void postCombinedSocialMedia(Service service, final WebserviceHelper<CombinedSocialMediaRequest, CombinedSocialMediaPostResponse> helper, final NetworkListener listener) {
        if (helper != null) {
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), service, null, "POST", headers, new HttpCallback() {
                @Override
                public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    final CombinedSocialMediaPostResponse postResponse = parseJson(httpResponse, CombinedSocialMediaPostResponse.class);
                    if (postResponse != null) {
                        postResponse.setRawResponse(httpResponse);
                        helper.setResponse(postResponse);
                        listener.onSuccess(httpStatusCode, postResponse);
                    } else {
                        listener.onError(-1, null, "socialMedia total/= null");
                    }
                }

                @Override
                public void onError(String message, int error, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(error, exception, message);
                }
            }));
        }
    }

    /**
     * The outer JSON must hold a "facebook" value that buildFacebookUrl parses again as JSON. Only
     * a fixed User-Agent header is sent, none of the buildHeaders values, and the body is empty
     * because all post fields travel in the query string.
     */
    private static void postToFacebook(String facebookJson, String accessToken, final NetworkListener listener) {
        String url = null;
        try {

            JSONObject json = new JSONObject(facebookJson);
            url = buildFacebookUrl(json.getString("facebook"), accessToken);
        } catch (JSONException e) {
            // Malformed JSON builds no URL.
        }

        // When no URL could be built, no request is sent and the listener gets -9.
        if (url != null && !url.equals("")) {
            Hashtable<String, String> headers = new Hashtable<String, String>();
            headers.put("User-Agent", "FBAndroidSDK.3.7.0");
            HttpRequestThread.enqueue(new HttpRequestTask(url, "POST", headers, "", new HttpCallback() {
                @Override
                public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    // The raw body is passed to the listener unparsed.
                    listener.onSuccess(httpStatusCode, httpResponse);
                }

                @Override
                public void onError(String message, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(httpStatusCode, exception, message);
                }
            }));
        } else {
            listener.onError(-9, new Exception("no facebook url in the response"), facebookJson);
        }
    }

    /**
     * With an existing regular file, the asset goes as the "source" part of a multipart request to
     * the same URL built for text posts. A null path, or a path that is not an existing regular
     * file, falls back to postToFacebook, which sends the text fields only.
     */
    public static void postFileToFacebook(String facebookJson, final String assetUri, String accessToken, final NetworkListener listener) {
        if (assetUri == null) {
            postToFacebook(facebookJson, accessToken, listener);
        } else {
            File file = new File(assetUri);
            if (file.exists() && file.isFile()) {
                String url = null;
                try {
                    JSONObject json = new JSONObject(facebookJson);
                    url = buildFacebookUrl(json.getString("facebook"), accessToken);
                } catch (JSONException e) {
                    // no URL
                }
                if (url != null && !url.equals("")) {
                    final HttpCallback callback = new HttpCallback() {
                        @Override
                        public void onSuccess(String httpResponse, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                            listener.onSuccess(httpStatusCode, httpResponse);
                        }

                        @Override
                        public void onError(String message, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception) {
                            listener.onError(httpStatusCode, exception, message);
                        }
                    };
                    Hashtable<String, String> headers = new Hashtable<String, String>();
                    headers.put("User-Agent", "FBAndroidSDK.3.7.0");
                    HttpRequestThread.enqueue(new MultipartHttpRequestTask(url, "source", "multipart/form-data", headers, new Hashtable<String, String>(), callback, new File(assetUri)));
                } else {
                    listener.onError(-9, new Exception("no facebook url in the response"), facebookJson);
                }
            } else {
                postToFacebook(facebookJson, accessToken, listener);
            }
        }
    }

    /**
     * Creates the SHA1 digest on the first call and caches it. If the algorithm is missing, the
     * error is logged and null is returned.
     */
    private static MessageDigest getSha1Digest() {
        if (sha1Digest == null) {
            try {
                sha1Digest = MessageDigest.getInstance("SHA1");
            } catch (NoSuchAlgorithmException e) {
                Log.error("WebService", "webservice::static, noSuchAlgorithmEx", e);
            }
        }

        return sha1Digest;
    }

    /**
     * Overrides the id read in initialize; null removes X-Device-Token from headers built later.
     */
    public static void setDeviceId(String value) {
        Webservice.deviceId = value;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setInterceptor(WebserviceInterceptor interceptor) {
        Webservice.interceptor = interceptor;
    }

    /**
     * Same provider path as loginV2 but sent with DELETE, and the Void request gives an empty
     * body. A null provider or helper sends nothing and calls no listener.
     */
    public static void deleteLoginV2(LoginV2Provider loginV2Provider, final WebserviceHelper<Void, LoginV2Response> helper, final NetworkListener listener) {
        if (loginV2Provider != null && helper != null) {
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");
            HttpRequestThread.enqueue(createRequestTask(helper.getRequest(), loginV2Provider.getService(), loginV2Provider.getServiceParameter(), "DELETE", headers, new HttpCallback() {
                @Override
                public void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders) {
                    LoginV2Response loginV2Response = parseJson(response, LoginV2Response.class);

                    if (loginV2Response != null) {
                        helper.setResponse(loginV2Response);
                        listener.onSuccess(httpStatusCode, loginV2Response);
                    } else {
                        listener.onError(-1, null, "loginV2Response is null or empty, or my marshalling exception");
                    }
                }

                @Override
                public void onError(String messageBody, int errorCode, Hashtable<String, String> responseHeaders, Exception exception) {
                    listener.onError(errorCode, exception, messageBody);
                }
            }));
        }
    }

    /**
     * Substring match, so the base URL appearing anywhere in url counts; returns false while
     * baseUrl is null.
     */
    public static boolean isFromBaseUrl(String url) {
        return baseUrl != null && url.contains(baseUrl);
    }
}
