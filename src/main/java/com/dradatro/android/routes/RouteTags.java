/*
 * Maps route tag names to Android string resource ids so that a tag name can be shown as its
 * localized label. The static block fills the table once, when the class loads, with tags grouped
 * by surface, recommendation, profile, frequency and extras.
 */
package com.dradatro.android.routes;

import com.dradatro.android.roadbike.lite.R;

import java.util.HashMap;
import java.util.Map;

public class RouteTags {

    /**
     * Keys are bare tag names with no group prefix, so a name must be unique across all groups: a
     * second put with the same key would replace the earlier resource id. A name missing from the
     * table gives null from get, which throws a NullPointerException if it is unboxed into an int.
     */
    public static final Map<String, Integer> TAGS_BY_NAME = new HashMap<String, Integer>();

    static {
        // Surface
        TAGS_BY_NAME.put("asphalt", R.string.route_tag_surface_asphalt);
        TAGS_BY_NAME.put("grass", R.string.route_tag_surface_grass);
        TAGS_BY_NAME.put("gravel", R.string.route_tag_surface_gravel);
        TAGS_BY_NAME.put("road", R.string.route_tag_surface_road);
        TAGS_BY_NAME.put("sand", R.string.route_tag_surface_sand);
        TAGS_BY_NAME.put("trail", R.string.route_tag_surface_trail);
        // Recommended
        TAGS_BY_NAME.put("events", R.string.route_tag_recommended_events);
        TAGS_BY_NAME.put("exercise", R.string.route_tag_recommended_exercise);
        TAGS_BY_NAME.put("family", R.string.route_tag_recommended_family);
        TAGS_BY_NAME.put("fun", R.string.route_tag_recommended_fun);
        TAGS_BY_NAME.put("groups", R.string.route_tag_recommended_groups);
        TAGS_BY_NAME.put("pets", R.string.route_tag_recommended_pets);
        TAGS_BY_NAME.put("sightseeing", R.string.route_tag_recommended_sightseeing);
        // Profile
        TAGS_BY_NAME.put("flat", R.string.route_tag_profile_flat);
        TAGS_BY_NAME.put("steep", R.string.route_tag_profile_steep);
        TAGS_BY_NAME.put("undulating", R.string.route_tag_profile_undulating);
        // Frequented
        TAGS_BY_NAME.put("high", R.string.route_tag_frequented_high);
        TAGS_BY_NAME.put("less", R.string.route_tag_frequented_less);
        TAGS_BY_NAME.put("normal", R.string.route_tag_frequented_normal);
        // Additional
        TAGS_BY_NAME.put("accessible", R.string.route_tag_additional_accessible);
        TAGS_BY_NAME.put("illuminated", R.string.route_tag_additional_illuminated);
        TAGS_BY_NAME.put("marked", R.string.route_tag_additional_marked);
    }

}
