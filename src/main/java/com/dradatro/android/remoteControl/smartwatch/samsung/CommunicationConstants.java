/*
 * String keys for the intent that posts an alert notification to a Samsung accessory: one action
 * name, plus the extra keys that carry the item's identifier, URI, time, icon, texts, package name
 * and launch intents.
 */
package com.dradatro.android.remoteControl.smartwatch.samsung;

/**
 * Constants used to send notifications to the Samsung accessory (Galaxy Gear).
 */
final class CommunicationConstants {
    /*
     * Intent action for alert notification items.
     */
    public static final String ALERT_NOTIFICATION = "com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM";

    /*
     * Extra keys of the notification intent.
     */
    public static final String SAMSUNG_EXTRA_NOTIFICATION_ITEM_IDENTIFIER = "NOTIFICATION_ITEM_IDENTIFIER";
    public static final String SAMSUNG_EXTRA_NOTIFICATION_ITEM_URI = "NOTIFICATION_ITEM_URI";
    public static final String SAMSUNG_EXTRA_NOTIFICATION_TIME = "NOTIFICATION_TIME";
    /**
     * Same value as SAMSUNG_EXTRA_NOTIFICATION_APP_ICON below, so putting an extra under either
     * constant writes the one key, and a later put replaces the earlier one.
     */
    public static final String SAMSUNG_EXTRA_NOTIFICATION_ICON = "NOTIFICATION_APP_ICON";
    public static final String SAMSUNG_EXTRA_NOTIFICATION_APP_ICON = "NOTIFICATION_APP_ICON";
    public static final String SAMSUNG_EXTRA_NOTIFICATION_MESSAGE = "NOTIFICATION_TEXT_MESSAGE";
    public static final String SAMSUNG_EXTRA_NOTIFICATION_MAIN_TEXT = "NOTIFICATION_MAIN_TEXT";
    public static final String SAMSUNG_EXTRA_NOTIFICATION_LAUNCH_INTENT = "NOTIFICATION_LAUNCH_INTENT";
    public static final String SAMSUNG_EXTRA_NOTIFICATION_PKG_NAME = "NOTIFICATION_PACKAGE_NAME";
    public static final String SAMSUNG_EXTRA_NOTIFICATION_LAUNCH_WATCH_INTENT = "NOTIFICATION_LAUNCH_TOACC_INTENT";
}
