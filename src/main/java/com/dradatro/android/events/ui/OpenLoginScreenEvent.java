package com.dradatro.android.events.ui;

/**
 * Asks for the login screen; it is posted on the EventBus and carries no data.
 */
public class OpenLoginScreenEvent {
}
