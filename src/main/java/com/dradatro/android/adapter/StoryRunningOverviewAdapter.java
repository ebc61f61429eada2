/*
 * Fills each row of a story-run list from a cursor and hands start and purchase taps to a
 * PurchaseProductClickListener. bindView caches a ViewHolder in the row tag. It resolves the
 * title, subtitle and image from the story-run key, then shows either a start control or a
 * purchase control. The choice depends on whether the run is bought and its files are downloaded.
 * Click handlers capture the row's values when they are bound, so a recycled row gets fresh ones
 * on every bind.
 */
package com.dradatro.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import com.dradatro.android.billing.BillingStore;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.service.StoryRunningPurchaseService;
import com.dradatro.android.util.StoryRunningHelper;

public class StoryRunningOverviewAdapter extends ResourceCursorAdapter {

	/**
	 * The start callback is meant to receive the duration in seconds, the stored last progress and
	 * the absolute download folder path.
	 */
	public static interface PurchaseProductClickListener {
		public void onStartStoryRun(long durationInSeconds, int storyRunID, long lastProgress, String downloadFolder, String selectedLanguage, String title, String storyRunKey);

		public void onPurchaseProduct(String purchaseKey, String storyRunKey, int storyRunID);
	}

	public class ViewHolder {

		public TextView durationView;
		public TextView titleView;
		public TextView subTitleView;
		public TextView purchaseLabelView;
		public View purchaseView;
		public View startView;
		public ImageView imageView;

		public ViewHolder(View view) {
			Views.inject(this, view);
		}

	}

	final PurchaseProductClickListener purchaseListener;

	/**
	 * Both ignored arguments are discarded. The row layout is fixed, and flags 0 register no
	 * automatic requery or content observer on the cursor.
	 */
	public StoryRunningOverviewAdapter(Activity context, int ignore, Cursor c, int ignore2, PurchaseProductClickListener buyProductClickListener) {
		super(context, R.layout.list_item_story_run_overview, c, 0);

		this.purchaseListener = buyProductClickListener;
	}
	
	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		// add caching ViewHolder
		if (view.getTag() == null) {
			// The holder is built once per inflated row; later binds of a recycled row reuse its
			// cached view references.
			view.setTag(new ViewHolder(view));
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// Columns are read by name, so the cursor must provide _id, duration, story_run_key,
		// in_app_purchase_key and selected_language.
		final int storyRunID = cursor.getInt(cursor.getColumnIndex("_id"));
		final int duration = cursor.getInt(cursor.getColumnIndex("duration"));
		final String storyRunKey = cursor.getString(cursor.getColumnIndex("story_run_key"));
		final String purchaseKey = cursor.getString(cursor.getColumnIndex("in_app_purchase_key"));
		final String selectedLanguage = cursor.getString(cursor.getColumnIndex("selected_language"));

		boolean bought = StoryRunningHelper.isPurchased(storyRunID, context);

		Resources resources = context.getResources();
		
		// look up the title and subtitle string resources by the story run key
		int titleID = resources.getIdentifier(storyRunKey + "_title", "string", context.getPackageName());
		// getIdentifier returns 0 when no string of that name exists, which the checks below treat
		// as missing.
		int subTitleID = resources.getIdentifier(storyRunKey + "_subtitle", "string", context.getPackageName());
		
		holder.imageView.setImageResource(StoryRunningHelper.getImageResId(mContext, storyRunKey));
		
		// Integer division truncates, so 1800 seconds shows as "30" and 90 seconds as "1",
		// followed by the short minute unit.
		holder.durationView.setText(String.valueOf(duration / 60) +
					" " + context.getString(R.string.minute_short));
		
		// A key without its own title string falls back to the generic story-run title.
		final String title = context.getString(titleID == 0 ? R.string.story_run : titleID);

		holder.titleView.setText(title);
		
		// The subtitle is cleared explicitly so a recycled row does not keep a previous run's
		// text.
		if (subTitleID == 0) {
			holder.subTitleView.setText("");
		} else {
			holder.subTitleView.setText(subTitleID);
		}

		boolean downloaded = false;
		
		// Without a selected language there is no folder to check, so the run counts as not
		// downloaded.
		if (!TextUtils.isEmpty(selectedLanguage)) {
			downloaded = StoryRunningHelper.getDownloadFolder(context, storyRunKey, selectedLanguage).exists();
		}

		if (bought) {
			holder.purchaseView.setVisibility(View.GONE);
			
			// A bought run that is not yet downloaded shows neither the purchase nor the start
			// control.
			holder.startView.setVisibility(downloaded ? View.VISIBLE : View.GONE);
			holder.startView.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View view) {
					String downloadDir = StoryRunningHelper.getDownloadFolder(context, storyRunKey, selectedLanguage).getAbsolutePath();
					long lastProgress = 0;

					// Reads the saved progress for this run in the selected language; if no row
					// matches, lastProgress stays 0.
					Cursor c = context.getContentResolver().query(StoryRunningFacade.CONTENT_URI_STORY_RUN_ITEMS_ANY, null, "language= ? AND story_run_id = ?", new String[] { selectedLanguage, String.valueOf(storyRunID) }, null);

					if (c != null && c.moveToFirst()) {
						lastProgress = c.getLong(c.getColumnIndex("last_progress"));
					}
					if (c != null) {
						c.close();
					}

					purchaseListener.onStartStoryRun(duration, storyRunID, lastProgress, downloadDir, selectedLanguage, title, storyRunKey);
				}
			});
		} else {
			boolean isPurchasingPossible = StoryRunningHelper.isPurchasingPossible(purchaseKey, context);
			
			// INVISIBLE rather than GONE keeps the purchase control's space in the row when buying
			// is not possible.
			holder.purchaseView.setVisibility(isPurchasingPossible ? View.VISIBLE : View.INVISIBLE);
			holder.startView.setVisibility(View.GONE);

			String priceLabel = BillingStore.getInstance(context).getPriceLabel(purchaseKey);
			// The store reports prices in micros, so 1990000 becomes 1.99.
			float price = BillingStore.getInstance(context).getPriceMicros(purchaseKey) / 1000000.0f;

			Log.d("priceFallback", "New price: " + StoryRunningPurchaseService.parsePrice(priceLabel, price) + " label: " + priceLabel + " orig " + price);

			// Without a price label from the store, the plain purchase text is shown instead of
			// the text with the price.
			if (priceLabel == null) {
				holder.purchaseLabelView.setText(R.string.purchase);
			} else {
				holder.purchaseLabelView.setText(context.getString(R.string.purchase_with_price, priceLabel));
			}
			
			holder.purchaseView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (purchaseListener != null) {
						purchaseListener.onPurchaseProduct(purchaseKey, storyRunKey, storyRunID);
					}
				}
			});
		}
	}
}
