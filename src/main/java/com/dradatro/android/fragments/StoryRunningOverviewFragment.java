/*
 * Shows a grid of story runs loaded from a content provider and lets the user buy single runs or a
 * bundle through in-app billing. onCreate registers two local broadcast receivers, shows the
 * introduction once on Google Market builds and starts StoryRunningPurchaseService. onCreateView
 * binds the views and starts loader 0, whose first result creates the adapter and a BillingHelper
 * over the fixed product SKUs plus each row's in_app_purchase_key. onPurchaseProduct records the
 * story run id being bought, and the "billing-update" and "billing-verified" receivers later
 * refresh the views and, after a successful verification, open the details screen for that
 * recorded id.
 */
package com.dradatro.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.Views;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.StoryRunningDetailsActivity;
import com.dradatro.android.activities.StoryRunningIntroductionActivity;
import com.dradatro.android.adapter.StoryRunningOverviewAdapter;
import com.dradatro.android.billing.BillingHelper;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.fragments.base.DradatroFragment;
import com.dradatro.android.music.DradatroMusicPlayer;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.service.StoryRunningPurchaseService;
import com.dradatro.android.util.StoryRunningHelper;
import com.dradatro.android.util.tracking.DradatroTrackingHelper;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as loader callbacks, bundle-button listener, grid item listener and the adapter's
 * purchase listener, so all these events meet on the shared fields below.
 */
public class StoryRunningOverviewFragment extends DradatroFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener, StoryRunningOverviewAdapter.PurchaseProductClickListener {
    // bound by StoryRunningOverviewFragment$$ViewInjector
    protected GridView gridView;

    protected Button purchaseBundleButton;

    /**
     * Created only by the first loader result, so it stays null until then; each use checks for
     * null, and a purchase requested before it exists does nothing.
     */
    private BillingHelper billingHelper;
    /**
     * Package-visible so BillingUpdateReceiver can refresh it; null until the first cursor
     * arrives, after which new cursors are swapped in instead of building another adapter.
     */
    StoryRunningOverviewAdapter adapter;
    /**
     * Set in onCreateView; updateViews treats a non-null value as proof that the bound views
     * exist.
     */
    private View rootView;

    final StoryRunningOverviewAdapter.ViewHolder viewHolder = null;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first result builds the adapter and the billing helper; every later result goes
        // to swapCursor.
        if (adapter == null) {
            adapter = new StoryRunningOverviewAdapter(getActivity(), R.layout.list_item_story_run_overview, data, 0, this);
            // Starts from the fixed SKUs and adds one per story-run row, e.g. 2 fixed SKUs and 5
            // rows give a helper over 7 products. The ArrayList copy is needed because the list
            // from Arrays.asList is fixed-size and add would throw. A repeated key is added twice.
            final List<String> products = new ArrayList<String>(Arrays.asList(StoryRunningHelper.getProductSkus(getActivity())));
            // On an empty cursor moveToNext is false at once, so only the fixed SKUs are passed to
            // billing.
            while (data.moveToNext()) {
                products.add(data.getString(data.getColumnIndex("in_app_purchase_key")));
            }
            final String licencekey = ApplicationStatus.getInstance().getProjectConfiguration().getLicenseKey();
            billingHelper = new BillingHelper(products.toArray(new String[products.size()]), licencekey, true, false);
            billingHelper.init(getActivity());
            // Attached here because onCreateView only sets the adapter when one already exists.
            gridView.setAdapter(adapter);
        } else {
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this onCreateOptionsMenu is never called and the help item does not appear.
        setHasOptionsMenu(true);
        IntentFilter filter = new IntentFilter("billing-update");
        // Registered in onCreate and removed in onDestroy, so broadcasts still arrive while the
        // view is destroyed; the receivers check for a missing or finishing activity themselves.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(billingUpdateReceiver, filter);
        IntentFilter verifyFilter = new IntentFilter("billing-verified");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(billingVerifiedReceiver, verifyFilter);

        // show intro on first run
        if (((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isGoogleMarket()) {
            // The flag is set before the introduction starts, so a later onCreate does not show it
            // again.
            if (!DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().storyrunningIntroductionShown.get().booleanValue()) {
                DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().storyrunningIntroductionShown.set(true);
                startIntroduction();
            }
        }

        // start the purchase service
        Intent i = new Intent(getActivity(), StoryRunningPurchaseService.class);
        getActivity().startService(i);

        DradatroMusicPlayer.init(getActivity());
    }

    private void startIntroduction() {
        startActivity(new Intent(getActivity(), StoryRunningIntroductionActivity.class));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_story_running_overview, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            // Replays the introduction without touching the first-run flag.
            startIntroduction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_story_running_overview, container, false);
        // Fills gridView and purchaseBundleButton, or throws IllegalStateException if the layout
        // lacks either id; the listener calls below depend on it.
        Views.inject(this, rootView);
        purchaseBundleButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        // On a recreated view the existing adapter is attached again; on the first pass it is
        // still null and onLoadFinished attaches it.
        if (adapter != null) {
            gridView.setAdapter(adapter);
        }
        // Runs before any cursor arrives, so it mainly sets the bundle button visibility from the
        // stored purchase state.
        updateViews();
        // initLoader reuses an existing loader with id 0 and delivers its last cursor, so a
        // recreated view gets data without a new query.
        getLoaderManager().initLoader(0, null, this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(billingUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(billingVerifiedReceiver);
        if (billingHelper != null)
            billingHelper.dispose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingHelper != null) {
            // Every result is passed to the billing helper once it exists; results arriving
            // earlier are dropped.
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries all story runs with no projection or selection, ordered by the sort_order
        // column.
        return new CursorLoader(getActivity(), StoryRunningFacade.CONTENT_URI_STORY_RUNS, null, null, null, "sort_order");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null && getActivity() != null) {
            Cursor c = adapter.getCursor();
            // moveToPosition returns false for a position outside the cursor, in which case
            // nothing opens.
            if (c != null && c.moveToPosition(position)) {
                int storyRunId = c.getInt(c.getColumnIndex("_id"));

                Intent intent = new Intent(getActivity(), StoryRunningDetailsActivity.class);
                intent.putExtra("storyRunId", storyRunId);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * will be called if the user clicks on the purchase bundle button
     */
    @Override
    public void onClick(View v) {
        // -1 marks the bundle; BillingVerifiedReceiver uses it to open details without an
        // automatic download.
        onPurchaseProduct(StoryRunningHelper.getBundleSku(getActivity()), "story_run_bundle_1", -1);
    }

    /**
     * Starts the purchase of the given product if billing is available
     */
    @Override
    public final void onPurchaseProduct(String sku, String action, int storyRunId) {
        // Stored before any check, so it changes even when no purchase starts;
        // BillingVerifiedReceiver reads it after verification.
        this.storyRunId = storyRunId;
        // With a null helper nothing happens at all; with a helper but no billing support only the
        // toast is shown.
        if (billingHelper != null) {
            if (billingHelper.isBillingSupported()) {
                billingHelper.purchase(getActivity(), sku);
                DradatroTrackingHelper.getInstance().trackEvent(getActivity(), "click", action);

                if ((ApplicationStatus.getInstance().getProjectConfiguration().isDeveloperVersion())) {
                }

            } else {
                Toast.makeText(getActivity(), getString(R.string.common_google_play_services_install_text_phone), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts at -2, meaning no purchase was requested; -1 means the bundle, any other value is the
     * story run id the adapter passed.
     */
    int storyRunId = -2;

    /**
     * Created with the instance so they already exist when onCreate registers them; each keeps a
     * reference to the fragment to reach its fields.
     */
    private final BroadcastReceiver billingUpdateReceiver = new BillingUpdateReceiver(this);

    private final BroadcastReceiver billingVerifiedReceiver = new BillingVerifiedReceiver(this);

    /**
     * Shows or hides views in the fragment based on story run purchases
     */
    void updateViews() {
        // Does nothing before onCreateView or while the activity is gone or finishing, since
        // purchaseBundleButton may not be bound then.
        if (rootView != null && getActivity() != null && !getActivity().isFinishing()) {
            if (StoryRunningHelper.hasPurchasedBundle(getActivity())) {
                purchaseBundleButton.setVisibility(View.GONE);
            } else {
                purchaseBundleButton.setVisibility(View.VISIBLE);
            }
            if (adapter != null) {
                // Redraws the rows so they reflect the purchase state read again.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onStartStoryRun(final long duration, final int storyRunId, final long lastProgress, final String localFile, final String language, String title, String storyRunKey) {
        // The host activity must be a DradatroBaseFragmentActivity, or the cast throws
        // ClassCastException.
        StoryRunningHelper.startStoryRun((DradatroBaseFragmentActivity) getActivity(), storyRunId, duration, title, getFragmentManager(), lastProgress, language, localFile, storyRunKey);
    }

    /**
     * Handles "billing-update": tracks a click event when updatePurchase is true and restarts
     * StoryRunningPurchaseService, both only while the activity exists and is not finishing.
     */
    static class BillingUpdateReceiver extends BroadcastReceiver {
        final StoryRunningOverviewFragment fragment;

        BillingUpdateReceiver(final StoryRunningOverviewFragment fragment) {
            this.fragment = fragment;
        }

        public void onReceive(final Context context, final Intent intent) {
            final FragmentActivity activity = fragment.getActivity();
            if (activity != null && !activity.isFinishing()) {
                // Null when the broadcast carries no "sku" extra; the tracking label is then built
                // from null.
                final String productId = intent.getStringExtra("sku");
                if (intent.getBooleanExtra("updatePurchase", false)) {
                    DradatroTrackingHelper.getInstance().trackEvent(fragment.getActivity(), "click", StoryRunningHelper.getTrackingLabel(productId, fragment.getActivity()));
                }
                if (fragment.viewHolder != null) {
                    fragment.viewHolder.purchaseView.setVisibility(View.GONE);
                    fragment.viewHolder.startView.setVisibility(View.GONE);
                    if (fragment.getActivity() instanceof DradatroBaseFragmentActivity) {
                        ((DradatroBaseFragmentActivity) fragment.getActivity()).onPurchaseUpdated();
                    }
                    if (StoryRunningHelper.getBundleSku(fragment.getActivity()).equals(productId)) {
                        fragment.purchaseBundleButton.setVisibility(View.GONE);
                    }
                    if (fragment.adapter != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                }
                // Started on every update, whether or not updatePurchase was set.
                final Intent serviceIntent = new Intent(fragment.getActivity(), StoryRunningPurchaseService.class);
                fragment.getActivity().startService(serviceIntent);
            }

        }
    }

    /**
     * Handles "billing-verified": reports failures, notifies the host activity, refreshes the
     * views and may open the details screen for the run bought here.
     */
    static class BillingVerifiedReceiver extends BroadcastReceiver {
        final StoryRunningOverviewFragment fragment;

        BillingVerifiedReceiver(final StoryRunningOverviewFragment fragment) {
            this.fragment = fragment;
        }

        public void onReceive(final Context context, final Intent intent) {
            final Activity activity = fragment.getActivity();
            if (activity != null && !activity.isFinishing()) {
                // A broadcast without this extra reads as 0, the success code.
                final int resultCode = intent.getIntExtra("verificationResult", 0);
                // only report a failed verification while the fragment is visible
                if (resultCode != 0 && fragment.isVisible()) {
                    // A nonzero code while the fragment is hidden shows no error, but the calls
                    // below still run.
                    StoryRunningHelper.showVerificationError(fragment.getActivity(), resultCode, fragment.getFragmentManager());
                }
                if (fragment.getActivity() instanceof DradatroBaseFragmentActivity) {
                    ((DradatroBaseFragmentActivity) fragment.getActivity()).onPurchaseVerified();
                }
                fragment.updateViews();
                // -2 means no purchase was started here. -1 (bundle) opens details with
                // autoStartDownload false. A broadcast with status false (nothing purchased) opens
                // nothing.
                if (resultCode == 0 && intent.getBooleanExtra("status", false) && fragment.storyRunId != -2) {
                    final Intent detailsIntent = new Intent(fragment.getActivity(), StoryRunningDetailsActivity.class);
                    detailsIntent.putExtra("storyRunId", fragment.storyRunId);
                    // For example storyRunId 7 sends autoStartDownload true, while the bundle's -1
                    // sends false.
                    detailsIntent.putExtra("autoStartDownload", fragment.storyRunId != -1);
                    fragment.getActivity().startActivity(detailsIntent);
                }
            }
        }
    }
}
