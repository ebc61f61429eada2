package at.dradatro.server.comm.resources.data.socialmedia;

/**
 * Body of the combined social-media service: the text and the link to share.
 */
public class CombinedSocialMediaRequest {
    private String text;
    private String url;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
