/*
 * Saves a language info through VoiceFeebackContentProviderManager, then queries the
 * voice-feedback URI for available rows ordered by _ID. The expected count of 2 includes a row
 * that is present before the save, and the last row is the saved one, with id 2 and version "_v3".
 */
package com.dradatro.android.contentProvider.voiceFeedback;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoiceFeebackContentProviderManagerTest
{
	@Test
	public void aDownloadedLanguageIsStoredAvailableWithItsVersion()
	{
		Context context = RuntimeEnvironment.getApplication();
		VoiceFeebackContentProviderManager.getInstance(context).saveLanguage(new VoiceFeedbackLanguageInfo(2, "de", "de1", 1, true, "_v3"));

		Cursor c = context.getContentResolver().query(VoiceFeedbackFacade.CONTENT_URI_VOICE_FEEDBACK, new String[] { "_ID", "isAvailable", "version" }, "isAvailable=1", null, "_ID");
		assertEquals(2, c.getCount());
		// Rows are ordered by _ID, so the last one has the highest id.
		c.moveToLast();
		assertEquals(2, c.getInt(0));
		assertEquals("_v3", c.getString(2));
		c.close();
	}
}
