/*
 * Walks the avatar screen through picking a photo. The pick button starts an ACTION_GET_CONTENT
 * request for a result, and the returned image URI is loaded, which makes the menu item bQ
 * visible. Clicking bQ then finishes the screen with RESULT_OK and a "photoPath" extra naming a
 * non-empty file.
 */
package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChangeAvatarActivityTest
{
	@Test
	public void aPickedPhotoIsCroppedAndDoneReturnsItsPath() throws Exception
	{
		ChangeAvatarActivity activity = Robolectric.buildActivity(ChangeAvatarActivity.class).setup().get();
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.bQ).isVisible());

		activity.findViewById(R.id.change_avatar_pick).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real 40 by 30 PNG is written to the cache, so the screen has an image file to open
		// from the returned URI.
		File photo = new File(activity.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo))
		{
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Idling lets the screen's posted work on the result finish before the menu is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.bQ).isVisible());

		shadowOf(activity).clickMenuItem(R.id.bQ);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(new File(shadowOf(activity).getResultIntent().getStringExtra("photoPath")).length() > 0);
		assertTrue(activity.isFinishing());
	}
}
