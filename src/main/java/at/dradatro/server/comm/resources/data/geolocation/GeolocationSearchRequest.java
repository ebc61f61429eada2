/*
 * Carries the query string of a place search, stored as given without trimming or checks.
 */
package at.dradatro.server.comm.resources.data.geolocation;

/**
 * Body of Service.GEOLOCATION_SEARCH.
 */
public class GeolocationSearchRequest {
    private String query;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
