/*
 * Names the session to post by its Integer id; the bean holds nothing else and checks nothing.
 */
package at.dradatro.server.comm.resources.data.socialmedia;

/**
 * Body of Service.FACEBOOK_POST.
 */
public class FacebookPostSportSessionRequest {
    private Integer sessionId;

    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }
}
