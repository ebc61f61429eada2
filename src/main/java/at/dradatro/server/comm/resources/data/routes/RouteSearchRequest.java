/*
 * Collects every criterion of a route search in one mutable bean: a bounding box, optional min and
 * max filters, paging and sorting. All fields are wrappers, so a field left unset stays null
 * rather than 0, and an absent filter can be told apart from a zero bound. The bean checks no
 * ranges or relations between fields, such as min above max or swapped corners.
 */
package at.dradatro.server.comm.resources.data.routes;

/**
 * Body of Service.SEARCH_ROUTES: a box in microdegrees, optional filters, a 1-based page.
 */
public class RouteSearchRequest {
    private Integer sportType;
    /**
     * Corners are whole degrees times 1,000,000, so 48.2 degrees becomes 48200000; an int holds
     * the full range, since 180 degrees is 180000000, below the int maximum of 2147483647.
     */
    private Integer topLeftLatitude;
    private Integer topLeftLongitude;
    private Integer bottomRightLatitude;
    private Integer bottomRightLongitude;
    /**
     * Each min and max pair bounds one measure; being wrappers, either end can stay null
     * independently of the other.
     */
    private Integer minDistance;
    private Integer maxDistance;
    private Integer minElevation;
    private Integer maxElevation;
    private Integer minDuration;
    private Integer maxDuration;
    /**
     * Pages count from 1: with pageSize 20, page 1 covers results 1 to 20 and page 3 covers 41 to
     * 60.
     */
    private Integer page;
    private Integer pageSize;
    /**
     * sortBy and sortOrder are free strings; nothing here limits them to known values.
     */
    private String sortBy;
    private String sortOrder;

    public Integer getSportType() {
        return sportType;
    }

    public void setSportType(Integer sportType) {
        this.sportType = sportType;
    }

    public Integer getTopLeftLatitude() {
        return topLeftLatitude;
    }

    public void setTopLeftLatitude(Integer topLeftLatitude) {
        this.topLeftLatitude = topLeftLatitude;
    }

    public Integer getTopLeftLongitude() {
        return topLeftLongitude;
    }

    public void setTopLeftLongitude(Integer topLeftLongitude) {
        this.topLeftLongitude = topLeftLongitude;
    }

    public Integer getBottomRightLatitude() {
        return bottomRightLatitude;
    }

    public void setBottomRightLatitude(Integer bottomRightLatitude) {
        this.bottomRightLatitude = bottomRightLatitude;
    }

    public Integer getBottomRightLongitude() {
        return bottomRightLongitude;
    }

    public void setBottomRightLongitude(Integer bottomRightLongitude) {
        this.bottomRightLongitude = bottomRightLongitude;
    }

    public Integer getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(Integer minDistance) {
        this.minDistance = minDistance;
    }

    public Integer getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(Integer maxDistance) {
        this.maxDistance = maxDistance;
    }

    public Integer getMinElevation() {
        return minElevation;
    }

    public void setMinElevation(Integer minElevation) {
        this.minElevation = minElevation;
    }

    public Integer getMaxElevation() {
        return maxElevation;
    }

    public void setMaxElevation(Integer maxElevation) {
        this.maxElevation = maxElevation;
    }

    public Integer getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(Integer minDuration) {
        this.minDuration = minDuration;
    }

    public Integer getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(Integer maxDuration) {
        this.maxDuration = maxDuration;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
