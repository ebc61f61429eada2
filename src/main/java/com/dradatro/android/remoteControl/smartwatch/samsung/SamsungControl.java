package com.dradatro.android.remoteControl.smartwatch.samsung;

import android.content.Context;
import android.content.Intent;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.remoteControl.AppcessoryCommunicationDelegate;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.viewmodel.RemoteControlViewModel;

/**
 * Stand-in for the link to the Samsung watch: the Samsung accessory SDK and its host are a device
 * host and are not rebuilt. Each message goes out as a broadcast with the action
 * ACTION_ACCESSORY_DATA, the message Bundle as the Intent's extras. Process-wide singleton;
 * disconnect clears the instance.
 */
public class SamsungControl implements AppcessoryInterface
{
	public static final String ACTION_ACCESSORY_DATA = "com.dradatro.android.remoteControl.smartwatch.samsung.ACCESSORY_DATA";

	private static final String TYPE_SESSION = "session";

	private static final String SUB_TYPE_UPDATE = "update";

	private static final String TAG = "SamsungControl";

	private static SamsungControl instance = null;

	private final Context context;

	private AppcessoryCommunicationDelegate delegate;

	private SamsungControl(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public static SamsungControl getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SamsungControl(context);
		}
		return instance;
	}

	public void onConnectionEstablished(AppcessoryCommunicationDelegate delegate)
	{
		this.delegate = delegate;
		delegate.addControl(AppcessoryType.SAMSUNG, this);
		Log.d(TAG, "onConnectionEstablished");
	}

	public void disconnect()
	{
		if (delegate != null)
		{
			delegate.removeControl(AppcessoryType.SAMSUNG);
		}
		instance = null;
		Log.d(TAG, "disconnect");
	}

	@Override
	public void publishData(RemoteControlSessionData data, RemoteControlViewModel.ScreenState screenState)
	{
		CommunicationProtocolBundle message = new CommunicationProtocolBundle(TYPE_SESSION, SUB_TYPE_UPDATE);
		message.putData(screenState);
		message.putData(data);
		context.sendBroadcast(new Intent(ACTION_ACCESSORY_DATA).putExtras(message.getBundle()));
	}

	@Override
	public void destroyWatchApp()
	{
		disconnect();
	}
}
