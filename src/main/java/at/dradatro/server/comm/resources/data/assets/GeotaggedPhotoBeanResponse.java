/*
 * Holds the asset id the server assigns to an uploaded photo, an Integer that stays null when the
 * reply leaves it out.
 */
package at.dradatro.server.comm.resources.data.assets;

/**
 * Reply of Service.UPLOAD_GEOTAGGED_PHOTO.
 */
public class GeotaggedPhotoBeanResponse {
    private Integer assetId;

    public Integer getAssetId() {
        return assetId;
    }

    public void setAssetId(Integer assetId) {
        this.assetId = assetId;
    }
}
