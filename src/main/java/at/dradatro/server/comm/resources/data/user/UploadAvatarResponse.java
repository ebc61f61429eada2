/*
 * Carries a single avatar URL as a reply body; the field stays null until setAvatarUrl is called.
 */
package at.dradatro.server.comm.resources.data.user;

/**
 * Reply of Service.UPLOAD_AVATAR.
 */
public class UploadAvatarResponse {
    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
