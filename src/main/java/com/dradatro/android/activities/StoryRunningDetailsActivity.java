/*
 * Hosts a story run's details fragment and connects it to billing, to the purchase check service
 * and to the download service. onCreate adds the fragment on first creation, sets up
 * BillingHelper, registers two local broadcast receivers and binds AmazonDownload; onDestroy
 * undoes each of these. Fragments register as purchase listeners, and every purchase broadcast and
 * download callback is passed on to each of them. A listener counts as concerned when the
 * broadcast's sku equals its own purchase key or the bundle sku.
 */
package com.dradatro.android.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.dradatro.android.amazon.download.AmazonDownload;
import com.dradatro.android.amazon.download.BoundAmazonDownloadListener;
import com.dradatro.android.amazon.notification.ProgressBarNotification.ProgressBarNotificationTexts;
import com.dradatro.android.billing.BillingHelper;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.fragments.StoryRunningDetailsFragment;
import com.dradatro.android.interfaces.DownloadFile;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.service.StoryRunningPurchaseService;
import com.dradatro.android.util.StoryRunningHelper;
import com.dradatro.android.util.StoryRunningPurchaseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A story run's details (extra storyRunId) and what its fragment asks of the screen: the store's
 * billing, the bound download service, the preview and the purchase listeners, which hear of
 * purchases, their checks by the app server and downloads. With the extra autoStartDownload the
 * story's download starts once its details are loaded.
 */
public class StoryRunningDetailsActivity extends DradatroBaseFragmentActivity implements BoundAmazonDownloadListener
{
	/**
	 * The bucket of the story files on the file server.
	 */
	private static final String BUCKET = "storyruns";

	/**
	 * The bound download service; null while it is not bound.
	 */
	public AmazonDownload amazonDownload;

	/**
	 * Created in onCreate and disposed in onDestroy; onActivityResult and getBillingHelper depend
	 * on onCreate having run.
	 */
	private BillingHelper billingHelper;
	/**
	 * Taken from the intent extra, with -1 when the extra is absent.
	 */
	private int storyRunId;
	/**
	 * consumeAutoStart clears this on its first call, whatever that call returns.
	 */
	private boolean autoStartDownload;
	/**
	 * The receivers and the refresh code iterate over a copy of this list, so a listener can
	 * remove itself while being notified without a ConcurrentModificationException.
	 */
	private final List<StoryRunningPurchaseListener> purchaseListeners = new ArrayList<StoryRunningPurchaseListener>();

	private final ServiceConnection downloadConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Keeps the service instance and makes this activity the binder's listener, which is
			// how the download callbacks below reach this screen.
			amazonDownload = ((AmazonDownload.LocalBinder)service).getService();
			((AmazonDownload.LocalBinder)service).setListener(StoryRunningDetailsActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Android calls this when the connection is lost, not on unbindService, so after
			// onDestroy the field keeps its last value.
			amazonDownload = null;
		}
	};

	/**
	 * A purchase was stored: the server checks it.
	 */
	private final BroadcastReceiver billingUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			for (StoryRunningPurchaseListener listener : new ArrayList<StoryRunningPurchaseListener>(purchaseListeners))
			{
				// Only concerned listeners switch to the verifying state; the purchase service is
				// then started once per broadcast whatever the sku, even when it is null.
				if (concerns(listener, intent.getStringExtra("sku")))
					listener.showVerifyingProgress();
			}
			startService(new Intent(StoryRunningDetailsActivity.this, StoryRunningPurchaseService.class));
		}
	};

	/**
	 * The server checked a purchase ("status" true when verified, else "verificationResult").
	 */
	private final BroadcastReceiver billingVerifiedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing status extra counts as not verified.
			boolean verified = intent.getBooleanExtra("status", false);
			for (StoryRunningPurchaseListener listener : new ArrayList<StoryRunningPurchaseListener>(purchaseListeners))
			{
				boolean concerned = concerns(listener, intent.getStringExtra("sku"));
				// The error dialog appears once for each concerned listener whose fragment is
				// visible; the missing verificationResult extra defaults to 0.
				if (concerned && !verified && listener.isFragmentVisible())
					StoryRunningHelper.showVerificationError(StoryRunningDetailsActivity.this, intent.getIntExtra("verificationResult", 0), getSupportFragmentManager());
				// Every listener is told; those the sku does not concern always get false.
				listener.onPurchaseChecked(concerned && verified);
			}
		}
	};

	private boolean concerns(StoryRunningPurchaseListener listener, String sku)
	{
		// A null sku concerns no listener, while a sku equal to the bundle sku concerns every
		// listener, whatever its own purchase key.
		return sku != null && (sku.equals(listener.getPurchaseKey()) || sku.equals(StoryRunningHelper.getBundleSku(this)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_running_details);
		storyRunId = getIntent().getIntExtra("storyRunId", -1);
		autoStartDownload = getIntent().getBooleanExtra("autoStartDownload", false);
		// On recreation the fragment manager restores the fragment by itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(R.id.story_running_details_fragment, StoryRunningDetailsFragment.newInstance(storyRunId)).commit();
		}
		billingHelper = new BillingHelper(StoryRunningHelper.getProductSkus(this), ApplicationStatus.getInstance().getProjectConfiguration().getLicenseKey(), true, false);
		billingHelper.init(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(billingUpdateReceiver, new IntentFilter("billing-update"));
		LocalBroadcastManager.getInstance(this).registerReceiver(billingVerifiedReceiver, new IntentFilter("billing-verified"));
		// BIND_AUTO_CREATE creates the service if needed; amazonDownload stays null until
		// onServiceConnected runs.
		bindService(new Intent(this, AmazonDownload.class), downloadConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(billingUpdateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(billingVerifiedReceiver);
		unbindService(downloadConnection);
		billingHelper.dispose();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// BillingHelper handles the results that belong to it; any other result goes to the
		// default handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	public BillingHelper getBillingHelper()
	{
		return billingHelper;
	}

	public void addPurchaseListener(StoryRunningPurchaseListener listener)
	{
		purchaseListeners.add(listener);
	}

	public void removePurchaseListener(StoryRunningPurchaseListener listener)
	{
		purchaseListeners.remove(listener);
	}

	/**
	 * Whether the story run's download is to start by itself; true once at most.
	 */
	public boolean consumeAutoStart(int storyRunId)
	{
		// For example, with the flag set and storyRunId 7, consumeAutoStart(7) returns true and a
		// second call returns false; consumeAutoStart(8) returns false and still clears the flag.
		boolean start = autoStartDownload && storyRunId == this.storyRunId;
		autoStartDownload = false;
		return start;
	}

	/**
	 * Shows the story run's preview: its image (the video trailer is not played here).
	 */
	public void showPreview(int storyRunId, String videoTrailerId, int imageResId, String storyRunKey)
	{
		((ImageView)findViewById(R.id.story_running_details_preview)).setImageResource(imageResId);
	}

	/**
	 * Queues the file in the download service, which shows its progress as a notification.
	 */
	public void startDownload(DownloadFile file)
	{
		ProgressBarNotificationTexts texts = new ProgressBarNotificationTexts();
		texts.setTitle(getString(R.string.story_run));
		texts.setProgressLabel(getString(R.string.download));
		texts.setSuccessTitle(getString(R.string.story_run_download_finished));
		texts.setErrorTitle(getString(R.string.story_run_download_failed));
		Intent intent = AmazonDownload.createIntent(this, null, null, BUCKET, texts, R.drawable.ic_action_download, StoryRunningDetailsActivity.class);
		// The single file is wrapped in a one-element ArrayList, because the extra holds a list of
		// Parcelables.
		intent.putParcelableArrayListExtra("currentDownloadList", new ArrayList<DownloadFile>(Arrays.asList(file)));
		startService(intent);
	}

	/**
	 * The downloads changed: the listeners show them anew.
	 */
	private void refreshPurchaseListeners()
	{
		// onPurchaseChecked(false) is reused as the refresh call, the same value an unconcerned
		// listener gets from a verification broadcast.
		for (StoryRunningPurchaseListener listener : new ArrayList<StoryRunningPurchaseListener>(purchaseListeners))
			listener.onPurchaseChecked(false);
	}

	@Override
	public void onDownloadStateChanged(boolean isDownloading)
	{
		refreshPurchaseListeners();
	}

	/**
	 * Per-file start and progress do nothing; state changes, finishes and failures refresh the
	 * listeners.
	 */
	@Override
	public void onDownloadStarted(DownloadFile file)
	{
	}

	@Override
	public void onProgressChanged(DownloadFile file)
	{
	}

	@Override
	public void onDownloadFinished(DownloadFile file)
	{
		refreshPurchaseListeners();
	}

	@Override
	public void onDownloadFailed(DownloadFile file)
	{
		refreshPurchaseListeners();
	}

	@Override
	public void onDownloadsFinished(List<DownloadFile> failedDownloads, Exception error)
	{
		refreshPurchaseListeners();
	}
}
