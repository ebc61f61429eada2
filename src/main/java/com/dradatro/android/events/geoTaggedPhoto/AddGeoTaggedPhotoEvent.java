/*
 * Event with priority 5 that carries one geotagged photo; the photo can still be replaced after
 * construction through setPhoto.
 */
package com.dradatro.android.events.geoTaggedPhoto;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.data.GeotaggedPhoto;

public class AddGeoTaggedPhotoEvent extends Event
{
    private GeotaggedPhoto photo;

    public void setPhoto(GeotaggedPhoto photo)
    {
        this.photo = photo;
    }

    public AddGeoTaggedPhotoEvent(GeotaggedPhoto photo)
    {
        super(5);
        setPhoto(photo);
    }

    public final GeotaggedPhoto getPhoto()
    {
        return this.photo;
    }
}
