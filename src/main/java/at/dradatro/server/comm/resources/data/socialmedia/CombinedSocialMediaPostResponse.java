/*
 * Holds one combined reply: a general share message, the Twitter part as a nested bean, and the
 * raw text of the reply.
 */
package at.dradatro.server.comm.resources.data.socialmedia;

import java.io.Serializable;

/**
 * Reply of the combined social-media service. The Facebook part is read from rawResponse, the
 * reply as it came.
 */
public class CombinedSocialMediaPostResponse implements Serializable {
    /**
     * Fixed at 1, so serialized copies stay readable while the fields change compatibly;
     * TwitterPostResponse is Serializable too, which a non-transient field of that type requires.
     */
    private static final long serialVersionUID = 1L;

    private String generalShareMessage;
    private TwitterPostResponse twitter;
    private String rawResponse;

    public String getGeneralShareMessage() {
        return generalShareMessage;
    }

    public void setGeneralShareMessage(String generalShareMessage) {
        this.generalShareMessage = generalShareMessage;
    }

    public TwitterPostResponse getTwitter() {
        return twitter;
    }

    public void setTwitter(TwitterPostResponse twitter) {
        this.twitter = twitter;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }
}
