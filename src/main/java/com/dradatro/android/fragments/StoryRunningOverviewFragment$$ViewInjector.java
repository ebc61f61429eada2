/*
 * Binds the two views that StoryRunningOverviewFragment needs from an inflated layout onto its
 * fields, and clears them again. inject looks up each id through the Finder and throws
 * IllegalStateException at the first one that is missing, so a layout lacking either id fails at
 * once. reset sets both fields back to null so the fragment stops holding the views.
 */
package com.dradatro.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import butterknife.Views;

import com.dradatro.android.roadbike.lite.R;

public class StoryRunningOverviewFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final com.dradatro.android.fragments.StoryRunningOverviewFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427972' for field 'gridView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.gridView = (GridView) view;
    view = finder.findById(source, R.id.purchase_bundle);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427973' for field 'purchaseBundle' was not found. If this field binding is optional add '@Optional'.");
    }
    target.purchaseBundleButton = (Button) view;
  }

  public static void reset(com.dradatro.android.fragments.StoryRunningOverviewFragment target) {
    target.gridView = null;
    target.purchaseBundleButton = null;
  }
}
