package com.dradatro.android.util;

/**
 * This app's UserHelper; the settings screen calls its jobs through an instance.
 */
public class DradatroUserHelper
	extends UserHelper
{
}
