/*
 * Describes one zone by its name and its min and max bounds, with the distance and duration spent
 * inside it.
 */
package at.dradatro.server.comm.resources.data.sportsession.part;

/**
 * Time and distance spent in one heart-rate zone.
 */
public class Zone {
    private String name;
    /**
     * The bounds are Float while distance and duration are Integer; the bean does not check that
     * min is below max.
     */
    private Float min;
    private Float max;
    private Integer distance;
    private Integer duration;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getMin() {
        return min;
    }

    public void setMin(Float min) {
        this.min = min;
    }

    public Float getMax() {
        return max;
    }

    public void setMax(Float max) {
        this.max = max;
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
}
