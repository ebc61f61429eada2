/*
 * Binds the seven child views of a story-run overview row to the matching fields of a
 * StoryRunningOverviewAdapter.ViewHolder, and clears them again. inject runs when the holder's
 * constructor calls Views.inject; reset nulls every field it set.
 */
package com.dradatro.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import com.dradatro.android.roadbike.lite.R;

public class StoryRunningOverviewAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup goes through the finder against source, and the result is cast to the field's
   * type. A wrong widget type in the layout fails with a ClassCastException rather than the
   * message below.
   */
  public static void inject(Views.Finder finder, final StoryRunningOverviewAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.list_item_story_run_overview_duration);
    if (view == null) {
      // Every binding is required: the first id missing from the row stops injection with an
      // IllegalStateException, leaving the later fields unset.
      throw new IllegalStateException("Required view with id '2131428110' for field 'duration' was not found. If this field binding is optional add '@Optional'.");
    }
    target.durationView = (TextView) view;
    view = finder.findById(source, R.id.list_item_story_run_overview_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131428113' for field 'title' was not found. If this field binding is optional add '@Optional'.");
    }
    target.titleView = (TextView) view;
    view = finder.findById(source, R.id.list_item_story_run_overview_sub_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131428114' for field 'subTitle' was not found. If this field binding is optional add '@Optional'.");
    }
    target.subTitleView = (TextView) view;
    view = finder.findById(source, R.id.list_item_story_run_overview_purchase_label);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131428116' for field 'purchaseLabel' was not found. If this field binding is optional add '@Optional'.");
    }
    target.purchaseLabelView = (TextView) view;
    view = finder.findById(source, R.id.list_item_story_run_overview_purchase);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131428115' for field 'purchaseView' was not found. If this field binding is optional add '@Optional'.");
    }
    // The purchase and start targets are stored as plain Views, so any widget type is accepted
    // there.
    target.purchaseView = view;
    view = finder.findById(source, R.id.list_item_story_run_overview_start);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131428117' for field 'startView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.startView = view;
    view = finder.findById(source, R.id.list_item_story_run_overview_background);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131428109' for field 'image' was not found. If this field binding is optional add '@Optional'.");
    }
    target.imageView = (ImageView) view;
  }

  /**
   * Drops every view reference so the holder no longer keeps the row's views reachable.
   */
  public static void reset(StoryRunningOverviewAdapter.ViewHolder target) {
    target.durationView = null;
    target.titleView = null;
    target.subTitleView = null;
    target.purchaseLabelView = null;
    target.purchaseView = null;
    target.startView = null;
    target.imageView = null;
  }
}
