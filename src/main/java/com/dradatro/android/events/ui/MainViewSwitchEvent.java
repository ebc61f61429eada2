/*
 * Adds nothing to its base; its distinct type is what sets it apart.
 */
package com.dradatro.android.events.ui;

public class MainViewSwitchEvent extends AbstractViewSwitchEvent {
}
