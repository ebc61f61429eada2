package com.dradatro.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.billing.BillingStore;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.io.File;

/**
 * Story run products: a story run's in-app key is the package name, a dot and its story run key.
 * A story run without an in-app key is free; the bundle buys every story run.
 */
public final class StoryRunningHelper
{
	private StoryRunningHelper()
	{
	}

	/**
	 * The in-app keys that are no single story run: the bundle of all story runs.
	 */
	public static String[] getInAppKeys(Context context)
	{
		return new String[] { context.getPackageName() + ".story_run_bundle_1" };
	}

	/**
	 * The products beside the single story runs.
	 */
	public static String[] getProductSkus(Context context)
	{
		return getInAppKeys(context);
	}

	public static String getBundleSku(Context context)
	{
		return getInAppKeys(context)[0];
	}

	/**
	 * The story run key of an in-app key; a key not made from the package name stays as it is.
	 */
	public static String getStoryRunKey(String inAppKey, Context context)
	{
		String prefix = context.getPackageName() + ".";
		return inAppKey.startsWith(prefix) ? inAppKey.substring(prefix.length()) : inAppKey;
	}

	public static boolean hasPurchasedBundle(Context context)
	{
		return isBought(getBundleSku(context), context);
	}

	/**
	 * Whether the story run of the in-app key is the user's: it is free, bought, or in the bought
	 * bundle.
	 */
	public static boolean isPurchased(String sku, Context context)
	{
		return isStoryRunPackageFree(sku, context) || hasPurchasedBundle(context) || isBought(sku, context);
	}

	/**
	 * A purchase of the in-app key is stored, and the app server did not refuse it.
	 */
	private static boolean isBought(String sku, Context context)
	{
		BillingStore store = BillingStore.getInstance(context);
		return store.getPurchaseData(sku) != null && !store.isRefused(sku);
	}

	/**
	 * Whether the story run of the catalogue's row storyRunId is the user's.
	 */
	public static boolean isPurchased(int storyRunId, Context context)
	{
		Cursor cursor = context.getContentResolver().query(getStoryRunUri(storyRunId), new String[] { "in_app_purchase_key" }, null, null, null);
		try
		{
			return cursor != null && cursor.moveToFirst() && isPurchased(cursor.getString(0), context);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	public static boolean isStoryRunPackageFree(String sku, Context context)
	{
		return sku == null;
	}

	/**
	 * Whether the story run can be bought: it has an in-app key.
	 */
	public static boolean isPurchasingPossible(String sku, Context context)
	{
		return sku != null;
	}

	/**
	 * What a purchase of the in-app key is tracked as: its story run key.
	 */
	public static String getTrackingLabel(String sku, Context context)
	{
		return getStoryRunKey(sku, context);
	}

	/**
	 * The story run's image, drawable "img_<key>".
	 */
	public static int getImageResId(Context context, String storyRunKey)
	{
		return context.getResources().getIdentifier("img_" + storyRunKey, "drawable", context.getPackageName());
	}

	/**
	 * What shows in place of the story run's video trailer: its image.
	 */
	public static int getPreviewResource(Context context, String storyRunKey)
	{
		return getImageResId(context, storyRunKey);
	}

	/**
	 * The story run's downloaded audio in the language, as StoryRunItem names it.
	 */
	public static File getDownloadFolder(Context context, String storyRunKey, String language)
	{
		return new File(context.getFilesDir(), storyRunKey + '_' + language + ".mp3");
	}

	/**
	 * The language the story run's details show first next time.
	 */
	public static void saveSelectedLanguage(Context context, int storyRunId, String language)
	{
		ContentValues values = new ContentValues();
		values.put("selected_language", language);
		context.getContentResolver().update(getStoryRunUri(storyRunId), values, null, null);
	}

	private static Uri getStoryRunUri(int storyRunId)
	{
		return StoryRunningFacade.CONTENT_URI_STORY_RUN.buildUpon().appendPath(String.valueOf(storyRunId)).build();
	}

	/**
	 * Tells that the app server did not confirm a purchase (its status or HTTP code).
	 */
	public static void showVerificationError(Activity activity, int verificationResult, FragmentManager fragmentManager)
	{
		new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.story_run_verification_failed, verificationResult))
			.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Makes the story run the next session's workout and opens the main screen, as an interval
	 * workout's use does: while the session runs, its story, downloaded to localFile in the chosen
	 * language, plays from lastProgress on.
	 */
	public static void startStoryRun(DradatroBaseFragmentActivity activity, int storyRunId, long duration, String title, FragmentManager fragmentManager,
		long lastProgress, String language, String localFile, String storyRunKey)
	{
		CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		session.setActiveTilesToDefaultState();
		session.workout.set(null);
		session.workoutType.set(WorkoutType.Type.StoryRun);
		session.workoutSubTypeData2.set(storyRunId);
		session.storyRunFile.set(localFile);
		session.storyRunLanguage.set(language);
		session.storyRunProgress.set(lastProgress);
		activity.finish();
		activity.startActivity(new Intent(activity, NavigatorActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
