/*
 * Wraps the places found for a query; the getter returns the stored list itself, which is null
 * rather than empty when the reply omits it.
 */
package at.dradatro.server.comm.resources.data.geolocation;

import java.util.List;

/**
 * Reply of Service.GEOLOCATION_SEARCH.
 */
public class GeolocationSearchResponse {
    private List<GeolocationSearchResponseEntry> entries;

    public List<GeolocationSearchResponseEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<GeolocationSearchResponseEntry> entries) {
        this.entries = entries;
    }
}
