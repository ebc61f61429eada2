/*
 * Abstract base for the view-switch events; it holds a View given later through setView and passes
 * null to Event's constructor rather than a number.
 */
package com.dradatro.android.events.ui;

import android.view.View;

import com.dradatro.android.common.util.events.Event;

public abstract class AbstractViewSwitchEvent extends Event {
    private View view;

    public void setView(View view) {
        this.view = view;
    }

    protected AbstractViewSwitchEvent() {
        super(null);
    }
}
