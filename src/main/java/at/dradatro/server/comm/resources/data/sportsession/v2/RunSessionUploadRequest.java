/*
 * Wraps the whole session as a Gson JsonObject, so its inner fields pass through without a fixed
 * Java type.
 */
package at.dradatro.server.comm.resources.data.sportsession.v2;

import com.google.gson.JsonObject;

/**
 * Body of Service.UPLOAD_RUN_SESSION and UPLOAD_RUN_SESSION_V2.
 */
public class RunSessionUploadRequest {
    private JsonObject session;

    public JsonObject getSession() {
        return session;
    }

    public void setSession(JsonObject session) {
        this.session = session;
    }
}
