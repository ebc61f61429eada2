/*
 * Dialog that shows a story run's header image and title and offers sharing to Facebook, Twitter,
 * Google+ and other apps. newInstance stores the run id as argument "id"; onCreate reads it and
 * creates a StoryRunSharingHelper that reports back through the SharingProgressListener methods.
 * onCreateView binds the views, wires the clicks and starts loader 0 for that single run. The
 * row's story_run_key then chooses the image and title by resource name and is the key each share
 * call needs, so share clicks before it arrives do nothing. Progress callbacks switch the Facebook
 * and Twitter icons between share, spinner and done states.
 */
package com.dradatro.android.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Views;

import com.dradatro.android.common.sharing.provider.Facebook;
import com.dradatro.android.common.util.SharingProgressListener;
import com.dradatro.android.common.view.ColoredImageView;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.StoryRunSharingHelper;

public class StoryRunningShareFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, SharingProgressListener {
    // bound by StoryRunningShareFragment$$ViewInjector
    TextView congratulationText;

    TextView doneButton;
    RelativeLayout shareContainer;
    RelativeLayout facebookContainer;
    RelativeLayout gplusContainer;
    RelativeLayout twitterContainer;
    ImageView headerImage;

    /**
     * Null until loader 0 delivers a row; onClick checks it before every share call.
     */
    private String storyRunKey;
    private StoryRunSharingHelper sharingHelper;
    /**
     * Read from the "id" argument and used to build the single-row URI.
     */
    private int storyRunId;
    /**
     * Kept so onLoadFinished can tell the view exists and updateShareState can find the progress
     * views.
     */
    View rootView;

    public StoryRunningShareFragment() {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0: {
                // A missing view or an empty cursor leaves the default text and image.
                if (rootView != null && data != null && data.moveToFirst()) {
                    storyRunKey = data.getString(data.getColumnIndex("story_run_key"));

                    // Names are built from the key: key "abc" looks up string abc_shareTitle and
                    // drawable img_abc. getIdentifier returns 0 when no such resource exists, and
                    // the title is only set when a string was found.
                    int resId = getResources().getIdentifier(storyRunKey + "_shareTitle", "string", getActivity().getPackageName());
                    int imageId = getResources().getIdentifier("img_" + storyRunKey, "drawable", getActivity().getPackageName());
                    headerImage.setImageResource(imageId);
                    if(resId != 0) {
                        congratulationText.setText(resId);
                    }
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * The id goes into the arguments, which the framework keeps when it recreates the fragment.
     */
    public static StoryRunningShareFragment newInstance(int storyRunId) {
        StoryRunningShareFragment fragment = new StoryRunningShareFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("id", storyRunId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Requires the arguments set by newInstance; a missing "id" reads as 0.
        storyRunId = args.getInt("id");

        sharingHelper = new StoryRunSharingHelper(getActivity());
        // Progress and result callbacks from the helper come back to this fragment.
        sharingHelper.setSharingProgressListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content, so this runs here;
        // clearing the background drawable removes the default dialog frame.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(null);
        rootView = inflater.inflate(R.layout.fragment_story_running_share, container, false);
        Views.inject(this, rootView);
        gplusContainer.setOnClickListener(this);
        facebookContainer.setOnClickListener(this);
        twitterContainer.setOnClickListener(this);
        shareContainer.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // The arguments are passed along, but onCreateLoader builds the URI from the storyRunId
        // field.
        getLoaderManager().initLoader(0, getArguments(), this);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                // Appends the id to the single-run URI, e.g. id 12 gives CONTENT_URI_STORY_RUN/12.
                return new CursorLoader(getActivity(), StoryRunningFacade.CONTENT_URI_STORY_RUN.buildUpon().appendPath(String.valueOf(storyRunId)).build(), null, null, null, null);

            default:
                return null;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_story_running_share_facebook_container:
                if (storyRunKey != null) {
                    sharingHelper.shareFacebook(storyRunKey, true);
                }
                break;
            case R.id.fragment_story_running_share_twitter_container:
                if (storyRunKey != null) {
                    sharingHelper.shareTwitter(storyRunKey, true);
                }
                break;
            case R.id.fragment_story_running_share_gplus_container:
                if (storyRunKey != null) {
                    sharingHelper.shareGooglePlus(storyRunKey, true);
                }

                break;
            case R.id.fragment_story_running_share_done_button:
                // Dismisses only a showing dialog, so a second tap does nothing.
                if (getDialog() != null && getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                break;
            case R.id.fragment_story_running_share_share_container:
                if (storyRunKey != null) {
                    // Requires a string named key plus "_shareTitle"; when none exists
                    // getIdentifier gives 0 and getString throws Resources.NotFoundException.
                    sharingHelper.shareOther(storyRunKey, true, getString(getResources().getIdentifier(storyRunKey + "_shareTitle", "string", getActivity().getPackageName())));
                }
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onShareStarted(int provider) {
        // Shows the spinner for this provider until a result or finish callback arrives.
        updateShareState(provider, true, false);
    }

    /**
     * Updates the sharing state views of a provider
     *
     * @param provider
     *            which provider this state change applies to (4 twitter, 8 facebook)
     * @param isLoading
     *            whether the sharing is in progress
     * @param hasShared
     *            whether sharing was successful
     */
    private void updateShareState(int provider, boolean isLoading, boolean hasShared) {
        // Only FACEBOOK and TWITTER have state views; any other provider returns before anything
        // is looked up.
        ProgressBar progress = null;
        ImageView done = null;
        ColoredImageView share = null;
        switch (provider) {
            case StoryRunSharingHelper.FACEBOOK:
                progress = (ProgressBar) rootView.findViewById(R.id.fragment_story_running_share_facebook_progress);
                done = (ImageView) rootView.findViewById(R.id.fragment_story_running_share_facebook_done);
                share = (ColoredImageView) rootView.findViewById(R.id.fragment_story_running_share_facebook);
                break;

            case StoryRunSharingHelper.TWITTER:
                progress = (ProgressBar) rootView.findViewById(R.id.fragment_story_running_share_twitter_progress);
                done = (ImageView) rootView.findViewById(R.id.fragment_story_running_share_twitter_done);
                share = (ColoredImageView) rootView.findViewById(R.id.fragment_story_running_share_twitter);
                break;

            default:
                return;
        }

        // isLoading wins over hasShared; with both false the share icon is shown again.
        if (isLoading) {
            progress.setVisibility(View.VISIBLE);
            done.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
        } else if (hasShared) {
            done.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.GONE);
            done.setVisibility(View.GONE);
            share.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is passed to the Facebook provider before the default handling.
        Facebook.getInstance(getActivity()).onActivityResult(getActivity(), requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void showShareResult(int provider, boolean success, String message) {
        // On success the provider's container stops taking clicks so it cannot be shared again,
        // and the done icon shows; providers other than Facebook and Twitter return early. A
        // failure with a message resets to the share icon, and a failure with a null message
        // changes nothing.
        if (success) {
            switch (provider) {
                case StoryRunSharingHelper.FACEBOOK:
                    facebookContainer.setOnClickListener(null);
                    break;
                case StoryRunSharingHelper.TWITTER:
                    twitterContainer.setOnClickListener(null);
                    break;
                default:
                    return;
            }
            updateShareState(provider, false, true);
        } else if (message != null) {
            updateShareState(provider, false, false);
        }
    }

    @Override
    public final void onShareFinished(int provider, String errorMessage) {
        // errorMessage is ignored; the provider always returns to the share icon.
        updateShareState(provider, false, false);
    }


}
