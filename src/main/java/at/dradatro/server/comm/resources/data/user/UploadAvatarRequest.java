package at.dradatro.server.comm.resources.data.user;

import java.io.File;

/**
 * The image sent as multipart part "avatar" to Service.UPLOAD_AVATAR.
 */
public class UploadAvatarRequest {
    private transient File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
