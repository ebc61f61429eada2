/*
 * Shows one story run, identified by the int stored under "id" in the arguments, and lets the user
 * buy, download, start, preview and share it. onCreateView binds the views and starts loader 0,
 * which reads the story-run row and fills the title, genre, duration and description. It then
 * starts loader 1, whose rows loadStoryRuns turns into one StoryRunItem per language before
 * picking the language to show. updateViews then sets the description, the language flags and the
 * action button from the shared fields purchased, currentStoryRun and storyRunItems, together with
 * the host activity's download queue. Purchase, download and sharing results arrive through
 * listener callbacks that call updateViews again. Many paths cast the host to
 * StoryRunningDetailsActivity, so the fragment needs that host.
 */
package com.dradatro.android.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Views;

import com.dradatro.android.activities.StoryRunningDetailsActivity;
import com.dradatro.android.amazon.download.AmazonDownload;
import com.dradatro.android.billing.BillingHelper;
import com.dradatro.android.billing.BillingStore;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.crouton.Crouton;
import com.dradatro.android.common.ui.crouton.Style;
import com.dradatro.android.common.util.SharingProgressListener;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.data.StoryRunItem;
import com.dradatro.android.fragments.base.DradatroFragment;
import com.dradatro.android.interfaces.DownloadFile;
import com.dradatro.android.music.DradatroMusicPlayer;
import com.dradatro.android.music.library.player.MusicFile;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.DradatroFormatter;
import com.dradatro.android.util.StoryRunSharingHelper;
import com.dradatro.android.util.StoryRunningHelper;
import com.dradatro.android.util.StoryRunningPurchaseListener;
import com.dradatro.android.util.tracking.DradatroTrackingHelper;

import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own loader callback, as the sharing progress listener and as the purchase listener
 * registered with the host activity.
 */
public class StoryRunningDetailsFragment extends DradatroFragment implements LoaderManager.LoaderCallbacks<Cursor>, SharingProgressListener, StoryRunningPurchaseListener {

    /**
     * The language variant on screen; it stays null until loader 1 delivers rows, and the play,
     * preview, language and feedback paths read it directly.
     */
    StoryRunItem currentStoryRun;
    /**
     * First set from the row's selected_language column, then reconciled with the available
     * languages in loadStoryRuns.
     */
    String selectedLanguage;
    String storyTitle;
    private MenuItem shareMenuItem;
    /**
     * Set by a purchase click so that onPurchaseChecked can tell a purchase begun here from other
     * purchase results.
     */
    boolean purchaseStarted;
    long purchaseClickTime;
    boolean purchaseSucceeded;

    TextView titleView;
    TextView subTitleView;
    TextView durationView;
    TextView genreView;
    TextView descriptionView;
    ImageView descriptionHandle;
    TextView actionButton;

    TextView audioTrailerButton;

    ProgressBar audioTrailerProgress;

    LinearLayout languageContainer;

    View downloadContainer;

    ProgressBar downloadProgress;

    View cancelDownloadView;

    ProgressBar verifyingProgress;

    /**
     * Loader 0 yields the story-run row and loader 1 yields its per-language items; the callback
     * tells them apart by loader id.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader , Cursor cursor){
        if(cursorLoader.getId() == 0) {
            // rootView is null before onCreateView, and moveToFirst is false for an empty result,
            // so the views are only filled when both are available.
            if (rootView != null && cursor != null && cursor.moveToFirst()) {
                // The duration column holds seconds and is scaled to milliseconds for playback,
                // for example 1800 becomes 1800000.
                durationMillis = cursor.getLong(cursor.getColumnIndex("duration")) * 1000L;
                storyRunKey = cursor.getString(cursor.getColumnIndex("story_run_key"));
                inAppPurchaseKey = cursor.getString(cursor.getColumnIndex("in_app_purchase_key"));
                selectedLanguage = cursor.getString(cursor.getColumnIndex("selected_language"));
                int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                String runKey = cursor.getString(cursor.getColumnIndex("story_run_key"));
                String genreKey = cursor.getString(cursor.getColumnIndex("genre_key"));
                String storyWriter = cursor.getString(cursor.getColumnIndex("story_writer"));
                String soundProducer = cursor.getString(cursor.getColumnIndex("sound_producer"));
                purchased = StoryRunningHelper.isPurchased(inAppPurchaseKey, getActivity());
                // Strings are found by name from the run key, for example key forest gives
                // forest_title. getIdentifier returns 0 on a miss, and the title then falls back
                // to the generic story_run string.
                int titleId = getResources().getIdentifier(runKey + "_title", "string", getActivity().getPackageName());
                int subtitleId = getResources().getIdentifier(runKey + "_subtitle", "string",
                    getActivity().getPackageName());
                int descriptionId = getResources().getIdentifier(runKey + "_description", "string",
                    getActivity().getPackageName());
                int genreId = getResources().getIdentifier(genreKey, "string", getActivity().getPackageName());
                storyTitle = getString((titleId == 0) ? R.string.story_run : titleId);
                titleView.setText(storyTitle);
                setTextOrEmpty(subTitleView, subtitleId);
                setTextOrEmpty(genreView, genreId);
                // The header becomes the optional description, a blank line, then one "label:
                // value" line for the writer and one for the sound producer; updateViews later
                // appends the voice-over artist.
                StringBuilder descriptionBuilder = new StringBuilder();
                if (descriptionId != 0) {
                    descriptionBuilder.append(getString(descriptionId));
                    descriptionBuilder.append("\n\n");
                }
                appendLabeled(descriptionBuilder, getString(R.string.author), storyWriter);
                appendLabeled(descriptionBuilder, getString(R.string.sound), soundProducer);
                descriptionText = descriptionBuilder.toString();
                durationView.setText(DradatroFormatter.formatDuration(duration * 1000, true));
                // Rebuilds the options menu so that onCreateOptionsMenu sees the freshly read
                // purchased flag and can show the feedback item.
                getActivity().supportInvalidateOptionsMenu();
            }
            // The items loader is started after every result for loader 0, even an empty one.
            // forceLoad makes it query again when initLoader reuses an existing loader.
            getLoaderManager().initLoader(1, getArguments(), this).forceLoad();
        }// second loader: the story run items
        else {
            // Any loader id other than 0 is treated as the items query.
            loadStoryRuns(cursor);
        }
    }

    /**
     * Adds one line in the form label, colon, value, newline; a null value is appended as the text
     * "null" by StringBuilder.
     */
    public static void appendLabeled(StringBuilder descriptionBuilder, String label, String value) {
        descriptionBuilder.append(label);
        descriptionBuilder.append(": ");
        descriptionBuilder.append(value);
        descriptionBuilder.append("\n");
    }

    /**
     * fullLineCount holds the line count measured with no limit. The toggle uses it as the
     * expanded height.
     */
    boolean descriptionExpanded = false;
    int fullLineCount = 0;
    /**
     * The header text built by loader 0; it is kept apart from the per-language voice-over artist
     * so that switching language can rebuild the full text.
     */
    private String descriptionText;

    long durationMillis;

    private StoryRunSharingHelper sharingHelper;
    private boolean sharing = false;

    /**
     * Keyed by language code, one item per language; if two rows share a language, the later row
     * wins.
     */
    final HashMap<String, StoryRunItem> storyRunItems = new HashMap<String, StoryRunItem>();
    private boolean purchased = false;
    private boolean purchaseChecked = false;

    /**
     * Purchasing runs only while the host is a live StoryRunningDetailsActivity. The result comes
     * back later through onPurchaseChecked, not from this call.
     */
    private final View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            purchaseClickTime = System.currentTimeMillis();
            purchaseStarted = true;

            FragmentActivity parent = StoryRunningDetailsFragment.this.getActivity();
            if (parent != null && !parent.isFinishing() && parent instanceof StoryRunningDetailsActivity) {
                BillingHelper billing = ((StoryRunningDetailsActivity) getActivity()).getBillingHelper();
                if (billing.isBillingSupported()) {
                    billing.purchase(parent, inAppPurchaseKey);
                    DradatroTrackingHelper.getInstance().trackEvent(parent, "click", storyRunKey);
                    purchaseSucceeded = true;
                }
                else {
                    // Billing is unsupported on this device, so a toast is shown instead of
                    // starting a purchase.
                    Toast.makeText(getActivity(), getString(R.string.common_google_play_services_install_text_phone), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Resets the trailer button to its play icon when playback reports completion; it is
     * registered in onStart and unregistered in onStop.
     */
    private final BroadcastReceiver songCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.dradatro.android.music.SONG_COMPLETED".equals(intent.getAction())) {
                updateAudioTrailerButton();
            }
        }
    };

    /**
     * Only installed by updateViews once the local file exists, so currentStoryRun is set whenever
     * this runs.
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StoryRunningHelper.startStoryRun((DradatroBaseFragmentActivity) getActivity(), storyRunId, durationMillis,
                storyTitle, getFragmentManager(), currentStoryRun.lastProgress, currentStoryRun.language,
                currentStoryRun.localFileName, currentStoryRun.storyRunKey);
        }
    };
    /**
     * Works in three states: while anything plays it stops the shared player; if the trailer file
     * is local it plays it; otherwise it queues the trailer download with the activity and swaps
     * the button for an indeterminate spinner.
     */
    private final View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // pre-listen!
            DradatroTrackingHelper.getInstance().trackEventWithValue(getActivity(), "prelisten", storyRunKey, null);

            if (DradatroMusicPlayer.getInstance(getActivity()).isPlaying()) {
                DradatroMusicPlayer player = DradatroMusicPlayer.getInstance(getActivity());
                audioTrailerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_playback_start_blue, 0, 0, 0);
                player.stop();
            }
            else if (currentStoryRun.isAudioTrailerDownloaded(getActivity())) {
                DradatroMusicPlayer player = DradatroMusicPlayer.getInstance(getActivity());
                audioTrailerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_playback_stop_blue, 0, 0, 0);
                MusicFile file = new MusicFile(currentStoryRun.previewLocalFileName);
                player.play(file);
            } else {
                Uri remoteUri = Uri.parse(currentStoryRun.previewRemoteFileName);
                Uri localUri = Uri.parse(currentStoryRun.previewLocalFileName);
                DownloadFile downloadFile = new DownloadFile(remoteUri, localUri, currentStoryRun.previewFileName);
                audioTrailerButton.setVisibility(View.INVISIBLE);
                audioTrailerProgress.setIndeterminate(true);
                audioTrailerProgress.setVisibility(View.VISIBLE);
                if (getActivity() instanceof StoryRunningDetailsActivity)
                    ((StoryRunningDetailsActivity) getActivity()).startDownload(downloadFile);
            }
        }
    };

    /**
     * Package-visible so that onPurchaseChecked can trigger the same download path as a click.
     */
    final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startDownload();
        }
    };

    /**
     * Each flag's tag holds its language code; clicks on the current language or on a language
     * missing from storyRunItems are ignored.
     */
    private final View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String language = (String) view.getTag();
            if (language != null && !currentStoryRun.language.equals(language) && storyRunItems.containsKey(language)) {

                // stop an active trailer playback
                DradatroMusicPlayer player = DradatroMusicPlayer.getInstance(getActivity());
                audioTrailerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_playback_start_blue, 0, 0, 0);
                // The trailer of the old language is stopped before switching so that the play
                // icon and the player agree.
                player.stop();

                // avoid changing runs whose download is in progress
                AmazonDownload amazonDownload = ((StoryRunningDetailsActivity) getActivity()).amazonDownload;
                // While the current run's main file is in the activity's download queue the switch
                // is refused, though the trailer has already been stopped. Otherwise the choice is
                // persisted and the views are refreshed without rebuilding the flags.
                if (amazonDownload == null || !amazonDownload.containsFileWithId(currentStoryRun.fileName)) {
                    currentStoryRun = storyRunItems.get(language);
                    selectedLanguage = language;
                    StoryRunningHelper.saveSelectedLanguage(getActivity(), storyRunId, currentStoryRun.language);
                    updateViews(false);
                }
            }
        }
    };

    /**
     * Collapsed shows four lines; expanded uses the count measured by updateViews with the limit
     * lifted.
     */
    private final View.OnClickListener descriptionToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            descriptionExpanded = !descriptionExpanded;
            if (!descriptionExpanded) {
                descriptionView.setMaxLines(4);
                descriptionHandle.setImageResource(R.drawable.ic_more_arrow_down);
            }
            else {
                descriptionView.setMaxLines(fullLineCount);
                descriptionHandle.setImageResource(R.drawable.ic_more_arrow_up);
            }
        }
    };

    /**
     * Puts the download button back first, then calls abortDownloads on the activity's download
     * object.
     */
    private final View.OnClickListener cancelDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            downloadContainer.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.download);
            actionButton.setOnClickListener(downloadClickListener);
            ((StoryRunningDetailsActivity)getActivity()).amazonDownload.abortDownloads();
        }
    };

    /**
     * The id is stored under "id", the key that both onCreate and onCreateLoader read back.
     */
    public static StoryRunningDetailsFragment newInstance(int storyRunId) {
        StoryRunningDetailsFragment fragment = new StoryRunningDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("id", storyRunId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; a fragment created without them fails here.
        storyRunId = getArguments().getInt("id");
        // we want to have a share menu...
        setHasOptionsMenu(true);
        // The helper reports its progress back to this fragment through the
        // SharingProgressListener methods.
        sharingHelper = new StoryRunSharingHelper(getActivity());
        sharingHelper.setSharingProgressListener(StoryRunningDetailsFragment.this);
    }

    int storyRunId;
    String storyRunKey;
    String inAppPurchaseKey;
    /**
     * Non-null from onCreateView onward; onLoadFinished and updateViews use it to tell whether
     * views exist yet.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_story_running_details, container, false);
        // Injection must come first; the listener calls below would hit null fields otherwise.
        Views.inject(this, rootView);
        audioTrailerButton.setOnClickListener(previewClickListener);
        descriptionView.setOnClickListener(descriptionToggleListener);
        descriptionHandle.setOnClickListener(descriptionToggleListener);
        cancelDownloadView.setOnClickListener(cancelDownloadClickListener);
        // Hidden until updateViews or startDownload decides a download is active.
        downloadContainer.setVisibility(View.GONE);

        getLoaderManager().initLoader(0, getArguments(), this);

        // receive callbacks whenever a purchase has been finished
        ((StoryRunningDetailsActivity) getActivity()).addPurchaseListener(this);
        return rootView;
    }

    /**
     * Hides the feedback item until the run is purchased. The method runs again when loader 0
     * invalidates the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_story_running_details, menu);
        if (!purchased) {
            menu.findItem(R.id.menu_story_running_feedback).setVisible(false);
        }

        // keep reference to share item for showing/hiding progress on sharing start/finish
        shareMenuItem = menu.findItem(R.id.menu_story_running_share);
        updateShareMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Both loaders read the id from the bundle, so a null bundle fails. For id 7, loader 0 queries
     * the base URI plus /7 and the other id queries /7/items.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        CursorLoader loader;
        if (loaderId == 0) {
            final int storyRunId = bundle.getInt("id");
            loader = new CursorLoader(getActivity(),
                StoryRunningFacade.CONTENT_URI_STORY_RUN.buildUpon().appendPath(String.valueOf(storyRunId)).build(), null,
                null, null, null);
        }
        else {
            final int storyRunId = bundle.getInt("id");
            loader = new CursorLoader(getActivity(), StoryRunningFacade.CONTENT_URI_STORY_RUN.buildUpon()
                .appendPath(String.valueOf(storyRunId)).appendPath("items").build(), null, null,
                null, null);
        }
        return loader;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_story_running_feedback:
                // Build feedback mail
                Intent intent = new Intent(Intent.ACTION_SEND);
                // This MIME type limits the chooser to mail apps; the subject reads "Feedback:
                // <title> (Android, <language>)".
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.story_running_feedback_mail)});
                intent.putExtra(Intent.EXTRA_SUBJECT,
                    String.format("Feedback: %s (Android, %s)", titleView.getText(), currentStoryRun.language));

                try {
                    this.startActivity(Intent.createChooser(intent,
                        getString(R.string.story_running_feedback_intent_chooser_title)));
                } catch (ActivityNotFoundException e) {
                    // no mail app available
                }
                break;
            case R.id.menu_story_running_share_facebook:
                sharingHelper.shareFacebook(storyRunKey, false);
                break;
            case R.id.menu_story_running_share_gplus:
                sharingHelper.shareGooglePlus(storyRunKey, false);
                break;
            case R.id.menu_story_running_share_twitter:
                sharingHelper.shareTwitter(storyRunKey, false);
                break;
            case R.id.menu_story_running_share_other:
                sharingHelper.shareOther(storyRunKey, false, titleView.getText().toString());
                break;
        }
        // Always defers to the superclass for the return value, even for handled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().registerReceiver(songCompletedReceiver, new IntentFilter("com.dradatro.android.music.SONG_COMPLETED"));

        Fragment resume = getFragmentManager().findFragmentByTag("resume");
        if (resume != null) {
            // Points an existing "resume" fragment back at this instance so that its results reach
            // the current fragment.
            resume.setTargetFragment(this, 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(songCompletedReceiver);
    }

    @Override
    public void onDestroyView() {
        ((StoryRunningDetailsActivity) getActivity()).removePurchaseListener(this);
        super.onDestroyView();
    }

    /**
     * The video preview needs a known id, the right host type and a chosen item; the trailer icon
     * is reset in every case.
     */
    public final void loadTrailer() {
        if (getActivity() instanceof StoryRunningDetailsActivity && storyRunId > 0 && currentStoryRun != null) {
            ((StoryRunningDetailsActivity) getActivity())
                .showPreview(storyRunId, currentStoryRun.videoTrailerId, StoryRunningHelper
                        .getPreviewResource(getActivity(), currentStoryRun.storyRunKey), storyRunKey);
        }
        updateAudioTrailerButton();
    }

    /**
     * Hides the action button during purchase verification; updateViews makes it visible again.
     */
    @Override
    public final void showVerifyingProgress() {
        actionButton.setVisibility(View.GONE);
        verifyingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The download is queued before updateViews runs, so updateViews finds the file in the
     * download queue and keeps the progress container shown. The purchased flag is then re-read
     * from the store.
     */
    @Override
    public final void onPurchaseChecked(boolean purchaseChosen) {
        if (purchaseChosen && purchaseStarted) {
            downloadClickListener.onClick(actionButton);
        }
        purchased = StoryRunningHelper.isPurchased(inAppPurchaseKey, getActivity());
        updateViews(false);
    }

    @Override
    public final String getPurchaseKey() {
        return inAppPurchaseKey;
    }

    @Override
    public final Boolean isFragmentVisible() {
        // Boxes the fragment's visibility for the listener interface.
        return Boolean.valueOf(isVisible());
    }

    final void updateAudioTrailerButton() {
        Activity activity = getActivity();
        // The guard covers completion broadcasts arriving without an activity, during finishing,
        // or before the views are bound.
        if (activity != null && !activity.isFinishing() && audioTrailerButton != null) {
            audioTrailerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_playback_start_blue, 0, 0, 0);
        }
    }

    /**
     * An id of 0 is what getIdentifier returns for a missing name, so the view is cleared instead
     * of set.
     */
    private static void setTextOrEmpty(TextView view, int val) {
        if (val == 0) {
            view.setText("");
        }
        else {
            view.setText(val);
        }
    }

    private void loadStoryRuns(Cursor cursor) {
        if (cursor != null) {
            storyRunItems.clear();
            // Iterates with moveToNext, so it reads every row after the cursor's current position;
            // a fresh cursor starts before the first row.
            while (cursor.moveToNext()) {
                StoryRunItem item = new StoryRunItem(storyRunKey, cursor, getActivity());
                storyRunItems.put(item.language, item);
            }
            if (!storyRunItems.isEmpty()) {
                String prevLanguage = selectedLanguage;

                // no selection yet or preselection not available anymore?
                if (selectedLanguage == null || !storyRunItems.containsKey(selectedLanguage)) {

                    // preselection by device language
                    if (storyRunItems.containsKey(Locale.getDefault().getLanguage())) {
                        selectedLanguage = Locale.getDefault().getLanguage();
                        currentStoryRun = storyRunItems.get(selectedLanguage);
                    } else if (storyRunItems.containsKey("en")) {
                        currentStoryRun = storyRunItems.get("en");
                        selectedLanguage = "en";
                    }
                    else {
                        currentStoryRun = storyRunItems.values().iterator().next();
                        selectedLanguage = currentStoryRun.language;
                    }
                }
                else {
                    currentStoryRun = storyRunItems.get(selectedLanguage);
                }

                // remember shown language for next preselection
                if (!selectedLanguage.equals(prevLanguage)) {
                    StoryRunningHelper.saveSelectedLanguage(getActivity(), storyRunId, selectedLanguage);
                }
                // Passes true so that the flag list is rebuilt to match the freshly loaded items.
                updateViews(true);

                // start the download if the activity requests it or one is pending
                if (getActivity() instanceof StoryRunningDetailsActivity) {
                    // The activity can request a one-off automatic download for this id, and
                    // startDownload may have deferred one before the items existed.
                    if (((StoryRunningDetailsActivity) getActivity()).consumeAutoStart(storyRunId)) {
                        pendingDownload = true;
                    }
                }
                if (pendingDownload) {
                    // The flag is cleared before the call; startDownload only sets it again when
                    // there is still no current item.
                    pendingDownload = false;
                    startDownload();
                }
            }
        }
    }

    private boolean pendingDownload;

    /**
     * Runs only after the views exist and at least one item is loaded; every caller relies on this
     * early return.
     */
    private void updateViews(boolean rebuildLanguageList) {
        if (rootView == null || storyRunItems.size() == 0) {
            return;
        }
        loadTrailer();
        if (descriptionView != null && currentStoryRun != null) {
            // The line limit is lifted before the full text is set so that the measured count
            // covers the whole description.
            descriptionView.setMaxLines(999);
            String completeText = descriptionText + currentStoryRun.voiceOverArtist;
            descriptionView.setText(completeText);
            descriptionView.setOnClickListener(descriptionToggleListener);
            fullLineCount = descriptionView.getLineCount();
            // Four lines or fewer need no toggle, and the handle is kept invisible so it still
            // holds its layout space.
            if (fullLineCount > 4) {
                if (descriptionExpanded) {
                    descriptionHandle.setImageResource(R.drawable.ic_more_arrow_up);
                }
                else {
                    descriptionHandle.setImageResource(R.drawable.ic_more_arrow_down);
                    descriptionView.setMaxLines(4);
                }
                descriptionHandle.setVisibility(View.VISIBLE);
            }
            else {
                descriptionHandle.setVisibility(View.INVISIBLE);
            }
        }
        if (rebuildLanguageList) {
            // One flag per language, using a drawable named ic_flag_ plus the code, for example
            // ic_flag_de, and marked selected when it matches the chosen language.
            languageContainer.removeAllViews();
            for (StoryRunItem storyRunItem : this.storyRunItems.values()) {
                View flagView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.view_flag_checkable, languageContainer, false);
                ImageView img = (ImageView) flagView.findViewById(R.id.view_flag_checkable_img);
                img.setImageResource(getResources()
                    .getIdentifier("ic_flag_" + storyRunItem.language, "drawable", getActivity().getPackageName()));
                flagView.setTag(storyRunItem.language);
                flagView.setOnClickListener(languageClickListener);
                flagView.setSelected(storyRunItem.language.equals(selectedLanguage));
                languageContainer.addView(flagView);
            }
        }
        else {
            // keep list but select correct flag
            for (int i = 0; i < languageContainer.getChildCount(); i++) {
                View flag = languageContainer.getChildAt(i);
                flag.setSelected(((String) flag.getTag()).equals(currentStoryRun.language));
            }
        }

        verifyingProgress.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);

        // A null download object, or a queue without this run's file, means no download is active
        // for this run.
        AmazonDownload amazonDownload = ((StoryRunningDetailsActivity) getActivity()).amazonDownload;

        if (purchased) {
            // Once purchased, a file on disk offers start and a missing file offers download; an
            // active download hides the button behind the progress container.
            if (amazonDownload == null || !amazonDownload.containsFileWithId(currentStoryRun.fileName)) {
                downloadContainer.setVisibility(View.GONE);

                if (currentStoryRun.localFile.exists()) {
                    actionButton.setText(R.string.start);
                    actionButton.setOnClickListener(playClickListener);
                }
                else {
                    actionButton.setText(R.string.download);
                    actionButton.setOnClickListener(downloadClickListener);
                }
            }
            else {
                actionButton.setVisibility(View.INVISIBLE);
                downloadContainer.setVisibility(View.VISIBLE);
            }
        }
        else {
            // An unpurchased free package hides the button. Otherwise it shows the store price, or
            // the generic purchase label while no price is known.
            boolean isFree = StoryRunningHelper.isStoryRunPackageFree(inAppPurchaseKey, getActivity());
            actionButton.setVisibility(isFree ? View.INVISIBLE : View.VISIBLE);
            actionButton.setOnClickListener(purchaseClickListener);
            String priceString = BillingStore.getInstance(getActivity()).getPrice(inAppPurchaseKey);
            if (priceString == null) {
                actionButton.setText(R.string.purchase);
            }
            else {
                actionButton.setText(priceString);
            }
        }

        // show progress while the audio trailer is downloading
        if (amazonDownload != null && amazonDownload.containsFileWithId(currentStoryRun.previewFileName)) {
            audioTrailerButton.setVisibility(View.INVISIBLE);
            audioTrailerProgress.setVisibility(View.VISIBLE);
        } else {
            audioTrailerButton.setVisibility(View.VISIBLE);
            audioTrailerProgress.setVisibility(View.GONE);
        }
    }

    /**
     * When called before loader 1 has picked an item, it records a pending request that
     * loadStoryRuns honours after selection.
     */
    public final void startDownload() {
        if (currentStoryRun != null) {
            Uri remoteUri = Uri.parse(currentStoryRun.remoteFileName);
            Uri localUri = Uri.parse(currentStoryRun.localFileName);
            DownloadFile file = new DownloadFile(remoteUri, localUri, currentStoryRun.fileName);
            actionButton.setVisibility(View.INVISIBLE);
            downloadContainer.setVisibility(View.VISIBLE);
            downloadProgress.setIndeterminate(true);
            if (getActivity() instanceof  StoryRunningDetailsActivity)
                ((StoryRunningDetailsActivity) getActivity()).startDownload(file);
        }
        else {
            pendingDownload = true;
        }
    }

    @Override
    public final void onShareStarted(int endpoint) {
        sharing = true;
        updateShareMenu();
    }

    @Override
    public final void showShareResult(int endpoint, boolean success, String errorMessage) {
        onShareFinished(endpoint, errorMessage);
        sharing = false;
        updateShareMenu();

        if (success) {
            int endpointStringId;
            switch (endpoint) {
                case StoryRunSharingHelper.TWITTER:
                    endpointStringId = R.string.twitter;
                    break;
                case StoryRunSharingHelper.FACEBOOK:
                    endpointStringId = R.string.facebook;
                    break;
                default:
                    return;
            }

            Style.Builder builder = new Style.Builder().setDuration(3000).setBackgroundColorValue(-6697984).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Offsets the message by the action-bar height so that it appears below the bar.
            builder.topMargin = (int) getResources().getDimension(com.facebook.android.R.dimen.abc_action_bar_default_height);
            Style style = builder.setPaddingDimensionResId(R.dimen.default_gap).build();
            String message = getString(R.string.sharing_succeeded, getString(endpointStringId));
            Crouton.makeText(getActivity(), message, style).show();
        }
        else if (errorMessage != null) {
            Style.Builder builder = new Style.Builder().setDuration(3000).setBackgroundColorValue(-48060).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            builder.topMargin = (int) getResources().getDimension(com.facebook.android.R.dimen.abc_action_bar_default_height);
            Style style = builder.setPaddingDimensionResId(R.dimen.default_gap).build();
            Crouton.makeText(getActivity(), errorMessage, style).show();
        }
    }

    @Override
    public final void onShareFinished(int endpoint, String url) {
        sharing = false;
        updateShareMenu();
    }

    /**
     * Does nothing before the menu exists; onCreateOptionsMenu calls it again once the item is
     * available.
     */
    private void updateShareMenu() {
        if (shareMenuItem != null) {
            if (sharing) {
                shareMenuItem.setActionView(R.layout.menu_item_progress);
            }
            else {
                shareMenuItem.setActionView(null);
            }
        }
    }

}
