package at.dradatro.server.comm.resources.data.sportsession.v2;

import com.google.gson.JsonObject;

/**
 * Reply of Service.RUN_SESSION_DETAILS: the session as it was uploaded or recorded live.
 */
public class RunSessionDetailResponse {
    private JsonObject session;

    public JsonObject getSession() {
        return session;
    }

    public void setSession(JsonObject session) {
        this.session = session;
    }
}
