/*
 * Holds the message of the Twitter part; it is Serializable so that a
 * CombinedSocialMediaPostResponse containing it can be serialized.
 */
package at.dradatro.server.comm.resources.data.socialmedia;

import java.io.Serializable;

/**
 * The Twitter part of a social-media reply.
 */
public class TwitterPostResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
