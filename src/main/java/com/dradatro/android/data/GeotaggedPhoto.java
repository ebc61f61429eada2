package com.dradatro.android.data;

/**
 * A photo taken during a session, tagged with where it was taken.
 */
public class GeotaggedPhoto {
}
