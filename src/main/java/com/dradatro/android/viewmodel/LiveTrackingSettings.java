/*
 * Two boolean settings, both off by default: live tracking itself, and whether to ask about it
 * every session.
 */
package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.binding.SettingObservable;

/**
 * Whether sessions are shared live.
 */
public class LiveTrackingSettings
{
	public final SettingObservable<Boolean> liveTrackingEnabled = new SettingObservable<Boolean>(Boolean.class, "LiveTrackingEnabled", false);

	public final SettingObservable<Boolean> liveTrackingAskEverySession = new SettingObservable<Boolean>(Boolean.class, "LiveTrackingAskEverySession", false);
}
