/*
 * Names the session to post to Twitter by its Integer id, the only field.
 */
package at.dradatro.server.comm.resources.data.socialmedia;

/**
 * Body of Service.TWITTER_POST.
 */
public class TwitterPostSportSessionRequest {
    private Integer sessionId;

    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }
}
