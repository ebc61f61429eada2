/*
 * Mutable east/north pair in meters filled by CDFFilter.projectToMeters; both values start as NaN
 * until set.
 */
package com.dradatro.android.sensor.location.filter;

public class Coordinate
{
    private double eastMeters;
    private double northMeters;
    
    public Coordinate() {
        this.eastMeters = Double.NaN;
        this.northMeters = Double.NaN;
    }
    
    public final void setEastMeters(final double eastMeters) {
        this.eastMeters = eastMeters;
    }
    
    public final void setNorthMeters(final double northMeters) {
        this.northMeters = northMeters;
    }
    
    public final double getEastMeters() {
        return this.eastMeters;
    }
    
    public final double getNorthMeters() {
        return this.northMeters;
    }
}
