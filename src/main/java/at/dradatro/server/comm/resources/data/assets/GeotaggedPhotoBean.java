/*
 * Holds the data of one geotagged photo next to the image file itself. The plain fields describe
 * where and when the photo was taken and its size, and the file is sent separately. Setters store
 * values as given and getters hand them back, with no checks between fields.
 */
package at.dradatro.server.comm.resources.data.assets;

import java.io.File;

/**
 * A photo taken during a session, uploaded as multipart to Service.UPLOAD_GEOTAGGED_PHOTO.
 */
public class GeotaggedPhotoBean {
    /**
     * A primitive int, so a bean whose session was never set reports 0 rather than null.
     */
    private int serverSessionId;
    /**
     * Latitude and longitude are Float, so either may be null when no position was set; nothing
     * ties the two together.
     */
    private Float latitude;
    private Float longitude;
    private Long timestamp;
    private Integer distance;
    private Integer duration;
    private Integer photoWidth;
    private Integer photoHeight;
    private String note;
    /**
     * transient keeps the File out of Java serialization and out of Gson's JSON, so the image
     * reaches the server only as the multipart part.
     */
    private transient File photoFile;

    public int getServerSessionId() {
        return serverSessionId;
    }

    public void setServerSessionId(int serverSessionId) {
        this.serverSessionId = serverSessionId;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(Integer photoWidth) {
        this.photoWidth = photoWidth;
    }

    public Integer getPhotoHeight() {
        return photoHeight;
    }

    public void setPhotoHeight(Integer photoHeight) {
        this.photoHeight = photoHeight;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public void setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
    }
}
