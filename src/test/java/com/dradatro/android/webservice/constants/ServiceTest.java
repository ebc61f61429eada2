/*
 * Checks how Service.buildPath fills the {0} placeholder of a path template: with a given value,
 * with an empty value, or left as it is when the argument array is null.
 */
package com.dradatro.android.webservice.constants;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ServiceTest {

    @Test
    public void buildPathFillsThePlaceholders() {
        assertEquals("users/7", Service.buildPath(Service.UPDATE_USER, new String[]{"7"}));
        assertEquals("sessions/list", Service.buildPath(Service.SYNC_SESSION_LIST, new String[]{""}));
        assertEquals("auth/v2/login/google_plus", Service.buildPath(Service.LOGIN_V2, new String[]{"google_plus"}));
        assertEquals("routes/search", Service.buildPath(Service.SEARCH_ROUTES, null));
        assertEquals("users/{0}", Service.buildPath(Service.UPDATE_USER, null));
    }
}
