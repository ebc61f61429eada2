/*
 * Binds seven views from an inflated share layout onto StoryRunningShareFragment's fields and
 * clears them again. inject looks the ids up in a fixed order: congratulation text, done button,
 * the generic share container, the Facebook, Google+ and Twitter containers, then the header
 * image. It throws IllegalStateException at the first missing id, and the fields bound before that
 * stay assigned. reset sets all seven fields back to null.
 */
package com.dradatro.android.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Views;

import com.dradatro.android.roadbike.lite.R;

public class StoryRunningShareFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final com.dradatro.android.fragments.StoryRunningShareFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.fragment_story_running_share_congratulation_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427976' for field 'congratulationText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.congratulationText = (TextView) view;
    view = finder.findById(source, R.id.fragment_story_running_share_done_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427994' for field 'doneButton' was not found. If this field binding is optional add '@Optional'.");
    }
    // Typed as TextView, so the layout may use any TextView subclass for this view, a Button
    // included.
    target.doneButton = (TextView) view;
    view = finder.findById(source, R.id.fragment_story_running_share_share_container);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427990' for field 'shareContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    // The generic share container, used for sharing to other apps rather than a fixed provider.
    target.shareContainer = (RelativeLayout) view;
    view = finder.findById(source, R.id.fragment_story_running_share_facebook_container);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427982' for field 'facebookContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    target.facebookContainer = (RelativeLayout) view;
    view = finder.findById(source, R.id.fragment_story_running_share_gplus_container);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427978' for field 'gplusContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    target.gplusContainer = (RelativeLayout) view;
    view = finder.findById(source, R.id.fragment_story_running_share_twitter_container);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427986' for field 'twitterContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    target.twitterContainer = (RelativeLayout) view;
    view = finder.findById(source, R.id.fragment_story_running_share_header_image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427974' for field 'headerImage' was not found. If this field binding is optional add '@Optional'.");
    }
    target.headerImage = (ImageView) view;
  }

  /**
   * showShareResult dereferences facebookContainer and twitterContainer, so it must not run after
   * this.
   */
  public static void reset(com.dradatro.android.fragments.StoryRunningShareFragment target) {
    target.congratulationText = null;
    target.doneButton = null;
    target.shareContainer = null;
    target.facebookContainer = null;
    target.gplusContainer = null;
    target.twitterContainer = null;
    target.headerImage = null;
  }
}
