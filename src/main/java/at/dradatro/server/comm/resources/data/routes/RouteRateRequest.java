/*
 * Carries the one rating given to a route as an Integer; the bean checks no range.
 */
package at.dradatro.server.comm.resources.data.routes;

/**
 * Body of Service.RATE_ROUTE.
 */
public class RouteRateRequest {
    private Integer rating;

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }
}
