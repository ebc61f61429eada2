/*
 * Handles the promo-code redemption response. The body is parsed into a RedeemPromoCodeResponse.
 * If its status code is found in Webservice.versionCodes, that code goes to the listener's onError
 * with no exception or text; otherwise the whole response goes to onSuccess with the HTTP status.
 * Parse failures report -9, and transport errors are forwarded unchanged.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$19 implements HttpCallback {
    final WebserviceHelper val$helper;
    final NetworkListener val$listener;

    Webservice$19(WebserviceHelper webserviceHelper, NetworkListener networkListener) {
        this.val$helper = webserviceHelper;
        this.val$listener = networkListener;
    }

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.debug("WebService", "redeemPromo succeed");
        RedeemPromoCodeResponse redeemPromoCodeResponse = (RedeemPromoCodeResponse) this.val$helper.unmarshall(str);
        if (redeemPromoCodeResponse == null) {
            this.val$listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
            return;
        }
        Integer num = null;
        // A null status code skips the search, so the response is treated as a success.
        Integer statusCode = redeemPromoCodeResponse.getStatusCode();
        if (statusCode != null) {
            Integer[] numArr = Webservice.versionCodes;
            int i2 = 0;
            int length = numArr.length;
            // The linear search uses equals, so Integer values match by value rather than by
            // identity, and it stops at the first match.
            while (i2 < length) {
                Integer num2 = numArr[i2];
                if (!statusCode.equals(num2)) {
                    i2++;
                } else {
                    num = num2;
                    break;
                }
            }
        }
        // a known status code in the response is reported as an error
        if (num != null) {
            this.val$listener.onError(num.intValue(), null, null);
        } else {
            this.val$listener.onSuccess(i, redeemPromoCodeResponse);
        }
    }

    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("WebService", "redeemPromo onError", exception);
        this.val$listener.onError(i, exception, str);
    }
}
