/*
 * Event that holds a View and a float split ratio, both fixed by the constructor; the ratio
 * parameter is stored in splitRatio. It passes 5 to Event.
 */
package com.dradatro.android.events.ui;

import android.view.View;

import com.dradatro.android.common.util.events.Event;

public class ChangeSplitItemEvent extends Event {
    private View view;
    private float splitRatio;

    public ChangeSplitItemEvent(View view, float ratio) {
        super(5);
        this.view = view;
        this.splitRatio = ratio;
    }
}
