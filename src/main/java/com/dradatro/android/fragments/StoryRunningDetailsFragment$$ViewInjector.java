/*
 * Binds the views of the story-running details layout into the package-visible fields of
 * StoryRunningDetailsFragment, and clears those same fields again. inject looks each id up through
 * the ButterKnife Finder against the source object, which the fragment's onCreateView supplies as
 * its inflated root view through Views.inject. It fails fast on the first missing view and casts
 * each hit to the field's declared type. reset sets all fourteen fields back to null. Neither
 * method keeps state of its own.
 */
package com.dradatro.android.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Views;

import com.dradatro.android.roadbike.lite.R;

/**
 * Holds the two static binding routines for one fragment type; all state it touches lives on the
 * target fragment.
 */
public class StoryRunningDetailsFragment$$ViewInjector {

    /**
     * Binds in a fixed order and throws on the first absent id, so any fields bound before the
     * failing lookup stay assigned while the later ones stay null. The fragment attaches its click
     * listeners right after this returns, so every listener field must be bound by then.
     */
    public static void inject(Views.Finder finder, StoryRunningDetailsFragment target, Object source) {
        // One local is reused for every lookup; each block overwrites it before reading it.
        View view;
        view = finder.findById(source, R.id.fragment_story_running_details_title);
        // A null lookup means the layout lacks this id, and the binding is treated as required
        // rather than optional, so the view cannot be silently skipped.
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427957' for field 'title' was not found. If this field binding is optional add '@Optional'.");
        }
        // The cast throws ClassCastException if the layout declares this id on a view that is not
        // a TextView; the layout and the field types must stay in step.
        target.titleView = (TextView) view;

        view = finder.findById(source, R.id.fragment_story_running_details_sub_title);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427958' for field 'subTitle' was not found. If this field binding is optional add '@Optional'.");
        }
        target.subTitleView = (TextView) view;

        view = finder.findById(source, R.id.fragment_story_running_details_duration);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427967' for field 'duration' was not found. If this field binding is optional add '@Optional'.");
        }
        target.durationView = (TextView) view;

        view = finder.findById(source, R.id.fragment_story_running_details_genre);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427966' for field 'genre' was not found. If this field binding is optional add '@Optional'.");
        }
        target.genreView = (TextView) view;

        view = finder.findById(source, R.id.fragment_story_running_details_description);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427969' for field 'description' was not found. If this field binding is optional add '@Optional'.");
        }
        target.descriptionView = (TextView) view;

        view = finder.findById(source, R.id.fragment_story_running_description_handle);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427970' for field 'descriptionHandle' was not found. If this field binding is optional add '@Optional'.");
        }
        // The description handle is bound as an ImageView because the fragment swaps its arrow
        // image when the description is expanded or collapsed.
        target.descriptionHandle = (ImageView) view;

        view = finder.findById(source, R.id.fragment_story_running_details_action);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427959' for field 'actionButton' was not found. If this field binding is optional add '@Optional'.");
        }
        target.actionButton = (TextView) view;

        view = finder.findById(source, R.id.fragment_story_running_details_audio_trailer);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427964' for field 'audioTrailerButton' was not found. If this field binding is optional add '@Optional'.");
        }
        target.audioTrailerButton = (TextView) view;

        view = finder.findById(source, R.id.fragment_story_running_details_audio_trailer_progress);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427965' for field 'audioTrailerDownloadProgressBar' was not found. If this field binding is optional add '@Optional'.");
        }
        target.audioTrailerProgress = (ProgressBar) view;

        view = finder.findById(source, R.id.fragment_story_running_details_language_container);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427968' for field 'languageContainer' was not found. If this field binding is optional add '@Optional'.");
        }
        // The language container must be a LinearLayout; the fragment clears it and adds one flag
        // view per language.
        target.languageContainer = (LinearLayout) view;

        view = finder.findById(source, R.id.fragment_story_running_details_download_container);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427961' for field 'downloadContainer' was not found. If this field binding is optional add '@Optional'.");
        }
        // The download container is kept as a plain View with no cast, so any view type works
        // here; the fragment only toggles its visibility.
        target.downloadContainer = view;

        view = finder.findById(source, R.id.fragment_story_running_details_download_progress);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427962' for field 'downloadProgress' was not found. If this field binding is optional add '@Optional'.");
        }
        target.downloadProgress = (ProgressBar) view;

        view = finder.findById(source, R.id.fragment_story_running_details_download_cancel);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427963' for field 'cancelDownload' was not found. If this field binding is optional add '@Optional'.");
        }
        // The cancel view also needs no cast, since only a click listener is attached to it.
        target.cancelDownloadView = view;

        view = finder.findById(source, R.id.fragment_story_running_details_progress);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427960' for field 'verifyingProgress' was not found. If this field binding is optional add '@Optional'.");
        }
        target.verifyingProgress = (ProgressBar) view;

    }

    /**
     * Nulls exactly the fourteen fields that inject assigns, so adding a binding means adding it
     * to both methods.
     */
    public static void reset(StoryRunningDetailsFragment target) {
        target.titleView = null;
        target.subTitleView = null;
        target.durationView = null;
        target.genreView = null;
        target.descriptionView = null;
        target.descriptionHandle = null;
        target.actionButton = null;
        target.audioTrailerButton = null;
        target.audioTrailerProgress = null;
        target.languageContainer = null;
        target.downloadContainer = null;
        target.downloadProgress = null;
        target.cancelDownloadView = null;
        target.verifyingProgress = null;
    }
}
