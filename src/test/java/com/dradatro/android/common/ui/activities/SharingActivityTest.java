/*
 * Starts the sharing screen with a share and with options that request Facebook, and checks that
 * it asks SharingService for a text. It then checks that the screen shows the text once the loaded
 * event is posted, and that its button hands the same share and options to the service again and
 * finishes.
 */
package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.sharing.events.PredefinedSharingTextLoadedEvent;
import com.dradatro.android.common.sharing.shares.Share;
import com.dradatro.android.common.sharing.shares.SharingOptions;
import com.dradatro.android.roadbike.lite.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SharingActivityTest
{
	@Test
	public void theScreenShowsTheLoadedTextAndItsButtonHasTheServicePost()
	{
		SharingOptions options = new SharingOptions();
		options.shareOnFacebook = true;
		Intent start = new Intent().putExtra("intent_extra_sharing_data", new Share("social/combined", "20 km ridden", null)).putExtra("intent_extra_sharing_options", options);
		// setup() runs the activity through create, start and resume; the controller is kept so
		// that destroy can run in the finally block even when an assertion fails.
		ActivityController<SharingActivity> controller = Robolectric.buildActivity(SharingActivity.class, start).setup();
		SharingActivity activity = controller.get();
		try
		{
			Intent load = shadowOf(activity).getNextStartedService();
			assertEquals(SharingService.class.getName(), load.getComponent().getClassName());
			assertEquals(0, load.getIntExtra("intent_extra_task", -1));

			// The text is read right after posting, without idling the looper, so the event has to
			// be handled during the post itself.
			EventBus.getDefault().post(new PredefinedSharingTextLoadedEvent("20 km ridden", null));
			ViewGroup fragmentView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sharing_fragment_container)).getChildAt(0);
			TextView text = (TextView) fragmentView.getChildAt(0);
			assertEquals("20 km ridden", text.getText().toString());

			activity.findViewById(R.id.sharing_share_button).performClick();
			Intent share = shadowOf(activity).getNextStartedService();
			// The second started service carries a different task extra, together with the
			// original share and options.
			assertEquals(2, share.getIntExtra("intent_extra_task", -1));
			assertEquals("social/combined", ((Share) share.getSerializableExtra("intent_extra_sharing_data")).getServiceUrl());
			assertTrue(((SharingOptions) share.getSerializableExtra("intent_extra_sharing_options")).shareOnFacebook);
			assertTrue(activity.isFinishing());
		}
		finally
		{
			controller.destroy();
		}
	}
}
