/*
 * Pairs the id of the session being shared with the text to post alongside it; both are stored as
 * given and either may be null.
 */
package at.dradatro.server.comm.resources.data.socialmedia;

/**
 * Body of the social activity posts.
 */
public class SocialMediaPostActivityRequest {
    private Integer sessionId;
    private String text;

    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
