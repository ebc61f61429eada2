/*
 * Plain holder for one story run and its items, with public mutable fields and no logic.
 */
package com.dradatro.android.data;

import java.util.List;

public class JsonStoryRun {
    public Integer duration;
    public String genreKey;
    public List<JsonStoryRunItem> items;
    public Integer sortOrder;
    public String soundProducer;
    public String storyRunKey;
    public String storyWriter;
}
