/*
 * Base for activities that show a queue of fragments one at a time in a single container. Each
 * queued fragment is described by a parcelable FragmentExtra holding a fragment class name and its
 * arguments. The queue is read from the launch intent on first creation and from saved state after
 * recreation. showNextFragment removes the head of the queue and puts it on screen, so subclasses
 * call it each time they want to advance.
 */
package com.dradatro.android.activities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.roadbike.lite.R;

import java.util.ArrayList;

/**
 * Basic class providing functions for activities, which handle more than one fragments.
 * These fragments are shown one after an other.
 */
public abstract class FragmentListActivity extends DradatroFragmentActivity
{
	/**
	 * Parcelable so that a class name and its argument bundle can travel in intents and saved
	 * state. writeToParcel and the Parcel constructor both use the same order: name, then bundle.
	 */
	public static class FragmentExtra implements Parcelable
	{
		private final String fragmentClassName;
		private final Bundle fragmentArguments;
		
		
		public FragmentExtra(final String fragmentClassName, final Bundle fragmentArguments)
		{
			this.fragmentClassName = fragmentClassName;
			// A null argument bundle becomes an empty one, so fragments built through the public
			// constructors always get a non-null bundle.
			if (fragmentArguments == null)
			{
				this.fragmentArguments = new Bundle();
			}
			else
			{
				this.fragmentArguments = fragmentArguments;
			}
		}
		
		private FragmentExtra(final Parcel in)
		{
			fragmentClassName = in.readString();
			fragmentArguments = in.readBundle();
		}
		
		public FragmentExtra(final String fragmentClassName)
		{
			this(fragmentClassName, null);
		}
		
		@Override
		public int describeContents()
		{
			return 0;
		}
		
		
		@Override
		public void writeToParcel(final Parcel dest, final int flags)
		{
			dest.writeString(fragmentClassName);
			dest.writeBundle(fragmentArguments);
		}
		
		public static final Parcelable.Creator<FragmentExtra> CREATOR = new Parcelable.Creator<FragmentExtra>()
		{
			@Override
			public final FragmentExtra createFromParcel(final Parcel original)
			{
				return new FragmentExtra(original);
			}
			
			@Override
			public final FragmentExtra[] newArray(final int demandedSize)
			{
				return new FragmentExtra[demandedSize];
			}
		};
	}
	
	/**
	 * Pending fragments, head first; showNextFragment takes from index 0.
	 */
	private final ArrayList<FragmentExtra> fragmentExtras = new ArrayList<FragmentExtra>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_empty_fragment);
		
		// Only a first launch puts a fragment on screen here. After recreation the fragment
		// manager restores the current fragment itself, and only the remaining queue is reloaded.
		if (savedInstanceState == null)
		{
			// fill initial list of fragments to show
			restoreFragments(getIntent().getExtras());
			
			// show initial fragment (necessary on first call of activity)
			showNextFragment();
		}
		else
		{
			restoreFragments(savedInstanceState);
		}
	}
	
	private void restoreFragments(final Bundle bundle)
	{
		// Clearing first means the bundle replaces the queue rather than extending it.
		fragmentExtras.clear();
		
		final FragmentExtra fe = bundle.getParcelable("fragmentsToShow");
		
		// the key holds either a single fragment extra or a list of them
		if (fe != null)
		{
			fragmentExtras.add(fe);
		}
		else
		{
			// The key must be present. If it holds neither a single extra nor a list,
			// getParcelableArrayList returns null and addAll throws a NullPointerException.
			final ArrayList<FragmentExtra> list = bundle.getParcelableArrayList("fragmentsToShow");
			fragmentExtras.addAll(list);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("fragmentsToShow", fragmentExtras);
	}
	
	/**
	 * Determines the next fragment and replaces the currently shown one with it.
	 */
	protected final void showNextFragment()
	{
		// An empty queue makes this a no-op, so a call after the last fragment leaves the current
		// one on screen.
		if (!fragmentExtras.isEmpty())
		{
			final FragmentExtra fe = fragmentExtras.remove(0);
			
			final Fragment fragment = Fragment.instantiate(this, fe.fragmentClassName, fe.fragmentArguments);
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// replace removes whatever the container holds, so only one queued fragment is shown
			// at a time, always under the tag currentFragment.
			transaction.replace(R.id.activity_empty_fragment_root, fragment, "currentFragment");
			transaction.commit();
		}
	}
}
