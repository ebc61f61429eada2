/*
 * Describes the device by four strings, each null until its own setter is called; setting one
 * leaves the others as they were.
 */
package com.dradatro.android.data;

/**
 * Describes the device a sensor sample came from.
 */
public class SensorInfo {
    private String name;
    private String vendor;
    private String version;
    private String connectionType;

    public void setName(String name) {
        this.name = name;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }
}
