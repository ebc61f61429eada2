/*
 * Returns the route's rating summary: the mean as a Float and the number of ratings behind it, for
 * example an average of 4.5 from 2 ratings of 4 and 5.
 */
package at.dradatro.server.comm.resources.data.routes;

/**
 * Reply of Service.RATE_ROUTE.
 */
public class RouteRateResponse {
    private Float averageRating;
    private Integer ratingCount;

    public Float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(Float averageRating) {
        this.averageRating = averageRating;
    }

    public Integer getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(Integer ratingCount) {
        this.ratingCount = ratingCount;
    }
}
