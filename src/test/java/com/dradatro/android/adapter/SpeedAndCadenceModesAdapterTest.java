/*
 * Inflates the speed and cadence mode adapter's single Bluetooth Smart row and checks its views:
 * the main name is hidden, the sub label reads Cadence sensor and the logo shows. The adapter also
 * answers position 0 for a mode it does not hold.
 */
package com.dradatro.android.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.ConnectivitySettings.ConnectivityMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpeedAndCadenceModesAdapterTest
{
	@Test
	public void theBluetoothSmartRowShowsTheSensorAndItsLogo()
	{
		Context context = RuntimeEnvironment.getApplication();
		// The list holds only the BLE mode, and the resource id passed is 0.
		SpeedAndCadenceModesAdapter adapter = new SpeedAndCadenceModesAdapter(context, 0, Arrays.asList(ConnectivityMode.BLE));
		// The parent lets the row inflate with layout parameters; no recycled view is passed.
		View row = adapter.getView(0, null, new FrameLayout(context));
		assertEquals(View.GONE, row.findViewById(R.id.name).getVisibility());
		assertEquals("Cadence sensor", ((TextView) row.findViewById(R.id.name_sub)).getText().toString());
		// The logo's view is looked up by an id from the Facebook library's R class.
		assertEquals(View.VISIBLE, row.findViewById(com.facebook.android.R.id.icon).getVisibility());
		// a mode that is not listed selects the first row
		assertEquals(0, adapter.getPosition(ConnectivityMode.HEADSET));
	}
}
