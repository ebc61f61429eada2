/*
 * Holds the single message string of the post reply, null when the reply omits it.
 */
package at.dradatro.server.comm.resources.data.socialmedia;

/**
 * Reply of Service.FACEBOOK_POST.
 */
public class GplusPostResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
