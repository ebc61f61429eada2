package at.dradatro.server.comm.resources.data.socialmedia;

/**
 * Reply of the social activity posts.
 */
public class SocialMediaPostResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
